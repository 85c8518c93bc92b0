/*
 * Robolectric tests drive the doctor app's start-up and sign-in screens from end to end. Each test
 * launches SplashActivity or LoginActivity, taps real views and follows the started activities. It
 * then checks the stored account, the unpacked web folder or the state text returned by stub.
 * setUp rebuilds the static store, controllers and ResourceUpdater before every test, because they
 * outlive a test's Application. restart() imitates a new process, so the next launch() takes the
 * cold-start path with the stored accounts and flags. click, confirm and fingerprints move the
 * main looper, the latest alert and the shadowed fingerprint manager forward.
 */
package com.th.supcom.hlwyy.tjh.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.th.supcom.hlwyy.lib.base.Controllers;
import com.th.supcom.hlwyy.lib.commons.DataManager;
import com.th.supcom.hlwyy.syh.doctor.BuildConfig;
import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.testing.AppTest;
import com.th.supcom.hlwyy.tjh.doctor.activity.CheckUserByMessageActivity;
import com.th.supcom.hlwyy.tjh.doctor.activity.DefaultWebActivity;
import com.th.supcom.hlwyy.tjh.doctor.activity.DeptSelectActivity;
import com.th.supcom.hlwyy.tjh.doctor.activity.FingerLoginActivity;
import com.th.supcom.hlwyy.tjh.doctor.activity.LoginActivity;
import com.th.supcom.hlwyy.tjh.doctor.activity.MainActivity;
import com.th.supcom.hlwyy.tjh.doctor.activity.OutLinkEntryActivity;
import com.th.supcom.hlwyy.tjh.doctor.activity.SettingsActivity;
import com.th.supcom.hlwyy.tjh.doctor.activity.SplashActivity;
import com.th.supcom.hlwyy.tjh.doctor.activity.UserAgreementActivity;
import com.th.supcom.hlwyy.tjh.doctor.beans.LocalAccountInfo;
import com.th.supcom.hlwyy.tjh.doctor.controller.AccountController;
import com.th.supcom.hlwyy.tjh.doctor.web.ResourceUpdater;
import com.xuexiang.xutil.data.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Start-up and sign-in jobs S1-S10 (issue 5), run from the screens a doctor uses. */
public class SignInTest extends AppTest {

    /** Static state outlives a test's Application: this one gets its own store, controllers and web folder. */
    @Before
    public void setUp() throws Exception {
        // Android log output goes to stdout, so the steps of a failing flow show in the test
        // report.
        ShadowLog.stream = System.out;
        // Cleared so that MainActivity starts as if it were opening for the first time in this
        // process.
        MainActivity.initialed = false;
        // The previous test's store is closed before init, so the new store is bound to this
        // test's Application.
        DataManager.getInstance().close();
        DataManager.init(app(), BuildConfig.APP_ID);
        // The controllers are rebuilt only after the store is ready, because they read the stored
        // accounts when they are created.
        Controllers.init();
        // The constructor is not public, so reflection creates a new instance for the static
        // field, and no update state from an earlier test carries over.
        Constructor<ResourceUpdater> c = ResourceUpdater.class.getDeclaredConstructor();
        c.setAccessible(true);
        ResourceUpdater.instance = c.newInstance();
    }

    // S1: the first start unpacks www.zip; a newer web version at the gateway is downloaded and unpacked.
    @Test
    public void startUnpacksWebResourcesAndUpdatesToNewerVersion() throws Exception {
        // Consent is marked as given, so the splash goes straight on to login without the dialog.
        agreed();
        Activity splash = launch();
        next(LoginActivity.class);
        // The web folder sits next to the cache directory, inside the app's data directory.
        File www = new File(app().getCacheDir().getParentFile(), "www");
        // On the first start the manifest unpacked from the bundled zip reports versionCode 1.
        assertTrue(read(new File(www, "manifest.json")).contains("\"versionCode\":1"));
        assertTrue(texts(splash.getWindow().getDecorView()).contains("0.8.4.1-SYH"));

        // The stub call with version?web=2 makes the gateway offer a newer bundle, so the second
        // launch downloads it and unpacks it over the old one.
        stub("version?web=2");
        splash = launch();
        next(LoginActivity.class);
        assertTrue(read(new File(www, "manifest.json")).contains("\"versionCode\":2"));
        assertTrue(new File(www, "account.html").exists());
        assertTrue(texts(splash.findViewById(R.id.update_progress_area)).contains("资源更新成功"));
        assertTrue(texts(splash.getWindow().getDecorView()).contains("0.8.4.2-SYH"));
    }

