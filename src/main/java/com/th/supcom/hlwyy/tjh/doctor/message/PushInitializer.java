/*
 * Sets up push messaging once per process and reports this device's push token to the server. init
 * binds four business types to payload classes on the shared subscriber, registers the subscriber
 * with XPush, and then starts the given push client or a default one. registerTarget and
 * unRegisterTarget both go through updateToken, which posts the token, platform, target pair and
 * terminal type asynchronously and only logs the outcome. registerTarget needs the token that
 * XPush obtains after init; without a token it sends nothing.
 */
package com.th.supcom.hlwyy.tjh.doctor.message;

import android.app.Application;
import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.th.supcom.hlwyy.lib.http.ApiUtils;
import com.th.supcom.hlwyy.lib.http.CommonResponse;
import com.th.supcom.hlwyy.lib.http.HttpTask;
import com.th.supcom.hlwyy.lib.http.HttpUtils;
import com.th.supcom.hlwyy.lib.http.callback.HttpFrameworkObserver;
import com.th.supcom.hlwyy.tjh.doctor.commons.DoctorConstants;
import com.th.supcom.hlwyy.tjh.doctor.http.api.AccountApi;
import com.th.supcom.hlwyy.tjh.doctor.message.lib.DefaultMessageSubscriber;
import com.th.supcom.hlwyy.tjh.doctor.message.payload.AccountStatusChangedPayload;
import com.th.supcom.hlwyy.tjh.doctor.message.payload.DataUpdatePaload;
import com.th.supcom.hlwyy.tjh.doctor.message.payload.ImageTextMsgPayload;
import com.th.supcom.hlwyy.tjh.doctor.message.payload.PatientAttendMeetingPayload;
import com.xuexiang.xpush.XPush;
import com.xuexiang.xpush.core.IPushClient;
import com.xuexiang.xpush.huawei.HuaweiPushClient;
import com.xuexiang.xutil.common.logger.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 推送初始化：启动 XPush，把收到的消息交给 DefaultMessageSubscriber 分发到 RxBus，
 * 并向服务端登记（或注销）推送目标
 */
public class PushInitializer {

    private static final PushInitializer instance = new PushInitializer();

    /**
     * Guarded by the synchronized init; the flag is the only state this class keeps.
     */
    private boolean initialed = false;

    private PushInitializer() {
    }

    public static PushInitializer getInstance() {
        return instance;
    }

    /**
     * 初始化推送，重复调用只初始化一次
     *
     * @param pushClient 推送客户端，为 null 时使用华为推送
     */
    public synchronized void init(Application application, IPushClient pushClient) {
        // init is synchronized, so two threads calling it at once cannot both get past this check.
        if (initialed) {
            return;
        }
        DefaultMessageSubscriber subscriber = DefaultMessageSubscriber.getInstance();
        // The payload types are set before the subscriber is registered and before XPush starts,
        // so the subscriber has its types before any message can reach it.
        subscriber.configPayloadType("ACC_STATUS_CHANGED", new TypeReference<AccountStatusChangedPayload>() {
        });
        subscriber.configPayloadType("DATA_UPDATED", new TypeReference<DataUpdatePaload>() {
        });
        subscriber.configPayloadType(DoctorConstants.BizTypeConstants.PAT_ATTEND_MEETING, new TypeReference<PatientAttendMeetingPayload>() {
        });
        subscriber.configPayloadType(DoctorConstants.BizTypeConstants.IMG_TXT_MSG, new TypeReference<ImageTextMsgPayload>() {
        });
        XPush.registerMessageSubscriber(subscriber);
        XPush.init(application, pushClient == null ? new HuaweiPushClient() : pushClient);
        // Registration runs after XPush.init, which has given XPush the client it registers with.
        XPush.register();
        // The flag is set only after every step has returned; if one throws, a later call runs the
        // whole setup again.
        initialed = true;
    }

    /**
     * 登记推送目标：服务端按 targetName=targetValue 向本机的推送token发消息
     */
    public void registerTarget(String targetName, String targetValue) {
        String pushToken = XPush.getPushToken();
        // A null or empty token means XPush has not supplied one yet. The method logs a warning
        // and returns, and nothing here retries, so the caller must call it again later.
        if (TextUtils.isEmpty(pushToken)) {
            Logger.wTag(DefaultMessageSubscriber.PUSH_TAG, "推送token尚未获取，暂不登记推送目标");
            return;
        }
        updateToken(pushToken, targetName, targetValue);
    }

    /**
     * 注销推送目标：向服务端登记空的推送token
     */
    public void unRegisterTarget(String targetName, String targetValue) {
        // Sends the same fields as registering but with an empty pushToken. It does not read a
        // token from XPush, so it works even before one has arrived.
        updateToken("", targetName, targetValue);
    }

    private void updateToken(String pushToken, String targetName, String targetValue) {
        // There are five entries; a capacity of 8 with the default load factor of 0.75 holds 6
        // entries before resizing.
        Map<String, String> map = new HashMap<>(8);
        map.put("pushToken", pushToken);
        map.put("platform", XPush.getPlatformName());
        map.put("targetName", targetName);
        map.put("targetValue", targetValue);
        map.put("terminalType", DoctorConstants.TERMINAL_TYPE);
        // Null is passed to executeAsync and to the observer. The response is only logged, so
        // callers of the register methods get no result either way.
        HttpUtils.executeAsync(null, new HttpTask<>(ApiUtils.create(AccountApi.class).updateToken(map),
                new HttpFrameworkObserver<CommonResponse<Void>>(null) {
                    @Override
                    public void onNext(CommonResponse<Void> rsp) {
                        Logger.dTag(DefaultMessageSubscriber.PUSH_TAG, "推送目标登记结果：" + rsp.code + " " + rsp.desc);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.eTag(DefaultMessageSubscriber.PUSH_TAG, "推送目标登记失败：" + e.getMessage());
                    }
                }));
    }
}
