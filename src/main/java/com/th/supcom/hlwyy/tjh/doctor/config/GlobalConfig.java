/*
 * Holds the app-wide configuration and passes each call on to a delegate. The delegate is a debug
 * configuration built from stored debug settings or a release one, chosen by
 * BuildConfig.APP_DEBUG. init must run before getInstance, which returns null until then.
 */
package com.th.supcom.hlwyy.tjh.doctor.config;

import android.net.Uri;
import android.util.Log;

import com.th.supcom.hlwyy.syh.doctor.BuildConfig;
import com.th.supcom.hlwyy.tjh.doctor.DoctorApplication;
import com.th.supcom.hlwyy.tjh.doctor.config.debug.DebugConfigHelper;
import com.th.supcom.hlwyy.tjh.doctor.config.release.ReleaseConfig;

import java.io.File;

public class GlobalConfig implements IConfig {

    private static final String TAG = "DOCTOR_DEBUG";

    public static GlobalConfig me;

    public static void init() {
        me = new GlobalConfig();
    }

    public static GlobalConfig getInstance() {
        return me;
    }

    /**
     * Field initializers run before the constructor body, so realConfig is already set when the
     * constructor logs the page URL and gateway.
     */
    IConfig realConfig = BuildConfig.APP_DEBUG ? DebugConfigHelper.getInstance().create() : new ReleaseConfig();

    private GlobalConfig() {
        Log.d(TAG, "默认配置信息加载完成。前端地址：" + getPageUrl() + ", 网关地址：" + getGatewayServer());
    }


    @Override
    public String getPageUrl() {
        // The marker LOCAL maps to a file URI: the parent of the app cache directory followed by
        // "www".
        if("LOCAL".equals(realConfig.getPageUrl())){
            return Uri.fromFile(DoctorApplication.getInstance().getCacheDir().getParentFile()).toString() + File.separator + "www";
        }else{
            return realConfig.getPageUrl();
        }
    }

    @Override
    public String getGatewayServer() {
        return realConfig.getGatewayServer();
    }
}
