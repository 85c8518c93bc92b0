/*
 * Adapts the SDK's one-to-one text message callback to an IMMessageListener. It first filters by
 * the sender's user id, then reads the text as a JSON object and copies four fields into an
 * IMMessage. The sender filter is fixed when the adapter is built: an empty list or "*" accepts
 * every sender; otherwise only the ids in the list are accepted. If the text is not JSON, or any
 * of the four keys is missing, the stack trace is printed and the listener is not called.
 */
package com.th.supcom.hlwyy.im.tencent.adapter;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.th.supcom.hlwyy.im.listener.IMMessageListener;
import com.th.supcom.hlwyy.im.message.IMMessage;
import com.th.supcom.hlwyy.im.tencent.TIM;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯云消息监听器适配器
 */
public class TimMessageListenerAdapter extends V2TIMSimpleMsgListener {
    /**
     * Filled only when acceptAll is false. The ids are stored exactly as split, so with "a, b" the
     * second id is " b" with its leading space.
     */
    private Set<String> senders = new HashSet<>();
    private final IMMessageListener listener;
    private String name; // 适配器名称
    private boolean acceptAll; // 是否接收所有消息，默认否

    public TimMessageListenerAdapter(String name, String senders, IMMessageListener listener) {
        this.listener = listener;
        this.name = name;
        // For example, "u1,u2" accepts only u1 and u2, while null, "" or "*" accept everyone.
        if (TextUtils.isEmpty(senders) || senders.equals("*")) {
            acceptAll = true;
        } else {
            for (String id : senders.split(",")) {
                this.senders.add(id);
            }
        }
    }

    public TimMessageListenerAdapter(String name, IMMessageListener listener) {
        this(name, "*", listener);
    }

    @Override
    public void onRecvC2CTextMessage(String msgID, V2TIMUserInfo sender, String text) {
        Log.d(TIM.TAG, "接收到了消息:" + text + ", 当前监听器：" + this.hashCode());

        // The sender is checked before any parsing, so messages from other users never reach the
        // JSON step.
        if (!isAccept(sender.getUserID())) {
            Log.d(TIM.TAG, "【" + name + "】 不处理 【" + sender.getUserID() + "】发送的消息");
            return;
        }

        IMMessage hwyyMessage = new IMMessage();
        hwyyMessage.setId(msgID);
        hwyyMessage.setSender(sender.getUserID());
        try {
            // getString throws JSONException on a missing key. Because onMessage is called last,
            // the listener gets either all four fields or nothing.
            JSONObject msgJson = new JSONObject(text);
            hwyyMessage.setReceiver(msgJson.getString("targetValue"));
            hwyyMessage.setBizType(msgJson.getString("businessType"));
            hwyyMessage.setSendTime(msgJson.getString("pushTime"));
            hwyyMessage.setPayload(msgJson.getString("content"));

            listener.onMessage(hwyyMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 该适配器是否可以处理该发送者的消息
     *
     * @param sender 发送者
     * @return 如果匹配，则可以处理；否则，视为不处理
     */
    public boolean isAccept(String sender) {
        return acceptAll || senders.contains(sender);
    }

}
