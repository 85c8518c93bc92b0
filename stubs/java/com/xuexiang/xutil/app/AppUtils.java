// Stand-in for XUtil's AppUtils: package name and version of the running app.
package com.xuexiang.xutil.app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.xuexiang.xutil.XUtil;

public final class AppUtils {

    private AppUtils() {
    }

    public static String getPackageName() {
        return XUtil.getContext().getPackageName();
    }

    public static String getAppVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? -1 : info.versionCode;
    }

    private static PackageInfo getPackageInfo() {
        try {
            return XUtil.getContext().getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
