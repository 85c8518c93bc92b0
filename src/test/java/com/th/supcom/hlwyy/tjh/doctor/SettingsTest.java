/*
 * Robolectric tests drive the doctor app's settings screen and its debug configuration screen
 * through real taps. They check the result in three places: the widgets, the local store reached
 * through DataManager, and the JSON that state() reads back from the gateway for a doctor code.
 * Each test signs in or starts from the splash before opening a screen. click() drains the main
 * looper after every tap, so dialogs and handlers have run before the next assertion. Dialog
 * answers go through button(), which acts on the latest AlertDialog, so each answer must come
 * after its dialog has been shown.
 */
package com.th.supcom.hlwyy.tjh.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.th.supcom.hlwyy.lib.base.BaseWebActivity;
import com.th.supcom.hlwyy.lib.base.Controllers;
import com.th.supcom.hlwyy.lib.commons.DataManager;
import com.th.supcom.hlwyy.lib.hybrid.controller.TempDataController;
import com.th.supcom.hlwyy.syh.doctor.BuildConfig;
import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.testing.AppTest;
import com.th.supcom.hlwyy.tjh.doctor.activity.DebugConfigActivity;
import com.th.supcom.hlwyy.tjh.doctor.activity.DefaultWebActivity;
import com.th.supcom.hlwyy.tjh.doctor.activity.DeviceManageActivity;
import com.th.supcom.hlwyy.tjh.doctor.activity.SettingsActivity;
import com.th.supcom.hlwyy.tjh.doctor.activity.SplashActivity;
import com.th.supcom.hlwyy.tjh.doctor.activity.VersionInfoActivity;
import com.th.supcom.hlwyy.tjh.doctor.beans.LocalAccountInfo;
import com.th.supcom.hlwyy.tjh.doctor.config.GlobalConfig;
import com.th.supcom.hlwyy.tjh.doctor.config.debug.DebugConfigHelper;
import com.th.supcom.hlwyy.tjh.doctor.config.debug.DebugConfigInfo;
import com.th.supcom.hlwyy.tjh.doctor.config.debug.DebugConfigMetaInfo;
import com.th.supcom.hlwyy.tjh.doctor.controller.AccountController;
import com.xuexiang.xui.widget.spinner.materialspinner.MaterialSpinner;
import com.xuexiang.xutil.data.SPUtils;
import com.xuexiang.xutil.security.CipherUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;

public class SettingsTest extends AppTest {