    // S2: the first start asks for consent; agreeing goes on to login, later starts do not ask again.
    @Test
    public void consentDialogAgreeGoesOnToLogin() {
        launch();
        // The first launch has no stored consent, so the latest dialog is the consent dialog.
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        click(consent.findViewById(R.id.tv_agree));
        next(LoginActivity.class);
        // Agreeing writes isFirst=true, the same key that agreed() sets.
        assertTrue(SPUtils.getBoolean(SPUtils.getDefaultSharedPreferences(), "isFirst", false));
        launch();
        // The second launch creates no new dialog: the latest one is still the first, now closed.
        assertTrue(ShadowDialog.getLatestDialog() == consent && !consent.isShowing());
        next(LoginActivity.class);
    }

    // S8 (from the splash), S2: the consent links open the two texts; rejecting closes and the next start asks again.
    @Test
    public void consentLinksOpenAgreementAndPrivacyRejectAsksAgain() {
        Activity splash = launch();
        Dialog consent = ShadowDialog.getLatestDialog();
        click(consent.findViewById(R.id.tv_agreement));
        // agreementPage reduces the loaded URL to its file name, so this compares only the page
        // name.
        assertEquals("user-agreement.html", agreementPage(next(UserAgreementActivity.class)));
        click(consent.findViewById(R.id.tv_privacy_policy));
        assertEquals("privacy-policy.html", agreementPage(next(UserAgreementActivity.class)));
        // Rejecting finishes the splash and writes no isFirst, so the next launch shows a new,
        // open consent dialog.
        click(consent.findViewById(R.id.tv_reject));
        assertTrue(splash.isFinishing());
        assertFalse(consent.isShowing());
        launch();
        assertTrue(ShadowDialog.getLatestDialog() != consent && ShadowDialog.getLatestDialog().isShowing());
    }

    // S3: auto-login ticked at login: the next start refreshes the token and goes straight to the main screen.
    @Test
    public void autoLoginTickedGoesStraightToMainOnNextStart() throws Exception {
        LoginActivity login = loginScreen();
        // Auto-login is ticked before the submit, so the successful login stores it.
        click(login.findViewById(R.id.btn_auto_login));
        submit(login, "1001", "Doc@1001");
        next(MainActivity.class);
        // Kept so that the token after the cold start can be compared with it.
        String firstToken = account().token;
        restart();
        launch();
        next(MainActivity.class);
        // A changed token shows the start refreshed it rather than reusing the old one, and the
        // gateway still counts only one active session.
        assertFalse(firstToken.equals(account().token));
        assertEquals(1, activeSessions("1001"));
    }

    // S3: auto-login ticked at a failed login, then unticked at the one that succeeds: the next start asks for a login.
    @Test
    public void autoLoginUntickedAfterAFailedLoginStaysOff() throws Exception {
        LoginActivity login = loginScreen();
        click(login.findViewById(R.id.btn_auto_login));
        submit(login, "1001", "wrong");
        // waitFor polls until the failed login's alert shows this message; confirm then dismisses
        // it.
        waitFor("server message", () -> message().equals("工号或密码错误"));
        confirm();
        // A second tap unticks the box ticked before the failed attempt, so the successful login
        // stores auto-login as off.
        click(login.findViewById(R.id.btn_auto_login));
        submit(login, "1001", "Doc@1001");
        next(MainActivity.class);
        restart();
        launch();
        next(LoginActivity.class);
    }

    // S3: an auto-login with a token the server no longer takes ends at the login screen.
    @Test
    public void autoLoginWithDeadTokenFallsBackToLogin() throws Exception {
        login("1001", "Doc@1001");
        // The store is written directly, so auto-login is on without going through the login
        // screen.
        DataManager.getInstance().put("auto-login", true);
        // The gateway stub is asked to expire 1001's token, so the refresh at the next start
        // fails.
        stub("token/expire?doctorCode=1001");
        restart();
        launch();
        next(LoginActivity.class);
    }

    // S4: the right password reaches the main screen, the only department set at the server.
    @Test
    public void passwordLoginReachesMain() throws Exception {
        submit(loginScreen(), "1001", "Doc@1001");
        next(MainActivity.class);
        assertEquals(1, activeSessions("1001"));
        // 0301 is the department the gateway reports for 1001 after the login, with no department
        // screen in between.
        assertEquals("0301", state("1001").path("currentDept").path("deptCode").asText());
    }

