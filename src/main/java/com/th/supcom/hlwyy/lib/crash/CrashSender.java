/*
 * Posts crash records to the gateway's crash report path through a Retrofit interface. HttpUtils
 * executes the call asynchronously, and the result, holding the list of ids the server accepted,
 * reaches the caller's HttpObserver. init() creates the singleton once, and getInstance() returns
 * null until then.
 */
package com.th.supcom.hlwyy.lib.crash;

import com.th.supcom.hlwyy.lib.http.ApiUtils;
import com.th.supcom.hlwyy.lib.http.CommonResponse;
import com.th.supcom.hlwyy.lib.http.HttpTask;
import com.th.supcom.hlwyy.lib.http.HttpUtils;
import com.th.supcom.hlwyy.lib.http.annotation.HttpApiConfig;
import com.th.supcom.hlwyy.lib.http.callback.HttpObserver;
import com.th.supcom.hlwyy.lib.http.interceptor.LoggingInterceptor;

import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 崩溃记录发送器：把崩溃记录列表发送到网关，服务端回复已接收的记录id列表
 */
public class CrashSender {

    /**
     * 崩溃上报接口（不签名：崩溃可能发生在登录之前）
     */
    @HttpApiConfig(interceptors = {LoggingInterceptor.class})
    interface CrashApi {
        // The path is relative, and the request body is the JSON list of records.
        @POST("ys-app/crash/report")
        Call<CommonResponse<List<String>>> report(@Body List<CrashInfo> crashList);
    }

    private static CrashSender instance;

    public static void init(CrashConfig config) {
        if (instance == null) {
            instance = new CrashSender();
        }
    }

    public static CrashSender getInstance() {
        return instance;
    }

    private CrashSender() {
    }

    /**
     * 立即发送本次崩溃
     */
    public void sendImmediately(CrashInfo crashInfo, HttpObserver<CommonResponse<List<String>>> observer) {
        // A single crash is wrapped in a one-element list, so the server always receives a list.
        send(Collections.singletonList(crashInfo), observer);
    }

    /**
     * 补发之前未发送成功的崩溃记录
     */
    public void sendAfterRebooting(List<CrashInfo> crashList, HttpObserver<CommonResponse<List<String>>> observer) {
        // A null or empty list sends nothing, and the observer is not called.
        if (crashList == null || crashList.isEmpty()) {
            return;
        }
        send(crashList, observer);
    }

    private void send(List<CrashInfo> crashList, HttpObserver<CommonResponse<List<String>>> observer) {
        Call<CommonResponse<List<String>>> call;
        try {
            // If creating the API or the call throws, the exception goes to observer.onError,
            // which must therefore be non-null. No request is made in that case.
            call = ApiUtils.create(CrashApi.class).report(crashList);
        } catch (Exception e) {
            observer.onError(e);
            return;
        }
        // Results are delivered off the main thread: the crashing thread may be the main thread.
        HttpUtils.executeAsync(null, new HttpTask<>(call, observer), false);
    }
}
