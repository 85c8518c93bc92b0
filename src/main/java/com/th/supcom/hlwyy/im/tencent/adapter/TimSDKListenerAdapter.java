/*
 * Forwards SDK connection and account events to a single BiConsumer as an IMErrorCodes value and a
 * short text. Each overridden event maps to exactly one code; SDK events not overridden here are
 * not reported.
 */
package com.th.supcom.hlwyy.im.tencent.adapter;

import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.th.supcom.hlwyy.im.BiConsumer;
import com.th.supcom.hlwyy.im.IMErrorCodes;

/**
 * SDK 事件转为状态码回调
 */
public class TimSDKListenerAdapter extends V2TIMSDKListener {
    private BiConsumer<Integer, String> consumer;

    public TimSDKListenerAdapter(BiConsumer<Integer, String> consumer) {
        this.consumer = consumer;
    }

    @Override
    public void onConnectSuccess() {
        consumer.accept(IMErrorCodes.SUCCESS, "连接成功");
    }

    @Override
    public void onConnecting() {
        consumer.accept(IMErrorCodes.CONNECTING, "正在连接...");
    }

    @Override
    public void onSelfInfoUpdated(V2TIMUserFullInfo info) {
        consumer.accept(IMErrorCodes.USER_INFO_UPDATED, "用户资料发生改变");
    }

    /**
     * Only the error text is kept in the message. The SDK's numeric code is replaced by
     * CONNECT_FAILED.
     */
    @Override
    public void onConnectFailed(int code, String error) {
        consumer.accept(IMErrorCodes.CONNECT_FAILED, "连接失败:" + error);
    }

    @Override
    public void onKickedOffline() {
        consumer.accept(IMErrorCodes.KICKED_OUT, "被踢出");
    }

    @Override
    public void onUserSigExpired() {
        consumer.accept(IMErrorCodes.SIG_EXPIRED, "签名已失效");
    }
}
