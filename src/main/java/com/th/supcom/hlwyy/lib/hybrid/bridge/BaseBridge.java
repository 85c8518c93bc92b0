/*
 * Base for objects injected into the WebView. It keeps a weak reference to the AgentWeb instance
 * and sends results back to the page by calling the JavaScript function _eventBus.post with a
 * callback id, code, description and data.
 */
package com.th.supcom.hlwyy.lib.hybrid.bridge;

import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import com.just.agentweb.AgentWeb;
import com.th.supcom.hlwyy.lib.commons.CommonUtils;
import com.th.supcom.hlwyy.lib.commons.ICallback;

import java.lang.ref.WeakReference;

/**
 * H5-基础信息扩展
 */
public class BaseBridge {


    /**
     * Held weakly so the bridge does not keep the AgentWeb alive; once it has been collected,
     * postEventToJS drops events without error.
     */
    protected WeakReference<AgentWeb> agentWebWeakReference = null;


    public BaseBridge() {
    }

    public BaseBridge(AgentWeb agentWeb) {
        this.agentWebWeakReference = new WeakReference<>(agentWeb);
    }


    public final void postEventToJS(String callbackId, String code, String desc, Object data) {
        this.postEventToJS(callbackId, code, desc, data, null);
    }


    public final void postEventToJS(String callbackId, String code, String desc, Object data, ICallback<String> callback) {
        if ("-1".equals(callbackId)) {
            // JS 未有调用逻辑
            return;
        }
        ValueCallback<String> valueCallback = null;
        if (callback != null) {
            // Adapts the JavaScript return value to the ICallback form, always reporting code "0"
            // and "ok".
            valueCallback = value -> callback.callback("0", "ok", value);
        }
        if (this.agentWebWeakReference.get() != null) {
            // Strings are passed through as they are; any other data, including null, is
            // serialized with CommonUtils.toJson before being handed to the page.
            if (data != null && (data.getClass().isPrimitive() || data instanceof String)) {
                this.agentWebWeakReference.get().getJsAccessEntrace().quickCallJs("_eventBus.post", valueCallback, callbackId, code, desc, data.toString());
            } else {
                this.agentWebWeakReference.get().getJsAccessEntrace().quickCallJs("_eventBus.post", valueCallback, callbackId, code, desc, CommonUtils.toJson(data));
            }
        }
    }


    @JavascriptInterface
    public int getBridgeVersion() {
        return 1;
    }


}
