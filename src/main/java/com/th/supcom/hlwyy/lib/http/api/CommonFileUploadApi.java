/*
 * Declares one multipart upload call, resolved against the gateway base URL with 30-second connect
 * and read timeouts.
 */
package com.th.supcom.hlwyy.lib.http.api;

import com.th.supcom.hlwyy.lib.http.CommonResponse;
import com.th.supcom.hlwyy.lib.http.annotation.HttpApiConfig;
import com.th.supcom.hlwyy.lib.http.beans.SimpleFile;
import com.th.supcom.hlwyy.lib.http.interceptor.AntiRequestTooOftenInterceptor;
import com.th.supcom.hlwyy.lib.http.interceptor.CommonResponseInterceptor;
import com.th.supcom.hlwyy.lib.http.interceptor.DynamicTimeoutInterceptor;
import com.th.supcom.hlwyy.lib.http.interceptor.GetRequestInterceptor;
import com.th.supcom.hlwyy.lib.http.interceptor.LoggingInterceptor;
import com.th.supcom.hlwyy.lib.http.interceptor.RequestSignInterceptor;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;

/**
 * isThirdApi keeps its false default, so RequestSignInterceptor is kept and runs first, ahead of
 * the others in listed order.
 */
@HttpApiConfig(
        connectTimeoutSeconds = 30,
        readTimeoutSeconds = 30,
        interceptors = {RequestSignInterceptor.class,
                DynamicTimeoutInterceptor.class,
                LoggingInterceptor.class,
                GetRequestInterceptor.class,
                AntiRequestTooOftenInterceptor.class,
                CommonResponseInterceptor.class})
public interface CommonFileUploadApi {

    // The relative path resolves under the slash-terminated base URL. Each file goes in as its own
    // part, params go into the query string, and timeout is sent as the X-TIMEOUT header.
    @Multipart
    @POST("uni-storage/upload")
    Call<CommonResponse<List<SimpleFile>>> uploadFile(@Part List<MultipartBody.Part> files, @QueryMap Map<String, String> params, @Header("X-TIMEOUT") long timeout);

}
