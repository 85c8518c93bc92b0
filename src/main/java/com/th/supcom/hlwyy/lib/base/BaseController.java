/*
 * Holds a weak reference to the current BaseActivity. attach replaces it on each resume. detach
 * clears it only when it still points at the activity being destroyed, so an activity resumed
 * later is kept. getOwnActivity returns null when nothing is attached or the activity was
 * collected.
 */
package com.th.supcom.hlwyy.lib.base;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 描述：基础 Controller，持有当前前台 Activity 的弱引用
 */
@Controller
public class BaseController {
    private static WeakReference<Activity> mOwnActivityRef;

    // 关联Activity
    public static void attach(Activity ownActivity) {
        mOwnActivityRef = new WeakReference<>(ownActivity);
    }

    // 解除关联Activity
    public static void detach(Activity ownActivity) {
        // 仅当仍关联的是同一个 Activity 时才清除
        if (mOwnActivityRef != null && mOwnActivityRef.get() == ownActivity) {
            mOwnActivityRef.clear();
        }
    }

    public static Activity getOwnActivity() {
        return mOwnActivityRef == null ? null : mOwnActivityRef.get();
    }
}
