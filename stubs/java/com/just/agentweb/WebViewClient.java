// Stand-in for AgentWeb's WebViewClient (the AgentWeb hybrid library): the android.webkit client callers override.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
