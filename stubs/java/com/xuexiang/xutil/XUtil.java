// Stand-in for the XUtil utility library entry point: keeps the application context.
package com.xuexiang.xutil;

import android.app.Application;
import android.content.Context;

public final class XUtil {

    private static Context sContext;

    private XUtil() {
    }

    public static void init(Application application) {
        sContext = application.getApplicationContext();
    }

    public static Context getContext() {
        if (sContext == null) {
            throw new IllegalStateException("XUtil.init(Application) has not been called");
        }
        return sContext;
    }
}
