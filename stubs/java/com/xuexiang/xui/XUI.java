// Stand-in for the XUI widget library's entry point: keeps the application context.
package com.xuexiang.xui;

import android.app.Application;
import android.content.Context;

public final class XUI {

    private static Context sContext;
    private static boolean sDebug;

    private XUI() {
    }

    public static void init(Application application) {
        sContext = application.getApplicationContext();
    }

    public static void debug(boolean isDebug) {
        sDebug = isDebug;
    }

    public static Context getContext() {
        return sContext;
    }
}
