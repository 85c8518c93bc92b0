/*
 * Wraps the Tencent IM SDK's V2TIMManager in one shared instance and turns every SDK result into
 * an IMErrorCodes value plus a message text, passed to the caller's BiConsumer. Both init paths go
 * through doInit. It drops every registered message adapter, un-initialises the SDK and
 * initialises it again. Connection events then reach the consumer through TimSDKListenerAdapter.
 * When login is requested, a successful connect triggers a logout followed by a login.
 * listenerCache pairs each business listener with the SDK adapter made for it, so doInit, close
 * and removeMessageListener can take the right adapters back off the SDK.
 */
package com.th.supcom.hlwyy.im.tencent;

import android.content.Context;
import android.util.Log;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.th.supcom.hlwyy.im.BiConsumer;
import com.th.supcom.hlwyy.im.IMErrorCodes;
import com.th.supcom.hlwyy.im.listener.IMMessageListener;
import com.th.supcom.hlwyy.im.tencent.adapter.TimMessageListenerAdapter;
import com.th.supcom.hlwyy.im.tencent.adapter.TimSDKListenerAdapter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TIM {
    public final static String TAG = "TENCENT_IM";

    /**
     * Created eagerly when the class loads; getInstance only returns this object, which is why the
     * constructor is private.
     */
    private static TIM tim = new TIM();

    // 监听器缓存：业务监听器 -> SDK 消息监听适配器
    private Map<IMMessageListener, TimMessageListenerAdapter> listenerCache = new ConcurrentHashMap<>();

    private TIM() {
    }

    public static TIM getInstance() {
        return tim;
    }

    /**
     * 初始化TIM
     *
     * @param context  context
     * @param timAppId tim应用的id
     * @param consumer 处理
     */
    public void init(Context context, int timAppId, BiConsumer<Integer, String> consumer) {
        doInit(context, timAppId, null, null, consumer, false);
    }

    /**
     * 初始化并登录
     *
     * @param context  context
     * @param timAppId tim应用的id
     * @param userId   userId
     * @param userSig  userSig
     * @param consumer 处理
     */
    public void initAndLogin(Context context, int timAppId, String userId, String userSig, BiConsumer<Integer, String> consumer) {
        doInit(context, timAppId, userId, userSig, consumer, true);
    }

    /**
     * Shared by init and initAndLogin. userId and userSig are read only when autoLogin is true, so
     * init can pass nulls.
     */
    private void doInit(Context context, int timAppId, String userId, String userSig, BiConsumer<Integer, String> consumer, boolean autoLogin) {
        // 先删除所有的监听器，避免监听器同时生效
        for (TimMessageListenerAdapter listener : listenerCache.values()) {
            V2TIMManager.getInstance().removeSimpleMsgListener(listener);
        }
        // The cache is emptied along with the SDK registrations, so a listener added before
        // re-init must be added again to keep receiving messages.
        listenerCache.clear();

        // 反初始化SDK
        V2TIMManager.getInstance().unInitSDK();

        // TIM初始化，连接成功后（autoLogin 时）先登出再重新登录
        V2TIMSDKConfig config = new V2TIMSDKConfig();
        // The new SDK listener reuses the caller's consumer, so connecting, failure, kick-out and
        // signature-expiry events all reach the same callback that receives the login result.
        config.setLogLevel(V2TIMSDKConfig.V2TIM_LOG_INFO);
        V2TIMManager.getInstance().initSDK(context, timAppId, config, new TimSDKListenerAdapter(consumer) {
            @Override
            public void onConnectSuccess() {
                // Without autoLogin the base adapter reports SUCCESS with "连接成功". With autoLogin
                // that report is skipped, and the consumer's next result comes from login instead.
                if (!autoLogin) {
                    super.onConnectSuccess();
                    return;
                }
                // The logout runs before the login, and both logout outcomes go on to login. For
                // that reason a failed logout, for example when no user was logged in, still leads
                // to a login attempt.
                V2TIMManager.getInstance().logout(new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "登出成功，开始重新登录");
                        login(userId, userSig, consumer);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        Log.d(TAG, "登出失败，开始重新登录");
                        login(userId, userSig, consumer);
                    }
                });

            }
        });
    }

    /**
     * 登录
     *
     * @param userId   userId
     * @param userSig  userSig
     * @param consumer 处理
     */
    public void login(String userId, String userSig, BiConsumer<Integer, String> consumer) {
        V2TIMManager.getInstance().login(userId, userSig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "sdk登录成功");
                consumer.accept(IMErrorCodes.SUCCESS, "登录成功");
            }

            @Override
            public void onError(int code, String desc) {
                // The SDK's own code and text are kept inside the message. For example, code 1
                // with desc "err" gives "登录失败: [1, err]" alongside LOGIN_FAILED.
                consumer.accept(IMErrorCodes.LOGIN_FAILED, "登录失败: [" + code + ", " + desc + "]");
                Log.w(TAG, "sdk登录失败");
            }
        });
    }

    /**
     * 登出
     *
     * @param consumer 处理
     */
    public void logout(BiConsumer<Integer, String> consumer) {
        V2TIMManager.getInstance().logout(new V2TIMCallback() {
            @Override
            public void onSuccess() {
                consumer.accept(IMErrorCodes.SUCCESS, "登出成功");
            }

            @Override
            public void onError(int code, String desc) {
                consumer.accept(IMErrorCodes.LOGOUT_FAILED, "登出失败: [" + code + ", " + desc + "]");
            }
        });
    }

    /**
     * 关闭imsdk,清空消息监听
     */
    public void close() {
        // Does the same cleanup as the start of doInit, but leaves the SDK un-initialised. A login
        // or send after this needs init or initAndLogin first.
        for (TimMessageListenerAdapter listener : listenerCache.values()) {
            V2TIMManager.getInstance().removeSimpleMsgListener(listener);
        }
        listenerCache.clear();
        V2TIMManager.getInstance().unInitSDK();
    }

    /**
     * 发送文本
     *
     * @param text     message
     * @param userId   receiver
     * @param callback 处理
     */
    public void sendTextMessage(String text, String userId, BiConsumer<Integer, String> callback) {
        // Sends the text as a one-to-one message to userId. The callback receives SUCCESS on
        // success; on error it receives the code set below, with the SDK code and description
        // added to the text.
        V2TIMManager.getInstance().sendC2CTextMessage(text, userId, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                callback.accept(IMErrorCodes.SUCCESS, "消息发送成功");
            }

            @Override
            public void onError(int code, String desc) {
                callback.accept(IMErrorCodes.LOGOUT_FAILED, "消息发送失败: [" + code + ", " + desc + "]");
            }
        });
    }

    /**
     * 添加监听器
     *
     * @param bizType 监听器名称
     * @param senders 发送者列表（userId）*=所有人
     * @param listener 监听处理
     */
    public void addMessageListener(String bizType, String senders, IMMessageListener listener) {
        // The adapter filters by senders, a comma-separated user id list where "*" or empty means
        // everyone, and labels its logs with bizType.
        TimMessageListenerAdapter timMessageListenerAdapter = new TimMessageListenerAdapter(bizType, senders, listener);
        // put returns the adapter already stored for the same listener object. That old adapter is
        // removed from the SDK first, so one listener never has two adapters delivering the same
        // message.
        TimMessageListenerAdapter oldAdapter = listenerCache.put(listener, timMessageListenerAdapter);
        if (oldAdapter != null) {
            V2TIMManager.getInstance().removeSimpleMsgListener(oldAdapter);
        }
        V2TIMManager.getInstance().addSimpleMsgListener(timMessageListenerAdapter);
    }

    /**
     * 删除监听器
     *
     * @param listener 监听处理
     */
    public void removeMessageListener(IMMessageListener listener) {
        // Takes the listener's adapter out of the cache and unregisters that same adapter from the
        // SDK.
        V2TIMManager.getInstance().removeSimpleMsgListener(listenerCache.remove(listener));
    }
}
