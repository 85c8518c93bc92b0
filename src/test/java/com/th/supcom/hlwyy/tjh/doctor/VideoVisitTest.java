/*
 * Robolectric tests of the video-visit list screen. Each test opens VideoVisitActivity through
 * open(), which can log a doctor in and answer the sign-in prompt. The test then drives rows,
 * alerts, the waiting CountTimeDialog and the call screen, and checks the gateway state returned
 * by stub. The screen field holds the current ActivityController, so tests can cycle the screen's
 * lifecycle and closeScreen can tear it down afterwards. call() sets up the shared state for the
 * call tests: the visit in progress is finished and the next patient is called. waitClock and
 * answer advance the main looper's clock while they poll.
 */
package com.th.supcom.hlwyy.tjh.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.th.supcom.hlwyy.lib.base.Controllers;
import com.th.supcom.hlwyy.lib.bus.RxBus;
import com.th.supcom.hlwyy.lib.http.CommonResponse;
import com.th.supcom.hlwyy.lib.http.callback.HttpObserver;
import com.th.supcom.hlwyy.lib.hybrid.controller.TempDataController;
import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.testing.AppTest;
import com.th.supcom.hlwyy.tjh.doctor.activity.DefaultWebActivity;
import com.th.supcom.hlwyy.tjh.doctor.activity.visit.VideoVisitActivity;
import com.th.supcom.hlwyy.tjh.doctor.beans.RegMaster;
import com.th.supcom.hlwyy.tjh.doctor.controller.VisitController;
import com.th.supcom.hlwyy.tjh.doctor.helper.VisitHelper;
import com.th.supcom.hlwyy.tjh.doctor.message.payload.PatientAttendMeetingPayload;
import com.th.supcom.hlwyy.tjh.doctor.ui.CountTimeDialog;
import com.th.supcom.moon.android.trtc.TRTCMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

public class VideoVisitTest extends AppTest {

    /**
     * The controller of the screen opened last; each open() replaces it.
     */
    private ActivityController<VideoVisitActivity> screen;

    @Before
    public void setUp() {
        // Android log output goes to stdout, so the steps of a failing flow show in the test
        // report.
        ShadowLog.stream = System.out;
    }

