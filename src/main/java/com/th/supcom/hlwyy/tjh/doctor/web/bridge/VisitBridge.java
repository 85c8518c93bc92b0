/*
 * Gives the web page access to VisitController for sign-in, sign-out, patient lists and heartbeat
 * control. Unlike the other bridges it does not extend BaseBridge. Instead it keeps its own
 * reference to AgentWeb and answers each asynchronous request by calling the page function
 * _eventBus.post with the callbackId, code, description and the results as JSON.
 */
package com.th.supcom.hlwyy.tjh.doctor.web.bridge;

import android.webkit.JavascriptInterface;

import com.just.agentweb.AgentWeb;
import com.th.supcom.hlwyy.lib.base.Controllers;
import com.th.supcom.hlwyy.lib.commons.CommonUtils;
import com.th.supcom.hlwyy.tjh.doctor.controller.VisitController;

import java.lang.ref.WeakReference;

/**
 * 诊疗相关Api
 */
public class VisitBridge {

    /**
     * A WeakReference does not keep the AgentWeb reachable, so a pending controller callback does
     * not hold the web view in memory after the page is gone.
     */
    private WeakReference<AgentWeb> agentWebWeakReference = null;
    private VisitController visitController = Controllers.get(VisitController.class);

    public VisitBridge(AgentWeb agentWeb) {
        this.agentWebWeakReference = new WeakReference<>(agentWeb);
    }

    @JavascriptInterface
    public void querySignInInfo(String callbackId) {
        visitController.querySignInInfo((code, description, results) -> {
            // If the AgentWeb has already been collected, the result is dropped and the page
            // receives no callback for this id.
            if (agentWebWeakReference.get() != null) {
                agentWebWeakReference.get().getJsAccessEntrace().quickCallJs("_eventBus.post", callbackId, code, description, CommonUtils.toJson(results));
            }
        });
    }

    @JavascriptInterface
    public void queryPatientList(String visitWay, String callbackId) {
        visitController.queryPatientList(visitWay, (code, description, results) -> {
            if (agentWebWeakReference.get() != null) {
                agentWebWeakReference.get().getJsAccessEntrace().quickCallJs("_eventBus.post", callbackId, code, description, CommonUtils.toJson(results));
            }
        });
    }

    @JavascriptInterface
    public void signIn(String callbackId) {
        // Same reply path as the two queries above: the results, whatever their type, are turned
        // into JSON before they reach _eventBus.post.
        visitController.signIn((code, description, results) -> {
            if (agentWebWeakReference.get() != null) {
                agentWebWeakReference.get().getJsAccessEntrace().quickCallJs("_eventBus.post", callbackId, code, description, CommonUtils.toJson(results));
            }
        });
    }

    @JavascriptInterface
    public void signOut(String callbackId) {
        visitController.signOut((code, description, results) -> {
            if (agentWebWeakReference.get() != null) {
                agentWebWeakReference.get().getJsAccessEntrace().quickCallJs("_eventBus.post", callbackId, code, description, CommonUtils.toJson(results));
            }
        });
    }

    @JavascriptInterface
    public String getCurrentSignInInfo() {
        // Returns whatever the controller holds right now as JSON, with no server round trip and
        // no callbackId.
        return CommonUtils.toJson(visitController.getCurrentSignInInfo());
    }

    @JavascriptInterface
    public boolean startHeartBeating() {
        // The controller's boolean is passed straight through to the page as the method's return
        // value.
        return visitController.startHeartBeating();
    }

    @JavascriptInterface
    public boolean stopHeartBeating() {
        return visitController.stopHeartBeating();
    }
}
