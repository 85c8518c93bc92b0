/*
 * Checks that the runtime uses DoctorApplication, that the manifest's launcher is SplashActivity,
 * and that the splash screen, once set up, shows the version text 0.8.4.
 */
package com.th.supcom.hlwyy.tjh.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.th.supcom.hlwyy.testing.AppTest;
import com.th.supcom.hlwyy.tjh.doctor.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LauncherTest extends AppTest {

    @Test
    public void launcherActivityStartsAndShowsTheVersion() throws Exception {
        assertTrue(app() instanceof DoctorApplication);
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // texts collects only visible TextViews, so the version must be on a view that is visible
        // after setup.
        assertTrue(texts(splash.getWindow().getDecorView()).contains("0.8.4"));
    }
}
