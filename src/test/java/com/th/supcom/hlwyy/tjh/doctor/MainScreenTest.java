/*
 * Robolectric tests that drive the doctor app's main screen end to end against the backend reached
 * through AppTest's stub paths. Each test logs a doctor in, opens MainActivity through main(),
 * which waits until the feature parameters and counters have loaded, then clicks views or delivers
 * HMS pushes. It checks view texts, started intents, dialogs, toasts and the server state read
 * back through state(). Answers arrive asynchronously, so most checks poll with waitFor or idle
 * the main looper. setUp resets the process-wide singletons, and tearDown destroys every screen
 * collected in mains.
 */
package com.th.supcom.hlwyy.tjh.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.hms.push.RemoteMessage;
import com.th.supcom.hlwyy.lib.base.Controllers;
import com.th.supcom.hlwyy.lib.bus.RxBus;
import com.th.supcom.hlwyy.lib.commons.CommonUtils;
import com.th.supcom.hlwyy.lib.commons.DataManager;
import com.th.supcom.hlwyy.lib.hybrid.controller.TempDataController;
import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.testing.AppTest;
import com.th.supcom.hlwyy.tjh.doctor.activity.DefaultWebActivity;
import com.th.supcom.hlwyy.tjh.doctor.activity.DeptSelectActivity;
import com.th.supcom.hlwyy.tjh.doctor.activity.LoginActivity;
import com.th.supcom.hlwyy.tjh.doctor.activity.MainActivity;
import com.th.supcom.hlwyy.tjh.doctor.activity.SettingsActivity;
import com.th.supcom.hlwyy.tjh.doctor.activity.visit.VideoVisitActivity;
import com.th.supcom.hlwyy.tjh.doctor.activity.visit.VisitRecordActivity;
import com.th.supcom.hlwyy.tjh.doctor.beans.VisitEntity;
import com.th.supcom.hlwyy.tjh.doctor.controller.AccountController;
import com.th.supcom.hlwyy.tjh.doctor.controller.ParamsController;
import com.th.supcom.hlwyy.tjh.doctor.controller.VisitController;
import com.th.supcom.hlwyy.tjh.doctor.http.response.LoginResponseBody;
import com.th.supcom.hlwyy.tjh.doctor.message.PushInitializer;
import com.th.supcom.moon.android.trtc.TRTCMainActivity;
import com.xuexiang.xpush.XPush;
import com.xuexiang.xpush.huawei.HuaweiMessageService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Shares one JVM, and so the push, bus and Glide singletons, with other AppTest classes; setUp
 * therefore resets them before each test.
 */
public class MainScreenTest extends AppTest {

    /**
     * Message of the prompt raised by a PAT_ATTEND_MEETING push. Three tests count it with shown()
     * and expect exactly one.
     */
    private static final String JOINED = "就诊中患者已进入视频问诊，是否接入视频？";
    /**
     * Opening of an ACC_STATUS_CHANGED push with status ON, deliberately left open after a comma.
     * Each use appends accountId, statusTime, terminalId and the closing brace.
     */
    private static final String ON = "{\"businessType\":\"ACC_STATUS_CHANGED\",\"status\":\"ON\",";
    /**
     * Every screen built by main(Intent) is appended here, so index 0 is the first screen a test
     * opened and tearDown can find those still alive.
     */
    private final List<ActivityController<MainActivity>> mains = new ArrayList<>();

