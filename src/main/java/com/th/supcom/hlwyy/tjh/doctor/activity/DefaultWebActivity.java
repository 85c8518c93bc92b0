/*
 * Web screen that exposes account, params, voice and visit bridges to the page's JavaScript and
 * turns results from the audio screen into events for the page. Only the voice bridge is kept in a
 * field, because onActivityResult posts its events through it. setupAppBridge must have run before
 * a result can reach the page.
 */
package com.th.supcom.hlwyy.tjh.doctor.activity;

import android.app.Activity;
import android.content.Intent;

import com.th.supcom.hlwyy.lib.base.BaseWebActivity;
import com.th.supcom.hlwyy.tjh.doctor.web.bridge.AccountBridge;
import com.th.supcom.hlwyy.tjh.doctor.web.bridge.ParamsBridge;
import com.th.supcom.hlwyy.tjh.doctor.web.bridge.VisitBridge;
import com.th.supcom.hlwyy.tjh.doctor.web.bridge.VoiceBridge;

/**
 * 默认的网页窗口：在基础桥之外加入账户、参数、语音与诊疗桥，并把语音页的结果回传给网页
 */
public class DefaultWebActivity extends BaseWebActivity {

    /**
     * AudioSendActivity 录音与播放共用的请求码
     */
    private static final int AUDIO_REQUEST_CODE = 1000;

    /**
     * Null until setupAppBridge has run; while it is null, audio results are ignored.
     */
    private VoiceBridge voiceBridge;

    @Override
    protected void setupAppBridge() {
        voiceBridge = new VoiceBridge(agentWeb);
        // The first argument is the name under which the page's JavaScript sees each object.
        agentWeb.getJsInterfaceHolder().addJavaObject("androidAccountBridge",
                new AccountBridge(agentWeb));
        agentWeb.getJsInterfaceHolder().addJavaObject("paramsBridge",
                new ParamsBridge(agentWeb));
        agentWeb.getJsInterfaceHolder().addJavaObject("voiceBridge",
                voiceBridge);
        agentWeb.getJsInterfaceHolder().addJavaObject("visitBridge",
                new VisitBridge(agentWeb));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The base class sees every result first; results with another request code, with no data,
        // or arriving before the bridge exists stop here.
        if (requestCode != AUDIO_REQUEST_CODE || intent == null || voiceBridge == null) {
            return;
        }
        // The id in the result lets the page match the event to its request; it is null if the
        // extra is absent.
        String callbackId = intent.getStringExtra("callbackId");
        // The order matters: a non-OK result is a cancel whatever extras it carries, and closePage
        // takes precedence over msgJson.
        if (resultCode != Activity.RESULT_OK) {
            // 录音或播放被取消
            voiceBridge.postEventToJS(callbackId, "-1", "cancel", null);
        } else if ("1".equals(intent.getStringExtra("closePage"))) {
            // 就诊已不能回复消息（VISIT_1707），关闭当前页面
            finish();
        } else if (intent.hasExtra("msgJson")) {
            // 录音已发送，消息以 JSON 交给网页
            voiceBridge.postEventToJS(callbackId, "0", VoiceBridge.STATUS_ON_RECORD_STOP, intent.getStringExtra("msgJson"));
        } else {
            // 播放完毕
            voiceBridge.postEventToJS(callbackId, "0", VoiceBridge.STATUS_ON_STOP, null);
        }
    }
}