    @After
    public void closeScreen() {
        // Skips screens a test has already destroyed, so destroy is not called twice.
        if (screen != null && !screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
    }

    // V1: the doctor card shows name, department and the avatar from doctorImageUrl.
    @Test
    public void doctorCardShowsNameDeptAndAvatar() {
        // The sign-in prompt is declined, so this doctor card shows the screen without signing in.
        VideoVisitActivity a = open("1001", "Doc@1001", false);
        assertTrue(texts(a.findViewById(R.id.text_doctor_name)).contains("王明"));
        assertTrue(texts(a.findViewById(R.id.text_doctor_dept)).contains("心内科"));
        ImageView avatar = a.findViewById(R.id.img_doctor_avatar);
        // The avatar loads asynchronously, so the main looper's clock has to advance before the
        // drawable appears.
        waitClock("avatar", () -> avatar.getDrawable() != null);
    }

    // V2, V3: the sign-in offer signs in, the 90 s heartbeat reaches the gateway, sign-out stops it.
    @Test
    public void signInOfferStartsHeartbeatAndSignOutStopsIt() throws Exception {
        // Heartbeat threads are counted before and after the screen opens, so threads left by
        // other tests are ignored and exactly one new thread is expected.
        Set<Thread> before = heartbeatThreads();
        VideoVisitActivity a = open("1001", "Doc@1001", true);
        Set<Thread> mine = heartbeatThreads();
        mine.removeAll(before);
        assertEquals(1, mine.size());
        assertEquals(str(R.string.doctor_online), texts(a.findViewById(R.id.text_doctor_status)).trim());
        // Right after sign-in the gateway has had no heartbeat yet.
        assertTrue(stub("state?doctorCode=1001").contains("\"heartbeats\":0"));
        // The heartbeat thread runs on real time (90 s), so this waits up to 100 real seconds and
        // idles the main looper once a second.
        long end = System.currentTimeMillis() + 100_000;
        while (!stub("state?doctorCode=1001").contains("\"heartbeats\":1")) {
            assertTrue("no heartbeat within 100 s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1000);
        }
        a.findViewById(R.id.btn_sign).performClick();
        // The sign button on a signed-in screen asks to sign out, and the positive button confirms
        // it.
        answer(str(R.string.tip_sign_out), AlertDialog.BUTTON_POSITIVE);
        waitClock("signed out", () -> str(R.string.doctor_offline).equals(texts(a.findViewById(R.id.text_doctor_status)).trim()));
        assertTrue(stub("state?doctorCode=1001").contains("\"signIn\":null"));
        // After sign-out the same heartbeat thread must end.
        waitClock("heartbeat stopped", () -> !mine.iterator().next().isAlive());
    }

    // V3, V2: without a schedule today the doctor is led to the schedule page, and signing in
    // (DOCTOR_APP_VIS_122) leads there too.
    @Test
    public void noScheduleLeadsToSchedulePage() {
        login("1001", "Doc@1001");
        for (String id : new String[]{"5001", "5002"}) {
            String[] code = new String[1];
            // Both schedules of today are stopped, so the doctor has none when the screen opens.
            VisitHelper.stop(null, id, new HttpObserver<CommonResponse<Long>>() {
                @Override
                public void onNext(CommonResponse<Long> r) {
                    code[0] = r.code;
                }
            });
            // The loop moves on only when the gateway answers with code "0".
            waitFor("stop " + id, () -> "0".equals(code[0]));
        }
        // Already logged in above; with no code and no sign-in, open() answers no sign-in prompt.
        VideoVisitActivity a = open(null, null, false);
        // The no-schedule prompt leads to the schedule page.
        answer(str(R.string.tip_master), AlertDialog.BUTTON_POSITIVE);
        assertPage("/arrange.html");
        a.findViewById(R.id.btn_sign).performClick();
        answer(str(R.string.tip_sign_in), AlertDialog.BUTTON_POSITIVE);
        // Signing in without a schedule returns the server's message, and confirming it also opens
        // the schedule page.
        answer("没有排班", AlertDialog.BUTTON_POSITIVE);
        assertPage("/arrange.html");
    }

    // V4: the schedule totals are listed and a tap opens the schedule page.
    @Test
    public void scheduleTotalsShownAndTapOpensSchedulePage() {
        VideoVisitActivity a = open("1001", "Doc@1001", false);
        RecyclerView totals = a.findViewById(R.id.list_reg_total);
        waitClock("totals", () -> totals.getAdapter().getItemCount() == 2);
        // layout() measures and places the rows, so their texts can be read.
        String shown = texts(layout(totals));
        assertTrue(shown, shown.contains("上午 : 2") && shown.contains("下午 : 1"));
        View row = totals.getChildAt(0);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and an up at the first row's top-left corner (plus 1 px) form a tap that the
            // list's touch handling turns into a click.
            totals.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, row.getLeft() + 1, row.getTop() + 1, 0));
        }
        assertPage("/arrange.html");
        // An all-day schedule (code 1, shown without text) comes first on the next resume; the
        // recycled rows show no earlier total.
        String[] made = new String[1];
        RegMaster allDay = new RegMaster();
        // Duration code "1" is the all-day schedule, which shows no text.
        allDay.outpDurationCode = "1";
        VisitHelper.create(null, java.time.LocalDate.now().toString(), allDay, new HttpObserver<CommonResponse<Long>>() {
            @Override
            public void onNext(CommonResponse<Long> r) {
                made[0] = r.code;
            }
        });
        waitFor("all-day schedule", () -> "0".equals(made[0]));
        // Pause and resume make the screen reload the totals.
        screen.pause().resume();
        waitClock("three totals", () -> totals.getAdapter().getItemCount() == 3);
        // Three rows, but only two lines of text: the all-day row shows none, and the recycled
        // rows hold no earlier total.
        assertEquals("上午 : 2\n下午 : 1\n", texts(layout(totals)));
    }

    // V5: the visit in progress is the header card, waiting and passed visits are rows; the call
    // button is off while a visit is in progress.
    @Test
    public void listShowsVisitInProgressAsHeaderAndWaitingRows() {
        VideoVisitActivity a = open("1001", "Doc@1001", false);
        RecyclerView list = layout(a.findViewById(R.id.list_source));
        // One header card for the visit in progress plus three rows for the other visits.
        assertEquals(4, list.getAdapter().getItemCount());
        String header = texts(row(list, 0));
        assertTrue(header, header.contains("孙丽") && header.contains(str(R.string.status_visiting)));
        // The other patients are listed in this order.
        assertTrue(texts(list), texts(list).matches("(?s).*张伟.*刘洋.*周杰.*"));
        // The call button stays off while a visit is in progress.
        assertFalse(a.findViewById(R.id.text_call_patient).isEnabled());
    }

    // V6: "call" checks out the next patient and invites him; the waiting dialog polls isAttended
    // and, once the patient joins, the call screen opens for that room.
    @Test
    public void callingNextPatientOpensCallScreenWhenPatientJoins() throws Exception {
        Dialog waiting = call();
        String state = state("1001");
        // [^}]* keeps the match inside one JSON object, so status 104 belongs to visit 700101.
        assertTrue(state, state.matches("(?s).*\"outVisitId\":700101,[^}]*\"visitStatus\":\"104\".*"));
        assertTrue(state, state.contains("\"invited\":true"));
        assertTrue(texts(waiting.findViewById(R.id.text_patient_name)).contains("张伟"));
        // After 5 s of looper time the countdown must lie between 100 and 120, so it started near
        // 120 and runs on the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        int left = Integer.parseInt(texts(waiting.findViewById(R.id.text_count_second)).trim());
        assertTrue("countdown " + left, left > 100 && left < 120);
        // The stub marks the patient as joined in the latest meeting; the waiting dialog's polling
        // sees this and opens the call screen.
        stub("patient/join?meetingId=" + meetingId("1001"));
        TRTCMainActivity call = callScreen();
        Bundle extras = call.getIntent().getExtras();
        assertEquals(meetingId("1001"), extras.getInt("room_id"));
        assertEquals(1400000001, extras.getInt("sdk_app_id"));
        assertEquals("doctor_1001", extras.getString("user_id"));
        assertEquals("HP700101", extras.getString("remote_user_id"));
        assertTrue(texts(call.findViewById(R.id.tv_patient_name)).contains("张伟"));
        assertFalse(waiting.isShowing());
        android.view.ViewGroup video = call.findViewById(R.id.trtc_video_layout);
        // Both the local and the remote video views are added to the layout.
        waitClock("local and remote video", () -> video.getChildCount() == 2);
        call.findViewById(R.id.btn_hang_up).performClick();
        assertTrue(call.isFinishing());
    }

    // V6: the PAT_ATTEND_MEETING push starts the call at once.
    @Test
    public void attendPushStartsCallAtOnce() {
        Dialog waiting = call();
        // The push makes the call screen open without waiting for the next poll.
        push(meetingId("1001"));
        assertEquals(meetingId("1001"), callScreen().getIntent().getIntExtra("room_id", 0));
        assertFalse(waiting.isShowing());
    }

    // V6: DOCTOR_APP_VIS_119 (patient left) is reported and no call screen opens.
    @Test
    public void patientWhoLeftIsReported() throws Exception {
        Dialog waiting = call();
        // The patient is marked as having left first, so the push meets the left-meeting error
        // instead of a call.
        stub("patient/leave?meetingId=" + meetingId("1001"));
        push(meetingId("1001"));
        answer("患者已离开视频会议", AlertDialog.BUTTON_POSITIVE);
        assertFalse(waiting.isShowing());
        // No call screen was started.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    // V7: phoning the patient from the waiting dialog; a second call within 3 min is a warning.
    @Test
    public void phoneNotifyWarnsOnSecondCall() throws Exception {
        Dialog waiting = call();
        waiting.findViewById(R.id.text_notify_by_telephone).performClick();
        // The first phone call succeeds with a toast.
        waitClock("phoned", () -> "电话呼叫成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        waiting.findViewById(R.id.text_notify_by_telephone).performClick();
        waitClock("warning", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("电话呼叫过该患者"));
        // The gateway counts one phone call, so the second tap was refused with the warning.
        assertTrue(state("1001").contains("\"_phoneCalls\":1"));
    }

    // V8: closing the waiting dialog tells the gateway (doctorCloseWaitingWindow) and stops polling.
    @Test
    public void closingWaitingDialogClosesTheWindowOnTheGateway() throws Exception {
        Dialog waiting = call();
        // The end button closes the dialog at once; the gateway report is checked after it.
        waiting.findViewById(R.id.text_end_call).performClick();
        assertFalse(waiting.isShowing());
        waitClock("window closed", () -> state("1001").contains("waitingWindowClosedTime"));
        assertTrue(state("1001").contains("\"status\":\"CLOSED\""));
    }

    // V9: passing the visit in progress asks, meets HLWYY_OUT_VIS_608 and is forced on confirm.
    @Test
    public void passingVisitIsForcedAfterWarning() throws Exception {
        VideoVisitActivity a = open("1001", "Doc@1001", false);
        RecyclerView list = a.findViewById(R.id.list_source);
        // layout_function_one of the header card is the pass action.
        row(list, 0).findViewById(R.id.layout_function_one).performClick();
        // The first alert names the patient and the second warns about passing; confirming both
        // forces the pass.
        answer("孙丽", AlertDialog.BUTTON_POSITIVE);
        answer("确定要过号吗", AlertDialog.BUTTON_POSITIVE);
        // The list keeps four items, but the header no longer shows the patient that was passed.
        waitClock("header gone", () -> list.getAdapter().getItemCount() == 4 && !texts(row(list, 0)).contains("孙丽"));
        assertTrue(state("1001").matches("(?s).*\"outVisitId\":700103,[^}]*\"visitStatus\":\"301\".*"));
    }

    // V10: recalling the visit in progress (header action, once the permissions are granted, or
    // "call again" after the pass warning) re-invites that patient through reCheckout instead of
    // checking out the next one.
    @Test
    public void recallReinvitesThePatientOfThatVisit() throws Exception {
        VideoVisitActivity a = open("1001", "Doc@1001", true);
        RecyclerView list = a.findViewById(R.id.list_source);
        row(list, 0).findViewById(R.id.layout_function_two).performClick();
        // The recall asks for permissions first; Robolectric does not deliver the answer itself,
        // so the test grants them and passes the result on.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        shadowOf(app()).grantPermissions(asked.requestedPermissions);
        // An int array of zeros means every permission was granted, because PERMISSION_GRANTED is
        // 0.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        waitClock("waiting dialog", () -> waitingDialog() != null);
        Dialog waiting = waitingDialog();
        assertTrue(texts(waiting.findViewById(R.id.text_patient_name)).contains("孙丽"));
        // 700101, the next patient, keeps status 103, while call() moves it to 104, so no checkout
        // of the next patient took place.
        assertTrue(state("1001").matches("(?s).*\"outVisitId\":700101,[^}]*\"visitStatus\":\"103\".*"));
        waiting.findViewById(R.id.text_end_call).performClick();
        row(list, 0).findViewById(R.id.layout_function_one).performClick();
        answer("孙丽", AlertDialog.BUTTON_POSITIVE);
        // The negative button of the pass warning is "call again", which re-invites the same
        // patient.
        answer("确定要过号吗", AlertDialog.BUTTON_NEGATIVE);
        waitClock("second invitation", () -> waitingDialog() != null && waitingDialog() != waiting);
        assertTrue(texts(waitingDialog().findViewById(R.id.text_patient_name)).contains("孙丽"));
        String state = state("1001");
        assertTrue(state, state.matches("(?s).*\"outVisitId\":700101,[^}]*\"visitStatus\":\"103\".*"));
        // Splitting on the marker gives one more part than there are matches, so this counts two
        // invitations.
        assertEquals(2, state.split("\"invited\":true").length - 1);
    }

    // V11: the header actions open their pages with the visit handed over (the medical order page,
    // last, with the visit read by findVisitById).
    @Test
    public void headerActionsOpenTheirPages() {
        VideoVisitActivity a = open("1001", "Doc@1001", false);
        View header = row(a.findViewById(R.id.list_source), 0);
        int[] buttons = {R.id.layout_function_three, R.id.layout_function_four, R.id.layout_function_five,
                R.id.layout_function_seven, R.id.layout_function_eight, R.id.layout_function_nine,
                R.id.layout_view_text_summary, R.id.layout_function_six};
        String[] pages = {"/out-visit.html#/visit-cancel/1", "/out-visit.html#/visit-close/1", "/diagnose.html#/my-diagnose/0",
                "/out-visit.html#/report-list", "/out-visit.html#/medical-record", "/disease-doc.html",
                "/out-visit.html#/video-pre-diagnosis-entry", "/medical-order-home.html"};
        // Buttons and pages are paired by index; selectedVisit is cleared before each tap, so each
        // page has to set it again.
        for (int i = 0; i < buttons.length; i++) {
            Controllers.get(TempDataController.class).delete("selectedVisit");
            header.findViewById(buttons[i]).performClick();
            assertPage(pages[i]);
        }
        // After the loop the temp data comes from the last tap, the medical order page.
        assertEquals("700103", String.valueOf(((Map<?, ?>) temp("selectedVisit")).get("outVisitId")));
        assertEquals("孙丽", ((Map<?, ?>) temp("visitDetail")).get("patientName"));
        assertEquals("HP700103", ((Map<?, ?>) temp("patient")).get("id"));
    }

    // V12: pull to refresh reloads the list.
    @Test
    public void pullToRefreshReloadsTheList() throws Exception {
        VideoVisitActivity a = open("1001", "Doc@1001", false);
        // The stub adds one patient to 1001's queue for video visits, so the reload brings five
        // items.
        stub("patient/queue?doctorCode=1001&visitWay=1&patientName=NewPatient");
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) a.findViewById(R.id.refresh_page)).autoRefresh();
        RecyclerView list = a.findViewById(R.id.list_source);
        waitClock("new row", () -> list.getAdapter().getItemCount() == 5);
        assertTrue(texts(layout(list)).contains("NewPatient"));
    }

    // V12: once every visit is gone (cancelled), the reload empties the list, header included.
    @Test
    public void reloadWithNoVisitLeftEmptiesTheList() {
        VideoVisitActivity a = open("1001", "Doc@1001", false);
        for (String id : new String[]{"700101", "700102", "700103", "700104"}) {
            String[] done = new String[1];
            // Each of the four visits is cancelled with reason "001", and the loop waits for code
            // "0".
            Controllers.get(VisitController.class).cancelVisit(id, "001", "", (c, d, r) -> done[0] = c);
            waitFor("cancel " + id, () -> "0".equals(done[0]));
        }
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) a.findViewById(R.id.refresh_page)).autoRefresh();
        RecyclerView list = a.findViewById(R.id.list_source);
        // With no visit left the header card goes as well, so no item remains.
        waitClock("list emptied", () -> list.getAdapter().getItemCount() == 0);
    }

    // V13: coming back to the list while a call runs in its own task brings that task to the front.
    @Test
    @Config(shadows = MoveTaskShadow.class)
    public void backToListBringsRunningCallToFront() {
        open("1001", "Doc@1001", false);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A fake running task whose top activity is the call screen, with id 42 to recognise it.
        task.id = 42;
        task.topActivity = new ComponentName(app(), TRTCMainActivity.class);
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        ((ShadowActivityManager) org.robolectric.shadow.api.Shadow.extract(am)).setTasks(Collections.singletonList(task));
        // Going through stop and restart runs the screen's resume path, which finds the call's
        // task and brings it to the front.
        screen.pause().stop().restart().start().resume();
        assertEquals(42, MoveTaskShadow.movedTask);
    }

    /** Records moveTaskToFront, which the host does not carry out. */
    @Implements(ActivityManager.class)
    public static class MoveTaskShadow extends ShadowActivityManager {
        /**
         * Static, so the test can read it without reaching the shadow instance.
         */
        static int movedTask;

        @Implementation
        protected void moveTaskToFront(int taskId, int flags, Bundle options) {
            movedTask = taskId;
        }
    }

    // V5, V11: waiting and passed rows offer their enabled actions (cancel and close lead to the
    // cancel page).
    @Test
    public void waitingAndPassedRowsOfferTheirActions() {
        VideoVisitActivity a = open("1001", "Doc@1001", false);
        RecyclerView list = a.findViewById(R.id.list_source);
        // Without an item animator the expanded row is laid out at once, with no animation to wait
        // for.
        list.setItemAnimator(null);
        row(list, 1).findViewById(R.id.img_expand).performClick();
        for (int position : new int[]{1, 3}) {
            View row = row(list, position);
            assertEquals(View.VISIBLE, row.findViewById(R.id.layout_expand_info).getVisibility());
            ImageView pass = row.findViewById(R.id.item_function_icon_one);
            // The pass icon is checked through the resource the drawable was created from.
            assertEquals(R.drawable.icon_pass_visit, shadowOf(pass.getDrawable()).getCreatedFromResId());
            row.findViewById(R.id.layout_function_four).performClick();
            assertPage("/out-visit.html#/visit-cancel/1");
        }
    }

    // V6: a screen closed while waiting no longer reacts to PAT_ATTEND_MEETING: the reopened
    // screen, without a waiting dialog, opens no call screen on its own.
    @Test
    public void closedScreenIgnoresAttendPush() throws Exception {
        call();
        // The screen is destroyed while the waiting dialog is still open, and a new screen is
        // opened without one.
        screen.pause().stop().destroy();
        open(null, null, false);
        push(meetingId("1001"));
        // For 3 real seconds the main looper is advanced in 100 ms steps, so any late reaction to
        // the push gets its chance to run.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Intent started = shadowOf(app()).getNextStartedActivity();
        // If an activity was started, the failure message names its class.
        assertNull(started == null ? null : started.getComponent().getClassName(), started);
    }

    /**
     * Opens the screen for 1001, signed in, once its visit in progress (700103) is finished, and
     * calls the next patient (700101); returns the waiting dialog.
     */
    private Dialog call() {
        login("1001", "Doc@1001");
        String[] done = new String[1];
        // Finishing the visit in progress turns the call button on, because it is off while a
        // visit is in progress.
        Controllers.get(VisitController.class).confirmVisit("700103", (c, d, r) -> done[0] = c);
        waitFor("visit 700103 finished", () -> "0".equals(done[0]));
        // Already logged in, so open() only answers the sign-in prompt, and signs in.
        VideoVisitActivity a = open(null, null, true);
        // Camera and microphone are granted up front, so the call does not stop at a permission
        // request.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        View button = a.findViewById(R.id.text_call_patient);
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) a.findViewById(R.id.refresh_page)).autoRefresh();
        waitClock("call enabled", button::isEnabled);
        button.performClick();
        waitClock("waiting dialog", () -> waitingDialog() != null && waitingDialog().isShowing());
        return waitingDialog();
    }

    private static Dialog waitingDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a CountTimeDialog counts as the waiting dialog; any other latest dialog gives null.
        return d instanceof CountTimeDialog ? d : null;
    }

    private static TRTCMainActivity callScreen() {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first started activity must
        // be the call screen.
        waitClock("call screen", () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(TRTCMainActivity.class.getName(), started[0].getComponent().getClassName());
        // The call screen is built from the intent the app started, so it gets the same extras.
        return Robolectric.buildActivity(TRTCMainActivity.class, started[0]).setup().get();
    }

    private static void push(int meetingId) {
        PatientAttendMeetingPayload payload = new PatientAttendMeetingPayload();
        payload.meetingId = String.valueOf(meetingId);
        // Posted with the same tag as the patient-joined push, so the screen's subscriber handles
        // it as a real push.
        RxBus.get().post("PAT_ATTEND_MEETING", payload);
    }

    private static String state(String doctorCode) {
        try {
            return stub("state?doctorCode=" + doctorCode);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static int meetingId(String doctorCode) {
        // Returns the largest meetingId in the state, which is the newest meeting; for ids 11 and
        // 12 it gives 12, and 0 when there is none.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"meetingId\":(\\d+)").matcher(state(doctorCode));
        int id = 0;
        while (m.find()) {
            id = Math.max(id, Integer.parseInt(m.group(1)));
        }
        return id;
    }

    private VideoVisitActivity open(String code, String password, boolean signIn) {
        if (code != null) {
            // Logs in only when a code is given; otherwise the current login is kept.
            login(code, password);
        }
        screen = Robolectric.buildActivity(VideoVisitActivity.class,
                new Intent(app(), VideoVisitActivity.class).putExtra("isRecordWrite", true)).setup();
        VideoVisitActivity a = screen.get();
        RecyclerView list = a.findViewById(R.id.list_source);
        // Waits until the list has loaded from the gateway before any prompt is answered.
        waitClock("patient list", () -> list.getAdapter().getItemCount() > 0);
        // The sign-in prompt is answered after a fresh login or when signing in: positive signs
        // in, negative declines.
        if (code != null || signIn) {
            answer(str(R.string.tip_sign_in2), signIn ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
        }
        if (signIn) {
            waitClock("signed in", () -> "签到成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        }
        return a;
    }

    /** Waits for an alert whose message contains the text and presses a button. */
    private static void answer(String message, int button) {
        AlertDialog[] d = new AlertDialog[1];
        // Keeps the clock running until the latest alert is showing and its message contains the
        // text.
        waitClock("dialog " + message, () -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && d[0].isShowing()
                && String.valueOf(shadowOf(d[0]).getMessage()).contains(message));
        d[0].getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertPage(String url) {
        // The next started activity must be the web page, and its url extra must end with the
        // expected path.
        Intent i = next(DefaultWebActivity.class).getIntent();
        assertTrue(i.getStringExtra("url"), i.getStringExtra("url").endsWith(url));
    }

    private static Object temp(String key) {
        return Controllers.get(TempDataController.class).getData(key);
    }

    private static Set<Thread> heartbeatThreads() {
        Set<Thread> set = new HashSet<>();
        Thread.getAllStackTraces().forEach((t, stack) -> {
            // A heartbeat thread is recognised by the createHeartBeatingThread frame in its stack.
            if (Arrays.toString(stack).contains("createHeartBeatingThread")) {
                set.add(t);
            }
        });
        return set;
    }

    private static String str(int id) {
        return app().getString(id);
    }

    /** Like waitFor, but also lets the main looper's clock run (delayed posts, timers). */
    private static void waitClock(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            // Each poll moves the main looper's clock on by 200 ms, so delayed posts and
            // count-down timers fire while the test waits.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    private static RecyclerView layout(RecyclerView list) {
        // A fixed 1080 by 20000 px size is large enough to lay out every row, so each position has
        // a view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // Returns the row view at that position after a layout, which fails when that row is not
        // in the list.
        return layout(list).findViewHolderForAdapterPosition(position).itemView;
    }
}
