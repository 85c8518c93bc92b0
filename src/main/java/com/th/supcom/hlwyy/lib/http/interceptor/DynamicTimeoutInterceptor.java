package com.th.supcom.hlwyy.lib.http.interceptor;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Lets a request set its own connect and read timeout, in milliseconds, through the X-TIMEOUT
 * header. A positive integer that differs from the chain's connect timeout replaces both timeouts
 * for this call, and the header is stripped before proceeding. Otherwise the request goes on
 * unchanged.
 */
public class DynamicTimeoutInterceptor implements Interceptor {

    public static final String HEADER_TIMEOUT_NAME = "X-TIMEOUT";

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();

        int connectTimeout = parseIntFromStr(request.header(HEADER_TIMEOUT_NAME));

        if (connectTimeout > 0) {

            int defaultTimeout = chain.connectTimeoutMillis();

            // When the value equals the current connect timeout, nothing changes and the header
            // stays on the request that is sent.
            if (defaultTimeout != connectTimeout) {
                chain = chain.withConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
                chain = chain.withReadTimeout(connectTimeout, TimeUnit.MILLISECONDS);

                Request.Builder newRequestBuilder = request.newBuilder();
                newRequestBuilder.removeHeader(HEADER_TIMEOUT_NAME);
                request = newRequestBuilder.build();
            }
        }

        return chain.proceed(request);
    }

    /**
     * Returns -1 for a null, empty or non-numeric header such as "abc", so those fall back to the
     * chain defaults.
     */
    private int parseIntFromStr(String intStr) {
        if (TextUtils.isEmpty(intStr)) {
            return -1;
        }

        try {
            return Integer.parseInt(intStr);
        } catch (Exception e) {
            return -1;
        }
    }
}
