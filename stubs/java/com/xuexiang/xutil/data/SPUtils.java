// Stand-in for XUtil's SPUtils: SharedPreferences helpers.
package com.xuexiang.xutil.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.xuexiang.xutil.XUtil;

public final class SPUtils {

    private SPUtils() {
    }

    public static SharedPreferences getDefaultSharedPreferences() {
        Context context = XUtil.getContext();
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(SharedPreferences sp, String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public static boolean putBoolean(SharedPreferences sp, String key, boolean value) {
        return sp.edit().putBoolean(key, value).commit();
    }
}
