// Stand-in for XUtil's IntentUtils: the launch intent of a package.
package com.xuexiang.xutil.app;

import android.content.Intent;

import com.xuexiang.xutil.XUtil;

public final class IntentUtils {

    private IntentUtils() {
    }

    public static Intent getLaunchAppIntent(String packageName, boolean isNewTask) {
        Intent intent = XUtil.getContext().getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return null;
        }
        if (isNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
