// Stand-in for the XPush push framework: one push client, and dispatch of received messages to
// the registered subscribers on the main thread.
package com.xuexiang.xpush;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xuexiang.xpush.core.IPushClient;
import com.xuexiang.xpush.core.queue.impl.MessageSubscriber;
import com.xuexiang.xpush.entity.CustomMessage;
import com.xuexiang.xpush.entity.Notification;
import com.xuexiang.xutil.XUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class XPush {

    private static Context sContext;
    private static IPushClient sPushClient;
    private static final List<MessageSubscriber> SUBSCRIBERS = new CopyOnWriteArrayList<>();

    private XPush() {
    }

    /** Keeps the application and initialises the push client. */
    public static void init(Application application, IPushClient pushClient) {
        sContext = application.getApplicationContext();
        sPushClient = pushClient;
        pushClient.init(application);
    }

    public static Context getContext() {
        return sContext != null ? sContext : XUtil.getContext();
    }

    public static void register() {
        if (sPushClient != null) {
            sPushClient.register();
        }
    }

    public static void unRegister() {
        if (sPushClient != null) {
            sPushClient.unRegister();
        }
    }

    /** The client's token, "" before init. */
    public static String getPushToken() {
        return sPushClient == null ? "" : sPushClient.getPushToken();
    }

    public static String getPlatformName() {
        return sPushClient == null ? "" : sPushClient.getPlatformName();
    }

    public static int getPlatformCode() {
        return sPushClient == null ? -1 : sPushClient.getPlatformCode();
    }

    public static void registerMessageSubscriber(MessageSubscriber subscriber) {
        if (subscriber != null && !SUBSCRIBERS.contains(subscriber)) {
            SUBSCRIBERS.add(subscriber);
        }
    }

    /** Hands a pass-through message to every subscriber. */
    public static void transmitMessage(Context context, String msg, String extraMsg, Map<String, String> keyValue) {
        CustomMessage message = new CustomMessage(msg, extraMsg, keyValue);
        runOnMain(() -> {
            for (MessageSubscriber subscriber : SUBSCRIBERS) {
                subscriber.onMessageReceived(message);
            }
        });
    }

    /** Hands a status-bar notification to every subscriber. */
    public static void transmitNotification(Context context, int notifyId, String title, String content,
                                            String extraMsg, Map<String, String> keyValue) {
        Notification notification = new Notification(notifyId, title, content, extraMsg, keyValue);
        runOnMain(() -> {
            for (MessageSubscriber subscriber : SUBSCRIBERS) {
                subscriber.onNotification(notification);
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