    /**
     * One shared mapper parses the gateway state and the doctor JSON decoded from page URLs.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    @Before
    public void logToStdout() {
        // Sends Robolectric's captured android.util.Log output to standard output before every
        // test, so app logs appear next to test results.
        ShadowLog.stream = System.out;
    }

    @Test // T1
    public void fingerprintSwitchStoresTheGatewaySecretKeyAndClearsItWhenOff() throws Exception {
        // Hardware present with one enrolled fingerprint makes the switch start the fingerprint
        // prompt instead of the no-fingerprint alert.
        ShadowFingerprintManager fm = fingerprint(1);
        login("1001", "Doc@1001");
        View fingerSwitch = open(SettingsActivity.class).findViewById(R.id.switchFingerAuth);
        click(fingerSwitch);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Success on the shadow fires the app's callback, but the key is stored later, hence the
        // waitFor before reading it.
        fm.authenticationSucceeds();
        waitFor("secret key stored", () -> stored("1001").secretKey != null);
        // The stored key must equal the first secret the gateway holds for doctor 1001, so the
        // client and the gateway agree.
        assertEquals(state("1001").get("secrets").get(0).get("secretKey").asText(), stored("1001").secretKey);
        assertTrue(stored("1001").fingerprintLoginFlag);
        // A freshly opened settings screen reads the switch state back from the store, which
        // proves the flag persisted.
        assertTrue(((Switch) open(SettingsActivity.class).findViewById(R.id.switchFingerAuth)).isChecked());

        // The second tap turns fingerprint login off with no dialog, and both the flag and the key
        // are cleared at once, so no wait is needed.
        click(fingerSwitch);
        assertFalse(stored("1001").fingerprintLoginFlag);
        assertNull(stored("1001").secretKey);
    }

    @Test // T1: failures leave fingerprint login off
    public void fingerprintStaysOffWithoutHardwareOrEnrolmentOnCancelAndWhenTheKeyIsRefused() throws Exception {
        login("1001", "Doc@1001");
        // Before fingerprint() sets up the feature, the whole fingerprint row is hidden.
        assertEquals(View.GONE, open(SettingsActivity.class).findViewById(R.id.layout_finger_auth).getVisibility());
        // Zero enrolled fingerprints means a tap raises an alert instead of the prompt and leaves
        // the switch unchecked.
        fingerprint(0);
        Switch sw = open(SettingsActivity.class).findViewById(R.id.switchFingerAuth);
        click(sw);
        waitFor("no-fingerprint alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(sw.isChecked());

        ShadowFingerprintManager fm = fingerprint(1);
        click(sw);
        // Cancelling the prompt dialog leaves the switch off.
        click(button(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(sw.isChecked());
        click(sw);
        click(button(AlertDialog.BUTTON_POSITIVE)); // 使用密码
        assertFalse(sw.isChecked());

        // The test then expects the gateway to refuse the key request, so even a successful
        // fingerprint must leave no secret on either side.
        stub("token/expire?doctorCode=1001");
        click(sw);
        fm.authenticationSucceeds();
        waitFor("switch back off", () -> !sw.isChecked());
        assertNull(stored("1001").secretKey);
        assertEquals(0, state("1001").get("secrets").size());
    }

    @Test // T2
    public void autoLoginTurnsOnAtOnceAndOffOnlyAfterConfirm() throws Exception {
        // Enabling auto login is immediate, while disabling it goes through a confirm dialog.
        login("1001", "Doc@1001");
        Switch sw = open(SettingsActivity.class).findViewById(R.id.switch_auto_login);
        assertFalse(sw.isChecked());
        click(sw);
        assertEquals(Boolean.TRUE, autoLogin());

        // Until the dialog is answered, the stored value stays TRUE.
        click(sw);
        assertEquals(Boolean.TRUE, autoLogin());
        // A negative answer keeps both the switch and the stored value on; only a positive answer
        // writes FALSE.
        click(button(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(sw.isChecked());
        assertEquals(Boolean.TRUE, autoLogin());

        click(sw);
        click(button(AlertDialog.BUTTON_POSITIVE));
        assertFalse(sw.isChecked());
        assertEquals(Boolean.FALSE, autoLogin());
    }

    @Test // T3
    public void qrCodeOpensTheCodePageForThisDoctor() throws Exception {
        login("1001", "Doc@1001");
        click(open(SettingsActivity.class).findViewById(R.id.layout_qrcode));
        // The expected prefix is the page base, a fixed path and title, and then the URL-encoded
        // doctor JSON, followed by '&qrContent=' and an encoded target URL.
        String url = pageUrl(), prefix = GlobalConfig.getInstance().getPageUrl() + "/we-chat-code.html#/index?title=我的二维码&doctorStr=";
        assertTrue(url, url.startsWith(prefix));
        // Splitting on the literal '&qrContent=' puts the encoded doctor JSON in parts[0] and the
        // QR target in parts[1]. This holds as long as the encoded JSON contains no such text.
        String[] parts = url.substring(prefix.length()).split("&qrContent=");
        JsonNode doctor = JSON.readTree(URLDecoder.decode(parts[0], "UTF-8"));
        LocalAccountInfo me = Controllers.get(AccountController.class).getCurrentAccount();
        assertEquals(me.doctorName, doctor.get("doctorName").asText());
        assertEquals(me.deptName, doctor.get("deptName").asText());
        // Only the suffix of the QR target is checked, so its base URL may vary.
        assertTrue(URLDecoder.decode(parts[1], "UTF-8").endsWith("#/doctor-list?doctorCode=1001"));
    }

    @Test // T4
    public void deviceListShowsBothTerminalsAndDeletesTheOther() throws Exception {
        login("1001", "Doc@1001");
        // A second terminal for doctor 1001 is registered directly at the gateway, so the list
        // must show two devices.
        loginElsewhere("tablet-2", "Tablet-Two");
        click(open(SettingsActivity.class).findViewById(R.id.text_device_manage));
        DeviceManageActivity devices = next(DeviceManageActivity.class);
        RecyclerView list = devices.findViewById(R.id.recycler_device);
        waitFor("two devices", () -> list.getChildCount() == 2);
        // Row order is not fixed. The row containing "Tablet-Two" is the other terminal, and 1 -
        // other picks this one: other = 0 gives mine = 1.
        int other = texts(list.getChildAt(0)).contains("Tablet-Two") ? 0 : 1;
        View mine = list.getChildAt(1 - other);
        // This terminal's row is labelled current and has no delete button, while the other row
        // has no current label.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.text_current_device).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.btn_delete_device).getVisibility());
        assertEquals(View.GONE, list.getChildAt(other).findViewById(R.id.text_current_device).getVisibility());
        click(list.getChildAt(other).findViewById(R.id.btn_delete_device));
        // The confirm dialog names the model that is about to be removed.
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("Tablet-Two"));
        click(button(AlertDialog.BUTTON_POSITIVE));
        waitFor("one device left", () -> list.getChildCount() == 1);
        // The gateway state, not just the on-screen list, must have dropped terminal tablet-2.
        assertEquals(1, state("1001").get("devices").size());
        assertFalse(state("1001").get("devices").toString().contains("tablet-2"));
    }

    @Test // T5
    public void resetPasswordOpensTheSettingPage() throws Exception {
        login("1001", "Doc@1001");
        click(open(SettingsActivity.class).findViewById(R.id.text_reset_pwd));
        // Each page-opening tap is checked through the URL passed to the web activity, not by
        // loading the page.
        assertEquals(GlobalConfig.getInstance().getPageUrl() + "/setting.html#/reset-password", pageUrl());
    }

    @Test // T6
    public void versionInfoShowsTheVersionTheSplashStored() throws Exception {
        // Running the splash stores the version in TempDataController, and the version screen
        // shows it later.
        startApp();
        waitFor("splash version", () -> Controllers.get(TempDataController.class).getData("version", String.class) != null);
        String version = Controllers.get(TempDataController.class).getData("version", String.class);
        assertTrue(version, version.endsWith("-SYH"));
        login("1001", "Doc@1001");
        click(open(SettingsActivity.class).findViewById(R.id.text_version_info));
        assertTrue(texts(next(VersionInfoActivity.class).getWindow().getDecorView()).contains("版本号：" + version));
    }

    @Test // T7
    public void logoutEndsTheTokenClearsThePushTokenAndReturnsToTheSplash() throws Exception {
        startApp();
        login("1001", "Doc@1001");
        // Push registration is asynchronous. The token counts as registered once the gateway holds
        // at least eight lowercase hex characters, and the 'none' that a missing token reads as
        // never matches.
        waitFor("push token registered", () -> pushToken().matches("[0-9a-f]{8,}"));
        String token = Controllers.get(AccountController.class).getToken();
        // Auto login is switched on first, so the later FALSE proves that logout cleared it.
        DataManager.getInstance().put("auto-login", true);
        click(open(SettingsActivity.class).findViewById(R.id.btn_logout));
        click(button(AlertDialog.BUTTON_POSITIVE));
        Intent splash = shadowOf(app()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The flag is tested with a bit mask because other intent flags may be set as well.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(Boolean.FALSE, autoLogin());
        // A missing token reads as 'none', so this waits until the gateway keeps the entry with an
        // empty token.
        waitFor("push token cleared", () -> pushToken().isEmpty());
        // Sessions may remain, but none may both carry the old token and still be active.
        for (JsonNode s : state("1001").get("sessions")) {
            assertFalse(s.get("token").asText().equals(token) && s.get("active").asBoolean());
        }
    }

    @Test // T7: a logout the gateway refuses (the token has expired) still clears the push token
    public void logoutWithAnExpiredTokenStillClearsThePushToken() throws Exception {
        startApp();
        login("1001", "Doc@1001");
        waitFor("push token registered", () -> pushToken().matches("[0-9a-f]{8,}"));
        // With the token expired, the gateway refuses the logout call, yet the push token must
        // still be cleared.
        stub("token/expire?doctorCode=1001");
        click(open(SettingsActivity.class).findViewById(R.id.btn_logout));
        click(button(AlertDialog.BUTTON_POSITIVE));
        waitFor("push token cleared", () -> pushToken().isEmpty());
    }

    @Test // T8
    public void debugScreenSelectsAddsEditsDeletesAndKeepsEntries() throws Exception {
        // Resetting gives the built-in lists, 4 gateways and 7 page URLs, so the counts below
        // don't depend on earlier tests.
        DebugConfigHelper.getInstance().reset();
        DebugConfigActivity debug = open(DebugConfigActivity.class);
        MaterialSpinner gateways = debug.findViewById(R.id.gateway_spinner);
        MaterialSpinner pages = debug.findViewById(R.id.page_url_spinner);
        assertEquals(4, gateways.getItems().size());
        assertEquals(7, pages.getItems().size());
        // select
        click(gateways);
        Object picked = gateways.getItems().get(2);
        // Picking item 2 moves that entry to the front of the list and shows it as the spinner
        // text.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(picked, gateways.getItems().get(0));
        assertEquals(String.valueOf(picked), gateways.getText().toString());
        // add
        input(debug, R.id.btn_append_page_url, "https://pages.test", "mine", AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://pages.test (mine )", pages.getText().toString());
        // edit (fields come filled with the current entry)
        click(debug.findViewById(R.id.btn_edit_page_url));
        TextView value = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.input_value);
        assertEquals("https://pages.test", value.getText().toString());
        ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.input_desc)).setText("renamed");
        click(button(AlertDialog.BUTTON_POSITIVE));
        assertEquals("https://pages.test (renamed )", pages.getText().toString());
        // The edit replaced the entry rather than adding one: 7 built-in plus the one added gives
        // 8.
        assertEquals(8, pages.getItems().size());
        input(debug, R.id.btn_append_gateway_server, "https://gw.test/x", "gw", AlertDialog.BUTTON_POSITIVE);
        // kept across a restart of the store
        restartStore();
        DebugConfigInfo kept = DataManager.getInstance().get("debug-config", DebugConfigInfo.class);
        // New entries are stored at the head of each list, so the picked gateway now sits at index
        // 1, behind the added one.
        assertEquals("renamed", kept.pageUrlList.get(0).desc);
        assertEquals("https://gw.test/x", kept.gatewayServerList.get(0).value);
        assertEquals(picked, kept.gatewayServerList.get(1));
        // delete
        click(debug.findViewById(R.id.btn_delete_page_url));
        click(button(AlertDialog.BUTTON_POSITIVE));
        assertEquals(7, pages.getItems().size());
        assertFalse(DataManager.getInstance().get("debug-config", DebugConfigInfo.class).pageUrlList
                .contains(new DebugConfigMetaInfo("https://pages.test", "")));
        // example page
        click(debug.findViewById(R.id.tv_example));
        assertEquals(GlobalConfig.getInstance().getPageUrl() + "/example.html", pageUrl());
    }

    @Test // T8: built-in entries are protected, empty or cancelled input saves nothing
    public void debugScreenRefusesBuiltInEntriesAndIgnoresEmptyOrCancelledInput() throws Exception {
        DebugConfigHelper.getInstance().reset();
        DebugConfigActivity debug = open(DebugConfigActivity.class);
        MaterialSpinner pages = debug.findViewById(R.id.page_url_spinner);
        // Right after a reset the selected entries are built-in, so edit and delete are refused
        // with a toast and nothing changes.
        click(debug.findViewById(R.id.btn_edit_gateway_server));
        assertEquals("系统配置不支持编辑", ShadowToast.getTextOfLatestToast());
        click(debug.findViewById(R.id.btn_delete_page_url));
        assertEquals("系统配置不支持删除", ShadowToast.getTextOfLatestToast());
        // An empty description saves nothing, and a negative answer discards the filled fields;
        // both leave the seven built-in entries.
        input(debug, R.id.btn_append_page_url, "https://pages.test", "", AlertDialog.BUTTON_POSITIVE);
        input(debug, R.id.btn_append_page_url, "https://pages.test", "typed", AlertDialog.BUTTON_NEGATIVE);
        assertEquals(7, pages.getItems().size());
        // The stored copy must match the spinner, so neither attempt reached DataManager.
        assertEquals(7, DataManager.getInstance().get("debug-config", DebugConfigInfo.class).pageUrlList.size());
    }

    // ------------------------------------------------------------------ helpers

    /** Closes the app's store and opens it again on the same files, as a new start of the app does. */
    private static void restartStore() {
        DataManager.getInstance().close();
        DataManager.init(app(), BuildConfig.APP_ID);
    }

