/*
 * Drives the doctor app's visit screens under Robolectric: the picture-visit list, the cancel
 * screen, the records screen with its custom date range, and the visit index page, plus the
 * sign-in QR code request. Each test logs in or marks the app as running, builds the activity,
 * clicks its views, and then checks toasts, dialogs and started intents. It also checks the
 * gateway's own state, which `state()` reads back as JSON. Requests answer asynchronously, so
 * checks poll through `waitFor` or drain the main looper through `idle`. Every test runs with the
 * default time zone set to Beijing, and `restoreZone` undoes that afterwards.
 */
package com.th.supcom.hlwyy.tjh.doctor;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.th.supcom.hlwyy.lib.base.Controllers;
import com.th.supcom.hlwyy.lib.hybrid.controller.TempDataController;
import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.testing.AppTest;
import com.th.supcom.hlwyy.tjh.doctor.activity.visit.PicVisitActivity;
import com.th.supcom.hlwyy.tjh.doctor.activity.visit.SetTimeActivity;
import com.th.supcom.hlwyy.tjh.doctor.activity.visit.VisitCancelActivity;
import com.th.supcom.hlwyy.tjh.doctor.activity.visit.VisitIndexActivity;
import com.th.supcom.hlwyy.tjh.doctor.activity.visit.VisitRecordActivity;
import com.th.supcom.hlwyy.tjh.doctor.beans.VisitEntity;
import com.th.supcom.hlwyy.tjh.doctor.controller.VisitController;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Base64;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.function.LongPredicate;

/** Issue 9: the other visit screens (P1-P5), each started by its intent, against the gateway, in Beijing time. */
public class VisitScreensTest extends AppTest {

    /**
     * Zone used for every day boundary, so `millis` and the screens' own date handling meet at the
     * same midnight.
     */
    private static final ZoneId BEIJING = ZoneId.of("Asia/Shanghai");
    /**
     * Ignores unknown properties so that gateway visit JSON with extra fields still converts into
     * `VisitEntity` in `openCancel`.
     */
    private static final ObjectMapper JSON = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    /**
     * The JVM default zone from before the test, kept so `restoreZone` can put it back.
     */
    private TimeZone savedZone;

    @Before
    public void setUp() {
        // Sends Robolectric's log output to standard out so app logs show up with test failures.
        ShadowLog.stream = System.out;
        savedZone = TimeZone.getDefault();
        // App code that formats or splits days with the default zone now agrees with `millis`,
        // which always uses Beijing.
        TimeZone.setDefault(TimeZone.getTimeZone(BEIJING));
    }

    @After
    public void restoreZone() {
        // Without this, later tests in the same JVM would inherit the Beijing default zone.
        TimeZone.setDefault(savedZone);
    }

