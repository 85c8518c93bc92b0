// Stand-in for XUtil's ProcessUtils: tells whether this is the app's main process.
package com.xuexiang.xutil.app;

import android.app.Application;

import com.xuexiang.xutil.XUtil;

public final class ProcessUtils {

    private ProcessUtils() {
    }

    public static boolean isMainProcess() {
        // A secondary process is named "<package>:<suffix>"; anything else counts as the main one.
        String name = Application.getProcessName();
        return name == null || !name.startsWith(XUtil.getContext().getPackageName() + ":");
    }
}
