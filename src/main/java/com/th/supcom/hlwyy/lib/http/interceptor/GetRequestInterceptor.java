/*
 * Appends a get_timestamp query parameter holding the current time in milliseconds to every GET,
 * so repeated GETs get distinct URLs; other methods pass through rebuilt but unchanged.
 */
package com.th.supcom.hlwyy.lib.http.interceptor;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

// 给所有 GET 请求加上时间戳，避免因为相同请求导致的缓存
public class GetRequestInterceptor implements Interceptor {
    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        final Request originRequest = chain.request();
        final Request.Builder requestBuilder = originRequest.newBuilder();

        if (!TextUtils.equals(originRequest.method(), "GET")) {
            return chain.proceed(requestBuilder.build());
        }

        // The name matches the parameter AntiRequestTooOfftenInterceptor drops from its GET keys
        // by default.
        requestBuilder.url(originRequest.url().newBuilder()
                .addQueryParameter("get_timestamp", "" + System.currentTimeMillis()).build());

        return chain.proceed(requestBuilder.build());
    }
}