    @Before
    public void setUp() {
        // Echoes android.util.Log output to stdout while a test runs.
        ShadowLog.stream = System.out;
        com.bumptech.glide.Glide.tearDown(); // Glide is a process singleton: bind it to this test's app
        // Push must be initialised before any login, because the login registers XPush's token
        // with the gateway and the L2 test compares the two.
        PushInitializer.getInstance().init(DoctorApplication.getInstance(), null); // as the splash does
        waitFor("push token", () -> !XPush.getPushToken().isEmpty());
        // a fresh install: no stored accounts, recent departments or auto-login
        Controllers.get(AccountController.class).getLocalAccountList().clear();
        // Deleting auto-login matters to the M8 tests: without a stored true value, a confirmed
        // exit is expected to log out.
        for (String key : new String[]{"account-list", "auto-login", "1001", "1002", "1003"}) DataManager.getInstance().delete(key);
        // A consumer left registered from earlier screens would show a second patient-joined
        // prompt and break the shown(JOINED) == 1 checks.
        RxBus.get().unregisterAll("PAT_ATTEND_MEETING"); // main screens other test classes left open in this JVM
    }

    @After
    public void tearDown() {
        // Runs main-looper work the test posted last, before the screens go away.
        idle();
        // Screens a test already destroyed itself, as the re-created-screen and deep-link tests
        // do, are skipped.
        for (ActivityController<MainActivity> c : mains) if (!c.get().isDestroyed()) c.destroy();
    }

    @Test // M1, M2, M3
    public void mainScreenShowsDoctorDepartmentAndGatewayCounters() {
        login("1001", "Doc@1001");
        MainActivity m = main();
        // The header and the drawer both show the name followed by the doctor code in parentheses.
        assertEquals("王明(1001)", text(m, R.id.text_doctor_name));
        assertEquals("王明(1001)", text(m, R.id.drawer_doctor_name));
        assertEquals("主任医师", text(m, R.id.text_doctor_title));
        assertEquals("本部院区 ：(心内科)", text(m, R.id.text_title));
        // Epoch millis of this week's Monday at local midnight. On a Thursday it goes back three
        // days; on a Sunday it goes back six, since the week runs Monday to Sunday.
        long week = java.time.LocalDate.now().with(java.time.DayOfWeek.MONDAY).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        int finishedThisWeek = 0;
        // The weekly count depends on today's date, so it is derived from the server's visits:
        // those with status 105 updated at or after the week start.
        for (JsonNode v : state("1001").path("visits")) {
            if ("105".equals(v.path("visitStatus").asText()) && v.path("statusUpdateTime").asLong() >= week) finishedThisWeek++;
        }
        // Order: week, year, video amount/video waiting, picture waiting, unread. With two visits
        // finished this week the string is "2 3 4/2 1 2".
        String expected = finishedThisWeek + " 3 4/2 1 2"; // the counters arrive one answer at a time
        // Joining all six views into one string lets a single poll wait until every answer has
        // landed.
        waitFor("counters " + expected, () -> expected.equals(text(m, R.id.tv_week_visit) + " " + text(m, R.id.tv_year_visit) + " "
                + text(m, R.id.video_patient_amount) + "/" + text(m, R.id.video_patient_waiting) + " "
                + text(m, R.id.pic_patient_waiting) + " " + text(m, R.id.tv_msg_unread)));
        // With two unread messages the unread tag must be visible.
        assertEquals(View.VISIBLE, m.findViewById(R.id.unread_tag).getVisibility());
        // Done once both the header and the drawer image views hold a BitmapDrawable.
        waitFor("avatar images", () -> ((ImageView) m.findViewById(R.id.img_avatar)).getDrawable() instanceof BitmapDrawable
                && ((ImageView) m.findViewById(R.id.drawer_img_avatar)).getDrawable() instanceof BitmapDrawable);
    }

