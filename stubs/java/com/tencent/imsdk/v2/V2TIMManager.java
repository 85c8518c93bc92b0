// Stand-in for the IM SDK's manager: a local service with no server. Init, login and logout
// succeed; a C2C text message sent to the logged-in user (or injected with
// receiveC2CTextMessage) reaches the simple message listeners. Callbacks run on the main thread.
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMManager {

    public static final int ERR_SDK_NOT_INITIALIZED = 6013;
    public static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    public static final int ERR_INVALID_PARAMETERS = 6017;

    private static final V2TIMManager INSTANCE = new V2TIMManager();

    private final List<V2TIMSimpleMsgListener> simpleMsgListeners = new CopyOnWriteArrayList<>();
    private volatile boolean initialized;
    private volatile String loginUser;

    protected V2TIMManager() {
    }

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config, V2TIMSDKListener listener) {
        if (sdkAppID <= 0) {
            return false;
        }
        initialized = true;
        if (listener != null) {
            runOnMain(() -> {
                listener.onConnecting();
                listener.onConnectSuccess();
            });
        }
        return true;
    }

    public void unInitSDK() {
        initialized = false;
        loginUser = null;
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (!initialized) {
            runOnMain(() -> callback.onError(ERR_SDK_NOT_INITIALIZED, "sdk not initialized"));
        } else if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(userSig)) {
            runOnMain(() -> callback.onError(ERR_INVALID_PARAMETERS, "userID or userSig is empty"));
        } else {
            // Any non-empty userSig is accepted here, unlike the real SDK, whose service verifies
            // the signature for the app id and fails a bad one there.
            loginUser = userID;
            runOnMain(callback::onSuccess);
        }
    }

    public void logout(V2TIMCallback callback) {
        loginUser = null;
        runOnMain(callback::onSuccess);
    }

    /** The logged-in user id, or null. */
    public String getLoginUser() {
        return loginUser;
    }

    public String sendC2CTextMessage(String text, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        String sender = loginUser;
        if (sender == null) {
            runOnMain(() -> callback.onError(ERR_SDK_NOT_LOGGED_IN, "not logged in"));
            return null;
        }
        if (TextUtils.isEmpty(userID)) {
            runOnMain(() -> callback.onError(ERR_INVALID_PARAMETERS, "userID is empty"));
            return null;
        }
        // No server is involved, so a message to anyone but the logged-in user is reported as sent
        // yet reaches no listener.
        V2TIMMessage message = new V2TIMMessage(UUID.randomUUID().toString(), sender, userID, text);
        runOnMain(() -> callback.onSuccess(message));
        if (userID.equals(sender)) {
            deliver(message.getMsgID(), sender, text);
        }
        return message.getMsgID();
    }

    /**
     * Delivers a C2C text message from senderID to the logged-in user, as the service would on
     * arrival. Returns false (nothing delivered) when no user is logged in.
     */
    public boolean receiveC2CTextMessage(String senderID, String text) {
        if (loginUser == null) {
            return false;
        }
        deliver(UUID.randomUUID().toString(), senderID, text);
        return true;
    }

    public void addSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        if (listener != null && !simpleMsgListeners.contains(listener)) {
            simpleMsgListeners.add(listener);
        }
    }

    public void removeSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        simpleMsgListeners.remove(listener);
    }

    private void deliver(String msgID, String senderID, String text) {
        V2TIMUserInfo sender = new V2TIMUserInfo(senderID);
        runOnMain(() -> {
            for (V2TIMSimpleMsgListener listener : simpleMsgListeners) {
                listener.onRecvC2CTextMessage(msgID, sender, text);
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
