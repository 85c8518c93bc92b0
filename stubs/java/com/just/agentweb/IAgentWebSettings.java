// Stand-in for AgentWeb's IAgentWebSettings (the AgentWeb hybrid library): settings applied to the page's WebView.
package com.just.agentweb;

import android.webkit.WebSettings;
import android.webkit.WebView;

public interface IAgentWebSettings {

    IAgentWebSettings toSetting(WebView webView);

    WebSettings getWebSettings();
}
