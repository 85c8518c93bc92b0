/*
 * Connects the XPush client interface to HMS Push. init stores the Application and the app id read
 * from manifest meta-data, and register uses both to fetch a token. The token is saved through
 * PushUtils under the same platform name that getPushToken reads back, so init must run before
 * register.
 */
package com.xuexiang.xpush.huawei;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.xuexiang.xpush.core.IPushClient;
import com.xuexiang.xpush.util.PushUtils;

/**
 * <p>
 * 华为 推送 接入客户端
 * </p>
 */
public class HuaweiPushClient implements IPushClient {

    public static final String HUAWEI_PUSH_PLATFORM_NAME = "HuaweiPush";
    public static final int HUAWEI_PUSH_PLATFORM_CODE = 1002;
    private static final String HUAWEI_PUSH_APPID = "HUAWEI_PUSH_APPID";
    public static final String PUSH_TAG = "HLWYY-PUSH";
    private Application mApplication;
    private String appId;

    @Override
    public void init(Context context) {
        // Any context other than an Application is swapped for its application context before it
        // is stored.
        if (context instanceof Application) {
            mApplication = (Application) context;
        } else {
            mApplication = (Application) context.getApplicationContext();
        }
        // 获取在清单文件中填写的APPID
        try {
            // If the app has no meta-data or no entry under this key, a null is dereferenced and
            // the NullPointerException branch catches it. On either failure appId keeps its
            // previous value, which is null on the first call.
            appId = mApplication.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString(HUAWEI_PUSH_APPID).trim();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e(PUSH_TAG, "can't find " + HUAWEI_PUSH_APPID + " in AndroidManifest.xml");
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e(PUSH_TAG, "can't find " + HUAWEI_PUSH_APPID + " in AndroidManifest.xml");
        }
    }

    @Override
    public void register() {
        // The token request runs on a new thread, so register returns at once and the token is
        // saved only later, if the call succeeds.
        new Thread(() -> {
            try {
                String token = HmsInstanceId.getInstance(mApplication).getToken(appId, "HCM");
                // An empty or null token is not stored, leaving any previously saved token in
                // place.
                if (!TextUtils.isEmpty(token)) {
                    Log.d(PUSH_TAG, "get token success");
                    PushUtils.savePushToken(HUAWEI_PUSH_PLATFORM_NAME, token);
                }

            } catch (ApiException e) {
                Log.e(PUSH_TAG, "get token failed, " + e);
            }
        }).start();

    }

    @Override
    public void unRegister() {
        getPushToken();
    }

    @Override
    public void addTags(String... tags) {

    }

    @Override
    public void deleteTags(String... tags) {

    }

    @Override
    public void bindAlias(String alias) {

    }

    @Override
    public void unBindAlias(String alias) {

    }

    @Override
    public int getPlatformCode() {
        return HUAWEI_PUSH_PLATFORM_CODE;
    }

    @Override
    public String getPlatformName() {
        return HUAWEI_PUSH_PLATFORM_NAME;
    }

    @Override
    public String getPushToken() {
        return PushUtils.getPushToken(HUAWEI_PUSH_PLATFORM_NAME);
    }

    @Override
    public void getTags() {

    }

    @Override
    public void getAlias() {

    }

}
