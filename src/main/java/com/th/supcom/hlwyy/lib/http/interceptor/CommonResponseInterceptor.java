/*
 * Lets callers register a per-URL callback that receives the body text of every 200 response.
 * intercept proceeds, buffers the whole body and reads a UTF-8 copy without consuming the source.
 * It then passes that copy to the consumer registered for the request URL with its query string
 * removed. Registrations are static and held through soft references, so a consumer can be cleared
 * under memory pressure unless the caller keeps its own reference.
 */
package com.th.supcom.hlwyy.lib.http.interceptor;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import com.xuexiang.xutil.common.logger.Logger;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

// 所有返回码为200的请求将会被此拦截器拦截，注意避免业务传输异常
public class CommonResponseInterceptor implements Interceptor {

    private static final String TAG = "HttpLogging";

    private static Map<String, SoftReference<Consumer<String>>> consumers = new ConcurrentHashMap<>();

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());

        if (response.code() == 200) {
            String bodyString = null;
            try {
                BufferedSource source = response.body().source();
                // Loads the full body into the source's buffer; reading from a clone leaves those
                // bytes in place for whoever reads the returned response.
                source.request(Long.MAX_VALUE);
                Buffer buffer = source.getBuffer();

                bodyString = buffer.clone().readString(Charset.forName("UTF-8"));
            } catch (Exception e) {
                // If reading fails, the response is returned untouched and no consumer runs.
                return response;
            }

            handleResponse(chain.request(), bodyString);
        }

        return response;
    }

    private void handleResponse(Request request, String data) {
        Consumer<String> consumer = findConsumer(request);

        if (consumer != null) {
            try {
                // Consumer exceptions are logged and swallowed, so they never fail the request.
                consumer.accept(data);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.eTag(TAG, "通用拦截请求处理出错，请检查业务代码");
            }
        }
    }

    private Consumer<String> findConsumer(Request request) {
        String url = separatePathFromUrl(request.url().toString());

        SoftReference<Consumer<String>> consumerSoftReference = consumers.get(url);

        if (consumerSoftReference == null) {
            return null;
        } else {
            return consumerSoftReference.get();
        }
    }

    private String separatePathFromUrl(String url) {
        int questionMarkPos = url.indexOf("?");

        if (questionMarkPos < 0) {
            return url;
        } else {
            return url.substring(0, questionMarkPos);
        }
    }

    /**
     * url must equal the request URL up to but excluding '?', scheme and host included. A second
     * call for the same URL replaces the first.
     */
    public static void addUrlInterceptRule(String url, Consumer<String> consumer) {
        consumers.put(url, new SoftReference<>(consumer));
    }
}