    /** A tap, then the main looper runs what it posted (dialogs, button handlers, click debouncing). */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View button(int which) {
        // This is always the most recent dialog, so an earlier dialog that is still open is never
        // the target.
        return ShadowAlertDialog.getLatestAlertDialog().getButton(which);
    }

    private static String pageUrl() {
        return next(DefaultWebActivity.class).getIntent().getStringExtra(BaseWebActivity.EXTRA_KEY_URL);
    }

    private static Boolean autoLogin() {
        // Returns the boxed value, so callers compare it with Boolean.TRUE or Boolean.FALSE
        // through assertEquals.
        return DataManager.getInstance().get("auto-login", Boolean.class);
    }

    private static ShadowFingerprintManager fingerprint(int enrolled) {
        // Both the package feature and the detected-hardware flag are set, and enrolled is the
        // number of default fingerprints, 0 for none.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fm = Shadow.extract(app().getSystemService(FingerprintManager.class));
        fm.setIsHardwareDetected(true);
        fm.setDefaultFingerprints(enrolled);
        return fm;
    }

    private static <T extends Activity> T open(Class<T> type) {
        // Every screen is built with the app status set to running, then taken through setup() so
        // it is created, started and resumed.
        DoctorApplication.appStatus = DoctorApplication.APP_STATUS_RUNNING;
        return Robolectric.buildActivity(type, new Intent(app(), type)).setup().get();
    }

