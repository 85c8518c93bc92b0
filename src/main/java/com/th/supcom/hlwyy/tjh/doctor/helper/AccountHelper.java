/*
 * Each public method builds its request, usually a HashMap of string fields, takes the call from
 * an AccountApi made by ApiUtils, and passes it to the private execute. execute wraps the caller's
 * observer in an HttpFrameworkObserver and runs the task through HttpUtils.executeAsync. Both
 * onNext and onError reach the caller. updateCurrentDeptToServer and logout take no Activity and
 * pass null, so they always run without a loading dialog.
 */
package com.th.supcom.hlwyy.tjh.doctor.helper;

import android.app.Activity;

import com.th.supcom.hlwyy.lib.http.ApiUtils;
import com.th.supcom.hlwyy.lib.http.CommonResponse;
import com.th.supcom.hlwyy.lib.http.HttpTask;
import com.th.supcom.hlwyy.lib.http.HttpUtils;
import com.th.supcom.hlwyy.lib.http.callback.HttpFrameworkObserver;
import com.th.supcom.hlwyy.lib.http.callback.HttpObserver;
import com.th.supcom.hlwyy.tjh.doctor.http.api.AccountApi;
import com.th.supcom.hlwyy.tjh.doctor.http.request.SetCurrentDeptRequestBody;
import com.th.supcom.hlwyy.tjh.doctor.http.response.DeviceBody;
import com.th.supcom.hlwyy.tjh.doctor.http.response.LoginResponseBody;
import com.th.supcom.hlwyy.tjh.doctor.http.response.LoginResponseBody.DeptListBean;

import io.reactivex.rxjava3.core.Observer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * Static wrappers around AccountApi, in the form of VisitHelper. Unlike VisitHelper, errors are
 * handed on to the caller's observer too, because the login callbacks must hear of a failure. A
 * null Activity shows no loading dialog.
 */
public class AccountHelper {

    /**
     * 工号密码登录（密码为 md5）
     */
    public static void login(Activity context, String doctorCode, String password, HttpObserver<CommonResponse<LoginResponseBody>> customerObserver) {
        // Capacity 4 holds two entries without resizing: the threshold is 4 × 0.75 = 3. The
        // one-entry maps use 2, with a threshold of 1.
        Map<String, String> map = new HashMap<>(4);
        map.put("doctorCode", doctorCode);
        map.put("password", password);
        execute(context, ApiUtils.create(AccountApi.class).login(map), customerObserver);
    }

    /**
     * 指纹登录，data 为 AES 加密后的 SecretModel
     */
    public static void loginSecretly(Activity context, String token, String data, HttpObserver<CommonResponse<LoginResponseBody>> customerObserver) {
        Map<String, String> map = new HashMap<>(4);
        map.put("token", token);
        // data is sent as given; the caller must already have encrypted the SecretModel.
        map.put("data", data);
        execute(context, ApiUtils.create(AccountApi.class).loginSecretly(map), customerObserver);
    }

    /**
     * 刷新token（自动登录）
     */
    public static void refreshToken(Activity context, String doctorCode, String token, HttpObserver<CommonResponse<LoginResponseBody>> customerObserver) {
        Map<String, String> map = new HashMap<>(4);
        map.put("doctorCode", doctorCode);
        map.put("token", token);
        execute(context, ApiUtils.create(AccountApi.class).refreshToken(map), customerObserver);
    }

    /**
     * 发送短信验证码，randomKey 为需要审核时登录返回的 token
     */
    public static void sendCheckCode(Activity context, String randomKey, HttpObserver<CommonResponse<String>> customerObserver) {
        Map<String, String> map = new HashMap<>(2);
        // randomKey is the only field here.
        map.put("randomKey", randomKey);
        execute(context, ApiUtils.create(AccountApi.class).sendCheckCode(map), customerObserver);
    }

    /**
     * 校验短信验证码
     */
    public static void verifyCheckCode(Activity context, String randomKey, String checkCode, HttpObserver<CommonResponse<LoginResponseBody>> customerObserver) {
        Map<String, String> map = new HashMap<>(4);
        map.put("randomKey", randomKey);
        map.put("checkCode", checkCode);
        execute(context, ApiUtils.create(AccountApi.class).verifyCheckCode(map), customerObserver);
    }

    /**
     * 设置当前科室
     */
    public static void updateCurrentDeptToServer(String token, DeptListBean dept, HttpObserver<CommonResponse<Void>> customerObserver) {
        // Unlike the other methods, this sends a typed body instead of a map. The code, name, area
        // code and area name are copied from the chosen DeptListBean, so a null dept throws
        // NullPointerException.
        SetCurrentDeptRequestBody body = new SetCurrentDeptRequestBody();
        body.token = token;
        body.deptCode = dept.getDeptCode();
        body.deptName = dept.getDeptName();
        body.areaCode = dept.getAreaCode();
        body.areaName = dept.getAreaName();
        // The Activity is null, so the department is set without a loading dialog.
        execute(null, ApiUtils.create(AccountApi.class).currentDept(body), customerObserver);
    }

    /**
     * 退出登录
     */
    public static void logout(String token, HttpObserver<CommonResponse<Void>> customerObserver) {
        Map<String, String> map = new HashMap<>(2);
        map.put("token", token);
        // Logout also passes a null Activity, so it can be called without a screen.
        execute(null, ApiUtils.create(AccountApi.class).logout(map), customerObserver);
    }

    /**
     * 获取指纹登录用的秘钥
     */
    public static void secretKey(Activity context, String token, HttpObserver<CommonResponse<String>> customerObserver) {
        Map<String, String> map = new HashMap<>(2);
        map.put("token", token);
        execute(context, ApiUtils.create(AccountApi.class).secretKey(map), customerObserver);
    }

    /**
     * 医生头像URL
     */
    public static void doctorImageUrl(Activity context, HttpObserver<CommonResponse<String>> customerObserver) {
        // Sends no parameters, not even a token.
        execute(context, ApiUtils.create(AccountApi.class).doctorImageUrl(), customerObserver);
    }

    /**
     * 当前账号登录过的设备
     */
    public static void loginDevices(Activity context, String token, HttpObserver<CommonResponse<List<DeviceBody>>> customerObserver) {
        Map<String, String> map = new HashMap<>(2);
        map.put("token", token);
        execute(context, ApiUtils.create(AccountApi.class).loginDevices(map), customerObserver);
    }

    /**
     * 移除指定设备的登录
     */
    public static void deleteDevice(Activity context, String token, String terminalId, HttpObserver<CommonResponse<String>> customerObserver) {
        Map<String, String> map = new HashMap<>(4);
        map.put("token", token);
        map.put("terminalId", terminalId);
        execute(context, ApiUtils.create(AccountApi.class).deleteDevice(map), customerObserver);
    }

    /**
     * The bound T extends CommonResponse ties each call's response type to the observer's type, so
     * a mismatched observer does not compile.
     */
    private static <T extends CommonResponse> void execute(Activity context, Call<T> call, Observer<T> customerObserver) {
        HttpUtils.executeAsync(context, new HttpTask<>(call, new HttpFrameworkObserver<T>(customerObserver) {
            @Override
            public void onNext(T value) {
                // The value is handed to the caller's observer through HttpFrameworkObserver's
                // onCustomerNext.
                onCustomerNext(value);
            }

            @Override
            public void onError(Throwable e) {
                // Errors are forwarded as well, so login screens can react to a failed request.
                onCustomerError(e);
            }
        }));
    }
}
