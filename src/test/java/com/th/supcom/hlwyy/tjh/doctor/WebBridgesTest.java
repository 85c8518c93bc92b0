/*
 * Drives the hybrid web window and its JavaScript bridges under Robolectric, calling each bridge
 * method from a separate thread the way the WebView's bridge thread would. Each test then checks
 * what the window shows or does: the JavaScript it evaluates, its dialogs and toasts, the
 * activities it starts, and the state string that stub(...) returns. Most tests start from page(),
 * which logs a doctor in and opens DefaultWebActivity; bridge() then fetches an interface from the
 * shadow WebView by its registered name. onJsThread keeps the main looper idling while the call
 * runs, and posted() polls until the last evaluated script is the expected _eventBus.post. Static
 * state in LibConfigs and FileProvider outlives a test, so tests that change it restore or clear
 * it.
 */
package com.th.supcom.hlwyy.tjh.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.PDFView;
import com.th.supcom.hlwyy.lib.base.BaseWebActivity;
import com.th.supcom.hlwyy.lib.base.DefaultPDFActivity;
import com.th.supcom.hlwyy.lib.commons.LibConfigs;
import com.th.supcom.hlwyy.lib.hybrid.bridge.AndroidBridge;
import com.th.supcom.hlwyy.lib.hybrid.bridge.FlutterHttpBridge;
import com.th.supcom.hlwyy.lib.hybrid.bridge.FlutterWidgetBridge;
import com.th.supcom.hlwyy.lib.hybrid.bridge.HttpBridge;
import com.th.supcom.hlwyy.lib.hybrid.bridge.TempDataBridge;
import com.th.supcom.hlwyy.lib.hybrid.bridge.WidgetBridge;
import com.th.supcom.hlwyy.lib.hybrid.bridge.WindowBridge;
import com.th.supcom.hlwyy.lib.http.CommonResponse;
import com.th.supcom.hlwyy.lib.http.callback.HttpObserver;
import com.th.supcom.hlwyy.syh.doctor.R;
import com.sun.net.httpserver.HttpServer;
import com.th.supcom.hlwyy.testing.AppTest;
import com.th.supcom.hlwyy.tjh.doctor.activity.DefaultWebActivity;
import com.th.supcom.hlwyy.tjh.doctor.activity.audio.AudioSendActivity;
import com.th.supcom.hlwyy.tjh.doctor.activity.video.VideoActivity;
import com.th.supcom.hlwyy.tjh.doctor.activity.visit.PicVisitActivity;
import com.th.supcom.hlwyy.tjh.doctor.activity.visit.VisitIndexActivity;
import com.th.supcom.hlwyy.tjh.doctor.activity.visit.VisitRecordActivity;
import com.th.supcom.hlwyy.tjh.doctor.web.bridge.AccountBridge;
import com.th.supcom.hlwyy.tjh.doctor.web.bridge.ParamsBridge;
import com.th.supcom.hlwyy.tjh.doctor.web.bridge.VisitBridge;
import com.th.supcom.hlwyy.tjh.doctor.web.bridge.VoiceBridge;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

/** Hybrid pages and their JS bridges (issue 10, jobs W1-W14), called as the page's JS calls them. */
public class WebBridgesTest extends AppTest {

    /**
     * Base gateway URL that the Android bridge must report as its server URL, and the prefix of
     * the absolute request and download URLs used below.
     */
    private static final String G = "https://gateway.example/hlw_sysc";

    @Before
    public void logcat() {
        // Sends Robolectric's captured log output to standard out, so the app's log lines appear
        // in the test run.
        ShadowLog.stream = System.out;
    }

