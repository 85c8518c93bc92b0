/*
 * Shows XToast messages in normal, error, success, info and warning styles. Each style takes text
 * or a string resource, with default or given duration. Every method posts its work through
 * CommonUtils.runInUIThread, so callers on any thread may use it. All toasts use XUI's global
 * context rather than a caller's Context. A static initializer sets the shared XToast appearance
 * once, when the class is first loaded.
 */
package com.th.supcom.hlwyy.lib.ui;

import androidx.annotation.StringRes;

import com.th.supcom.hlwyy.lib.commons.CommonUtils;
import com.xuexiang.xui.XUI;
import com.xuexiang.xui.widget.toast.XToast;

public final class ToastUtils {

    static {
        // Applies once at class load, before any toast here is built: alpha 200 and queueing
        // turned off.
        XToast.Config.get()
                .setAlpha(200)
                .allowQueue(false);
    }


    /**
     * use utility class, can't instantiate.
     */
    private ToastUtils() {
        // Throwing also blocks reflective construction, not just ordinary calls.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }


    //------------------------------------------------------------------//
//------------------------ alert toast--------------------------//
//------------------------------------------------------------------//

    /**
     * 默认时间的 normal toast
     */
    public static void toast(CharSequence msg) {
        // The message is captured by the lambda and read only when the UI thread runs it, so a
        // mutable CharSequence changed in between shows its later content.
        CommonUtils.runInUIThread(() -> {
            XToast.normal(XUI.getContext(), msg).show();
        });
    }

    /**
     * resId must be a string resource; it is resolved against XUI's context on the UI thread.
     */
    public static void toast(@StringRes int resId) {
        CommonUtils.runInUIThread(() -> {
            XToast.normal(XUI.getContext(), resId).show();
        });
    }

    /**
     * 指定显示时间的 normal toast
     */
    public static void toast(CharSequence msg, int duration) {
        // duration is handed to XToast unchanged; no range check happens here.
        CommonUtils.runInUIThread(() -> {
            XToast.normal(XUI.getContext(), msg, duration).show();
        });
    }

    public static void toast(@StringRes int resId, int duration) {
        CommonUtils.runInUIThread(() -> {
            XToast.normal(XUI.getContext(), resId, duration).show();
        });
    }

    public static void error(CharSequence msg) {
        CommonUtils.runInUIThread(() -> {
            XToast.error(XUI.getContext(), msg).show();
        });
    }

    /**
     * Only e.getMessage() is shown, and e is dereferenced inside the posted lambda, so a null e
     * throws on the UI thread rather than in the caller.
     */
    public static void error(Exception e) {
        CommonUtils.runInUIThread(() -> {
            XToast.error(XUI.getContext(), e.getMessage()).show();
        });
    }

    public static void error(@StringRes int resId) {
        CommonUtils.runInUIThread(() -> {
            XToast.error(XUI.getContext(), resId).show();
        });
    }

    public static void error(CharSequence msg, int duration) {
        CommonUtils.runInUIThread(() -> {
            XToast.error(XUI.getContext(), msg, duration).show();
        });
    }

    public static void error(@StringRes int resId, int duration) {
        CommonUtils.runInUIThread(() -> {
            XToast.error(XUI.getContext(), resId, duration).show();
        });
    }

    /**
     * Success, info and warning follow the same text or resource, default or given duration
     * overloads as toast, differing only in the XToast style method.
     */
    public static void success(CharSequence msg) {
        CommonUtils.runInUIThread(() -> {
            XToast.success(XUI.getContext(), msg).show();
        });
    }

    public static void success(@StringRes int resId) {
        CommonUtils.runInUIThread(() -> {
            XToast.success(XUI.getContext(), resId).show();
        });
    }

    public static void success(CharSequence msg, int duration) {
        CommonUtils.runInUIThread(() -> {
            XToast.success(XUI.getContext(), msg, duration).show();
        });
    }

    public static void success(@StringRes int resId, int duration) {
        CommonUtils.runInUIThread(() -> {
            XToast.success(XUI.getContext(), resId, duration).show();
        });
    }

    /**
     * Nothing is returned from any of these methods, so callers have no handle with which to
     * cancel a toast shown here.
     */
    public static void info(CharSequence msg) {
        CommonUtils.runInUIThread(() -> {
            XToast.info(XUI.getContext(), msg).show();
        });
    }

    public static void info(@StringRes int resId) {
        CommonUtils.runInUIThread(() -> {
            XToast.info(XUI.getContext(), resId).show();
        });
    }

    public static void info(CharSequence msg, int duration) {
        CommonUtils.runInUIThread(() -> {
            XToast.info(XUI.getContext(), msg, duration).show();
        });
    }

    public static void info(@StringRes int resId, int duration) {
        CommonUtils.runInUIThread(() -> {
            XToast.info(XUI.getContext(), resId, duration).show();
        });
    }

    public static void warning(CharSequence msg) {
        CommonUtils.runInUIThread(() -> {
            XToast.warning(XUI.getContext(), msg).show();
        });
    }

    public static void warning(@StringRes int resId) {
        CommonUtils.runInUIThread(() -> {
            XToast.warning(XUI.getContext(), resId).show();
        });
    }

    public static void warning(CharSequence msg, int duration) {
        CommonUtils.runInUIThread(() -> {
            XToast.warning(XUI.getContext(), msg, duration).show();
        });
    }

    public static void warning(@StringRes int resId, int duration) {
        CommonUtils.runInUIThread(() -> {
            XToast.warning(XUI.getContext(), resId, duration).show();
        });
    }


}
