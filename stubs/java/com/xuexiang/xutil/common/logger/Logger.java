// Stand-in for XUtil's static Logger facade: forwards to the set ILogger (logcat by default).
package com.xuexiang.xutil.common.logger;

import android.util.Log;

public final class Logger {

    private static final String DEFAULT_TAG = "Logger";

    private static ILogger sLogger = new LogcatLogger();
    private static boolean sDebug = true;
    private static int sPriority = Log.VERBOSE;

    private Logger() {
    }

    public static void setLogger(ILogger logger) {
        if (logger != null) {
            sLogger = logger;
        }
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void setPriority(int priority) {
        sPriority = priority;
    }

    public static void dTag(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void iTag(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void wTag(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    public static void eTag(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void i(String msg) {
        log(Log.INFO, DEFAULT_TAG, msg, null);
    }

    public static void e(String msg) {
        log(Log.ERROR, DEFAULT_TAG, msg, null);
    }

    private static void log(int priority, String tag, String msg, Throwable t) {
        // Debug-level output is dropped unless debug is on; errors and warnings always pass.
        if (priority < sPriority || (!sDebug && priority < Log.WARN)) {
            return;
        }
        sLogger.log(priority, tag, msg == null ? "null" : msg, t);
    }
}
