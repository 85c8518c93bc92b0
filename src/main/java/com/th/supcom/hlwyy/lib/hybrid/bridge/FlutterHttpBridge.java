/*
 * Turns a Flutter request map into a call on HybridHttpExecutor. get and post read the url,
 * params, headers, configs and handleError entries, resolve a relative url against
 * LibConfigs.gatewayUrl, and pass the caller's observer on wrapped in InnerObserver. The wrapper
 * forwards every response unchanged and uses handleError to decide whether an error goes to the
 * caller or to HttpObserver's own handling. A null or empty map returns without notifying the
 * observer, while a missing or empty url is reported through onCustomerError.
 */
package com.th.supcom.hlwyy.lib.hybrid.bridge;

import android.text.TextUtils;

import com.th.supcom.hlwyy.lib.commons.CommonUtils;
import com.th.supcom.hlwyy.lib.commons.LibConfigs;
import com.th.supcom.hlwyy.lib.http.CommonResponse;
import com.th.supcom.hlwyy.lib.http.callback.HttpObserver;
import com.xuexiang.xutil.common.CollectionUtils;

import java.util.Map;

/**
 * 网络请求（Flutter）
 */
public class FlutterHttpBridge {


    /**
     * url（中文：链接）
     */
    private static final String KEY_URL = "url";
    /**
     * params（中文：请求参数 JSON字符串）
     */
    private static final String KEY_PARAMS = "params";
    /**
     * headers（中文：请求头参数 JSON字符串）
     */
    private static final String KEY_HEADERS = "headers";
    /**
     * configs（中文：请求配置项 JSON字符串）
     */
    private static final String KEY_CONFIGS = "configs";
    /**
     * 异常处理方式（0-不处理；1-自定义处理）
     */
    private static final String KEY_HANDLE_ERROR = "handleError";


    /**
     * get 请求
     *
     * @param params.url（中文：链接）
     * @param params.params（中文：请求参数 JSON字符串）
     * @param params.headers（中文：请求头参数 JSON字符串）
     * @param params.configs（中文：请求配置项 JSON字符串）
     * @param params.handleError（中文：异常处理方式（0-不处理；1-自定义处理））
     */
    public void get(Map<String, Object> params, HttpObserver<CommonResponse<Object>> observer) {
        if (params == null || CollectionUtils.isEmpty(params.keySet())) {
            return;
        }

        // Defaults to 0, so errors go through the library's shared handling unless the caller
        // passes 1.
        int handleError = CommonUtils.pickValueInMap(params, KEY_HANDLE_ERROR, 0, Integer.class);
        String url = CommonUtils.pickValueInMap(params, KEY_URL, String.class);
        if (TextUtils.isEmpty(url)) {
            observer.onCustomerError("url 不能为空");
            return;
        }

        // params, headers and configs are passed on as raw JSON strings without being parsed here.
        String requestParams = CommonUtils.pickValueInMap(params, KEY_PARAMS, String.class);
        String requestHeaders = CommonUtils.pickValueInMap(params, KEY_HEADERS, String.class);
        String requestConfigs = CommonUtils.pickValueInMap(params, KEY_CONFIGS, String.class);

        // A new InnerObserver is created for each request, binding this call's handleError to its
        // error path.
        HybridHttpExecutor.get(fillUrlByGatewayUrl(url), requestParams, requestHeaders, requestConfigs, new InnerObserver(observer, handleError));
    }


    /**
     * post 请求
     *
     * @param params.url（中文：链接）
     * @param params.params（中文：请求参数 JSON字符串）
     * @param params.headers（中文：请求头参数 JSON字符串）
     * @param params.configs（中文：请求配置项 JSON字符串）
     * @param params.handleError（中文：异常处理方式（0-不处理；1-自定义处理））
     */
    public void post(Map<String, Object> params, HttpObserver<CommonResponse<Object>> observer) {
        if (params == null || CollectionUtils.isEmpty(params.keySet())) {
            return;
        }
        // Same reading and validation as get; only the executor method differs.
        int handleError = CommonUtils.pickValueInMap(params, KEY_HANDLE_ERROR, 0, Integer.class);
        String url = CommonUtils.pickValueInMap(params, KEY_URL, String.class);
        if (TextUtils.isEmpty(url)) {
            observer.onCustomerError("url 不能为空");
            return;
        }

        String requestParams = CommonUtils.pickValueInMap(params, KEY_PARAMS, String.class);
        String requestHeaders = CommonUtils.pickValueInMap(params, KEY_HEADERS, String.class);
        String requestConfigs = CommonUtils.pickValueInMap(params, KEY_CONFIGS, String.class);
        HybridHttpExecutor.post(fillUrlByGatewayUrl(url), requestParams, requestHeaders, requestConfigs, new InnerObserver(observer, handleError));
    }


    /**
     * 请求 gateway 接口，如果不是绝对路径，则强制添加 gatewayUrl
     */
    private String fillUrlByGatewayUrl(String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            // 非字符串类型，或者已经是绝对路径
            return url;
        }
        // 强制添加 gatewayUrl
        return LibConfigs.gatewayUrl + (url.startsWith("/") ? url : "/" + url);
    }


    //**********************************************************************************************
    //
    //  内部类
    //
    //**********************************************************************************************
    static class InnerObserver extends HttpObserver<CommonResponse<Object>> {

        /**
         * The caller's observer; when it is null, responses are dropped and errors always fall
         * back to the base handling.
         */
        private final HttpObserver<CommonResponse<Object>> customerObserver;
        /**
         * 1 means the caller handles errors itself; any other value, including the default 0, uses
         * HttpObserver's handling.
         */
        private final int handleError;

        public InnerObserver(HttpObserver<CommonResponse<Object>> customerObserver, int handleError) {
            this.customerObserver = customerObserver;
            this.handleError = handleError;
        }

        @Override
        public void onNext(CommonResponse<Object> commonResponse) {
            if (customerObserver != null) {
                customerObserver.onNext(commonResponse);
            }
        }

        @Override
        public void onError(Throwable t) {
            if (handleError == 1 && customerObserver != null) {
                customerObserver.onError(t);
                //直接走自定义的异常处理，不进行库内的统一处理
                return;
            }
            // Reached when handleError is not 1 or when there is no caller observer.
            super.onError(t);
        }

    }
}
