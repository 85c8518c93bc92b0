package com.th.supcom.hlwyy.tjh.doctor.http.api;

import com.th.supcom.hlwyy.lib.http.CommonResponse;
import com.th.supcom.hlwyy.lib.http.annotation.HttpApiConfig;
import com.th.supcom.hlwyy.lib.http.interceptor.GetRequestInterceptor;
import com.th.supcom.hlwyy.lib.http.interceptor.LoggingInterceptor;
import com.th.supcom.hlwyy.lib.upgrade.beans.TopicVO;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 更新相关接口
 */
@HttpApiConfig(
        interceptors = {
                LoggingInterceptor.class,
                GetRequestInterceptor.class
        },
        baseUrl = "https://api.hospital.example/hlw_sysc",
        connectTimeoutSeconds = 5L,
        readTimeoutSeconds = 5L
)
public interface UpgradeApi {

    /**
     * 获取最新版本信息
     */
    @GET("uni/client/v2/latestTopic")
    Call<CommonResponse<TopicVO>> latestTopic(@Query("appId") String appId);
}
