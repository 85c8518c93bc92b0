package com.th.supcom.hlwyy.lib.http.api;

import com.th.supcom.hlwyy.lib.http.CommonResponse;
import com.th.supcom.hlwyy.lib.http.annotation.HttpApiConfig;
import com.th.supcom.hlwyy.lib.http.interceptor.AntiRequestTooOftenInterceptor;
import com.th.supcom.hlwyy.lib.http.interceptor.CommonResponseInterceptor;
import com.th.supcom.hlwyy.lib.http.interceptor.DynamicTimeoutInterceptor;
import com.th.supcom.hlwyy.lib.http.interceptor.GetRequestInterceptor;
import com.th.supcom.hlwyy.lib.http.interceptor.LoggingInterceptor;
import com.th.supcom.hlwyy.lib.http.interceptor.RequestSignInterceptor;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * CommonSignApi,做了sign拦截器处理
 * 可以直接使用,也可以新写一个使用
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
public interface CommonSignApi {
    /**
     * 在 url 里面直接写完整的路径，参数直接写在url后面
     *
     * @param url     完整的 url 绝对路径
     * @param timeout 设置本次请求的超时时间(单位：秒)
     * @return 请求的 Call 对象
     */
    @GET
    Call<CommonResponse<Object>> get(@Url String url, @QueryMap Map<String, Object> queryMap, @Header("X-TIMEOUT") long timeout);

    /**
     * 在 url 里面直接写完整的路径，参数直接写在url后面
     *
     * @param url     完整的 url 绝对路径
     * @param body    发布的时候使用的 body
     * @param timeout 设置本次请求的超时时间(单位：秒)
     * @return 请求的 Call 对象
     */
    @POST
    Call<CommonResponse<Object>> post(@Url String url, @Body Object body, @Header("X-TIMEOUT") long timeout);


}
