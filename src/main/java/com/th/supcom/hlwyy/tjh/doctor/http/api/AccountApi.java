package com.th.supcom.hlwyy.tjh.doctor.http.api;

import com.th.supcom.hlwyy.lib.http.CommonResponse;
import com.th.supcom.hlwyy.lib.http.annotation.HttpApiConfig;
import com.th.supcom.hlwyy.lib.http.annotation.IgnoreSign;
import com.th.supcom.hlwyy.lib.http.interceptor.GetRequestInterceptor;
import com.th.supcom.hlwyy.lib.http.interceptor.LoggingInterceptor;
import com.th.supcom.hlwyy.lib.http.interceptor.RequestSignInterceptor;
import com.th.supcom.hlwyy.tjh.doctor.beans.TencentAccountInfo;
import com.th.supcom.hlwyy.tjh.doctor.http.request.SetCurrentDeptRequestBody;
import com.th.supcom.hlwyy.tjh.doctor.http.response.DeviceBody;
import com.th.supcom.hlwyy.tjh.doctor.http.response.LoginResponseBody;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * 账号相关接口
 */
@HttpApiConfig(interceptors = {
        RequestSignInterceptor.class,
        LoggingInterceptor.class,
        GetRequestInterceptor.class
})
public interface AccountApi {

    /**
     * 发送短信验证码
     */
    @IgnoreSign
    @GET("ys-app/account/getSmsCodeForLogin")
    Call<CommonResponse<String>> sendCheckCode(@QueryMap Map<String, String> map);

    /**
     * 校验短信验证码
     */
    @IgnoreSign
    @POST("ys-app/account/verifyLoginSmsCode")
    Call<CommonResponse<LoginResponseBody>> verifyCheckCode(@Body Map<String, String> map);

    /**
     * 获取当前登录用户的所有设备或活跃设备信息
     */
    @GET("ys-app/account/loginDevices")
    Call<CommonResponse<List<DeviceBody>>> loginDevices(@QueryMap Map<String, String> map);

    /**
     * 登录
     */
    @GET("ys-app/account/login")
    @IgnoreSign
    Call<CommonResponse<LoginResponseBody>> login(@QueryMap Map<String, String> map);

    /**
     * 秘密登录
     */
    @GET("ys-app/account/loginSecretly")
    Call<CommonResponse<LoginResponseBody>> loginSecretly(@QueryMap Map<String, String> map);

    /**
     * 刷新refreshToken
     */
    @GET("ys-app/account/refreshToken")
    Call<CommonResponse<LoginResponseBody>> refreshToken(@QueryMap Map<String, String> map);

    /**
     * 移除指定设备登录
     */
    @POST("ys-app/account/deleteDevice")
    Call<CommonResponse<String>> deleteDevice(@Body Map<String, String> map);

    /**
     * 获取/刷新请求秘钥
     */
    @GET("ys-app/account/secretKey")
    Call<CommonResponse<String>> secretKey(@QueryMap Map<String, String> map);

    /**
     * 退出登录
     */
    @POST("ys-app/account/logout")
    Call<CommonResponse<Void>> logout(@Body Map<String, String> map);

    /**
     * 查询腾讯SDK信息
     */
    @GET("ys-app/account/queryTencentIMInfo")
    Call<CommonResponse<TencentAccountInfo>> getTencentSDKInfo();

    /**
     * 设置当前科室
     */
    @POST("ys-app/account/currentDept")
    Call<CommonResponse<Void>> currentDept(@Body SetCurrentDeptRequestBody body);

    /**
     * 获取医生个人头像URL
     */
    @GET("ys-app/account/doctorImageUrl")
    Call<CommonResponse<String>> doctorImageUrl();

    /**
     * 更新uniMsg的token
     */
    @POST("uniMsg/updateToken")
    Call<CommonResponse<Void>> updateToken(@Body Map<String, String> map);
}
