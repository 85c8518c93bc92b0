/*
 * Receives HMS Push callbacks. A new token is saved through PushUtils under the Huawei platform
 * name, and each message's data payload goes to XPush.transmitMessage.
 */
package com.xuexiang.xpush.huawei;

import android.util.Log;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.xuexiang.xpush.XPush;
import com.xuexiang.xpush.util.PushUtils;

/**
 * <p>
 * 华为 消息接收服务
 * </p>
 */
public class HuaweiMessageService extends HmsMessageService {

    public static final String PUSH_TAG = "HLWYY-PUSH";

    @Override
    public void onNewToken(String token) {
        Log.d(PUSH_TAG, "HuaweiMessageService#onNewToken");
        PushUtils.savePushToken(HuaweiPushClient.HUAWEI_PUSH_PLATFORM_NAME, token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(PUSH_TAG, "HuaweiMessageService#onMessageReceived: " + message);
        // Only the data map is forwarded, with an empty string and null as the remaining
        // arguments.
        XPush.transmitMessage(getApplicationContext(), message.getData(), "", null);
    }
}
