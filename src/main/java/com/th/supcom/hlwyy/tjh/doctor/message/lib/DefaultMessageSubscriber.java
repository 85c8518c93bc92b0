/*
 * Receives XPush pass-through and status-bar messages and turns each message string into an RxBus
 * event. The string is first parsed as a string map only to read its businessType field. That
 * value picks a TypeReference registered through configPayloadType and is also the RxBus tag. When
 * a type is registered, the whole string is parsed again into that entity. Otherwise the raw
 * string is posted. All callers share one instance, so they share one registration map, and a type
 * must be registered before its messages arrive or subscribers get the raw string.
 */
package com.th.supcom.hlwyy.tjh.doctor.message.lib;

import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.th.supcom.hlwyy.lib.bus.RxBus;
import com.th.supcom.hlwyy.lib.commons.CommonUtils;
import com.xuexiang.xpush.core.queue.impl.MessageSubscriber;
import com.xuexiang.xpush.entity.CustomMessage;
import com.xuexiang.xpush.entity.Notification;
import com.xuexiang.xutil.common.logger.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 推送消息默认处理订阅者
 * <p>
 * 1. 支持状态栏消息和透传消息的接收
 * <p>
 * 2. 将接收到的消息分发到 事件总线(RxBus)
 *
 */
public class DefaultMessageSubscriber extends MessageSubscriber {

    /**
     * Tag used for every log line written by this subscriber.
     */
    public static final String PUSH_TAG = "HLWYY-PUSH";

    /**
     * JSON key read from the parsed message; its value selects the payload type and becomes the
     * RxBus event tag.
     */
    private static final String PARAM_NAME_BIZ_TYPE = "businessType";
    private static final String PARAM_NAME_PAYLOAD = "payload";

    /**
     * Eager singleton created at class load; with the private constructor it is the only instance,
     * so typeReferenceCache is process-wide.
     */
    private static DefaultMessageSubscriber instance = new DefaultMessageSubscriber();

    /**
     * <pre>业务类型->payload数据实体类型描述信息映射表
     * 目前针对开源工程基于Jackson json框架做法
     * 使用TypeReference来确定payload泛型字段对应的数据实体类型
     * 使用json时可结合实际使用的json框架更改
     */
    private Map<String, TypeReference> typeReferenceCache = new HashMap<>();


    private DefaultMessageSubscriber() {

    }

    public static DefaultMessageSubscriber getInstance() {
        return instance;
    }


    /**
     * 配置指定业务类型对应的payload数据实体类
     *
     * @param businessType      业务类型
     * @param payloadTypeReference payload的数据实体类描述信息
     */
    public void configPayloadType(String businessType, TypeReference payloadTypeReference) {
        // A null or empty business type is rejected with a warning and nothing is stored.
        if (TextUtils.isEmpty(businessType)) {
            Logger.wTag(PUSH_TAG, "请指定正确的业务类型");
            return;
        }
        // A null reference only logs; the put below still runs, and dispatchMessage then treats
        // that type like an unregistered one and posts the raw string.
        if (payloadTypeReference == null) {
            Logger.wTag(PUSH_TAG, "请指定正确数据实体类型");
        }
        // Registering the same business type again replaces the earlier reference.
        typeReferenceCache.put(businessType, payloadTypeReference);
    }

    /**
     * 接收透传消息
     *
     * @param msg 透传消息内容
     */
    @Override
    public void onMessageReceived(CustomMessage msg) {
        // The message is logged first, then its getMsg() text goes through the same dispatch path
        // as notifications.
        Logger.dTag(PUSH_TAG, "从XPush接收到推送消息（透传）:" + msg);
        //透传消息暂时与状态栏消息处理相同
        dispatchMessage(msg.getMsg());
    }

    /**
     * 接收状态栏消息
     *
     * @param msg 状态栏消息
     */
    @Override
    public void onNotification(Notification msg) {
        // The base class handling runs before dispatch; only the extra message string is
        // dispatched, not the notification title or content.
        super.onNotification(msg);
        Logger.dTag(PUSH_TAG, "从XPush接收到推送消息(状态栏):" + msg);
        //状态栏消息暂时与透传消息处理相同
        dispatchMessage(msg.getExtraMsg());
    }


    /**
     * 推送消息分发
     */
    private void dispatchMessage(String payloadString) {
        // Null or empty input stops here, so nothing is posted.
        if (TextUtils.isEmpty(payloadString)) {
            Logger.eTag(PUSH_TAG, "消息处理操作中止：消息数据为空，无法进一步处理");
            return;
        }
        Map<String, String> paramMap=null;
        try {
            // The whole message is read as a flat string map just to look up businessType; the
            // typed conversion happens later on the same string.
            paramMap = CommonUtils.fromJson(payloadString, new TypeReference<Map<String, String>>(){});
            // A null parse result is thrown into the same catch as a parse error, so both cases
            // end with the same log and return.
            if (paramMap == null) {
                throw new Exception("payload 为空");
            }
        } catch (Exception e) {
            //内容异常
            Logger.eTag(PUSH_TAG, "消息处理操作中止：消息数据转换为对象时发生错误");
            e.printStackTrace();
            // Returning here means an unparseable message never reaches the bus.
            return;
        }
        //取出消息内容中的业务类型字段内容判断消息该如何分发
        String bizType = paramMap.get(PARAM_NAME_BIZ_TYPE);
        Logger.dTag(PUSH_TAG, "开始处理消息，业务类型：" + bizType);
        // An absent or empty businessType skips the lookup, so the raw string is posted under that
        // tag.
        TypeReference payloadTypeRef = null;
        if(!TextUtils.isEmpty(bizType)){
            payloadTypeRef = typeReferenceCache.get(bizType);
        }

        // Defaults to the raw string; for example {"businessType":"X","a":"1"} with nothing
        // registered for X is posted as that same string under tag "X".
        Object payloadObj=payloadString;
        if (payloadTypeRef != null) {
            //对应业务类型找到对应payload数据实体类型
            Logger.dTag(PUSH_TAG, "业务" + bizType + "对应的数据实体类型为：" + payloadTypeRef.getType().toString());
            // The full original string is parsed, so the entity sees every top-level field,
            // including businessType itself.
            payloadObj= CommonUtils.fromJson(payloadString,payloadTypeRef);
        }else{
            Logger.wTag(PUSH_TAG, "未指定业务" + bizType + "对应的数据实体类型，直接将原始消息字符串作为消息数据");
        }
        // Subscribers receive the event under the businessType tag, which is null when the field
        // is missing; errors thrown while posting are logged and swallowed.
        try{
            //payloadObj为转换后的数据实体对象（若未指定对应数据实体类型则为原始消息字符串）
            //发送消息
            RxBus.get().post(bizType,payloadObj);
        }catch (Exception e){
            Logger.eTag(PUSH_TAG, "事件总线发送消息出错");
            e.printStackTrace();
        }
    }
}
