/*
 * Turns HTTP requests described by strings from a web page into Retrofit calls and runs them
 * asynchronously. Both get and post read a JSON options string for needSign (default false),
 * timeout (default 10000), showLoading (default true) and loadingMsg. They then choose the signed
 * API interface only when signing is requested and the URL is under the configured gateway, and
 * the unsigned one otherwise. The call is wrapped in an HttpTask with the caller's observer and
 * passed to HttpUtils.executeAsync.
 */
package com.th.supcom.hlwyy.lib.hybrid.bridge;

import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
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

public class HybridHttpExecutor {

    public static void get(String url, String query, String tag, String options, HttpObserver<CommonResponse<Object>> callback) {
        Map<String, Object> rawQueryMap = CommonUtils.parseDataJson(query);
        Map<String, Object> optMap = CommonUtils.parseDataJson(options);
        boolean needSign = CommonUtils.pickValueInMap(optMap, "needSign", false, Boolean.class);
        int timeout = CommonUtils.pickValueInMap(optMap, "timeout", 10000, Integer.class);
        boolean showLoading = CommonUtils.pickValueInMap(optMap, "showLoading", true, Boolean.class);
        String loadingMsg = CommonUtils.pickValueInMap(optMap, "loadingMsg", "加载中...", String.class);
        Map<String, Object> queryMap;
        // A null parse result, such as from a missing query, becomes an empty map, so the API
        // always gets a non-null query map. Otherwise the map is passed through
        // CommonUtils.removeEmptyValue first.
        if (rawQueryMap == null) {
            queryMap = new HashMap<>();
        } else {
            queryMap = CommonUtils.removeEmptyValue(rawQueryMap);
        }
        Call<CommonResponse<Object>> call;
        // The unsigned interface is used when signing was not asked for or the URL is not under
        // the gateway. For example, needSign true with an empty url still goes unsigned, because
        // isThirdApi returns true for empty input.
        if (!needSign || isThirdApi(url)) {
            call = ApiUtils.create(CommonNoSignApi.class).get(url, queryMap, timeout);
        } else {
            call = ApiUtils.create(CommonSignApi.class).get(url, queryMap, timeout);
        }
        // The current activity is passed only when showLoading is true; with showLoading false the
        // first argument is null.
        HttpUtils.executeAsync(showLoading ? BaseController.getOwnActivity() : null, new HttpTask(call, callback, loadingMsg));
    }

    public static void post(String url, String body, String tag, String options, HttpObserver<CommonResponse<Object>> callback) {
        Object jsonObject = body;
        Map<String, Object> optMap = CommonUtils.parseDataJson(options);
        boolean needSign = CommonUtils.pickValueInMap(optMap, "needSign", false, Boolean.class);
        int timeout = CommonUtils.pickValueInMap(optMap, "timeout", 10000, Integer.class);
        boolean showLoading = CommonUtils.pickValueInMap(optMap, "showLoading", true, Boolean.class);
        String loadingMsg = CommonUtils.pickValueInMap(optMap, "loadingMsg", "加载中...", String.class);
        // The shape of the body decides what is sent. Empty text sends a null body, a leading "{"
        // sends a map and a leading "[" sends a list. Any other text, such as "a=1", is sent
        // unchanged as the raw string.
        if (TextUtils.isEmpty(body)) {
            jsonObject = null;
        } else if (body.startsWith("{")) {
            jsonObject = CommonUtils.fromJson(body, new TypeReference<Map<String, Object>>() {
            });
        } else if (body.startsWith("[")) {
            jsonObject = CommonUtils.fromJson(body, new TypeReference<ArrayList<Object>>() {
            });
        }
        Call<CommonResponse<Object>> call;
        if (!needSign || isThirdApi(url)) {
            call = ApiUtils.create(CommonNoSignApi.class).post(url, jsonObject, timeout);
        } else {
            call = ApiUtils.create(CommonSignApi.class).post(url, jsonObject, timeout);
        }
        HttpUtils.executeAsync(showLoading ? BaseController.getOwnActivity() : null, new HttpTask(call, callback, loadingMsg));
    }

    /**
     * A null or empty URL counts as third-party, so it never reaches the signed interface. Any
     * other URL is third-party when HttpBridge.isUnderGateway reports that it is not under
     * LibConfigs.gatewayUrl.
     */
    private static boolean isThirdApi(String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        return !HttpBridge.isUnderGateway(url, LibConfigs.gatewayUrl);
    }
}
