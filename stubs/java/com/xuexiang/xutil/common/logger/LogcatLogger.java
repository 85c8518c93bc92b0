// Stand-in for XUtil's logcat logger: writes to android.util.Log.
package com.xuexiang.xutil.common.logger;

import android.util.Log;

public class LogcatLogger implements ILogger {

    @Override
    public void log(int priority, String tag, String message, Throwable t) {
        if (t != null) {
            message = message + '\n' + Log.getStackTraceString(t);
        }
        Log.println(priority, tag, message);
    }
}
