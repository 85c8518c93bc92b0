package com.th.supcom.hlwyy.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.th.supcom.hlwyy.lib.base.Controllers;
import com.th.supcom.hlwyy.lib.commons.DataManager;
import com.th.supcom.hlwyy.tjh.doctor.DoctorApplication;
import com.th.supcom.hlwyy.tjh.doctor.controller.AccountController;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the app runs under Robolectric against the replacement gateway
 * (stubs/gateway), which is started once per JVM outside the sandbox and reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void resetGateway() throws Exception {
        Class<?> gateway = ClassLoader.getSystemClassLoader().loadClass("gateway.Gateway");
        Object server = gateway.getMethod("start", int.class).invoke(null, 443);
        gateway.getMethod("reset").invoke(server);
    }

    /** The app's process ends with the test: its store is closed, so the next test starts on a fresh install. */
    @After
    public void closeStore() {
        shadowOf(Looper.getMainLooper()).idle(); // posted work (e.g. click debouncing) ends with the test
        if (DataManager.getInstance() != null) {
            DataManager.getInstance().close();
        }
    }

    /**
     * Signs a doctor in through the app's own AccountController (department chosen by its
     * default rule), as the login screen does after the splash has marked the app running.
     */
    protected static void login(String doctorCode, String password) {
        DoctorApplication.appStatus = DoctorApplication.APP_STATUS_RUNNING;
        String[] code = new String[1];
        Controllers.get(AccountController.class).loginByPswd(doctorCode, password, (c, desc, data) -> code[0] = c);
        waitFor("login of " + doctorCode, () -> code[0] != null);
        assertEquals("0", code[0]);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** GET of the gateway's own endpoint /_stub/..., as the patient's side or to read its state. */
    protected static String stub(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://gateway.example/_stub/" + pathAndQuery).openConnection();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    /** Runs the main looper until the condition holds; HTTP answers arrive from other threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the next activity the app starts and brings it up as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Class<T> type) {
        Intent[] started = new Intent[1];
        waitFor(type.getSimpleName() + " to start", () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertNotNull(started[0].getComponent());
        org.junit.Assert.assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** All texts shown under a view, joined by new lines. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                sb.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