    /** Starts the app at its launcher with the consent already given (push set up, version stored). */
    private static void startApp() {
        SPUtils.putBoolean(SPUtils.getDefaultSharedPreferences(), "isFirst", true);
        // The launcher intent comes from the package manager, so the splash starts exactly as a
        // launch from the home screen would start it.
        Robolectric.buildActivity(SplashActivity.class,
                app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).setup();
    }

    /**
     * Opens the add or edit dialog through the given button, fills in the value and description,
     * then answers with BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    private static void input(Activity debug, int button, String value, String desc, int answer) {
        click(debug.findViewById(button));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.input_value)).setText(value);
        ((TextView) dialog.findViewById(R.id.input_desc)).setText(desc);
        click(dialog.getButton(answer));
    }

    @SuppressWarnings("unchecked")
    private static LocalAccountInfo stored(String doctorCode) {
        // Scans the stored account list for the doctor code and returns null when none matches.
        // The list is read as a raw ArrayList and cast unchecked, hence the suppression.
        for (LocalAccountInfo a : (List<LocalAccountInfo>) DataManager.getInstance().get("account-list", java.util.ArrayList.class)) {
            if (doctorCode.equals(a.doctorCode)) {
                return a;
            }
        }
        return null;
    }

    private static JsonNode state(String doctorCode) {
        try {
            // The state reply is a JSON envelope whose 'data' node holds the doctor's secrets,
            // devices, sessions and pushTokens. Checked parse errors are rethrown unchecked, so
            // the waitFor lambdas can call this.
            return JSON.readTree(stub("state?doctorCode=" + doctorCode)).get("data");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String pushToken() {
        // path() never returns null, so a missing list or field reads as 'none' rather than
        // throwing.
        return state("1001").get("pushTokens").path(0).path("pushToken").asText("none");
    }

    /** The same doctor signs in on another terminal (the gateway keys devices by S-Terminal-ID). */
    private static void loginElsewhere(String terminal, String model) throws Exception {
        // The password is sent as its MD5 hash, and the terminal model becomes the device name
        // that the list later shows.
        HttpURLConnection c = (HttpURLConnection) new URL("https://gateway.example/hlw_sysc/ys-app/account/login?doctorCode=1001&password="
                + CipherUtils.md5("Doc@1001") + "&terminalModel=" + model).openConnection();
        c.setRequestProperty("S-Terminal-ID", terminal);
        // The body must contain "code":"0" for the login to count as successful.
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"code\":\"0\""));
    }
}
