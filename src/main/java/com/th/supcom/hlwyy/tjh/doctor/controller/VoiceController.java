/*
 * Opens the audio screen for recording or playback from the controller's own activity, passing the
 * callback id through to it.
 */
package com.th.supcom.hlwyy.tjh.doctor.controller;

import android.app.Activity;

import com.th.supcom.hlwyy.lib.base.BaseController;
import com.th.supcom.hlwyy.tjh.doctor.activity.audio.AudioSendActivity;

public class VoiceController extends BaseController {

    /**
     * 开启语音录制
     *
     * @param callbackId
     */
    public void startRecord(String callbackId) {
        // Nothing opens when no activity is attached, and the caller gets no signal of this.
        Activity activity = getOwnActivity();
        if (null != activity) {
            AudioSendActivity.openRecord(activity, callbackId);
        }
    }

    /**
     * 开启语音播放
     *
     * @param url
     * @param callbackId
     */
    public void startPlay(String url, String callbackId) {
        // The same null check applies, and url is passed through unchecked.
        Activity activity = getOwnActivity();
        if (null != activity) {
            AudioSendActivity.openPlay(activity, url, callbackId);
        }
    }
}