    // P1: the picture list shows the gateway's picture visits; the row actions open their pages.
    @Test
    public void picListShowsPicturePatientsAndRowActionsOpenTheirPages() {
        login("1001", "Doc@1001");
        RecyclerView list = picList();
        TreeSet<String> names = new TreeSet<>();
        // Keys each row by visitWay followed by name, so the leading "2" checks that all three
        // rows are the way these tests filter as picture visits.
        for (VisitEntity v : data(list)) names.add(v.visitWay + v.patientName);
        assertEquals(new TreeSet<>(List.of("2陈晨", "2杨柳", "2黄河")), names);
        // `layout` first, because rows are bound only once the list has room.
        assertTrue(texts(layout(list)).contains("陈晨"));
        assertTrue(texts(list).contains("待就诊"));
        View row = row(list, 700201);
        GridView actions = row.findViewById(R.id.grid_pic_function);
        // If some grid items were not laid out, `performItemClick` on their positions would reach
        // no view.
        assertEquals("every row action is laid out", actions.getAdapter().getCount(), actions.getChildCount());
        // Index i is the grid action at position i. The null entry skips position 2, which this
        // test does not check.
        String[] pages = {"/diagnose.html#/my-diagnose/0", "/medical-order-home.html", null, "/admission.html"};
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null) {
                ((GridView) row.findViewById(R.id.grid_pic_function)).performItemClick(null, i, i);
                assertPage(pages[i], 700201);
            }
        }
        // The summary area is a separate entry point from the grid and leads to the pre-diagnosis
        // page.
        row.findViewById(R.id.layout_view_text_summary).performClick();
        assertPage("/out-visit.html#/pre-diagnosis", 700201);
    }

    // P1: finishing checks the diagnoses (none: alert; waiting row: nothing), then confirms the visit.
    @Test
    public void finishVisitNeedsDiagnosesThenConfirmsAtGateway() {
        login("1001", "Doc@1001");
        RecyclerView list = picList();
        // Visit 700203 has no diagnoses recorded, so finishing it brings up the warning alert.
        finish(list, 700203);
        AlertDialog alert = dialog("诊断、医嘱或病历信息还未录入，请录入完成后再确认完成本次就诊！");
        alert.getButton(BUTTON_POSITIVE).performClick();
        // The waiting visit 700201 produces no new dialog, so the latest dialog must still be the
        // dismissed alert.
        finish(list, 700201);
        idle();
        assertEquals(alert, ShadowDialog.getLatestDialog());
        finish(list, 700202);
        dialog("确定要结束患者杨柳的就诊吗？").getButton(BUTTON_POSITIVE).performClick();
        // Status "105" is what the gateway stores once a visit is finished.
        waitFor("visit finished", () -> "105".equals(visit(700202).path("visitStatus").asText()));
        // The finished visit leaves the picture list, so the reload shows 2 of the 3 rows.
        waitFor("list reloaded", () -> list.getAdapter().getItemCount() == 2);
        // The other two visits keep their statuses "104" and "103": only the confirmed visit
        // changed.
        assertEquals("104", visit(700203).path("visitStatus").asText());
        assertEquals("103", visit(700201).path("visitStatus").asText());
    }

    // P1: once every picture visit is gone (cancelled), the reload empties the list.
    @Test
    public void reloadWithNoPictureVisitLeftEmptiesTheList() {
        login("1001", "Doc@1001");
        RecyclerView list = picList();
        // Iterates over a snapshot, because the adapter's list may be replaced while the cancels
        // are running.
        for (VisitEntity v : List.copyOf(data(list))) {
            String[] done = new String[1];
            // Cancels directly through the controller with reason code "001" and no text. The
            // one-element array lets the callback lambda store the result code.
            Controllers.get(VisitController.class).cancelVisit(v.outVisitId + "", "001", "", (c, d, r) -> done[0] = c);
            waitFor("cancel " + v.outVisitId, () -> "0".equals(done[0]));
        }
        ((SmartRefreshLayout) ((Activity) list.getContext()).findViewById(R.id.refresh_page)).autoRefresh();
        waitFor("list emptied", () -> list.getAdapter().getItemCount() == 0);
    }

    // P2: cancel from a picture row; a chosen reason cancels the visit at the gateway and RESULT_OK reloads the list.
    @Test
    public void cancelWithReasonCancelsAtGatewayAndReturnsOk() {
        login("1001", "Doc@1001");
        RecyclerView list = picList();
        ((GridView) row(list, 700201).findViewById(R.id.grid_pic_function)).performItemClick(null, 6, 6);
        // The intent is kept both to build the cancel screen and to hand its result back to the
        // list activity later.
        ShadowActivity.IntentForResult cancel = shadowOf((Activity) list.getContext()).getNextStartedActivityForResult();
        VisitCancelActivity a = Robolectric.buildActivity(VisitCancelActivity.class, cancel.intent).setup().get();
        assertTrue(texts(a.getWindow().getDecorView()).contains("ID：HP700201"));
        // Reason row 3 is the one that ends up stored as code "004" with the description checked
        // below.
        clickRow(a.findViewById(R.id.recycler_reason), 3);
        a.findViewById(R.id.btn_confirm).performClick();
        waitFor("cancel screen closes", a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JsonNode v = visit(700201);
        assertEquals("205", v.path("visitStatus").asText());
        assertEquals("004", v.path("cancelReasonCode").asText());
        assertEquals("医生临时处理紧急任务，建议改天或更换其他医生看诊。", v.path("cancelReasonDescription").asText());
        // Delivering RESULT_OK back to the list activity makes it reload. The cancelled visit
        // drops out, leaving 2 rows.
        shadowOf((Activity) list.getContext()).receiveResult(cancel.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        waitFor("list reloaded", () -> list.getAdapter().getItemCount() == 2);
    }

    // P2: no reason; "other" without text; text dropped by another reason; "other" with text; gateway refusal.
    @Test
    public void cancelNeedsReasonAndOtherTextAndShowsGatewayRefusal() {
        login("1001", "Doc@1001");
        VisitCancelActivity a = openCancel(700202);
        View confirm = a.findViewById(R.id.btn_confirm);
        RecyclerView reasons = a.findViewById(R.id.recycler_reason);
        // Confirming before any reason is chosen only shows a toast.
        confirm.performClick();
        assertToast("请选择取消原因");
        // Choosing "other" and confirming empty text still counts as missing text.
        other(reasons, "", BUTTON_POSITIVE);
        confirm.performClick();
        assertToast("请填写其他原因");
        other(reasons, "患者要求改期", BUTTON_POSITIVE);
        assertTrue(texts(layout(reasons)).contains("患者要求改期"));
        // Picking a normal reason clears the typed "other" text from the list.
        clickRow(reasons, 0);
        assertFalse(texts(layout(reasons)).contains("患者要求改期"));
        // The negative button closes the input without keeping text, so confirming is refused
        // again.
        other(reasons, "", BUTTON_NEGATIVE);
        confirm.performClick();
        assertToast("请填写其他原因");
        other(reasons, "患者要求改期", BUTTON_POSITIVE);
        confirm.performClick();
        waitFor("cancel screen closes", a::isFinishing);
        JsonNode v = visit(700202);
        assertEquals("205", v.path("visitStatus").asText());
        // "099" is the code stored for a free-text "other" reason.
        assertEquals("099", v.path("cancelReasonCode").asText());
        assertEquals("患者要求改期", v.path("cancelReasonDescription").asText());

        // Visit 700204 is already finished ("105"), so the gateway refuses the cancel.
        VisitCancelActivity done = openCancel(700204);
        clickRow(done.findViewById(R.id.recycler_reason), 1);
        done.findViewById(R.id.btn_confirm).performClick();
        waitToast("本次就诊已结束，无法取消");
        // On refusal the screen stays open and the visit's status is unchanged.
        assertFalse(done.isFinishing());
        assertEquals("105", visit(700204).path("visitStatus").asText());
    }

    // P3: records filtered by time (Beijing days), status and way, and searched by name or patient id.
    @Test
    public void recordsFilterByTimeStatusWayAndSearchByNameOrId() {
        login("1001", "Doc@1001");
        VisitRecordActivity a = Robolectric.buildActivity(VisitRecordActivity.class).setup().get();
        // `today` is Beijing midnight in epoch millis, and `day` is 86,400,000 ms.
        long today = millis(LocalDate.now(BEIJING)), day = 24 * 3600 * 1000L;
        // The default filter covers statuses 104 and 105 with registering times from today's
        // midnight on.
        expectRecords(a, expected("104,105", "", t -> t >= today));
        pick(a, 2, 1); // yesterday
        // "Yesterday" is the half-open span from one day before midnight up to, but not including,
        // today's midnight.
        expectRecords(a, expected("104,105", "", t -> t >= today - day && t < today));
        pick(a, 2, 3); // last seven days
        expectRecords(a, expected("104,105", "", t -> t >= today - 7 * day));
        pick(a, 0, 1); // visited
        expectRecords(a, expected("105", "", t -> true));
        pick(a, 1, 2); // picture visits
        expectRecords(a, expected("105", "2", t -> true));
        pick(a, 0, 0);
        expectRecords(a, expected("104,105", "2", t -> true));
        // Searches by part of a patient name.
        search(a, "黄");
        expectRecords(a, new TreeSet<>(List.of("黄河")));
        // Searches by the gateway's patient id for visit 700202, which must match that one
        // patient.
        search(a, visit(700202).path("patientId").asText());
        expectRecords(a, new TreeSet<>(List.of("杨柳")));
    }

    // P4: the custom range opened from the records screen returns the picked days, which filter the list.
    @Test
    public void customRangeFromRecordsReturnsPickedDaysAndFilters() {
        login("1001", "Doc@1001");
        VisitRecordActivity a = Robolectric.buildActivity(VisitRecordActivity.class).setup().get();
        // Tab 2, item 5 is the custom range, which opens `SetTimeActivity` instead of filtering at
        // once.
        pick(a, 2, 5);
        Intent asked = shadowOf(app()).getNextStartedActivity();
        assertEquals(SetTimeActivity.class.getName(), asked.getComponent().getClassName());
        SetTimeActivity s = Robolectric.buildActivity(SetTimeActivity.class, asked).setup().get();
        LocalDate today = LocalDate.now(BEIJING), from = today.minusDays(2);
        // With no range passed in, both fields start at today.
        assertEquals(today + "/" + today, range(s));
        pickDate(s, R.id.text_start_time, from);
        pickDate(s, R.id.text_end_time, today.minusDays(1));
        assertEquals(from + "/" + today.minusDays(1), range(s));
        s.findViewById(R.id.btn_confirm).performClick();
        assertTrue(s.isFinishing());
        Intent back = shadowOf(s).getResultIntent();
        // The end is the last second of the picked end day. With an end of yesterday,
        // `millis(today) - 1000` is yesterday at 23:59:59.
        long start = millis(from), end = millis(today) - 1000;
        assertEquals(start, back.getLongExtra("startTime", 0));
        assertEquals(end, back.getLongExtra("endTime", 0));
        // Hands the picked range back as if `SetTimeActivity` had returned RESULT_OK.
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, back);
        expectRecords(a, expected("104,105", "", t -> t >= start && t <= end));
        // After a custom range is applied, the time tab's label reads custom.
        assertTrue(texts(a.findViewById(R.id.ddm_content)).contains("自定义"));
    }

    // P4: start <= end, end <= today, at most three months: each rule's message, the range kept.
    @Test
    public void customRangeRulesKeepStartBeforeEndUpToTodayWithinThreeMonths() {
        // Set directly, because this test builds the screen without logging in.
        DoctorApplication.appStatus = DoctorApplication.APP_STATUS_RUNNING;
        // `end` is the first day of the current month and `start` is ten days before it, so the
        // range starts valid and ends on or before today.
        LocalDate end = LocalDate.now(BEIJING).withDayOfMonth(1), start = end.minusDays(10);
        // Passes the range in the same millis form the screen returns: start-of-day, and
        // end-of-day minus one second.
        Intent i = new Intent(app(), SetTimeActivity.class)
                .putExtra("startTime", millis(start)).putExtra("endTime", millis(end.plusDays(1)) - 1000);
        SetTimeActivity s = Robolectric.buildActivity(SetTimeActivity.class, i).setup().get();
        // Start moved past end is rejected.
        pickDate(s, R.id.text_start_time, end.plusDays(1));
        assertToast("起始日期不能大于结束日期");
        // End set to tomorrow is rejected.
        pickDate(s, R.id.text_end_time, LocalDate.now(BEIJING).plusDays(1));
        assertToast("结束日期不能大于当前日期");
        // End set before start is rejected.
        pickDate(s, R.id.text_end_time, start.minusDays(1));
        assertToast("结束日期不能小于起始日期");
        // A start one day more than three months before the end is rejected.
        pickDate(s, R.id.text_start_time, end.minusMonths(3).minusDays(1));
        assertToast("查询时间范围不能大于3个月");
        // The rejected picks left the displayed range as it came in.
        assertEquals(start + "/" + end, range(s));
        // A start exactly three months back is accepted.
        pickDate(s, R.id.text_start_time, end.minusMonths(3));
        s.findViewById(R.id.btn_confirm).performClick();
        assertEquals(millis(end.minusMonths(3)), shadowOf(s).getResultIntent().getLongExtra("startTime", 0));
        // The end passed in survives unchanged into the result.
        assertEquals(millis(end.plusDays(1)) - 1000, shadowOf(s).getResultIntent().getLongExtra("endTime", 0));
    }

    // P3/P4 slip (DropDownListData.getCurrentDay): "today" starts at 00:00 Beijing time also before 08:00 there.
    // The two classes are instrumented so that their System.currentTimeMillis reads Robolectric's clock.
    @Test
    @Config(instrumentedPackages = {"com.th.supcom.hlwyy.tjh.doctor.commons.DropDownListData",
            "com.th.supcom.hlwyy.tjh.doctor.activity.visit.SetTimeActivity"})
    public void todayStartsAtBeijingMidnightInTheEarlyHours() {
        DoctorApplication.appStatus = DoctorApplication.APP_STATUS_RUNNING;
        // A fixed day, so the clock can be pinned at a known hour.
        LocalDate day = LocalDate.of(2026, 3, 10);
        // 02:30 in Beijing (UTC+8) is 18:30 UTC on the previous day, so a day computed in UTC
        // would come out one day early.
        SystemClock.setCurrentTimeMillis(day.atTime(2, 30).atZone(BEIJING).toInstant().toEpochMilli());
        SetTimeActivity s = Robolectric.buildActivity(SetTimeActivity.class, new Intent(app(), SetTimeActivity.class)).setup().get();
        // The displayed range must show the Beijing day, not the UTC one.
        assertEquals(day + "/" + day, range(s));
        s.findViewById(R.id.btn_confirm).performClick();
        // The returned start must be Beijing midnight of that day.
        assertEquals(millis(day), shadowOf(s).getResultIntent().getLongExtra("startTime", 0));
    }

    // P5: each button of the visit index page gets its answer (toast, gateway state).
    @Test
    public void visitIndexButtonsGetTheirAnswers() {
        login("1001", "Doc@1001");
        VisitIndexActivity a = Robolectric.buildActivity(VisitIndexActivity.class).setup().get();
        // Opening the page reports the doctor's current sign state as signed out.
        waitToast("当前为签退状态");
        click(a, R.id.btn_sign_in, "签到成功");
        // The gateway now records `signStatus` "1" for the doctor.
        assertEquals("1", state().path("signIn").path("signStatus").asText());
        // A freshly opened page must now report the signed-in state.
        Robolectric.buildActivity(VisitIndexActivity.class).setup();
        waitToast("当前为签到状态");
        click(a, R.id.btn_patient_list, "患者列表查询成功");
        click(a, R.id.btn_my_regmaster, "号源查询成功");
        click(a, R.id.btn_special_list, "专科列表查询成功");
        click(a, R.id.btn_fee_title, "费别查询成功");
        click(a, R.id.btn_outp_title, "号别查询成功");
        click(a, R.id.btn_reg_total, "排班统计查询成功");
        // Counts toasts and copies the visits before recheck, so the test can show recheck changed
        // neither.
        int shown = ShadowToast.shownToastCount();
        String visits = state().path("visits").toString();
        a.findViewById(R.id.btn_recheck).performClick(); // no visit id: the gateway refuses, no toast
        // There is nothing to wait on, so the test waits 1.5 s of wall-clock time to give the
        // refused request time to come back.
        long until = System.currentTimeMillis() + 1500;
        waitFor("recheck answered", () -> System.currentTimeMillis() > until);
        assertEquals(shown, ShadowToast.shownToastCount());
        assertEquals(visits, state().path("visits").toString());
        click(a, R.id.btn_sign_out, "签退成功");
        // Signing out clears the gateway's `signIn` entry to null.
        assertTrue(state().path("signIn").isNull());
    }

    // The doctor's sign-in QR code comes back as a base64 PNG.
    @Test
    public void signInQrCodeIsFetched() {
        login("1001", "Doc@1001");
        String[] got = new String[2];
        // Asks for doctor "1001" with a null first argument. The callback stores the result code
        // and the base64 payload.
        Controllers.get(VisitController.class).getPatientFindMobileSignQrCodePic(null, "1001", (c, d, r) -> {
            got[0] = c;
            got[1] = r;
        });
        waitFor("QR code", () -> got[0] != null);
        assertEquals("0", got[0]);
        // Bytes 1 to 3 of a PNG file's signature are the ASCII letters "PNG".
        assertEquals("PNG", new String(Base64.getDecoder().decode(got[1]), 1, 3, StandardCharsets.US_ASCII));
    }

    // ---------------------------------------------------------------- helpers

    private static void idle() {
        // Runs the queued main-looper tasks, so posted UI work such as toasts, dialogs and adapter
        // updates happens before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JsonNode state() {
        try {
            // Fetches the gateway's state for doctor 1001 and returns its "data" node. Checked
            // exceptions are rethrown unchecked so callers stay lambda-friendly.
            return JSON.readTree(stub("state?doctorCode=1001")).path("data");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static JsonNode visit(long id) {
        // Linear scan by `outVisitId`. An unknown id fails the test instead of returning a missing
        // node.
        for (JsonNode v : state().path("visits")) {
            if (v.path("outVisitId").asLong() == id) return v;
        }
        throw new AssertionError("no visit " + id);
    }

    @SuppressWarnings("unchecked")
    private static List<VisitEntity> data(RecyclerView list) {
        // The cast holds only while the list's adapter is a `BaseRecyclerAdapter` of
        // `VisitEntity`.
        return ((BaseRecyclerAdapter<VisitEntity>) list.getAdapter()).getData();
    }

    private static RecyclerView picList() {
        RecyclerView list = Robolectric.buildActivity(PicVisitActivity.class).setup().get().findViewById(R.id.list_source);
        // Three rows is the number of picture visits in the state these tests start from.
        waitFor("picture patients", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        return list;
    }

    private static View row(RecyclerView list, long outVisitId) {
        for (int i = 0; i < data(list).size(); i++) {
            // The adapter position equals the data index. `layout` makes sure a view holder exists
            // at that position.
            if (data(list).get(i).outVisitId == outVisitId) return layout(list).findViewHolderForAdapterPosition(i).itemView;
        }
        throw new AssertionError("no row " + outVisitId);
    }

    /**
     * Grid position 5 is the finish action.
     */
    private static void finish(RecyclerView list, long outVisitId) {
        ((GridView) row(list, outVisitId).findViewById(R.id.grid_pic_function)).performItemClick(null, 5, 5);
    }

    /** Lays the list out tall enough for all rows (the window gives it no room under Robolectric). */
    private static RecyclerView layout(RecyclerView list) {
        // 1080 by 20000 px exactly, enough height for every row of these lists to be bound.
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    private static void clickRow(RecyclerView list, int pos) {
        // `idle` afterwards lets the click's posted effects land.
        layout(list).findViewHolderForAdapterPosition(pos).itemView.performClick();
        idle();
    }

    private static void assertPage(String page, long outVisitId) {
        // Consumes the next started activity, so each call checks one navigation in order.
        String url = shadowOf(app()).getNextStartedActivity().getStringExtra("url");
        assertTrue(url, url.endsWith(page));
        // The row action must also have stored its visit under "selectedVisit" for the opened
        // page.
        VisitEntity selected = Controllers.get(TempDataController.class).getData("selectedVisit", VisitEntity.class);
        assertEquals(outVisitId, (long) selected.outVisitId);
    }

    private static AlertDialog dialog(String message) {
        // Polls until the newest dialog is showing and its view text contains the message.
        waitFor("dialog " + message, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static VisitCancelActivity openCancel(long outVisitId) {
        try {
            Intent i = new Intent(app(), VisitCancelActivity.class)
                    .putExtra("visitInfo", JSON.treeToValue(visit(outVisitId), VisitEntity.class));
            return Robolectric.buildActivity(VisitCancelActivity.class, i).setup().get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Picks the reason "other" (last row) and answers its input dialog. */
    private static void other(RecyclerView reasons, String text, int button) {
        // Row 7, the eighth row, is "other".
        clickRow(reasons, 7);
        waitFor("reason input", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        d.getInputEditText().setText(text);
        d.getButton(button).performClick();
        // Dismisses explicitly, so the next `getLatestDialog` check does not find this input still
        // showing.
        d.dismiss();
        idle();
    }

    private static void assertToast(String text) {
        idle();
        // `String.valueOf` turns "no toast" into "null", which fails with a readable mismatch.
        assertEquals(text, String.valueOf(ShadowToast.getTextOfLatestToast()));
        // Resetting keeps a later `assertToast` from matching this same toast.
        ShadowToast.reset();
    }

    private static void waitToast(String text) {
        // Unlike `assertToast`, this polls and does not reset, so it suits asynchronous gateway
        // answers.
        waitFor("toast " + text, () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    private static void click(Activity a, int id, String toast) {
        // Drains pending work first so an earlier toast cannot satisfy the wait.
        idle();
        a.findViewById(id).performClick();
        waitToast(toast);
    }

    /** Opens tab {@code tab} of the drop-down menu and clicks its item {@code item}. */
    private static void pick(VisitRecordActivity a, int tab, int item) {
        ViewGroup menu = a.findViewById(R.id.ddm_content);
        ((ViewGroup) menu.getChildAt(0)).getChildAt(tab).performClick();
        // Child 2, then its child 2, holds one `ListView` per tab, in tab order.
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) menu.getChildAt(2)).getChildAt(2)).getChildAt(tab);
        assertEquals(View.VISIBLE, list.getVisibility());
        list.performItemClick(null, item, item);
        idle();
    }

    private static void search(VisitRecordActivity a, String key) {
        ((EditText) a.findViewById(R.id.et_search_record)).setText(key);
        a.findViewById(R.id.btn_search).performClick();
    }

    private static TreeSet<String> records(VisitRecordActivity a) {
        ViewGroup menu = a.findViewById(R.id.ddm_content);
        TreeSet<String> names = new TreeSet<>();
        // The records list is child 0 of the menu's content container (child 2).
        for (VisitEntity v : data((RecyclerView) ((ViewGroup) menu.getChildAt(2)).getChildAt(0))) names.add(v.patientName);
        return names;
    }

    private static void expectRecords(VisitRecordActivity a, TreeSet<String> names) {
        try {
            // On timeout, `assertEquals` repeats the check so the failure shows both name sets.
            waitFor("records " + names, () -> names.equals(records(a)));
        } catch (AssertionError e) {
            assertEquals(names, records(a));
        }
    }

    /** Names of doctor 1001's visits with one of the statuses, the way ("" = any) and a registering time. */
    private static TreeSet<String> expected(String statuses, String way, LongPredicate time) {
        TreeSet<String> names = new TreeSet<>();
        for (JsonNode v : state().path("visits")) {
            // Keeps visits whose status is in the comma list, whose way matches unless `way` is
            // empty, and whose registering time passes the predicate.
            if (List.of(statuses.split(",")).contains(v.path("visitStatus").asText())
                    && (way.isEmpty() || way.equals(v.path("visitWay").asText())) && time.test(v.path("registeringTime").asLong())) {
                names.add(v.path("patientName").asText());
            }
        }
        return names;
    }

    private static long millis(LocalDate day) {
        // Start of the day in Beijing, independent of the JVM default zone.
        return day.atStartOfDay(BEIJING).toInstant().toEpochMilli();
    }

    private static String range(SetTimeActivity s) {
        // Yields "start/end" from the two date fields, for example the same day twice by default.
        return ((TextView) s.findViewById(R.id.text_start_time)).getText() + "/" + ((TextView) s.findViewById(R.id.text_end_time)).getText();
    }

    private static void pickDate(SetTimeActivity s, int field, LocalDate date) {
        s.findViewById(field).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // `DatePickerDialog` months are 0-based, so January is 0.
        d.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        d.getButton(BUTTON_POSITIVE).performClick();
        // The dialog's listener posts its work, and its validation toast shows after the idle.
        idle();
    }
}
