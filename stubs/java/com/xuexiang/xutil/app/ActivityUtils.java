// Stand-in for XUtil's ActivityUtils: starts activities from the application context.
package com.xuexiang.xutil.app;

import android.content.Intent;

import com.xuexiang.xutil.XUtil;

public final class ActivityUtils {

    private ActivityUtils() {
    }

    public static boolean startActivity(Intent intent) {
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        XUtil.getContext().startActivity(intent);
        return true;
    }
}
