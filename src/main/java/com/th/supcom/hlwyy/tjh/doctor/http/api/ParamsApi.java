/*
 * Declares one Retrofit GET call that fetches a hospital's parameter list for the given keys,
 * returned inside a CommonResponse.
 */
package com.th.supcom.hlwyy.tjh.doctor.http.api;

import com.th.supcom.hlwyy.lib.http.CommonResponse;
import com.th.supcom.hlwyy.lib.http.annotation.HttpApiConfig;
import com.th.supcom.hlwyy.lib.http.interceptor.GetRequestInterceptor;
import com.th.supcom.hlwyy.lib.http.interceptor.LoggingInterceptor;
import com.th.supcom.hlwyy.tjh.doctor.beans.ParamInfo;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Leaves out RequestSignInterceptor, unlike AccountApi and VisitApi, and caps the connect and read
 * waits at five seconds each, so a slow parameter server ends the call quickly.
 */
@HttpApiConfig(
        interceptors = {
                LoggingInterceptor.class,
                GetRequestInterceptor.class
        },
        connectTimeoutSeconds = 5L,
        readTimeoutSeconds = 5L
)
public interface ParamsApi {

    /**
     * 按参数键获取医院参数列表
     */
    @GET("fnd/param/getHospitalParamListByKeys")
    Call<CommonResponse<List<ParamInfo>>> paramsList(@Query("hospitalCode") String hospitalCode,
                                                     @Query("paramKeys") String paramKeys);
}
