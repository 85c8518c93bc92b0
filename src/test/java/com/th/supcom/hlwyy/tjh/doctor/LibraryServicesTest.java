/*
 * Exercises the shared library services the app relies on, against the replacement gateway that
 * AppTest resets before each test. The areas covered are app upgrade download and install,
 * download errors, the IM wrapper, crash reporting and resending, HTTP logging and error paths,
 * view rule parsing, the event bus, the stores, AES, JSON and string helpers, the number picker
 * and toasts. Log entries reach the logs list through the DelegateLogger consumer set before each
 * test, and many assertions read that list through logged. Tests that need a session sign in
 * first. Helpers at the end place package files where the upgrade looks for them, crash a thread
 * and read the gateway's state.
 */
package com.th.supcom.hlwyy.tjh.doctor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.imsdk.v2.V2TIMManager;
import com.th.supcom.hlwyy.im.BiConsumer;
import com.th.supcom.hlwyy.im.listener.IMMessageListener;
import com.th.supcom.hlwyy.im.message.IMMessage;
import com.th.supcom.hlwyy.im.tencent.TIM;
import com.th.supcom.hlwyy.lib.R;
import com.th.supcom.hlwyy.lib.base.Controllers;
import com.th.supcom.hlwyy.lib.bus.*;
import com.th.supcom.hlwyy.lib.commons.*;
import com.th.supcom.hlwyy.lib.crash.*;
import com.th.supcom.hlwyy.lib.hybrid.controller.TempDataController;
import com.th.supcom.hlwyy.lib.http.*;
import com.th.supcom.hlwyy.lib.http.api.CommonNoSignApi;
import com.th.supcom.hlwyy.lib.http.api.CommonSignApi;
import com.th.supcom.hlwyy.lib.http.beans.SimpleFile;
import com.th.supcom.hlwyy.lib.http.callback.HttpObserver;
import com.th.supcom.hlwyy.lib.http.callback.ResponseConvertObserver;
import com.th.supcom.hlwyy.lib.log.DelegateLogger;
import com.th.supcom.hlwyy.lib.log.LogEntity;
import com.th.supcom.hlwyy.lib.ui.ToastUtils;
import com.th.supcom.hlwyy.lib.upgrade.AppUpgradeHelper;
import com.th.supcom.hlwyy.lib.upgrade.beans.*;
import com.th.supcom.hlwyy.lib.upgrade.download.DownloadCallback;
import com.th.supcom.hlwyy.lib.upgrade.download.UniUpgradeDownloader;
import com.th.supcom.hlwyy.lib.uum.ViewRuleParser;
import com.th.supcom.hlwyy.lib.uum.ViewRuleType;
import com.th.supcom.hlwyy.lib.uum.annotation.*;
import com.th.supcom.hlwyy.lib.uum.beans.ViewRuleInfo;
import com.th.supcom.hlwyy.syh.doctor.BuildConfig;
import com.th.supcom.hlwyy.testing.AppTest;
import com.th.supcom.hlwyy.tjh.doctor.activity.SplashActivity;
import com.xuexiang.xutil.common.logger.Logger;
import com.xuexiang.xutil.data.SPUtils;
import com.xuexiang.xutil.security.CipherUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.rxjava3.core.Observable;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class LibraryServicesTest extends AppTest {

    /**
     * APP_TOPIC is the upgrade-check address; G is the base of the gateway calls.
     */
    private static final String APP_TOPIC = "https://app-server.example/hlw_sysc/uni/client/v2/latestTopic";
    private static final String G = "https://gateway.example/hlw_sysc";
    /**
     * A CopyOnWriteArrayList is used because entries can be added from HTTP threads while the test
     * reads the list on the main thread.
     */
    private final List<LogEntity> logs = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        // Robolectric's logcat output is also printed to standard output.
        ShadowLog.stream = System.out;
        // Every entry given to the delegate logger is collected, so logged can check its priority
        // and text.
        DelegateLogger.getInstance().setConsumer(logs::add);
    }

    @Test // L1
    public void newerAppVersionIsDownloadedOfferedAndInstalled() throws Exception {
        // Sets the version that the gateway offers as latest to 0.9.0.
        stub("version?app=900&appNo=0.9.0");
        File apk = apk("0.9.0", 10); // an incomplete earlier download
        SPUtils.putBoolean(SPUtils.getDefaultSharedPreferences(), "isFirst", true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor("upgrade dialog", () -> upgradeDialog() != null);
        // The 10-byte leftover is now 4096 bytes, so the partial file was replaced by a full
        // download before the dialog appeared.
        assertEquals(4096, apk.length());
        AlertDialog dialog = upgradeDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("0.9.0"));
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertFalse(dialog.isShowing());
        Intent install = null;
        // Drains every started activity; the last ACTION_VIEW intent among them is the install
        // request.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            install = Intent.ACTION_VIEW.equals(i.getAction()) ? i : install;
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(app().getPackageName() + ".fileprovider", install.getData().getAuthority());
        // The installer can read the package through the file provider only with the read-URI
        // grant.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test // L1: same version -> nothing; a complete earlier download is offered without downloading again
    public void upgradeSkipsTheSameVersionAndReusesACompleteDownload() throws Exception {
        List<RxEvent<Map<String, Object>>> events = new CopyOnWriteArrayList<>();
        // APP_INSTALL events are captured to see which file the helper hands on for installing.
        RxBus.get().<Map<String, Object>>register(SystemEventType.APP_INSTALL.name(), events::add);
        // Debug logging is switched on because the no-upgrade message is written at debug level.
        Logger.setDebug(true);
        try {
            AppUpgradeHelper.start(APP_TOPIC, BuildConfig.ANDROID_APP_ID);
            waitFor("version check", () -> logged(Log.DEBUG, "无需升级"));
            // With matching versions, no package file is created for the running version 0.8.4.
            assertFalse(new File(AppUpgradeHelper.getDownLoadDir(app()), "supcom/apk/" + CipherUtils.md5("0.8.4") + ".apk").exists());
            stub("version?app=900&appNo=0.9.0");
            // A file of the full 4096 bytes is already in place for 0.9.0, so the helper should
            // hand it on without downloading it again.
            File apk = apk("0.9.0", 4096);
            AppUpgradeHelper.start(APP_TOPIC, BuildConfig.ANDROID_APP_ID);
            waitFor("install event", () -> !events.isEmpty());
            assertEquals(apk.getPath(), events.get(0).getData().get("file"));
            // The content is still all zeros, so the existing file was reused and not rewritten.
            assertArrayEquals(new byte[4096], Files.readAllBytes(apk.toPath()));
        } finally {
            Logger.setDebug(false);
            // Debug mode and the bus listeners are restored even when an assertion fails, so later
            // tests start clean.
            RxBus.get().unregisterAll(SystemEventType.APP_INSTALL.name());
        }
    }

    @Test // L1: a missing file (HTTP 404) fails instead of being saved as finished; a version without a package is refused
    public void downloadsOfAMissingFileFailAndAVersionWithoutPackageIsRefused() throws Exception {
        File dir = new File(app().getCacheDir(), "l1-download");
        try {
            // A 404 answer must surface as an IOException and leave no a.pdf behind.
            FileDownloader.download(G + "/uni-storage/download/no-such-file", dir.getPath(), "a.pdf", (status, total, done) -> {
            });
            fail("a 404 answer was downloaded");
        } catch (IOException expected) {
        }
        assertFalse(new File(dir, "a.pdf").exists());

        TopicVO topic = new TopicVO();
        // A version without any attachment is refused with IllegalArgumentException before any
        // download starts.
        topic.version = new VersionVO();
        try {
            new UniUpgradeDownloader(topic, dir.getPath(), "a.apk", null).download();
            fail("downloaded a version without a package");
        } catch (IllegalArgumentException expected) {
        }
        AttachVO attach = new AttachVO();
        attach.url = "https://app-server.example/hlw_sysc/uni/client/download/no-such.apk";
        // An attachment of 9 bytes at a URL the server does not have: the downloader must call
        // onError only, never onFinished, and leave no file.
        attach.length = 9L;
        topic.version.appendAttach(attach);
        List<String> got = new ArrayList<>();
        new UniUpgradeDownloader(topic, dir.getPath(), "a.apk", new DownloadCallback() {
            @Override
            public void onFinished(int downloadId, String url, File saveFile) {
                got.add("finished");
            }

            @Override
            public void onError(int downloadId, String url, String exceptionString) {
                got.add("error");
            }
        }).download();
        assertEquals(Arrays.asList("error"), got);
        assertFalse(new File(dir, "a.apk").exists());
    }

    @Test // L3
    public void timLogsInSendsAndPassesMessagesOfAcceptedSenders() {
        List<String> results = new ArrayList<>();
        BiConsumer<Integer, String> result = (code, msg) -> results.add(code + ":" + msg);
        // The result callback receives code and message; the test waits for the success result
        // before using the session.
        TIM.getInstance().initAndLogin(app(), 1400000001, "doctor_1001", "sig", result);
        waitFor("IM login", () -> results.contains("0:登录成功"));
        List<IMMessage> got = new ArrayList<>();
        // Listens for business type VISIT from senders pat_1 and pat_2 only, so the message from
        // pat_9 below is not delivered.
        TIM.getInstance().addMessageListener("VISIT", "pat_1,pat_2", got::add);
        TIM.getInstance().sendTextMessage("hello", "pat_1", result);
        // Messages are JSON built by imText; the listener gets the parsed sender, receiver,
        // business type, send time and content.
        V2TIMManager.getInstance().receiveC2CTextMessage("pat_1", imText("问诊消息"));
        V2TIMManager.getInstance().receiveC2CTextMessage("pat_9", imText("other"));
        TIM.getInstance().logout(result);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the last two results are compared, because login may already have reported more
        // than one result, such as connecting and connected.
        assertEquals(Arrays.asList("0:消息发送成功", "0:登出成功"), results.subList(results.size() - 2, results.size()));
        IMMessage m = got.get(0);
        assertEquals(Arrays.asList(1, "pat_1", "doctor_1001", "VISIT", "1700000000000", "问诊消息"),
                Arrays.asList(got.size(), m.getSender(), m.getReceiver(), m.getBizType(), m.getSendTime(), m.getPayload()));
        // After logout the stub IM manager has no logged-in user.
        assertNull(V2TIMManager.getInstance().getLoginUser());
        TIM.getInstance().close();
    }

    @Test // L3: init alone only connects; failures reach the callback; bad texts and removed listeners get nothing
    public void timInitWithoutLoginAndFailuresAreReported() {
        List<String> results = new ArrayList<>();
        // Any detail after ": " is cut from each message, so only the fixed text is compared.
        BiConsumer<Integer, String> result = (code, msg) -> results.add(code + ":" + msg.replaceAll(": .*", ""));
        TIM.getInstance().init(app(), 1400000001, result);
        assertNull(V2TIMManager.getInstance().getLoginUser());
        TIM.getInstance().sendTextMessage("hi", "pat_1", result);
        TIM.getInstance().close();
        TIM.getInstance().login("doctor_1001", "sig", result);
        shadowOf(Looper.getMainLooper()).idle();
        // init alone reports connecting (100) and connected (0). Sending without login fails with
        // -104, and login after close fails with -103.
        assertEquals(Arrays.asList("100:正在连接...", "0:连接成功", "-104:消息发送失败", "-103:登录失败"), results);

        TIM.getInstance().initAndLogin(app(), 1400000001, "doctor_1001", "sig", result);
        List<IMMessage> got = new ArrayList<>();
        IMMessageListener listener = got::add;
        // "*" accepts any sender. The unparsable text and the message sent after the listener is
        // removed are not delivered, so exactly one message arrives.
        TIM.getInstance().addMessageListener("ALL", "*", listener);
        V2TIMManager.getInstance().receiveC2CTextMessage("anyone", "not json");
        V2TIMManager.getInstance().receiveC2CTextMessage("anyone", imText("a"));
        TIM.getInstance().removeMessageListener(listener);
        V2TIMManager.getInstance().receiveC2CTextMessage("anyone", imText("b"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        TIM.getInstance().close();
    }

    @Test // L4
    public void crashIsSentWithTheSignedInDoctor() throws Exception {
        // A signed-in doctor is needed so that the report carries loginName 1001.
        login("1001", "Doc@1001");
        crash(new ArithmeticException());
        waitFor("crash sent", () -> crashReports().contains("java.lang.ArithmeticException"));
        assertTrue(crashReports(), crashReports().contains("\"loginName\":\"1001\""));
    }

    @Test // L4: signed out
    public void crashIsSentOrKeptWhileOfflineAndResentAtNextStart() throws Exception {
        System.setProperty("https.proxyHost", "127.0.0.17"); // network down: nothing listens on that proxy port
        System.setProperty("https.proxyPort", "1");
        try {
            crash(new UnsupportedOperationException());
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        // With the network down the report is kept in the local store, marked as not signed in,
        // and is absent from the gateway.
        CrashInfo kept = kept(UnsupportedOperationException.class);
        assertEquals("未登录", kept.loginName);
        assertFalse(crashReports().contains(kept.id));
        // next start: the application sets the handler up again, which resends kept reports
        Field instance = DefaultCrashHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object appHandler = instance.get(null);
        // Clearing the singleton lets init build a new handler, as if the process had started
        // again.
        instance.set(null, null);
        List<Class<?>> handedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e.getClass())); // the system's, which ends the process
        // init resends the stored reports; the wait checks that the report reached the gateway and
        // was removed from the store.
        DefaultCrashHandler.init(new CrashConfig(app(), true));
        waitFor("kept report resent", () -> crashReports().contains(kept.id) && kept(UnsupportedOperationException.class) == null);
        crash(new IllegalStateException());
        waitFor("crash sent", () -> crashReports().contains("java.lang.IllegalStateException"));
        assertNull(kept(IllegalStateException.class));
        // The new handler passes each crash on to the handler that was default before init, so
        // exactly the one new crash appears there.
        assertEquals(Arrays.asList(IllegalStateException.class), handedOn);
        // The application's handler is put back, both as the singleton and as the default handler,
        // for later tests.
        instance.set(null, appHandler);
        Thread.setDefaultUncaughtExceptionHandler((Thread.UncaughtExceptionHandler) appHandler);
    }

    @Test // L5
    public void logLinesAndHttpCallsReachTheConsumerAndLogcat() {
        Logger.setDebug(true); // a debug build
        try {
            login("1001", "Doc@1001");
        } finally {
            Logger.setDebug(false);
        }
        // The request line of the login call is logged at debug level.
        assertTrue(logged(Log.DEBUG, "--> GET https://gateway.example/hlw_sysc/ys-app/account/login?"));
        assertTrue(logged(Log.DEBUG, "\"doctorCode\":\"1001\"")); // response body peeked: the login still read it
        assertTrue(logs.stream().anyMatch(l -> l.getMessage().startsWith("--> POST https://gateway.example/hlw_sysc/ys-app/account/currentDept")
                && l.getMessage().contains("\n{\"token\":"))); // headers, then the JSON body
        // The same HTTP lines also go to logcat under the HttpLogging tag.
        assertTrue(ShadowLog.getLogsForTag("HttpLogging").stream().anyMatch(l -> l.msg.startsWith("<-- 200")));
    }

    @Test // L5 + L1: a release build drops debug lines but logs failures; a removed consumer gets nothing
    public void failedCallsAreLoggedAsErrorsAndRemovedConsumerGetsNothing() {
        // Nothing listens at this address, so the check fails. Without debug mode, only lines at
        // warning level or above reach the consumer.
        AppUpgradeHelper.start("https://127.0.0.17:1/hlw_sysc/uni/client/v2/latestTopic", BuildConfig.ANDROID_APP_ID);
        waitFor("upgrade check failure", () -> logged(Log.ERROR, "检查更新失败"));
        assertTrue(logged(Log.ERROR, "<-- HTTP FAILED: https://127.0.0.17:1/"));
        assertFalse(logs.stream().anyMatch(l -> l.getPriority() < Log.WARN));
        // After the consumer is removed, logcat still receives lines but the list stays empty.
        DelegateLogger.getInstance().removeConsumer();
        logs.clear();
        AppUpgradeHelper.start("https://127.0.0.17:1/again", BuildConfig.ANDROID_APP_ID);
        waitFor("logcat line", () -> ShadowLog.getLogsForTag("HttpLogging").stream().anyMatch(l -> l.msg.contains("/again")));
        assertTrue(logs.isEmpty());
    }

    @Test // L5: concurrent tasks answer on the main thread and a failing one reaches its observer
    public void concurrentTasksAnswerOnTheMainThreadAndReportFailures() {
        List<Object> got = new CopyOnWriteArrayList<>();
        HttpObserver<CommonResponse<Object>> observer = new HttpObserver<CommonResponse<Object>>() {
            @Override
            public void onNext(CommonResponse<Object> response) {
                got.add(Looper.getMainLooper().isCurrentThread());
            }

            @Override
            public void onError(Throwable e) {
                got.add(e.getClass().getSimpleName());
            }
        };
        CommonNoSignApi api = ApiUtils.create(CommonNoSignApi.class);
        // One request succeeds and the other hits an unknown path; both results land in the same
        // observer.
        HttpUtils.executeConcurrently(null, new HttpTask<>(api.get(APP_TOPIC, new HashMap<>(), 0), observer),
                new HttpTask<>(api.get(G + "/no-such/path", new HashMap<>(), 0), observer));
        waitFor("both tasks", () -> got.size() == 2);
        // true means onNext ran on the main thread; HttpException is the failure of the unknown
        // path.
        assertTrue(got.toString(), got.containsAll(Arrays.asList(true, "HttpException")));
    }

    @Test // L5: an upload sends the file once; a response whose conversion fails gets onError only
    public void uploadSendsTheFileOnceAndAFailedConversionEndsWithTheError() throws Exception {
        login("1001", "Doc@1001");
        File file = new File(app().getCacheDir(), "l5-upload.txt");
        Files.write(file.toPath(), "note".getBytes());
        List<String> got = new ArrayList<>();
        Logger.setDebug(true);
        try {
            HttpUtils.uploadFile(null, file, "VISIT", "audio", new HttpObserver<CommonResponse<SimpleFile>>() {
                @Override
                public void onNext(CommonResponse<SimpleFile> response) {
                    got.add(response.data.fileName);
                }
            });
            waitFor("upload", () -> !got.isEmpty());
        } finally {
            Logger.setDebug(false);
        }
        // The server's answer names the file that was uploaded.
        assertEquals(Arrays.asList("l5-upload.txt"), got);
        // Splitting on the quoted key gives 2 parts only when the key appears exactly once, so the
        // logged response lists the file once.
        assertTrue(logs.stream().anyMatch(l -> l.getMessage().startsWith("<-- 200") && l.getMessage().contains("/uni-storage/upload")
                && l.getMessage().split("\"fileName\"").length == 2));

        got.clear();
        // convert throws, so the wrapped observer must get onError and neither onNext nor
        // onComplete.
        Observable.just("body").subscribe(new ResponseConvertObserver<String, String>(new HttpObserver<String>() {
            @Override
            public void onNext(String s) {
                got.add("next");
            }

            @Override
            public void onError(Throwable e) {
                got.add("error");
            }

            @Override
            public void onComplete() {
                got.add("complete");
            }
        }) {
            @Override
            protected String convert(String body) throws Exception {
                throw new Exception("bad body");
            }
        });
        assertEquals(Arrays.asList("error"), got);
    }

    @Test // L5: a signed call that times out fails with the timeout as its cause
    public void signedCallTimeoutKeepsItsCause() throws Exception {
        login("1001", "Doc@1001");
        try {
            HttpUtils.execute(ApiUtils.create(CommonSignApi.class).get(G + "/ys-app/account/userInfo", new HashMap<>(), 1)); // 1 ms
            fail("the call went through");
        } catch (IOException e) {
            // The IOException thrown by execute must keep the SocketTimeoutException as its cause.
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof SocketTimeoutException);
        }
    }

    /**
     * Annotated fields for the parser. The view id becomes part of each rule id: permission P_CALL
     * on view 7 with an accept rule gives P_CALL_7_ACCEPT.
     */
    static class RuleScreen {
        @ViewRule(permissionCode = "P_CALL", ruleType = ViewRuleType.ACCEPT, text = "叫号",
                subViewRules = @SubViewRule(viewId = 70, visibility = View.GONE))
        View call = view(7);
        @RulePair(permissionCode = "P_PASS", acceptRule = @ViewRule(permissionCode = "P_PASS", textColor = 1),
                rejectRule = @ViewRule(permissionCode = "P_PASS", visibility = View.GONE))
        View pass = view(8);
        /**
         * Two pairs with only reject rules give G1_9_REJECT and G2_9_REJECT; the G2 rule has no
         * visibility set.
         */
        @RulePairGroup({@RulePair(permissionCode = "G1", rejectRule = @ViewRule(permissionCode = "G1", visibility = View.INVISIBLE)),
                @RulePair(permissionCode = "G2", rejectRule = @ViewRule(permissionCode = "G2"))})
        View group = view(9);
        /**
         * This field stays null, so the parser must skip it.
         */
        @ViewRule(permissionCode = "P_NULL")
        View notAssigned;
        /**
         * A String is not a View, so this field is skipped too.
         */
        @ViewRule(permissionCode = "P_TEXT")
        String notAView = "x";
    }

    @Test // L6 (pairs without an accept rule give only the reject rule; null and non-View fields are skipped)
    public void viewRuleParserReturnsTheRulesOfAnnotatedViews() throws Exception {
        List<ViewRuleInfo> list = ViewRuleParser.parse(new RuleScreen());
        Map<String, ViewRuleInfo> rules = list.stream().collect(Collectors.toMap(r -> r.id, r -> r));
        assertEquals(new TreeSet<>(Arrays.asList("G1_9_REJECT", "G2_9_REJECT", "P_CALL_7_ACCEPT", "P_PASS_8_ACCEPT", "P_PASS_8_REJECT")),
                new TreeSet<>(rules.keySet()));
        ViewRuleInfo call = rules.get("P_CALL_7_ACCEPT");
        assertEquals(Arrays.asList(7, "叫号", 8, 9), Arrays.asList(call.viewId, call.text, rules.get("P_PASS_8_REJECT").viewId, rules.get("G2_9_REJECT").viewId));
        // A sub-rule takes the sub view's id, so the rule for view 70 under P_CALL is
        // P_CALL_70_ACCEPT.
        assertEquals(Arrays.asList("P_CALL_70_ACCEPT", 70, View.GONE), Arrays.asList(call.subRuleInfoList.get(0).id,
                call.subRuleInfoList.get(0).viewId, call.subRuleInfoList.get(0).visibility));
        assertEquals(Arrays.asList(1, View.GONE, View.INVISIBLE), Arrays.asList(rules.get("P_PASS_8_ACCEPT").textColor,
                rules.get("P_PASS_8_REJECT").visibility, rules.get("G1_9_REJECT").visibility));
    }

    @Test // L7
    public void rxBusDeliversToRegisteredUniqueOnceAndMainThreadListeners() throws Exception {
        RxBus bus = RxBus.get();
        List<String> got = new CopyOnWriteArrayList<>();
        io.reactivex.rxjava3.functions.Consumer<RxEvent<String>> plain = e -> got.add("plain:" + e.getData());
        bus.register("L7", plain);
        bus.<String>register("L7", e -> got.add("once:" + e.getData()), true);
        bus.<String>registerUnique("L7", e -> got.add("u1:" + e.getData()));
        bus.<String>registerUnique("L7", e -> got.add("u2:" + e.getData()));
        bus.post("L7", "1");
        bus.post("L7", "2");
        bus.unregister("L7", plain);
        bus.post("L7", "3");
        // The event is posted after a delay, so the test waits for it instead of asserting at
        // once.
        bus.postDelayed("L7", "4", 1);
        waitFor("delayed event", () -> got.contains("u2:4"));
        // Post 1 reaches plain, the once-listener and u2, because the second registerUnique
        // replaced u1 for this event. The once-listener is gone by post 2, and plain is removed
        // before post 3, so posts 3 and 4 reach u2 alone.
        assertEquals(Arrays.asList("plain:1", "once:1", "u2:1", "plain:2", "u2:2", "u2:3", "u2:4"), got);
        Thread[] ran = new Thread[2];
        bus.<String>registerOnMainThread("L7-main", e -> ran[0] = Thread.currentThread());
        bus.<String>registerUniqueOnMainThread("L7-main", e -> ran[1] = Thread.currentThread());
        // The post comes from another thread, yet both main-thread listeners must run on the main
        // looper's thread.
        Thread poster = new Thread(() -> bus.post("L7-main", "x"));
        poster.start();
        poster.join();
        waitFor("main-thread listeners", () -> ran[0] != null && ran[1] != null);
        assertSame(Looper.getMainLooper().getThread(), ran[0]);
        assertSame(Looper.getMainLooper().getThread(), ran[1]);
        bus.unregisterAll("L7");
        bus.unregisterAll("L7-main");
    }

    @Test // L7: unregisterAll cancels that event's listeners only; a unique once-listener runs once; a listener may unregister itself
    public void rxBusUnregisterAllKeepsOtherEventsListeners() {
        RxBus bus = RxBus.get();
        List<String> got = new ArrayList<>();
        bus.<String>register("L7-A", e -> got.add("A"));
        bus.<String>registerUnique("L7-A", e -> got.add("uA"));
        bus.<String>registerUnique("L7-B", e -> got.add("uB:" + e.getData()), true);
        bus.unregisterAll("L7-A");
        bus.post("L7-A", "1");
        bus.post("L7-B", "1");
        bus.post("L7-B", "2");
        // Every listener of L7-A was removed, and the unique once-listener on L7-B ran for post 1
        // only.
        assertEquals(Arrays.asList("uB:1"), got);
        got.clear();
        bus.<String>register("L7-C", new io.reactivex.rxjava3.functions.Consumer<RxEvent<String>>() {
            @Override
            public void accept(RxEvent<String> e) {
                got.add("self");
                bus.unregister("L7-C", this);
            }
        });
        bus.<String>register("L7-C", e -> got.add("C"));
        bus.post("L7-C", "1");
        bus.post("L7-C", "2");
        // The listener that unregisters itself ran for the first post only; C ran for both.
        assertEquals(Arrays.asList("self", "C", "C"), got);
        bus.unregisterAll("L7-C");
    }

    @Test // L8
    public void storesCryptoAndNumberPickerWork() throws Exception {
        restartStore();
        assertTrue(DataManager.getInstance().put("l8-list", new ArrayList<>(Arrays.asList("a", "b"))));
        restartStore();
        // The list survived closing and reopening the store.
        assertEquals(Arrays.asList("a", "b"), DataManager.getInstance().get("l8-list", ArrayList.class));
        assertTrue(DataManager.getInstance().delete("l8-list"));
        // After delete, the default value is returned.
        assertEquals("none", DataManager.getInstance().get("l8-list", String.class, "none"));

        TempDataController temp = Controllers.get(TempDataController.class);
        Map<String, Object> value = new HashMap<>(Collections.singletonMap("n", 1));
        assertTrue(temp.saveData("l8", value));
        value.put("n", 2);
        // The change made after saving is not seen, so saveData kept its own copy, the JSON text,
        // rather than the map.
        assertEquals(1, temp.getData("l8", Map.class).get("n"));
        assertEquals("{\"n\":1}", temp.delete("l8"));
        assertNull(temp.getString("l8"));

        String plain = "{\"doctorCode\":\"1001\",\"loginTime\":1700000000000}";
        String sealed = AESUtil.encrypt(plain, "secret-1001");
        assertEquals(plain, AESUtil.decrypt(sealed, "secret-1001"));
        Method gatewayDecrypt = ClassLoader.getSystemClassLoader().loadClass("gateway.Routes").getDeclaredMethod("decrypt", String.class, String.class);
        gatewayDecrypt.setAccessible(true);
        // The gateway's decrypt, loaded through the system class loader, must read the same sealed
        // text, so the app and the gateway agree on the format.
        assertEquals(plain, String.valueOf(gatewayDecrypt.invoke(null, sealed, "secret-1001")));

        Integer[] picked = new Integer[1];
        AlertDialog dialog = numberPicker("1", "3", "2", picked);
        // Starting at 2 with a maximum of 3, one add gives 3, which the positive button delivers.
        dialog.findViewById(R.id.text_add).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(3), picked[0]);
    }

    @Test // L8: empty key, null value, wrong type, wrong AES key, bad JSON; picker bounds and empty text; toasts from other threads
    public void storesAndHelpersRejectBadInput() throws Exception {
        DataManager data = DataManager.getInstance();
        // The empty key and the null value must both be refused; the assertion fails if either put
        // returns true.
        assertFalse(data.put("", "x") || data.put("k", null));
        data.put("l8-str", "text");
        // A value stored as a string and read as an ArrayList gives null instead of throwing.
        assertNull(data.get("l8-str", ArrayList.class));
        TempDataController temp = Controllers.get(TempDataController.class);
        assertFalse(temp.saveData("", "x") || temp.saveData("k", null));
        try {
            // Decrypting with a different key fails with BadPaddingException rather than returning
            // wrong text.
            AESUtil.decrypt(AESUtil.encrypt("payload", "key-a"), "key-b");
            fail("decrypted with the wrong key");
        } catch (javax.crypto.BadPaddingException expected) {
        }
        assertNull(CommonUtils.fromJson("{bad", Map.class));
        // Each of these characters takes 3 bytes in UTF-8, so 8 bytes hold two of them (6 bytes)
        // but not the third (9).
        assertEquals("医生", CommonUtils.subStrByCharset("医生好", 8, "UTF-8"));

        Integer[] picked = new Integer[1];
        AlertDialog dialog = numberPicker("1", "2", "2", picked);
        // With the range 1 to 2 and a start of 2, add is refused at the maximum.
        dialog.findViewById(R.id.text_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已到达最大值", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.text_subtract).performClick();
        // Two subtracts take the value to 1, and the second is refused at the minimum.
        dialog.findViewById(R.id.text_subtract).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已到达最小值", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.text_number)).setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty text is delivered as 0.
        assertEquals(Integer.valueOf(0), picked[0]);

        Thread worker = new Thread(() -> ToastUtils.success("后台提示"));
        worker.start();
        worker.join();
        // A toast requested on a worker thread is shown once the main looper runs.
        waitFor("toast from a worker thread", () -> "后台提示".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---------------------------------------------------------------- helpers

    private boolean logged(int priority, String part) {
        // Matches the exact priority, so a warning line does not count as an error.
        return logs.stream().anyMatch(l -> l.getPriority() == priority && l.getMessage().contains(part));
    }

    /** As at an app start: the store opened again on this app's files (the test JVM keeps statics). */
    private static void restartStore() {
        DataManager.getInstance().close();
        DataManager.init(app(), BuildConfig.APP_ID);
    }

    /** The package file of that version where the upgrade keeps it, made with the given size. */
    private static File apk(String versionNo, int size) throws Exception {
        // The path is the download directory, supcom/apk/, and the MD5 of the version text, the
        // same path the upgrade uses, so a file written here is the one it finds.
        File f = new File(AppUpgradeHelper.getDownLoadDir(app()), "supcom/apk/" + CipherUtils.md5(versionNo) + ".apk");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    private static AlertDialog upgradeDialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Only a dialog that is showing and has the confirm button counts, so other alert dialogs
        // are ignored.
        return d != null && d.isShowing() && d.findViewById(R.id.btn_confirm) != null ? d : null;
    }

    private static View view(int id) {
        View v = new View(app());
        v.setId(id);
        return v;
    }

    private static String imText(String content) {
        // Builds the body of an IM message: target, business type VISIT, push time 1700000000000
        // and the content. The content is inserted as it is, so it must not contain quotes.
        return "{\"targetValue\":\"doctor_1001\",\"businessType\":\"VISIT\",\"pushTime\":\"1700000000000\",\"content\":\"" + content + "\"}";
    }

    /** A thread dies of the exception; the JVM hands it to the default handler. */
    private static void crash(RuntimeException e) throws InterruptedException {
        // Running on a new thread lets the exception reach the default uncaught handler without
        // failing the test thread. join returns only after that handler has finished on the dying
        // thread.
        Thread t = new Thread(() -> {
            throw e;
        });
        t.start();
        t.join();
    }

    private static CrashInfo kept(Class<?> type) {
        // Finds a stored crash whose report starts with the exception's class name; null when none
        // is kept.
        return CrashRecorder.getInstance().getCrashListFromDB().stream()
                .filter(c -> c.report.startsWith(type.getName())).findFirst().orElse(null);
    }

    private static String crashReports() {
        try {
            // Reads data.crashReports from the gateway's state as JSON text, so callers can search
            // it for ids, class names and login names.
            return new ObjectMapper().readTree(stub("state")).path("data").path("crashReports").toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static AlertDialog numberPicker(String min, String max, String def, Integer[] picked) {
        // A bare Activity is enough to host the dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WidgetUtils.showNumberPicker(activity, "数量", min, max, def, (code, msg, value) -> picked[0] = value);
        // The dialog is shown through the main looper, so it exists only after idle.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
