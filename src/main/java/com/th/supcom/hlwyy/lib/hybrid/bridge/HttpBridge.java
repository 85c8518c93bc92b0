/*
 * Exposes HTTP GET and POST to the page's JavaScript. Each call turns the JSON params string into
 * a map or list and picks the signed or unsigned Retrofit API, depending on the sign flag and on
 * whether the url lies under the gateway. It runs the call asynchronously through HttpUtils and
 * posts the response's code, desc and data back to the page through postEventToJS with the given
 * callbackId. Only onNext is overridden, so errors follow HttpObserver's own handling.
 */
package com.th.supcom.hlwyy.lib.hybrid.bridge;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.fasterxml.jackson.core.type.TypeReference;
import com.just.agentweb.AgentWeb;
import com.th.supcom.hlwyy.lib.base.BaseController;
import com.th.supcom.hlwyy.lib.commons.CommonUtils;
import com.th.supcom.hlwyy.lib.commons.LibConfigs;
import com.th.supcom.hlwyy.lib.http.ApiUtils;
import com.th.supcom.hlwyy.lib.http.CommonResponse;
import com.th.supcom.hlwyy.lib.http.HttpTask;
import com.th.supcom.hlwyy.lib.http.HttpUtils;
import com.th.supcom.hlwyy.lib.http.api.CommonNoSignApi;
import com.th.supcom.hlwyy.lib.http.api.CommonSignApi;
import com.th.supcom.hlwyy.lib.http.callback.HttpObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * 网络请求
 */
public class HttpBridge extends BaseBridge {

    public HttpBridge(AgentWeb agentWeb) {
        super(agentWeb);
    }


    @JavascriptInterface
    public void get(String url, String params, boolean sign, String headers, boolean layer, String callbackId, long tagId) {
        Map<String, Object> formattedParams = null;
        // 构建
        Map<String, Object> paramsMap = CommonUtils.fromJson(params, new TypeReference<Map<String, Object>>() {
        });
        // When parsing yields null, an empty map is sent instead; otherwise the parsed map goes
        // through CommonUtils.removeEmptyValue before it becomes the query.
        if (paramsMap == null) {
            formattedParams = new HashMap<>();
        } else {
            formattedParams = CommonUtils.removeEmptyValue(paramsMap);
        }

        // 进行签名处理（针对第三方接口不进行签名处理）；tagId 不是超时时间，沿用接口默认超时
        final Call<CommonResponse<Object>> apiCall;
        // Signing applies only when the caller asks for it and the url is under the gateway; an
        // empty url counts as third-party and is never signed.
        if (sign && !isThirdApi(url)) {
            apiCall = ApiUtils.create(CommonSignApi.class).get(url, formattedParams, 0);
        } else {
            apiCall = ApiUtils.create(CommonNoSignApi.class).get(url, formattedParams, 0);
        }

        Activity activity = null;
        // The owning activity is passed to executeAsync only when layer is true; otherwise
        // executeAsync receives null.
        if (layer) {
            activity = BaseController.getOwnActivity();
        }

        // 请求
        HttpUtils.executeAsync(activity, new HttpTask<CommonResponse<Object>>(apiCall, new HttpObserver<CommonResponse<Object>>() {

            @Override
            public void onNext(CommonResponse<Object> res) {
                postEventToJS(callbackId, res.code, res.desc, res.data);
            }
        }));
    }


    @JavascriptInterface
    public void post(String url, String params, boolean sign, String headers, boolean layer, String callbackId, long tagId) {
        // Example: "{"a":1}" becomes a Map, "[1,2]" becomes a List, an empty string becomes null,
        // and any other text such as "a=1" is sent as the raw string.
        Object formattedParams = params;
        if (TextUtils.isEmpty(params)) {
            // 说明字符串无内容
            formattedParams = null;
        } else if (params.startsWith("{")) {
            // 说明是对象
            formattedParams = CommonUtils.fromJson(params, new TypeReference<Map<String, Object>>() {
            });
        } else if (params.startsWith("[")) {
            // 说明是数组
            formattedParams = CommonUtils.fromJson(params, new TypeReference<ArrayList<Object>>() {
            });
        }


        // 进行签名处理（针对第三方接口不进行签名处理）；tagId 不是超时时间，沿用接口默认超时
        final Call<CommonResponse<Object>> apiCall;
        if (sign && !isThirdApi(url)) {
            apiCall = ApiUtils.create(CommonSignApi.class).post(url, formattedParams, 0);
        } else {
            apiCall = ApiUtils.create(CommonNoSignApi.class).post(url, formattedParams, 0);
        }


        Activity activity = null;
        if (layer) {
            activity = BaseController.getOwnActivity();
        }

        // 请求
        HttpUtils.executeAsync(activity, new HttpTask<CommonResponse<Object>>(apiCall, new HttpObserver<CommonResponse<Object>>() {

            @Override
            public void onNext(CommonResponse<Object> res) {
                postEventToJS(callbackId, res.code, res.desc, res.data);
            }
        }));
    }

    /**
     * 判断是否是第三方接口
     *
     * @param url
     * @return
     */
    private boolean isThirdApi(String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }

        // 默认认为是第三方接口
        boolean isThirdApi = true;

        // The gateway check is the only way a url is treated as internal.
        if (isUnderGateway(url, LibConfigs.gatewayUrl)) {
            // 流程是网关流程
            isThirdApi = false;
        }
        return isThirdApi;
    }

    /**
     * 判断 url 是否位于网关地址之下（前缀匹配需落在路径边界上）
     */
    static boolean isUnderGateway(String url, String gatewayUrl) {
        // Example with gateway "api/gw": "api/gw/user" and "api/gw?x=1" are under it, and "api/gw"
        // itself matches by equal length, but "api/gwx" is not, because the character after the
        // prefix must be '/', '?' or '#'.
        if (gatewayUrl == null || !url.startsWith(gatewayUrl)) {
            return false;
        }
        // A gateway ending in '/' already places the match on a path boundary.
        if (gatewayUrl.isEmpty() || gatewayUrl.endsWith("/") || url.length() == gatewayUrl.length()) {
            return true;
        }
        char next = url.charAt(gatewayUrl.length());
        return next == '/' || next == '?' || next == '#';
    }


    /**
     * Returns 2 instead of the base class's 1 for this bridge.
     */
    @Override
    @JavascriptInterface
    public int getBridgeVersion() {
        return 2;
    }
}
