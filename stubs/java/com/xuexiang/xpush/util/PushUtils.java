// Stand-in for XPush's PushUtils: keeps the push token of each platform in the app's preferences.
package com.xuexiang.xpush.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.xuexiang.xpush.XPush;

public final class PushUtils {

    private static final String SP_NAME = "xpush";
    private static final String KEY_TOKEN_PREFIX = "push_token_";

    private PushUtils() {
    }

    public static boolean savePushToken(String platformName, String token) {
        return sp().edit().putString(KEY_TOKEN_PREFIX + platformName, token).commit();
    }

    /** The saved token of the platform, "" when none. */
    public static String getPushToken(String platformName) {
        return sp().getString(KEY_TOKEN_PREFIX + platformName, "");
    }

    private static SharedPreferences sp() {
        return XPush.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