    @Test // L2: push target registered at login, unregistered at logout; a new HMS token is kept
    public void pushTargetIsRegisteredAtLoginAndUnregisteredAtLogout() {
        login("1001", "Doc@1001");
        // The doctor's first registered push target in the server state.
        JsonNode push = state("1001").path("pushTokens").get(0);
        assertFalse("HMS gives a token for the manifest's app id", XPush.getPushToken().isEmpty());
        // Token, platform, target name and target value are compared as one space-joined string,
        // so a mismatch shows all four.
        assertEquals(XPush.getPushToken() + " HuaweiPush doctorCode 1001", push.path("pushToken").asText() + " "
                + push.path("platform").asText() + " " + push.path("targetName").asText() + " " + push.path("targetValue").asText());
        // Logout goes through the settings screen's button and then its confirmation dialog.
        Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.btn_logout).performClick();
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        // Unregistering is asynchronous: the stored entry is kept but its pushToken becomes empty.
        waitFor("unregistered", () -> state("1001").path("pushTokens").get(0).path("pushToken").asText().isEmpty());
        // A fresh service instance receives the new token, and XPush must then report it.
        Robolectric.buildService(HuaweiMessageService.class).create().get().onNewToken("NEW-TOKEN");
        assertEquals("NEW-TOKEN", XPush.getPushToken());
    }

    @Test // M4
    public void switchingDepartmentChangesTitleCountersAndServerDept() {
        // Doctor 1002 has several departments; loginWithDeptChoice picks the first one.
        MainActivity m = loginWithDeptChoice("1002", "123456");
        assertEquals("本部院区 ：(心内科)", text(m, R.id.text_title));
        // The first department's picture-waiting count is 0 before the switch.
        assertEquals("0", text(m, R.id.pic_patient_waiting));
        m.findViewById(R.id.text_title).performClick();
        // Clicking the title opens the department popup.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Picking the item at index 2 must both switch the department and close the popup.
        shadowOf((ListView) popup.getContentView().findViewById(R.id.popup_list_dept)).performItemClick(2);
        assertFalse(popup.isShowing());
        // Title, picture-waiting and unread texts arrive separately, so all three are awaited
        // together.
        waitFor("switch to A02", () -> text(m, R.id.text_title).equals("东院区 ：全科医学科")
                && text(m, R.id.pic_patient_waiting).equals("1") && text(m, R.id.tv_msg_unread).equals("1"));
        // The switch must also reach the server: its current department code changes.
        assertEquals("0501", state("1002").path("currentDept").path("deptCode").asText());
    }

    @Test // M5, M7
    public void tilesAndDrawerItemsOpenTheirPages() {
        login("1001", "Doc@1001");
        MainActivity m = main();
        // ids and pages are parallel arrays; ids[i] must open DefaultWebActivity with a URL ending
        // in pages[i]. The message and weekly statistics pages appear twice, once for a tile and
        // once for a drawer entry.
        int[] ids = {R.id.layout_pic_visit, R.id.layout_pic_manager, R.id.layout_video_manager, R.id.layout_visit_record,
                R.id.layout_notify, R.id.layout_week_visit, R.id.layout_month_visit, R.id.layout_year_visit,
                R.id.text_my_msg, R.id.text_summary, R.id.text_collection};
        String[] pages = {"/out-visit.html#/visit-list/D1001/103", "/account.html#/tw-config", "/arrange.html",
                "/visit-record.html", "/account.html#/app-messages", "/account.html#/statistics/week",
                "/account.html#/statistics/month", "/account.html#/statistics/year", "/account.html#/app-messages",
                "/account.html#/statistics/week", "/out-visit.html#/patient-collection"};
        for (int i = 0; i < ids.length; i++) {
            m.findViewById(ids[i]).performClick();
            // Lets the click's posted work start the activity before the next started intent is
            // read.
            idle();
            Intent started = shadowOf(app()).getNextStartedActivity();
            // pages[i] is the failure message, naming the entry that opened nothing.
            assertNotNull(pages[i], started);
            assertEquals(DefaultWebActivity.class.getName(), started.getComponent().getClassName());
            // Only the suffix is asserted; whatever prefix the screen puts before the page is not
            // checked.
            assertTrue(started.getStringExtra("url"), started.getStringExtra("url").endsWith(pages[i]));
        }
        // Settings is a native screen, not a web page.
        m.findViewById(R.id.text_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        DrawerLayout drawer = m.findViewById(R.id.layout_drawer);
        m.findViewById(R.id.img_catalog).performClick();
        // frame() always returns true, so each poll advances the drawer by one 16 ms frame before
        // checking it.
        waitFor("drawer open", () -> frame(drawer) && drawer.isDrawerOpen(Gravity.LEFT));
        // Pausing the first screen must close the drawer, within about 500 ms per the wait below.
        mains.get(0).pause();
        waitFor("drawer closed 500 ms after pause", () -> frame(drawer) && !drawer.isDrawerVisible(Gravity.LEFT));
    }

    @Test // M6
    public void videoTileOpensVideoScreenOnlyForWhiteListedDoctors() throws Exception {
        login("1001", "Doc@1001");
        // 1001 is on the video white list, so the video screen opens with record writing enabled.
        main().findViewById(R.id.layout_video_visit).performClick();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(VideoVisitActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isRecordWrite", false));
        // 1003 needs the SMS check to log in and is not on the white list.
        loginBySms("1003", "Doc@1003");
        main().findViewById(R.id.layout_video_visit).performClick();
        assertEquals("功能暂未开放，敬请期待！", message(latestDialog()));
        // The white-list refusal only shows the dialog; no screen is started.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test // M8
    public void backAsksThenLogsOutAndStopsHeartbeat() {
        login("1001", "Doc@1001");
        MainActivity m = main();
        String[] signed = new String[1];
        // Sign-in completes before the exit, and the last check expects the heartbeat task's
        // interruption log.
        Controllers.get(VisitController.class).signIn((c, d, data) -> signed[0] = c);
        waitFor("sign-in", () -> signed[0] != null);
        m.onBackPressed();
        assertEquals("确定要退出应用吗？", message(latestDialog()));
        // Cancelling keeps the screen open; only the positive button finishes it.
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(m.isFinishing());
        m.onBackPressed();
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(m.isFinishing());
        // With auto-login off, a confirmed exit must end the session at the gateway.
        waitFor("logout at the gateway", () -> !activeSession("1001"));
        // The confirmed exit asks for a process exit when the screen is destroyed;
        // destroyBlockingExit refuses it and asserts it was asked for.
        destroyBlockingExit(mains.get(0));
        // The interruption log line is searched under the HLWYY-DOCTOR tag.
        waitFor("heartbeat stopped", () -> ShadowLog.getLogsForTag("HLWYY-DOCTOR").stream().anyMatch(l -> l.msg.startsWith("心跳任务被中断")));
    }

    @Test // M8: with auto-login on the session is kept
    public void backExitKeepsSessionWhenAutoLoginIsOn() throws Exception {
        login("1001", "Doc@1001");
        // Stored before the screen opens, so the exit sees auto-login on.
        DataManager.getInstance().put("auto-login", true);
        MainActivity m = main();
        m.onBackPressed();
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(m.isFinishing());
        // A fixed wait rather than waitFor, because this checks that a logout never happens: the
        // session must still be active afterwards.
        Thread.sleep(1000);
        idle();
        assertTrue(activeSession("1001"));
        destroyBlockingExit(mains.get(0));
    }

    @Test // M9
    public void weakPasswordLoginNagsAndOpensResetPage() {
        // 123456 counts as a weak password: a toast asks for a change, and the reset page opens.
        loginWithDeptChoice("1002", "123456");
        assertEquals("请修改密码", ShadowToast.getTextOfLatestToast());
        assertTrue(waitForStarted(DefaultWebActivity.class).getStringExtra("url").endsWith("/setting.html#/reset-password-entry"));
    }

    @Test // M10: other device on -> forced logout; off -> toast; own, other account's or older events ignored
    public void accountStatusPushesForceLogoutOrToast() {
        login("1001", "Doc@1001");
        main();
        // Used as statusTime so the ON events count as newer than the login.
        long now = System.currentTimeMillis();
        // An OFF event, here without statusTime, only raises a toast.
        push("{\"businessType\":\"ACC_STATUS_CHANGED\",\"accountId\":\"1001\",\"status\":\"OFF\",\"terminalId\":\"T2\"}");
        assertEquals("你的账户已在其它地方下线", ShadowToast.getTextOfLatestToast());
        // Three ON events that must be ignored: this device's own terminal id, another account
        // (1002), and an event stamped at 1000 ms, older than the login.
        push(ON + "\"accountId\":\"1001\",\"statusTime\":" + now + ",\"terminalId\":\"" + CommonUtils.getDeviceId(app()) + "\"}");
        push(ON + "\"accountId\":\"1002\",\"statusTime\":" + now + ",\"terminalId\":\"T2\"}");
        push(ON + "\"accountId\":\"1001\",\"statusTime\":1000,\"terminalId\":\"T2\"}");
        // None of the ignored events may show the forced-logout dialog or clear the current
        // account.
        assertEquals(0, shown("您的账号已在其他设备登录，请重新登录。"));
        assertEquals("1001", Controllers.get(AccountController.class).getCurrentAccount().doctorCode);
        // Same account, another terminal, a time one second after now: this one forces the logout
        // and clears the current doctor code.
        push(ON + "\"accountId\":\"1001\",\"statusTime\":" + (now + 1000) + ",\"terminalId\":\"T2\"}");
        assertEquals(1, shown("您的账号已在其他设备登录，请重新登录。"));
        assertNull(Controllers.get(AccountController.class).getCurrentAccount().doctorCode);
        // Confirming the forced-logout dialog leads to the login screen.
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test // M10: 401 -> one token-invalid dialog (however many calls fail) -> login; the token is dead at the gateway
    public void expiredTokenShowsOneTokenInvalidDialogAndGoesToLogin() throws Exception {
        login("1001", "Doc@1001");
        main();
        // Expires 1001's token through the stub path; the pause and resume cycle then has the
        // screen call the gateway again with that token.
        stub("token/expire?doctorCode=1001");
        mains.get(0).pause().resume();
        waitFor("token invalid dialog", () -> shown("登录已失效，请重新登录。") > 0);
        // A further second lets late failing calls arrive; the dialog count must still be one.
        Thread.sleep(1000);
        idle();
        assertEquals(1, shown("登录已失效，请重新登录。"));
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activeSession("1001"));
    }

    @Test // L2 slip: consumers registered "on the main thread" ran on the posting (HTTP) thread
    public void authFailureFromHttpThreadReachesMainThreadConsumersOnMainThread() throws Exception {
        login("1001", "Doc@1001");
        Thread[] seen = new Thread[2];
        // Both main-thread registration variants record the thread they actually run on, in
        // seen[0] and seen[1].
        RxBus.get().registerOnMainThread("ACC_STATUS_CHANGED", e -> seen[0] = Thread.currentThread(), true);
        RxBus.get().registerUniqueOnMainThread("ACC_STATUS_CHANGED", e -> seen[1] = Thread.currentThread(), true);
        stub("token/expire?doctorCode=1001");
        // Issues a call that fails with the expired token; the null argument is passed through as
        // given, since only the resulting bus event matters.
        Controllers.get(AccountController.class).doctorImageUrl(null);
        waitFor("auth failure event", () -> seen[0] != null && seen[1] != null);
        // Both consumers must run on the main looper's thread, not on the HTTP thread that posted
        // the event.
        assertEquals(Looper.getMainLooper().getThread(), seen[0]);
        assertEquals(Looper.getMainLooper().getThread(), seen[1]);
    }

    @Test // M11: VISIT_PATIENT refreshes the counters, SINGIN_STATUS does not
    public void visitPatientUpdatePushRefreshesCounters() throws Exception {
        login("1001", "Doc@1001");
        MainActivity m = main();
        // Adds patient P1 with visitWay 1 and P2 with visitWay 2 to the queue, so a refresh would
        // change the counters.
        stub("patient/queue?doctorCode=1001&visitWay=1&patientName=P1");
        stub("patient/queue?doctorCode=1001&visitWay=2&patientName=P2");
        // SINGIN_STATUS must not refresh: after 500 ms, video waiting still shows its starting 2.
        push("{\"businessType\":\"DATA_UPDATED\",\"subType\":\"SINGIN_STATUS\"}");
        Thread.sleep(500);
        idle();
        assertEquals("2", text(m, R.id.video_patient_waiting));
        push("{\"businessType\":\"DATA_UPDATED\",\"subType\":\"VISIT_PATIENT\"}");
        // After VISIT_PATIENT each count grows by one: video waiting 2 to 3, video amount 4 to 5,
        // picture waiting 1 to 2.
        waitFor("refreshed counters", () -> text(m, R.id.video_patient_waiting).equals("3")
                && text(m, R.id.video_patient_amount).equals("5") && text(m, R.id.pic_patient_waiting).equals("2"));
    }

    @Test // M12
    public void patientJoinedPushPromptsAndStartsVideoCall() throws Exception {
        login("1001", "Doc@1001");
        main();
        String[] meeting = new String[1];
        // Re-calling visit 700103 yields the meeting id, in data, that the push then names.
        Controllers.get(VisitController.class).reCheckout("700103", (c, d, data) -> meeting[0] = data);
        waitFor("recall of the visit", () -> meeting[0] != null);
        // Marks the patient as joined to that meeting through the stub path.
        stub("patient/join?meetingId=" + meeting[0]);
        push("{\"businessType\":\"PAT_ATTEND_MEETING\",\"meetingId\":\"" + meeting[0] + "\",\"outVisitId\":\"700103\"}");
        assertEquals(1, shown(JOINED));
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent call = waitForStarted(TRTCMainActivity.class);
        // The call screen's room id is the meeting id parsed as an int.
        assertEquals(Integer.parseInt(meeting[0]), call.getIntExtra("room_id", -1));
        assertEquals("孙丽", call.getStringExtra("patient_name"));
    }

    @Test // M12 slip: a re-created main screen must not prompt twice
    public void recreatedMainScreenPromptsPatientJoinedOnce() {
        login("1001", "Doc@1001");
        main();
        // The first screen is fully destroyed before the second is created, so the push must find
        // only one listener.
        mains.get(0).pause().stop().destroy();
        main();
        // A push carrying just a meetingId is enough to raise the prompt.
        push("{\"businessType\":\"PAT_ATTEND_MEETING\",\"meetingId\":\"1\"}");
        assertEquals(1, shown(JOINED));
    }

    @Test // M13: IMG_TXT_MSG finds the visit first; other types open the tag's window; PAT_ATTEND_MEETING prompts
    public void notificationDeepLinkOpensItsTarget() throws Exception {
        login("1001", "Doc@1001");
        // An IMG_TXT_MSG link first looks up visit 700201; the visit found is stored under
        // "selectedVisit" before the chat page opens.
        main(redirect("{\"tag\":\"WEB\",\"businessType\":\"IMG_TXT_MSG\",\"params\":{\"regDoctorId\":\"D1001\","
                + "\"outVisitId\":\"700201\",\"url\":\"/out-visit.html#/chat\"}}"));
        assertEquals("/out-visit.html#/chat", waitForStarted(DefaultWebActivity.class).getStringExtra("url"));
        VisitEntity selected = Controllers.get(TempDataController.class).getData("selectedVisit", VisitEntity.class);
        assertEquals(700201L, (long) selected.outVisitId);
        // Visit 1 is unknown; since the check is that nothing opens, it uses a fixed wait.
        main(redirect("{\"tag\":\"WEB\",\"businessType\":\"IMG_TXT_MSG\",\"params\":{\"regDoctorId\":\"D1001\",\"outVisitId\":\"1\"}}"));
        Thread.sleep(500);
        idle();
        assertNull("an unknown visit opens nothing", shadowOf(app()).getNextStartedActivity());
        // Other business types with tag WEB open the url from params as it is.
        main(redirect("{\"tag\":\"WEB\",\"businessType\":\"OPEN_ARRANGE_TEST\",\"params\":{\"url\":\"/arrange.html\"}}"));
        assertEquals("/arrange.html", waitForStarted(DefaultWebActivity.class).getStringExtra("url"));
        main(redirect("{\"tag\":\"WEB\",\"businessType\":\"VISIT_NOTICE\",\"params\":{\"url\":\"/notice.html\"}}"));
        assertEquals("/notice.html", waitForStarted(DefaultWebActivity.class).getStringExtra("url"));
        // Tag VISIT_RECORD opens the native visit record screen whatever the business type.
        main(redirect("{\"tag\":\"VISIT_RECORD\",\"businessType\":\"VISIT_NOTICE\"}"));
        waitForStarted(VisitRecordActivity.class);
        // All earlier screens are destroyed, so only the next one can raise the patient-joined
        // prompt.
        for (ActivityController<MainActivity> c : mains) c.destroy();
        main(redirect("{\"tag\":\"WEB\",\"businessType\":\"PAT_ATTEND_MEETING\",\"params\":{\"meetingId\":\"5\"}}"));
        assertEquals(1, shown(JOINED));
    }

    // ---------------------------------------------------------------- helpers

    private MainActivity main() {
        // Opens a plain main screen with no redirect extra.
        return main(new Intent(app(), MainActivity.class));
    }

    /** Opens the main screen and waits for its feature parameters and counters. */
    private MainActivity main(Intent intent) {
        // setup() takes the activity through create, start and resume, so the screen starts
        // loading at once.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        mains.add(c);
        ParamsController params = Controllers.get(ParamsController.class);
        // Relies on every tested doctor having a video amount other than "0"; a doctor with none
        // would never pass this wait.
        waitFor("main screen data", () -> params.get("VIDEO_VISIT_DOCTOR_WHITE_LIST", "") != null
                && params.get("MEDICAL_RECORD_WRITE_OPEN", "") != null && !text(c.get(), R.id.video_patient_amount).equals("0"));
        return c.get();
    }

    /** Logs in a doctor with several departments and picks the first on the department screen. */
    private MainActivity loginWithDeptChoice(String code, String password) {
        // Marks the app as running before logging in straight through the controller, without the
        // login screen.
        DoctorApplication.appStatus = DoctorApplication.APP_STATUS_RUNNING;
        Object[] r = new Object[2];
        // The callback stores data before the code, so once r[0] is set, r[1] is ready to read.
        Controllers.get(AccountController.class).loginByPswd(code, password, (c, d, data) -> { r[1] = data; r[0] = c; });
        waitFor("login of " + code, () -> r[0] != null);
        // Only doctors with several departments get this answer; other codes fail here.
        assertEquals(AccountController.NEED_CHOOSE_DEFAULT_DEPT, r[0]);
        // The department list from the login response is passed as an ArrayList extra, as the
        // department screen reads it.
        Intent i = new Intent(app(), DeptSelectActivity.class).putExtra("dept-list", new ArrayList<>(((LoginResponseBody) r[1]).getDeptList()));
        DeptSelectActivity select = Robolectric.buildActivity(DeptSelectActivity.class, i).setup().get();
        // Picks the first department, which starts the main screen.
        shadowOf((ListView) select.findViewById(R.id.list_dept_select_all)).performItemClick(0);
        // The intent the department screen started is reused to build the main screen, so its
        // extras reach it.
        return main(waitForStarted(MainActivity.class));
    }

    /** Logs in a doctor whose login needs the SMS check, as CheckUserByMessageActivity does. */
    private static void loginBySms(String code, String password) throws Exception {
        DoctorApplication.appStatus = DoctorApplication.APP_STATUS_RUNNING;
        AccountController accounts = Controllers.get(AccountController.class);
        Object[] r = new Object[2];
        accounts.loginByPswd(code, password, (c, d, data) -> { r[1] = data; r[0] = c; });
        waitFor("login of " + code, () -> r[0] != null);
        // The token from the first login step is the key for both sending and checking the code.
        String key = ((LoginResponseBody) r[1]).getToken();
        accounts.sendCheckCode(key);
        // Polls the stub's SMS state until a code exists, then reads it again to submit it.
        waitFor("sms", () -> !json("sms?doctorCode=" + code).path("data").isNull());
        String[] done = new String[1];
        accounts.verifyCheckCode(key, json("sms?doctorCode=" + code).path("data").asText(), code, (c, d, data) -> done[0] = c);
        waitFor("sms login", () -> done[0] != null);
        // Code "0" is the only answer treated as success here.
        assertEquals("0", done[0]);
    }

    /** A push as HMS delivers it to the app's message service. */
    private static void push(String json) {
        // A new service instance per push, as the system would deliver it; idling runs the
        // main-thread handlers the message posts.
        Robolectric.buildService(HuaweiMessageService.class).create().get().onMessageReceived(new RemoteMessage(json));
        idle();
    }

    private static Intent redirect(String json) throws Exception {
        // The JSON is URL-encoded into the hlwRedirectInfo extra.
        return new Intent(app(), MainActivity.class).putExtra("hlwRedirectInfo", URLEncoder.encode(json, "UTF-8"));
    }

    private static Intent waitForStarted(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            // Each poll advances the main looper by 100 ms, then drains every started intent. It
            // keeps the last one of the wanted type and discards the others, so stale intents
            // cannot satisfy later checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(type.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** One 16 ms frame: the drawer slides as it is drawn. */
    private static boolean frame(DrawerLayout drawer) {
        // Advances the clock one frame, and computeScroll moves the drawer's scroller on by that
        // step. The constant true lets it lead an && condition.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        drawer.computeScroll();
        return true;
    }

    /** Destroys the screen after a confirmed exit; the process exit it asks for is refused. */
    private static void destroyBlockingExit(ActivityController<MainActivity> c) {
        // The replaced manager is restored in finally, so later tests run without the exit block.
        SecurityManager old = System.getSecurityManager();
        // Every permission check passes except exit, which throws, so destroy() cannot end the
        // JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkPermission(Permission perm, Object context) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        boolean exited = false;
        try {
            c.destroy();
        } catch (Throwable t) {
            // destroy() may wrap the refusal in other exceptions, so the whole cause chain is
            // searched.
            for (Throwable e = t; e != null; e = e.getCause()) exited |= e instanceof SecurityException;
        } finally {
            System.setSecurityManager(old);
        }
        // Fails when destroy() returned normally or threw without a SecurityException in its
        // chain.
        assertTrue("the app asked to exit", exited);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails unless a dialog exists and is still showing; the cast assumes it is an
        // AlertDialog.
        assertTrue(d != null && d.isShowing());
        return (AlertDialog) d;
    }

    /** How many alert dialogs with this message are showing. */
    private static int shown(String message) {
        // Counts only dialogs still showing, so one that has been dismissed does not count.
        return (int) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && d.isShowing() && message.equals(message(d))).count();
    }

    private static String message(Dialog d) {
        // String.valueOf turns a missing message into "null", so comparisons do not throw.
        return String.valueOf(shadowOf((AlertDialog) d).getMessage());
    }

    private static void click(AlertDialog d, int which) {
        // Idles after the click so the button's handler has taken effect before the caller checks.
        d.getButton(which).performClick();
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static JsonNode json(String stubPath) {
        try {
            // Parses the text that stub returns for the path as JSON, rethrowing any failure
            // unchecked.
            return new ObjectMapper().readTree(stub(stubPath));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static JsonNode state(String code) {
        // The doctor's server state lies under the response's data node.
        return json("state?doctorCode=" + code).path("data");
    }

    private static boolean activeSession(String code) {
        // True when at least one session in the state is flagged active; no sessions gives false.
        for (JsonNode s : state(code).path("sessions")) if (s.path("active").asBoolean()) return true;
        return false;
    }
}
