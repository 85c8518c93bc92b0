/*
 * Lets the web page initialize, reset and read parameters held by ParamsController. Parameter
 * lists arrive as JSON and are parsed into ParamInfo objects. Single values are returned either
 * directly as JSON or through a callbackId posted back with postEventToJS.
 */
package com.th.supcom.hlwyy.tjh.doctor.web.bridge;

import android.webkit.JavascriptInterface;

import com.fasterxml.jackson.core.type.TypeReference;
import com.just.agentweb.AgentWeb;
import com.th.supcom.hlwyy.lib.base.Controllers;
import com.th.supcom.hlwyy.lib.commons.CommonUtils;
import com.th.supcom.hlwyy.lib.hybrid.bridge.BaseBridge;
import com.th.supcom.hlwyy.tjh.doctor.beans.ParamInfo;
import com.th.supcom.hlwyy.tjh.doctor.controller.ParamsController;
import com.xuexiang.xutil.common.CollectionUtils;

import java.util.List;

public class ParamsBridge extends BaseBridge {

    private ParamsController paramsController = Controllers.get(ParamsController.class);

    public ParamsBridge(AgentWeb agentWeb) {
        super(agentWeb);
    }

    @JavascriptInterface
    public void init(String paramsJson, String callbackId) {
        // The anonymous TypeReference keeps the generic element type, so Jackson builds ParamInfo
        // objects instead of plain maps.
        List<ParamInfo> paramInfoList = CommonUtils.fromJson(paramsJson, new TypeReference<List<ParamInfo>>() {
        });
        paramsController.init(paramInfoList, false, (code, description, result) -> {
            postEventToJS(callbackId, code, description, result);
        });
    }

    @JavascriptInterface
    public void reset(String paramsJson, String callbackId) {
        List<ParamInfo> paramInfoList = CommonUtils.fromJson(paramsJson, new TypeReference<List<ParamInfo>>() {
        });
        // Same path as init except that true is passed as the controller's second argument; this
        // flag is the only difference between the two calls.
        paramsController.init(paramInfoList, true, (code, description, result) -> {
            postEventToJS(callbackId, code, description, result);
        });
    }

    @JavascriptInterface
    public String get(String paramKey, String hospitalCode) {
        return CommonUtils.toJson(paramsController.get(paramKey, hospitalCode));
    }

    @JavascriptInterface
    public void getAsync(String paramKey, String hospitalCode, String callbackId) {
        paramsController.getAsync(paramKey, hospitalCode, (code, description, result) -> {
            // Only code "0" with a non-empty list counts as a hit, and then the page gets just the
            // first element. A "0" code with an empty or null list, or any other code, sends a
            // null result with the controller's code and description unchanged.
            if ("0".equals(code) && !CollectionUtils.isEmpty(result)) {
                postEventToJS(callbackId, code, description, result.get(0));
            } else {
                postEventToJS(callbackId, code, description, null);
            }

        });
    }
}
