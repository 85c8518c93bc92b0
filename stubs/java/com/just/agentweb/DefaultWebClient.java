// Stand-in for AgentWeb's DefaultWebClient (the AgentWeb hybrid library): only its policy for links to other apps.
package com.just.agentweb;

public class DefaultWebClient extends WebViewClient {

    public enum OpenOtherPageWays {
        DISALLOW
    }
}
