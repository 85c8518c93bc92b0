/*
 * Shows a web page screen built on BaseWebActivity and adds three Java objects that scripts in the
 * page can call. setupAppBridge registers an account bridge, a params bridge and a voice bridge
 * with AgentWeb's JavaScript interface holder, each under the name that page scripts use to reach
 * it. Each bridge gets the agentWeb instance.
 */
package com.th.supcom.hlwyy.tjh.doctor.activity.visit;

import android.os.Bundle;

import com.th.supcom.hlwyy.lib.base.BaseWebActivity;
import com.th.supcom.hlwyy.tjh.doctor.web.bridge.AccountBridge;
import com.th.supcom.hlwyy.tjh.doctor.web.bridge.ParamsBridge;
import com.th.supcom.hlwyy.tjh.doctor.web.bridge.VoiceBridge;

public class VisitWebActivity extends BaseWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupAppBridge() {
        agentWeb.getJsInterfaceHolder().addJavaObject("androidAccountBridge",
                new AccountBridge(agentWeb));
        agentWeb.getJsInterfaceHolder().addJavaObject("paramsBridge",
                new ParamsBridge(agentWeb));
        agentWeb.getJsInterfaceHolder().addJavaObject("voiceBridge",
                new VoiceBridge(agentWeb));

    }
}
