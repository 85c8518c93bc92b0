/*
 * Receives each IMMessage built from an accepted, parsed incoming text message.
 */
package com.th.supcom.hlwyy.im.listener;

import com.th.supcom.hlwyy.im.message.IMMessage;

public interface IMMessageListener {
    void onMessage(IMMessage message);
}
