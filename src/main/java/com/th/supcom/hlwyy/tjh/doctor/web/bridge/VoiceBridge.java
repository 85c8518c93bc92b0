/*
 * Forwards voice recording and playback requests from the web page to VoiceController. The page's
 * callbackId goes to the controller itself instead of being wrapped in a callback here. It also
 * defines status strings for play, stop, record and record-stop events.
 */
package com.th.supcom.hlwyy.tjh.doctor.web.bridge;

import android.webkit.JavascriptInterface;

import com.just.agentweb.AgentWeb;
import com.th.supcom.hlwyy.lib.base.Controllers;
import com.th.supcom.hlwyy.lib.hybrid.bridge.BaseBridge;
import com.th.supcom.hlwyy.tjh.doctor.controller.VoiceController;

public class VoiceBridge extends BaseBridge {
    public static final String STATUS_ON_PLAY = "ON_PLAY";
    public static final String STATUS_ON_STOP = "ON_STOP";
    public static final String STATUS_ON_RECORD = "ON_RECORD";
    public static final String STATUS_ON_RECORD_STOP = "ON_RECORD_STOP";
    private VoiceController voiceController = Controllers.get(VoiceController.class);

    public VoiceBridge(AgentWeb agentWeb) {
        super(agentWeb);
    }

    @JavascriptInterface
    public void startRecord(String callbackId) {
        // No reply is posted from the bridge itself, so any answer to this callbackId has to come
        // from VoiceController.
        voiceController.startRecord(callbackId);
    }

    @JavascriptInterface
    public void stopRecord(String callbackId) {

    }

    @JavascriptInterface
    public void startPlay(String voicePath, String callbackId) {
        // The file path and the callbackId are forwarded unchanged. The bridge does not check the
        // path.
        voiceController.startPlay(voicePath, callbackId);
    }

    @JavascriptInterface
    public void stopPlay(String voicePath, String callbackId) {

    }
}
