// Stand-in for AgentWeb's AgentWebSettingsImpl (the AgentWeb hybrid library): turns on what hybrid pages need.
package com.just.agentweb;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class AgentWebSettingsImpl implements IAgentWebSettings {

    private WebSettings webSettings;

    public static AgentWebSettingsImpl getInstance() {
        return new AgentWebSettingsImpl();
    }

    @Override
    public IAgentWebSettings toSetting(WebView webView) {
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        return this;
    }

    @Override
    public WebSettings getWebSettings() {
        return webSettings;
    }
}
