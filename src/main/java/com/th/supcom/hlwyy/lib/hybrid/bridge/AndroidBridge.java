/*
 * Exposes read-only terminal and configuration values to the page's JavaScript through getters
 * annotated with @JavascriptInterface. Each getter reads the current LibConfigs field or
 * CommonUtils value at call time, so the next call sees any later change to those static fields.
 */
package com.th.supcom.hlwyy.lib.hybrid.bridge;

import android.webkit.JavascriptInterface;

import com.just.agentweb.AgentWeb;
import com.th.supcom.hlwyy.lib.commons.CommonUtils;
import com.th.supcom.hlwyy.lib.commons.LibConfigs;

/**
 * H5 基本信息扩展
 */
public class AndroidBridge extends BaseBridge {

    public AndroidBridge(AgentWeb agentWeb) {
        super(agentWeb);
    }

    /**
     * 响应信息：终端类型
     */
    @JavascriptInterface
    public String getTerminalType() {
        return LibConfigs.terminalType;
    }

    /**
     * 响应信息：终端Id
     */
    @JavascriptInterface
    public String getTerminalId() {
        return LibConfigs.deviceId;
    }

    /**
     * 响应信息：终端型号
     */
    @JavascriptInterface
    public String getTerminalModel() {
        return CommonUtils.getDeviceModel();
    }


    /**
     * 响应信息：当前页面地址
     */
    @JavascriptInterface
    public String getPageUrl() {
        return LibConfigs.pageUrl;
    }

    /**
     * 响应信息：服务器信息
     */
    @JavascriptInterface
    public String getServerUrl() {
        return LibConfigs.gatewayUrl;
    }


    @JavascriptInterface
    public boolean isDebug() {
        return LibConfigs.isDebug;
    }


    /**
     * Always returns true, so the page can call it to check that this bridge object is reachable.
     */
    @JavascriptInterface
    public boolean test() {
        return true;
    }
}
