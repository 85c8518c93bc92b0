/*
 * Runs for a fixed time, 20 seconds by default or the value of the start.seconds system property.
 * On each pass it drains the main looper and brings up any activity the app has asked to start, so
 * a chain such as splash to the next screen is followed. Each newly shown dialog is reported once,
 * against the activity current at that moment. show prints the texts and writes a numbered PNG
 * only when the view has a nonzero size.
 */
package com.th.supcom.hlwyy.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.th.supcom.hlwyy.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the launcher activity and follows the screens the app opens by itself, printing each
 * one (activity name and texts shown) and saving a screenshot under target/screens. It drives
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
    private final File dir = new File("target/screens");
    private int shot;

    @Test
    public void run() throws Exception {
        dir.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = start(launch);
        Dialog dialog = null;
        // Long.getLong reads the start.seconds system property; with -Dstart.seconds=5 the loop
        // runs for about 5000 ms.
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 20) * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            // Intents without a component, such as implicit ones, are skipped, because start needs
            // a class name.
            if (next != null && next.getComponent() != null) {
                current = start(next);
            }
            Dialog latest = ShadowDialog.getLatestDialog();
            // Comparing with the last reported dialog keeps the same dialog from being printed on
            // every pass.
            if (latest != null && latest != dialog && latest.isShowing()) {
                dialog = latest;
                show("dialog on " + current.getClass().getSimpleName(), latest.getWindow().getDecorView());
            }
            // The pause gives HTTP answers on other threads time to post their work back to the
            // main looper.
            Thread.sleep(50);
        }
        // At the end the last activity is printed and drawn once more, in whatever state it has
        // reached.
        show(current.getClass().getName() + " (at the end)", current.getWindow().getDecorView());
    }

    private Activity start(Intent intent) throws Exception {
        // asSubclass throws ClassCastException if the named component is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and visible, as Android does when
        // the screen comes to the front.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        show(type.getName(), activity.getWindow().getDecorView());
        return activity;
    }

    private void show(String name, View view) throws Exception {
        System.out.println("== " + name);
        System.out.print(AppTest.texts(view));
        // Nothing is drawn for a view that has not been laid out, because a bitmap needs a
        // positive width and height.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // Shots are numbered in the order they are shown, and each run of other characters
            // becomes one underscore, so the third shot named "dialog on SplashActivity" is saved
            // as 03-dialog_on_SplashActivity.png.
            File file = new File(dir, String.format("%02d-%s.png", ++shot, name.replaceAll("[^A-Za-z0-9.]+", "_")));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   screenshot: " + file);
        }
    }
}
