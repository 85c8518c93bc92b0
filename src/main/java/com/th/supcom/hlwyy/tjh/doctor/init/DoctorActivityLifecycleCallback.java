/*
 * Counts started activities through the application's lifecycle callbacks and, when asked, shows a
 * toast saying the app has moved to the background if no activity is started. Only
 * onActivityStarted and onActivityStopped change the counter; every other callback is empty. A
 * single shared instance lets the code that registers it and the callers of
 * onApplicationBackground see the same count.
 */
package com.th.supcom.hlwyy.tjh.doctor.init;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.th.supcom.hlwyy.lib.ui.ToastUtils;

/**
 * 应用生命周期监听：记录可见的 Activity 数，应用切到后台时提醒用户
 */
public class DoctorActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {

    private static final DoctorActivityLifecycleCallback instance = new DoctorActivityLifecycleCallback();

    /**
     * Number of activities between onActivityStarted and onActivityStopped; it is changed without
     * locking, which relies on these callbacks arriving on the main thread.
     */
    private int startedCount = 0;

    private DoctorActivityLifecycleCallback() {
    }

    public static DoctorActivityLifecycleCallback getInstance() {
        return instance;
    }

    /**
     * 应用处于后台（界面全部不可见）
     */
    public void onApplicationBackground() {
        // With one activity visible the count is 1 and nothing is shown; after its
        // onActivityStopped the count is 0 and the toast appears.
        if (startedCount <= 0) {
            ToastUtils.info("互联网医院医生端已切换到后台运行");
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