    // W1: a native caller opens the page; relative URL under the page URL, every bridge added, resume event.
    @Test
    public void webWindowLoadsRelativeUrlWithAllBridges() throws Exception {
        DefaultWebActivity page = page("example.html");
        // The relative name is appended to LibConfigs.pageUrl as it stands, with nothing inserted
        // between them.
        assertEquals(LibConfigs.pageUrl + "example.html", shadowOf(web(page)).getLastLoadedUrl());
        // These are the names the page's JS looks up; a missing one fails with that name as the
        // assertion message.
        for (String name : new String[]{"androidBridge", "widgetBridge", "httpBridge", "dataBridge", "windowBridge",
                "androidAccountBridge", "paramsBridge", "voiceBridge", "visitBridge"}) {
            assertNotNull(name, shadowOf(web(page)).getJavascriptInterface(name));
        }
        // No argument prefix is checked, so any resume post passes as long as a quoted 0 appears
        // somewhere in it.
        assertTrue(posted(page, "resume").contains("\"0\""));
        shadowOf(web(page)).setCanGoBack(true); // back goes through the page history first
        page.onBackPressed();
        // With history available, back must call goBack exactly once instead of finishing the
        // window.
        assertEquals(1, shadowOf(web(page)).getGoBackInvocations());
        assertFalse(page.isFinishing());
        // One-element array so the lambda, which may only capture effectively final locals, can
        // hand back the chosen Uris.
        Uri[][] chosen = new Uri[1][];
        shadowOf(web(page)).getWebChromeClient().onShowFileChooser(web(page), uris -> chosen[0] = uris, null);
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Gallery path: an OK result whose intent carries data delivers that Uri as the first
        // chosen element.
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://img/1")));
        assertEquals("content://img/1", chosen[0][0].toString());
        // the camera answers OK with an intent lacking data: the photo at the prepared output goes to the page
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The camera option is only prepared with the write permission granted and the external
        // storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // sCache is read with get(null), so it is a static map and outlives each test's
        // application object.
        Field roots = FileProvider.class.getDeclaredField("sCache"); // roots kept from an earlier test's storage folder
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        shadowOf(web(page)).getWebChromeClient().onShowFileChooser(web(page), uris -> chosen[0] = uris, null);
        chooser = shadowOf(page).getNextStartedActivity();
        // The camera intent is the first of the chooser's initial intents; its EXTRA_OUTPUT is the
        // file Uri prepared before the picture is taken.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        // An empty result intent stands for a camera reply without data, so the window must fall
        // back to the prepared output Uri.
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), chosen[0][0]);
        // local pages may read local files, not other origins
        assertFalse(web(page).getSettings().getAllowUniversalAccessFromFileURLs());
        assertTrue(web(page).getSettings().getAllowFileAccessFromFileURLs());
        // an empty URL: toast and the window closes
        Activity empty = Robolectric.buildActivity(DefaultWebActivity.class, new Intent(app(), DefaultWebActivity.class)).create().get();
        assertEquals("请指定URL", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
    }

    // W2
    @Test
    public void androidBridgeAnswersTerminalAndServerInfo() throws Exception {
        AndroidBridge b = bridge(page("example.html"), "androidBridge");
        String[] got = new String[1];
        // All six values are joined with "|" inside the JS-thread call, so a single assertEquals
        // compares them at once.
        onJsThread(() -> got[0] = b.getTerminalType() + "|" + b.getTerminalId() + "|" + b.getPageUrl() + "|" + b.getServerUrl()
                + "|" + b.isDebug() + "|" + b.getBridgeVersion());
        assertEquals("Android|" + LibConfigs.deviceId + "|" + LibConfigs.pageUrl + "|" + G + "|" + LibConfigs.isDebug + "|1", got[0]);
        // The device id is expected to be 32 characters long.
        assertEquals(32, LibConfigs.deviceId.length());
    }

    // W3: a signed GET to a signed path reaches the gateway and its answer is posted to the page
    @Test
    public void httpBridgeSignedGetPostsTheAnswer() throws Exception {
        DefaultWebActivity page = page("example.html");
        HttpBridge b = bridge(page, "httpBridge");
        // Arguments as the test comments describe them: URL, params "{}", signed, headers "{}", no
        // loading layer, callback id, page tag id 0.
        onJsThread(() -> b.get(G + "/ys-app/account/doctorImageUrl", "{}", true, "{}", false, "cb3", 0));
        // The posted arguments must begin with code "0", and the reply body must contain doctor
        // 1001's avatar value.
        assertTrue(posted(page, "cb3", "\"0\",").contains("avatar-1001"));
    }

    // W3: unsigned to a signed path -> 401 (toast, nothing posted); signed POST; tagId and headers are no timeout or loading text
    @Test
    public void httpBridgeSignsOnlyWhenAskedAndKeepsTimeoutAndLoadingText() throws Exception {
        DefaultWebActivity page = page("example.html");
        HttpBridge b = bridge(page, "httpBridge");
        // Same path unsigned; the gateway answers 401, which surfaces only as a toast.
        onJsThread(() -> b.get(G + "/ys-app/account/doctorImageUrl", null, false, null, false, "cbU", 0));
        waitFor("401 toast", () -> ShadowToast.getTextOfLatestToast() != null);
        // String.valueOf turns a missing script into "null", so the check also passes when nothing
        // was evaluated at all.
        assertFalse(String.valueOf(shadowOf(web(page)).getLastEvaluatedJavascript()).contains("cbU"));
        // a page tag id of 1 (not a timeout) and headers (not the loading text), with the loading layer on
        onJsThread(() -> b.post(G + "/ys-app/outVisit/signIn", "{\"isForce\":true}", true, "{\"X-A\":\"1\"}", true, "cbP", 1));
        Dialog loading = ShadowDialog.getLatestDialog();
        // If the headers JSON had been taken as the loading text, "X-A" would appear in the
        // dialog.
        assertFalse(texts(loading.getWindow().getDecorView()).contains("X-A"));
        posted(page, "cbP", "\"0\"");
        // The signed POST really reached the gateway: the sign-in record in doctor 1001's state is
        // no longer null.
        assertFalse(stub("state?doctorCode=1001").contains("\"signIn\":null"));
    }

    // W4
    @Test
    public void dataBridgeSavesGetsDeletesAndClears() throws Exception {
        // Logging in and calling openPage does the same as page(); the test uses the two steps
        // directly.
        login("1001", "Doc@1001");
        TempDataBridge b = bridge(openPage("example.html"), "dataBridge");
        String[] got = new String[3];
        // All calls run in one JS-thread call, so they happen in this order; an assertTrue failing
        // in here is rethrown by onJsThread.
        onJsThread(() -> {
            assertTrue(b.saveData("k", "{\"a\":1}"));
            got[0] = b.getData("k");
            // delete returns the value it removed, which is why got[1] still equals the saved
            // JSON.
            got[1] = b.delete("k");
            got[2] = b.getData("k");
            b.saveData("m", "[1,2]");
            b.clear();
        });
        assertEquals("{\"a\":1}", got[0]);
        assertEquals("{\"a\":1}", got[1]);
        // A missing key comes back as the string "null", not as a Java null.
        assertEquals("null", got[2]);
        // Called on the test thread, after clear(), to show that clear also removed "m" and not
        // only the deleted key.
        assertEquals("null", b.getData("m"));
    }

    // W5: alert and confirm show and report the choice to the page
    @Test
    public void widgetBridgeAlertAndConfirmReportTheChoice() throws Exception {
        DefaultWebActivity page = page("example.html");
        WidgetBridge b = bridge(page, "widgetBridge");
        onJsThread(() -> b.alert("提示", "已保存", "好", "cbA"));
        // Confirming the alert posts code "0" with "ok" to the alert's callback.
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        posted(page, "cbA", "\"0\",\"ok\"");
        onJsThread(() -> b.confirm("删除", "确定删除？", "删除", "不", "cbC"));
        AlertDialog confirm = latestAlert();
        // The given confirm text must land on the positive button.
        assertEquals("删除", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(confirm, DialogInterface.BUTTON_NEGATIVE);
        // The negative button posts code "-1" with "Canceled".
        posted(page, "cbC", "\"-1\",\"Canceled\"");
    }

    // W5: toast keeps its duration; prompt returns the text; loading shows and closes (all from the JS thread)
    @Test
    public void widgetBridgeToastPromptAndLoadingFromTheJsThread() throws Exception {
        DefaultWebActivity page = page("example.html");
        WidgetBridge b = bridge(page, "widgetBridge");
        onJsThread(() -> b.toast("已发送", android.widget.Toast.LENGTH_LONG));
        // The toast call posts to the main thread; idling the looper lets the toast appear before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已发送", ShadowToast.getTextOfLatestToast());
        assertEquals(android.widget.Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        onJsThread(() -> b.prompt("备注", "请输入", "备注", "旧", true, "cbPr"));
        AlertDialog prompt = latestAlert();
        // The old text is replaced, so the posted result must carry only the new text.
        input(prompt).setText("新备注");
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        posted(page, "cbPr", "\"0\",\"ok\",\"新备注\"");
        // loading returns -1 here; the assertion runs on the JS thread, and a failure would be
        // rethrown by onJsThread.
        onJsThread(() -> assertEquals(-1, b.loading("加载中", 5, false)));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        onJsThread(b::closeLoading);
        // closeLoading also goes through the main looper, so the dialog is hidden only after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
    }

    // W5: date picker, bottom date-time picker (title is no date), number picker (unit is no bound), bottom sheet
    @Test
    public void widgetBridgePickersShowFromTheJsThreadAndReportThePick() throws Exception {
        DefaultWebActivity page = page("example.html");
        WidgetBridge b = bridge(page, "widgetBridge");
        onJsThread(() -> b.showDatePicker(0, 0, "cbD"));
        DatePickerDialog date = (DatePickerDialog) latestAlert();
        // DatePicker months count from zero, so 2 means March; the posted date then contains "Mar
        // 05 00:00:00".
        date.getDatePicker().updateDate(2024, 2, 5);
        click(date, DialogInterface.BUTTON_POSITIVE);
        assertTrue(posted(page, "cbD").contains("Mar 05 00:00:00"));
        onJsThread(() -> b.showBottomDateTimePicker(2, "就诊日期", "2024-03-05", "yyyy-MM-dd", "cbT"));
        // Confirming without a change must post the initial "2024-03-05"; the title "就诊日期" is not
        // read as the date.
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(posted(page, "cbT").contains("Mar 05"));
        onJsThread(() -> b.showNumberPicker("剂量", "片", "1", "5", "cbN"));
        AlertDialog number = latestAlert();
        // The number field starts at "1", and confirming posts that same value.
        assertEquals("1", input(number).getText().toString());
        click(number, DialogInterface.BUTTON_POSITIVE);
        posted(page, "cbN", "\"0\",\"ok\",\"1\"");
        onJsThread(() -> b.showBottomSheet("操作", "[\"复制\",\"转发\"]", "cbS"));
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof TextView && "转发".equals(((TextView) v).getText().toString())).performClick();
        // The pick is posted as its text and its zero-based index, so "转发" comes back with "1".
        posted(page, "cbS", "\"0\",\"转发\",\"1\"");
    }

    // W6: windows by tag (web page, video, the visit screens), title bar, refresh switches and events, close
    @Test
    public void windowBridgeOpensWindowsByTagAndDrivesTheTitleAndRefresh() throws Exception {
        DefaultWebActivity page = page("example.html");
        WindowBridge b = bridge(page, "windowBridge");
        // The params JSON becomes intent extras, so "visitId" arrives as a string extra on the new
        // window.
        onJsThread(() -> b.open2("setting.html", false, "WEB", "{\"visitId\":\"7\"}", "%E8%AE%BE%E7%BD%AE"));
        DefaultWebActivity next = next(DefaultWebActivity.class);
        assertEquals(LibConfigs.pageUrl + "setting.html", shadowOf(web(next)).getLastLoadedUrl());
        assertEquals("7", next.getIntent().getStringExtra("visitId"));
        onJsThread(() -> b.open2("https://gateway.example/v.mp4", false, "VIDEO", null, "video"));
        // The VIDEO tag starts VideoActivity with the URL in its "url" extra.
        assertEquals("https://gateway.example/v.mp4", next(VideoActivity.class).getIntent().getStringExtra("url"));
        String[] tags = {"PIC_VISIT", "VISIT_RECORD", "VISIT_INDEX"};
        Class<?>[] screens = {PicVisitActivity.class, VisitRecordActivity.class, VisitIndexActivity.class};
        for (int i = 0; i < tags.length; i++) {
            // A fresh local per round, because the lambda below can only capture an effectively
            // final variable.
            String tag = tags[i];
            onJsThread(() -> b.open2(tag + ".html", false, tag, null, "visit"));
            // Only the started intent's component is checked; these screens are never created.
            assertEquals(screens[i].getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        }
        onJsThread(() -> b.configStatusBar("处方", false, "张三", null));
        onJsThread(() -> b.configRefresh(true, true));
        // The title and refresh settings are applied through the main looper, so it is idled
        // before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The title and the second text of the status bar must appear next to each other,
        // separated by a newline, in the title bar's text.
        assertTrue(texts(page.findViewById(com.th.supcom.hlwyy.lib.R.id.titleBar)).contains("处方\n张三"));
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout refresh = page.findViewById(com.th.supcom.hlwyy.lib.R.id.refreshLayout);
        assertTrue(refresh.isEnabled());
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) refresh).autoRefresh();
        posted(page, "refresh", "\"0\"");
        onJsThread(b::finishRefresh);
        onJsThread(() -> b.configRefresh(false, false));
        assertFalse(refresh.isEnabled());
        // With load-more switched off, autoLoadMore reports false because no load can start.
        assertFalse(((com.scwang.smartrefresh.layout.SmartRefreshLayout) refresh).autoLoadMore());
        // close is called on the second window's bridge, so only that window finishes.
        onJsThread(((WindowBridge) bridge(next, "windowBridge"))::close);
        assertTrue(next.isFinishing());
    }

    // W6: opening with animation does not close the calling page; the window title reaches the PDF window
    @Test
    public void windowBridgeOpen2KeepsTheCallerAndPassesTheTitle() throws Exception {
        DefaultWebActivity page = page("example.html");
        WindowBridge b = bridge(page, "windowBridge");
        // Animation is on here; the encoded last argument is the window title, which must arrive
        // as the plain text checked below.
        onJsThread(() -> b.open2(G + "/uni-storage/download/sample-pdf", true, "PDF", null, "%E6%8A%A5%E5%91%8A"));
        DefaultPDFActivity pdf = next(DefaultPDFActivity.class);
        assertFalse(page.isFinishing());
        assertTrue(texts(pdf.getWindow().getDecorView()).contains("报告"));
    }

    // W7
    @Test
    public void accountBridgeAnswersAccountAndSetsTheDepartment() throws Exception {
        // The application status is set to running before the account page opens.
        DoctorApplication.appStatus = DoctorApplication.APP_STATUS_RUNNING;
        // No login first: the bridge itself logs in doctor 1002.
        DefaultWebActivity page = openPage("account.html");
        AccountBridge b = bridge(page, "androidAccountBridge");
        onJsThread(() -> b.login("1002", "123456", "cbLogin"));
        // The login result is posted as its status alone, with no "0" code in front.
        posted(page, "cbLogin", "\"NEED_CHOOSE_DEFAULT_DEPT\"");
        String[] got = new String[2];
        onJsThread(() -> {
            got[0] = b.getCurrentAccount();
            got[1] = b.getToken();
            b.updateCurrentDeptToServer("0501", "全科医学科", "A02", "东院区", "cb7");
        });
        assertTrue(got[0], got[0].contains("1002"));
        // The token handed to the page must be the one found in doctor 1002's state.
        assertTrue(stub("state?doctorCode=1002").contains(got[1]));
        posted(page, "cb7", "\"0\"");
        // The department update is stored in the state, beginning with the given department code.
        assertTrue(stub("state?doctorCode=1002").contains("\"currentDept\":{\"deptCode\":\"0501\""));
    }

    // W8
    @Test
    public void paramsBridgeGetsAParamFromTheGateway() throws Exception {
        DefaultWebActivity page = page("example.html");
        ParamsBridge b = bridge(page, "paramsBridge");
        onJsThread(() -> b.getAsync("VISIT_FINISH_MAX_TIME", null, "cb8"));
        // The param comes back as a JSON string inside the JS call, so its quotes appear escaped
        // as backslash-quote.
        assertTrue(posted(page, "cb8", "\"0\"").contains("\\\"paramValue\\\":\\\"48\\\""));
        // The synchronous get, called on the test thread, returns the same value without that
        // escaping.
        assertTrue(b.get("VISIT_FINISH_MAX_TIME", null).contains("48"));
    }

    // W9: sign in and sign out reach the gateway; patient list and sign-in info are posted
    @Test
    public void visitBridgeSignsInAndOut() throws Exception {
        DefaultWebActivity page = page("example.html");
        VisitBridge b = bridge(page, "visitBridge");
        onJsThread(() -> b.signIn("cbIn"));
        posted(page, "cbIn", "\"0\"");
        assertFalse(stub("state?doctorCode=1001").contains("\"signIn\":null"));
        // After sign-in, the sign-in info the bridge keeps contains a signId.
        assertTrue(b.getCurrentSignInInfo().contains("signId"));
        onJsThread(() -> b.queryPatientList("2", "cbL"));
        assertTrue(posted(page, "cbL").contains("杨柳"));
        onJsThread(() -> b.signOut("cbOut"));
        posted(page, "cbOut", "\"0\"");
        assertTrue(stub("state?doctorCode=1001").contains("\"signIn\":null"));
        // After sign-out, the kept sign-in info is the string "null".
        assertEquals("null", b.getCurrentSignInInfo());
    }

    // W10: hold to record, preview, send -> upload -> commitOutVisitMsg -> message JSON back to the page
    @Test
    public void voiceRecordIsUploadedSentAndPostedToThePage() throws Exception {
        DefaultWebActivity page = page("out-visit.html");
        // The voice bridge sends to the visit saved under "selectedVisit" in the page's temporary
        // data.
        selectVisit(page, "700202");
        VoiceBridge b = bridge(page, "voiceBridge");
        onJsThread(() -> b.startRecord("cbR"));
        AudioSendActivity audio = next(AudioSendActivity.class);
        // A 1200 ms hold is long enough to keep the recording, unlike the immediate release in the
        // next test.
        File file = record(audio, 1200);
        assertEquals(View.VISIBLE, audio.findViewById(R.id.tv_send).getVisibility());
        audio.findViewById(R.id.iv_play).performClick(); // preview
        audio.findViewById(R.id.tv_send).performClick();
        waitFor("voice sent", audio::isFinishing);
        returnResult(page, audio);
        // Recording start and send end in ON_RECORD_STOP with code "0" on the start callback.
        String js = posted(page, "cbR", "\"0\",\"ON_RECORD_STOP\"");
        String state = stub("state?doctorCode=1001");
        // (?s) lets . match newlines; the group takes the content of the voice message, the
        // uploaded file's id. Without a match replaceAll returns the whole state, and the next
        // check fails.
        String id = state.replaceAll("(?s).*\"msgType\":\"voice\",\"content\":\"([^\"]+)\".*", "$1");
        assertTrue(js.contains(id));
        // The download must have the recorded file's exact size: 6 header bytes plus 100 frames of
        // 32 bytes, 3206 in all.
        assertEquals(file.length(), download(G + "/uni-storage/download/" + id));
    }

    // W10: too short a press records nothing; the 60 s limit stops the recording; a finished visit closes the page
    @Test
    public void voiceRecordLimitsAndFinishedVisit() throws Exception {
        DefaultWebActivity page = page("out-visit.html");
        selectVisit(page, "700204");
        // The cast picks VoiceBridge for the generic bridge() result, so startRecord can be called
        // on it.
        onJsThread(() -> ((VoiceBridge) bridge(page, "voiceBridge")).startRecord("cbF"));
        AudioSendActivity audio = next(AudioSendActivity.class);
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View button = audio.findViewById(R.id.bg_bottom);
        touch(button, MotionEvent.ACTION_DOWN);
        // Press and release at once are below the minimum length, so nothing is recorded and the
        // send button stays gone.
        touch(button, MotionEvent.ACTION_UP);
        assertEquals("时间太短了", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, audio.findViewById(R.id.tv_send).getVisibility());
        touch(button, MotionEvent.ACTION_DOWN);
        Thread.sleep(1100); // the too-short check reads the wall clock
        // Advancing the looper 61 s passes the 60 s limit; the recording stops without any
        // ACTION_UP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, audio.findViewById(R.id.tv_send).getVisibility());
        // The shadow recorder leaves the file empty, so AMR content is written before sending.
        writeAmr(latestRecording(audio));
        audio.findViewById(R.id.tv_send).performClick();
        // Visit 700204 is answered by the finished-visit alert; confirming it closes the recording
        // window.
        waitFor("VISIT_1707 alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(audio.isFinishing());
        returnResult(page, audio);
        // The result handed back to the page makes the page finish as well.
        assertTrue(page.isFinishing());
    }

    // W11: play a voice URL; its end is reported to the page
    @Test
    public void voicePlayReportsItsEnd() throws Exception {
        DefaultWebActivity page = page("out-visit.html");
        String url = G + "/uni-storage/download/voice-1";
        // MediaInfo takes a duration and a preparation delay: 3000 ms and 10 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 10));
        onJsThread(() -> ((VoiceBridge) bridge(page, "voiceBridge")).startPlay(url, "cbPl"));
        AudioSendActivity audio = next(AudioSendActivity.class);
        // 4 s covers the 10 ms preparation plus the 3000 ms of playback, so completion fires and
        // the window finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(audio.isFinishing());
        returnResult(page, audio);
        posted(page, "cbPl", "\"0\",\"ON_STOP\"");
    }

    // W12: the PDF window downloads and shows the file; a bad URL gives its toast
    @Test
    public void pdfWindowDownloadsAndShowsTheFile() throws Exception {
        DefaultWebActivity page = page("example.html");
        WindowBridge b = bridge(page, "windowBridge");
        // Opens the PDF window through the bridge with a title and no animation.
        onJsThread(() -> b.openPDFWindow(G + "/uni-storage/download/sample-pdf", "检查报告", false));
        DefaultPDFActivity pdf = next(DefaultPDFActivity.class);
        PDFView view = pdf.findViewById(com.th.supcom.hlwyy.lib.R.id.pdfView);
        // The download runs off the main thread, so loading is polled instead of checked once.
        waitFor("pdf shown", view::isLoaded);
        assertEquals(1, view.getPageCount());
        assertTrue(texts(pdf.getWindow().getDecorView()).contains("检查报告"));
        // Opened directly with a URL that has no scheme or host, so the download fails.
        DefaultPDFActivity.open(page, "no-such-host-url", "坏", false);
        next(DefaultPDFActivity.class);
        waitFor("error toast", () -> "下载Pdf出错".equals(ShadowToast.getTextOfLatestToast()));
    }

    // W13
    @Test
    public void videoWindowPlaysTheUrlAndCloses() {
        String url = "https://gateway.example/v.mp4";
        // setup() runs create, start and resume, which is when the URL is set and playback starts.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class,
                new Intent(app(), VideoActivity.class).putExtra("url", url)).setup().get();
        VideoView view = video.findViewById(R.id.videoView);
        assertEquals(url, shadowOf(view).getVideoURIString());
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        // Completion with a null player still finishes the window; the listener does not read its
        // argument here.
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertTrue(video.isFinishing());
        VideoActivity other = Robolectric.buildActivity(VideoActivity.class,
                new Intent(app(), VideoActivity.class).putExtra("url", url)).setup().get();
        // A second window shows that the close button finishes it too.
        other.findViewById(R.id.iv_close_video).performClick();
        assertTrue(other.isFinishing());
    }

    // W14: Flutter bridges as public calls with Map arguments
    @Test
    public void flutterBridgesCallTheGatewayAndShowWidgets() throws Exception {
        page("example.html");
        AtomicReference<CommonResponse<Object>> res = new AtomicReference<>();
        // Relative URL without a leading slash, to be resolved under the gateway; configs is a
        // JSON string inside the map.
        new FlutterHttpBridge().get(Map.of("url", "ys-app/account/doctorImageUrl", // relative: under the gateway
                "configs", "{\"needSign\":true,\"showLoading\":false}"), observer(res));
        waitFor("flutter get", () -> res.get() != null);
        assertEquals("0", res.get().code);
        // Cleared so the next waitFor waits for the POST's own reply, not the GET's.
        res.set(null);
        new FlutterHttpBridge().post(Map.of("url", G + "/ys-app/account/currentDept",
                "params", "{\"deptCode\":\"0301\",\"areaCode\":\"A01\"}", "configs", "{\"needSign\":true}"), observer(res));
        waitFor("flutter post", () -> res.get() != null);
        assertEquals("0", res.get().code);

        FlutterWidgetBridge w = new FlutterWidgetBridge();
        AtomicReference<Map<String, Object>> back = new AtomicReference<>();
        w.confirm(Map.of("content", "结束问诊？"), back::set);
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        // Confirming answers with the code "UI_CONFIRM" in the returned map.
        assertEquals("UI_CONFIRM", back.get().get("code"));
        // The numbers are passed as doubles, yet the field must show "3", not "3.0".
        w.showNumberPicker(Map.of("title", "天数", "oriValue", 3.0, "minValue", 1.0, "maxValue", 10.0), back::set);
        AlertDialog picker = latestAlert();
        assertEquals("3", input(picker).getText().toString());
        click(picker, DialogInterface.BUTTON_POSITIVE);
        // assertEquals boxes 3 as an Integer, so the result must be an Integer, not a Double or
        // Long.
        assertEquals(3, back.get().get("result"));
    }

    // W14: a signed call to a server whose address only begins with the gateway's goes there unsigned
    @Test
    public void flutterSignedCallToAnotherServerIsNotSigned() throws Exception {
        page("example.html");
        // The gateway's host address, read from a system property of the test run.
        String ip = System.getProperty("gateway.ip");
        AtomicReference<String> signature = new AtomicReference<>();
        // Port 0 lets the system pick a free port, read back later from getAddress().
        HttpServer other = HttpServer.create(new InetSocketAddress(ip, 0), 0);
        other.createContext("/", ex -> {
            // String.valueOf turns a missing header into "null", which is what the assertion
            // expects.
            signature.set(String.valueOf(ex.getRequestHeaders().getFirst("S-Signature")));
            byte[] body = "{\"code\":\"0\",\"desc\":\"ok\",\"data\":null}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        other.start();
        String gateway = LibConfigs.gatewayUrl;
        // The other server's URL is this gateway string followed by ":port/...", so it begins with
        // the gateway string yet names another server.
        LibConfigs.gatewayUrl = "http://" + ip; // the gateway on the default port, the other server on its own
        try {
            new FlutterHttpBridge().get(Map.of("url", "http://" + ip + ":" + other.getAddress().getPort() + "/ys-app/account/doctorImageUrl",
                    "configs", "{\"needSign\":true,\"showLoading\":false}"), observer(new AtomicReference<>()));
            waitFor("the other server asked", () -> signature.get() != null);
            assertEquals("null", signature.get());
        } finally {
            // Restored in finally because gatewayUrl is static and would leak into later tests.
            LibConfigs.gatewayUrl = gateway;
            other.stop(0);
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Doctor 1001 signed in, the page opened by a native caller. */
    private static DefaultWebActivity page(String url) {
        login("1001", "Doc@1001");
        return openPage(url);
    }

    private static DefaultWebActivity openPage(String url) {
        // A bare Activity stands in as the native caller that starts the page.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        BaseWebActivity.open(caller, DefaultWebActivity.class, url);
        return next(DefaultWebActivity.class);
    }

    private static WebView web(Activity page) {
        // The WebView is taken as the first child of the web container.
        return (WebView) ((ViewGroup) page.findViewById(com.th.supcom.hlwyy.lib.R.id.web_container)).getChildAt(0);
    }

    @SuppressWarnings("unchecked")
    private static <T> T bridge(Activity page, String name) {
        // Unchecked cast: a wrong type fails with ClassCastException only where the caller assigns
        // the result.
        return (T) shadowOf(web(page)).getJavascriptInterface(name);
    }

    /** Waits until the page got _eventBus.post(callbackId, ...) and returns that JS. */
    private static String posted(Activity page, String callbackId) {
        // An empty prefix accepts any arguments after the callback id.
        return posted(page, callbackId, "");
    }

    /** ... and checks the arguments that follow the callback id begin with args. */
    private static String posted(Activity page, String callbackId, String args) {
        String[] js = new String[1];
        // Only the latest evaluated script is seen: a post overwritten by a later script before
        // the poll is missed, and the wait runs on.
        waitFor(callbackId + " posted to the page", () -> (js[0] = shadowOf(web(page)).getLastEvaluatedJavascript()) != null
                && js[0].startsWith("_eventBus.post(\"" + callbackId + "\""));
        // The script itself is the failure message, so a mismatch shows what was posted.
        assertTrue(js[0], js[0].startsWith("_eventBus.post(\"" + callbackId + "\"," + args));
        return js[0];
    }

    /** Runs a bridge call on a thread of its own, as the WebView's JS bridge thread calls it. */
    private static void onJsThread(Runnable call) throws Exception {
        Throwable[] error = new Throwable[1];
        // The name matches the thread the WebView uses for bridge calls.
        Thread t = new Thread(call, "JavaBridge");
        // Uncaught errors, including failed assertions inside the call, are kept and rethrown
        // below.
        t.setUncaughtExceptionHandler((th, e) -> error[0] = e);
        t.start();
        // Joining for at most 10 ms per round lets main-thread work the call waits on run;
        // otherwise a call that blocks on the UI thread would never finish.
        while (t.isAlive()) { // the main looper keeps running meanwhile, as on a device
            shadowOf(Looper.getMainLooper()).idle();
            t.join(10);
        }
        if (error[0] != null) {
            throw new AssertionError("bridge call failed on the JS thread: " + error[0], error[0]);
        }
        // A final idle runs tasks the call posted just before its thread ended.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestAlert() {
        // Waits until the latest alert both exists and is showing, since dialogs opened from the
        // JS thread appear only after the main looper runs.
        waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        // The click handler may post its work, so the looper is idled after the click.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View root, Predicate<View> which) {
        // Depth-first: the loop is skipped when the root already matches, otherwise the children
        // are searched in order and the first match is returned.
        for (int i = 0; !which.test(root) && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), which);
            if (v != null) {
                return v;
            }
        }
        // Returns null when neither the root nor any descendant matches.
        return which.test(root) ? root : null;
    }

    private static EditText input(Dialog dialog) {
        // The first EditText in the dialog, or a ClassCastException-free null when there is none.
        return (EditText) find(dialog.getWindow().getDecorView(), v -> v instanceof EditText);
    }

    /** The page keeps the visit it replies to in temporary data, as the visit page does. */
    private static void selectVisit(Activity page, String outVisitId) throws Exception {
        TempDataBridge data = bridge(page, "dataBridge");
        // The saved visit is a JSON object with the visit id, hospital code and special name.
        onJsThread(() -> data.saveData("selectedVisit",
                "{\"outVisitId\":\"" + outVisitId + "\",\"hospitalCode\":\"A01\",\"specialName\":\"心内科\"}"));
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, at point (10, 10) inside the view, with meta
        // state 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
        // Touch handlers may post work, so the looper is idled after each event.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the record button for the given time; the recorder shadow writes nothing, so a file is written. */
    private static File record(AudioSendActivity audio, long holdMillis) throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View button = audio.findViewById(R.id.bg_bottom);
        touch(button, MotionEvent.ACTION_DOWN);
        // Real sleep, because the minimum-length check reads the wall clock and not the shadow
        // clock.
        Thread.sleep(holdMillis);
        touch(button, MotionEvent.ACTION_UP);
        File file = latestRecording(audio);
        writeAmr(file);
        return file;
    }

    /** The one recording of the test (made when the recording stopped). */
    private static File latestRecording(Activity audio) {
        // listFiles returns null when the "record" folder does not exist, which throws here.
        return new File(audio.getExternalCacheDir(), "record").listFiles()[0];
    }

    /** An AMR file of 100 frames (2 s). */
    private static void writeAmr(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 6-byte header followed by 100 frames of 32 bytes, 3206 bytes in total.
            out.write("#!AMR\n".getBytes());
            byte[] frame = new byte[32];
            frame[0] = 0x3C;
            for (int i = 0; i < 100; i++) {
                out.write(frame);
            }
        }
    }

    private static void returnResult(Activity page, Activity started) {
        // The started activity's own intent serves as the request, with the result code and data
        // it set.
        shadowOf(page).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long download(String url) throws Exception {
        // Plain GET outside the app's HTTP stack; getInputStream throws for an error status.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        try (java.io.InputStream in = c.getInputStream()) {
            // Returns the body length only, which is compared with the recorded file's size.
            return in.readAllBytes().length;
        }
    }

    private static HttpObserver<CommonResponse<Object>> observer(AtomicReference<CommonResponse<Object>> res) {
        // Only onNext is overridden; each response received replaces the previous one in res.
        return new HttpObserver<CommonResponse<Object>>() {
            @Override
            public void onNext(CommonResponse<Object> r) {
                res.set(r);
            }
        };
    }
}
