// Stand-in for XUI's XToast: typed toasts, all plain android.widget.Toast with the given text.
package com.xuexiang.xui.widget.toast;

import android.content.Context;
import android.widget.Toast;

public final class XToast {

    private static Toast sLastToast;

    private XToast() {
    }

    public static Toast normal(Context context, CharSequence message) {
        return normal(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast normal(Context context, int messageRes) {
        return normal(context, context.getText(messageRes), Toast.LENGTH_SHORT);
    }

    public static Toast normal(Context context, int messageRes, int duration) {
        return normal(context, context.getText(messageRes), duration);
    }

    public static Toast normal(Context context, CharSequence message, int duration) {
        return make(context, message, duration);
    }

    public static Toast info(Context context, CharSequence message) {
        return info(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast info(Context context, int messageRes) {
        return info(context, context.getText(messageRes), Toast.LENGTH_SHORT);
    }

    public static Toast info(Context context, int messageRes, int duration) {
        return info(context, context.getText(messageRes), duration);
    }

    public static Toast info(Context context, CharSequence message, int duration) {
        return make(context, message, duration);
    }

    public static Toast success(Context context, CharSequence message) {
        return success(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast success(Context context, int messageRes) {
        return success(context, context.getText(messageRes), Toast.LENGTH_SHORT);
    }

    public static Toast success(Context context, int messageRes, int duration) {
        return success(context, context.getText(messageRes), duration);
    }

    public static Toast success(Context context, CharSequence message, int duration) {
        return make(context, message, duration);
    }

    public static Toast error(Context context, CharSequence message) {
        return error(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast error(Context context, int messageRes) {
        return error(context, context.getText(messageRes), Toast.LENGTH_SHORT);
    }

    public static Toast error(Context context, int messageRes, int duration) {
        return error(context, context.getText(messageRes), duration);
    }

    public static Toast error(Context context, CharSequence message, int duration) {
        return make(context, message, duration);
    }

    public static Toast warning(Context context, CharSequence message) {
        return warning(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast warning(Context context, int messageRes) {
        return warning(context, context.getText(messageRes), Toast.LENGTH_SHORT);
    }

    public static Toast warning(Context context, int messageRes, int duration) {
        return warning(context, context.getText(messageRes), duration);
    }

    public static Toast warning(Context context, CharSequence message, int duration) {
        return make(context, message, duration);
    }

    /**
     * Without queueing, a new toast cancels the previous one.
     */
    private static Toast make(Context context, CharSequence message, int duration) {
        if (!Config.get().mAllowQueue && sLastToast != null) {
            sLastToast.cancel();
        }
        // All five types build the same plain Toast here, and the Config alpha is never read,
        // unlike XUI's XToast, which gives each type its own tinted background and icon.
        sLastToast = Toast.makeText(context, message, duration);
        return sLastToast;
    }

    public static final class Config {
        private static final Config sInstance = new Config();

        private int mAlpha = 255;
        private boolean mAllowQueue = true;

        private Config() {
        }

        public static Config get() {
            return sInstance;
        }

        public Config setAlpha(int alpha) {
            mAlpha = alpha;
            return this;
        }

        public Config allowQueue(boolean allowQueue) {
            mAllowQueue = allowQueue;
            return this;
        }
    }
}