    // S4: history list; empty-field toasts; wrong password -> server's message; no department -> alert, screen closes.
    @Test
    public void passwordLoginHistoryAndErrors() throws Exception {
        login("1001", "Doc@1001");
        LoginActivity login = loginScreen();
        // After the earlier login the last account fills the code field.
        assertEquals("1001", ((TextView) login.findViewById(R.id.text_account)).getText().toString());
        ListView history = login.findViewById(R.id.list_account_history);
        assertEquals(1, history.getAdapter().getCount());
        // Tapping the code field shows the history list with the one earlier account.
        click(login.findViewById(R.id.text_account));
        assertEquals(View.VISIBLE, history.getVisibility());

        // Each empty-field case is refused with a toast before any request; a password of a single
        // space also counts as empty.
        submit(login, "", "x");
        assertEquals("您忘了输入工号", ShadowToast.getTextOfLatestToast());
        submit(login, "1001", " ");
        assertEquals("您忘了输入密码", ShadowToast.getTextOfLatestToast());
        submit(login, "1001", "wrong");
        waitFor("server message", () -> message().equals("工号或密码错误"));
        confirm();
        submit(login, "1004", "Doc@1004");
        // 1004 has no department, so the login ends at an alert instead of the main screen.
        waitFor("no department alert", () -> message().equals(login.getString(R.string.tip_no_permission_of_dept)));
        // The gateway keeps no current department for 1004.
        assertTrue(state("1004").path("currentDept").isNull());
        confirm();
        // Confirming the alert closes the login screen.
        assertTrue(login.isFinishing());
    }

