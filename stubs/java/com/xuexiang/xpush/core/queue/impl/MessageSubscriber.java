// Stand-in for XPush's message subscriber base class: XPush hands it the messages it receives.
package com.xuexiang.xpush.core.queue.impl;

import com.xuexiang.xpush.entity.CustomMessage;
import com.xuexiang.xpush.entity.Notification;

public class MessageSubscriber {

    /** A pass-through message arrived. */
    public void onMessageReceived(CustomMessage message) {
    }

    /** A status-bar notification arrived. */
    public void onNotification(Notification notification) {
    }
}
