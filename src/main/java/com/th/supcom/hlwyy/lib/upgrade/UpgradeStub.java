/*
 * Retrofit description of the version check: a GET to a full URL passed on each call, with the map
 * sent as query parameters.
 */
package com.th.supcom.hlwyy.lib.upgrade;

import com.th.supcom.hlwyy.lib.http.CommonResponse;
import com.th.supcom.hlwyy.lib.upgrade.beans.TopicVO;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface UpgradeStub {
    @GET()
    Call<CommonResponse<TopicVO>> checkVersion( @Url String domain, @QueryMap() Map<String, Object> params);
}