    // S5: the SMS-check doctor gets a code and signs in with it.
    @Test
    public void smsCheckLoginWithSentCode() throws Exception {
        submit(loginScreen(), "1003", "Doc@1003");
        CheckUserByMessageActivity check = next(CheckUserByMessageActivity.class);
        // The count-down button asks the gateway to send the code.
        click(check.findViewById(R.id.countDownButton));
        waitFor("code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The code is read back from the stub's SMS record, from the data field.
        String code = new ObjectMapper().readTree(stub("sms?doctorCode=1003")).path("data").asText();
        ((TextView) check.findViewById(R.id.et_check_number)).setText(code);
        click(check.findViewById(com.th.supcom.hlwyy.lib.R.id.btnSubmit));
        next(MainActivity.class);
        assertEquals(1, activeSessions("1003"));
    }

    // S5: an empty code is refused locally, a wrong one shows the server's message.
    @Test
    public void smsCheckRejectsEmptyAndWrongCode() throws Exception {
        submit(loginScreen(), "1003", "Doc@1003");
        CheckUserByMessageActivity check = next(CheckUserByMessageActivity.class);
        // Submitting before any code is requested is refused locally with a toast.
        click(check.findViewById(com.th.supcom.hlwyy.lib.R.id.btnSubmit));
        assertEquals("请填写短信验证码", ShadowToast.getTextOfLatestToast());
        click(check.findViewById(R.id.countDownButton));
        waitFor("code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) check.findViewById(R.id.et_check_number)).setText("x");
        click(check.findViewById(com.th.supcom.hlwyy.lib.R.id.btnSubmit));
        waitFor("server message", () -> message().equals("验证码校验未通过"));
        // A wrong code creates no session for 1003.
        assertEquals(0, activeSessions("1003"));
    }

    // S6: fingerprint login switched on in the settings: the next start asks for the finger and signs in.
    @Test
    public void fingerprintLoginAfterEnabling() throws Exception {
        enableFingerprint();
        restart();
        launch();
        next(FingerLoginActivity.class);
        // A successful finger signs in with the stored secret, with no password screen.
        fingerprints().authenticationSucceeds();
        next(MainActivity.class);
        assertEquals(1, activeSessions("1001"));
    }

    // S6: "use password" and back; a failed finger can retry; a retired secret -> password login, fingerprint off.
    @Test
    public void fingerprintRetryPasswordSwitchAndRetiredSecret() throws Exception {
        enableFingerprint();
        String key = account().secretKey;
        // Enabling a second time issues a new key, so the first key is retired at the gateway.
        enableFingerprint(); // a new key retires the stored one
        LocalAccountInfo stored = account();
        // The stored account is put back to the first key, so the next start presents a secret the
        // gateway no longer accepts.
        stored.secretKey = key;
        Controllers.get(AccountController.class).updateLocalAccountInfo(stored);
        restart();
        launch();
        // "Use password" moves to LoginActivity, and its settings link goes back to the finger
        // screen.
        click(next(FingerLoginActivity.class).findViewById(R.id.text_btn_change_login));
        click(next(LoginActivity.class).findViewById(R.id.text_btn_open_setting));
        FingerLoginActivity finger = next(FingerLoginActivity.class);
        // A failed attempt shows the failed tip, and tapping the finger image starts a new scan.
        fingerprints().authenticationFails();
        assertTrue(texts(finger.findViewById(R.id.text_finger_tip)).startsWith(finger.getString(R.string.signin_finger_tip_failed)));
        click(finger.findViewById(R.id.img_finger));
        fingerprints().authenticationSucceeds();
        // The finger is accepted, but the retired secret leads to the invalid alert.
        waitFor("invalid alert", () -> message().equals(app().getString(R.string.tip_finger_login_invalided)));
        confirm();
        LoginActivity login = next(LoginActivity.class);
        // After that alert fingerprint login is stored as off.
        assertFalse(account().fingerprintLoginFlag);
        click(login.findViewById(R.id.text_btn_open_setting));
        assertEquals(login.getString(R.string.tip_fingerprint_off), message());
    }

    // S7: a doctor with several departments chooses one; server, recent list and the next login keep it.
    @Test
    public void severalDepartmentsChooseOne() throws Exception {
        submit(loginScreen(), "1002", "123456");
        DeptSelectActivity select = next(DeptSelectActivity.class);
        ListView all = select.findViewById(R.id.list_dept_select_all);
        assertEquals(3, all.getAdapter().getCount());
        // performItemClick takes the row view, its position and its id; here the third of the
        // three departments.
        all.performItemClick(all.getAdapter().getView(2, null, all), 2, 2);
        next(MainActivity.class);
        // The gateway holds area A02 for the choice, and the recent-department list puts the
        // chosen department first.
        assertEquals("A02", state("1002").path("currentDept").path("areaCode").asText());
        assertEquals("0501", Controllers.get(AccountController.class).getRecentUseDeptList().get(0).getDeptCode());

        submit(loginScreen(), "1002", "123456");
        // reach skips the activities started in between, here the weak-password page, until
        // MainActivity is started.
        reach(MainActivity.class); // past the weak-password page the first main screen opens
        assertEquals("A02", state("1002").path("currentDept").path("areaCode").asText());
    }

    // S9: an out-link opened at the main screen logs out and restarts at the splash, which then asks for a login.
    @Test
    public void outLinkLogsOutAndRestartsAtSplash() throws Exception {
        agreed();
        submit(loginScreen(), "1001", "Doc@1001");
        next(MainActivity.class);
        // An out-link carrying secret xyz, aimed at OutLinkEntryActivity explicitly.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("hlwdoctor://open?secret=xyz"));
        link.setClass(app(), OutLinkEntryActivity.class);
        Activity entry = Robolectric.buildActivity(OutLinkEntryActivity.class, link).setup().get();
        // The entry screen finishes at once and restarts the app with the secret and a cleared
        // task.
        assertTrue(entry.isFinishing());
        Intent started = shadowOf(app()).peekNextStartedActivity();
        assertEquals("xyz", started.getStringExtra("outSecret"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        next(SplashActivity.class);
        next(LoginActivity.class);
        // The out-link logged 1001 out, so the gateway shows no active session.
        assertEquals(0, activeSessions("1001"));
    }

    // S10: forgot password opens account.html#/forget-step1 of the unpacked web bundle.
    @Test
    public void forgotPasswordOpensForgetPage() {
        agreed();
        launch();
        LoginActivity login = next(LoginActivity.class);
        click(login.findViewById(R.id.btn_forget_pwd));
        DefaultWebActivity web = next(DefaultWebActivity.class);
        String url = shadowOf(webView(web.getWindow().getDecorView())).getLastLoadedUrl();
        // The URL must be a file URL into the unpacked www folder, with the forget-step1 fragment.
        assertTrue(url, url.startsWith("file://") && url.endsWith("/www/account.html#/forget-step1"));
        // Uri.getPath drops the fragment, so this checks that account.html itself exists on disk.
        assertTrue(new File(Uri.parse(url).getPath()).exists());
    }

    // ------------------------------------------------------------------ helpers

    private static Activity launch() {
        // The package's launcher intent, so the splash starts as it would from the home screen;
        // setup runs create, start and resume.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    private static void agreed() {
        // Writes the flag the splash reads to skip the consent dialog.
        SPUtils.putBoolean(SPUtils.getDefaultSharedPreferences(), "isFirst", true);
    }

    /** The login screen as the splash opens it after consent. */
    private static LoginActivity loginScreen() {
        // The app is marked as running, as it is after the splash, before LoginActivity is built
        // directly.
        DoctorApplication.appStatus = DoctorApplication.APP_STATUS_RUNNING;
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void reach(Class<? extends Activity> type) {
        // Only waits and builds nothing; it passes when a started intent names the type.
        waitFor(type.getSimpleName(), () -> {
            // Each getNextStartedActivity call removes the intent, so the skipped activities are
            // used up as it goes.
            for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(type.getName())) {
                    return true;
                }
            }
            return false;
        });
    }

    /** A tap, then the main looper runs (ButterKnife takes one click per frame). */
    private static void click(View view) {
        view.performClick();
        // Idling the main looper runs the work the click posted before the test goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void submit(LoginActivity login, String code, String password) {
        ((TextView) login.findViewById(R.id.text_account)).setText(code);
        ((TextView) login.findViewById(R.id.text_password)).setText(password);
        // Both fields are filled first, because the login button reads them on the click.
        click(login.findViewById(R.id.btn_login));
    }

    /** A new process: the controllers read the stored accounts again. */
    private static void restart() {
        MainActivity.initialed = false;
        // Marking the app killed and rebuilding the controllers makes the next launch start cold
        // from the stored accounts.
        DoctorApplication.appStatus = DoctorApplication.APP_STATUS_KILLED;
        Controllers.init();
        // Consent is stored again, so the cold start does not stop at the consent dialog.
        agreed();
    }

    private static LocalAccountInfo account() {
        // The first stored account; in these tests the signed-in doctor is the first stored.
        return Controllers.get(AccountController.class).getLocalAccountList().get(0);
    }

    private static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns an empty string when no alert is showing, so waitFor conditions that use equals
        // simply keep polling.
        return d == null || !d.isShowing() ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    private static void confirm() {
        // Presses the positive button of the latest alert, then runs what the press posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static ShadowFingerprintManager fingerprints() {
        // Each call sets the feature, the hardware and one enrolled finger again, then returns the
        // shadow so the caller can make a scan succeed or fail.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fm = Shadow.extract(app().getSystemService(FingerprintManager.class));
        fm.setIsHardwareDetected(true);
        fm.setDefaultFingerprints(1);
        return fm;
    }

    /** Logs 1001 in and switches fingerprint login on in the settings screen. */
    private static void enableFingerprint() {
        login("1001", "Doc@1001");
        fingerprints();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        android.widget.Switch on = settings.findViewById(R.id.switchFingerAuth);
        // If the switch is already on, the first click turns it off, so the click after it always
        // switches it on and issues a new key.
        if (on.isChecked()) {
            click(on);
        }
        click(on);
        // The switch's finger prompt is answered; the key is stored only after it succeeds.
        fingerprints().authenticationSucceeds();
        // Waits until both the flag and a secret key are stored on the account.
        waitFor("secret key stored", () -> account().fingerprintLoginFlag && account().secretKey != null);
        settings.finish();
    }

    private static JsonNode state(String code) throws Exception {
        // The stub's reply is JSON; only its data object is returned.
        return new ObjectMapper().readTree(stub("state?doctorCode=" + code)).path("data");
    }

    private static int activeSessions(String code) throws Exception {
        int n = 0;
        // path returns a missing node when there are no sessions, and iterating it yields nothing,
        // so the count is then 0.
        for (JsonNode s : state(code).path("sessions")) {
            n += s.path("active").asBoolean() ? 1 : 0;
        }
        return n;
    }

    private static String agreementPage(UserAgreementActivity page) {
        String url = shadowOf((WebView) page.findViewById(R.id.web_user_agreement)).getLastLoadedUrl();
        // Both texts must come from the agreement asset folder; the name is what follows the last
        // slash, such as user-agreement.html.
        assertTrue(url, url.startsWith("file:///android_asset/agreement/"));
        return url.substring(url.lastIndexOf('/') + 1);
    }

    private static WebView webView(View v) {
        // Depth first: the children are searched before the view itself, and null comes back when
        // no WebView is found.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return v instanceof WebView ? (WebView) v : null;
    }

    private static String read(File f) throws Exception {
        // The manifest is read as UTF-8 text, so the tests can search it for versionCode.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
