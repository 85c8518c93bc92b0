/*
 * Builds one Retrofit per service interface from that interface's @HttpApiConfig, which supplies
 * the timeouts, base URL and an ordered list of interceptor classes. get() caches each build, and
 * createRetrofitByApi turns each interceptor class into one instance kept in interceptorCache.
 * Every service that names the same class therefore shares the same object. The request-sign
 * interceptor is left out for isThirdApi services, and every signed service built adds its
 * @IgnoreSign URLs to the shared instance.
 */
package com.th.supcom.hlwyy.lib.http;

import android.text.TextUtils;
import android.util.Log;

import com.th.supcom.hlwyy.lib.commons.LibConfigs;
import com.th.supcom.hlwyy.lib.http.annotation.HttpApiConfig;
import com.th.supcom.hlwyy.lib.http.annotation.IgnoreSign;
import com.th.supcom.hlwyy.lib.http.interceptor.LoggingInterceptor;
import com.th.supcom.hlwyy.lib.http.interceptor.RequestSignInterceptor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.POST;

public class RetrofitFactory {

    private static final String TAG = "RetrofitFactory";

    private Map<Class, Retrofit> retrofitCache;
    /**
     * One instance per interceptor class, shared across services; a plain HashMap, so each access
     * below holds synchronized(interceptorCache).
     */
    private Map<Class, Interceptor> interceptorCache;

    /**
     * Created when the class loads; the private constructor makes this the only instance.
     */
    private static RetrofitFactory instance = new RetrofitFactory();

    private RetrofitFactory() {
        this.retrofitCache = new ConcurrentHashMap<>();
        this.interceptorCache = new HashMap<>();
    }


    public static RetrofitFactory getInstance() {
        return instance;
    }

    /**
     * Returns the cached Retrofit for service, building it on first use; a null service throws
     * NullPointerException first.
     */
    public Retrofit get(Class service) {
        Objects.requireNonNull(service);

        // A failed build is logged, not cached and thrown with its cause; the next call tries
        // again.
        if (!retrofitCache.containsKey(service)) {
            try {
                Retrofit retrofit = createRetrofitByApi(service);
                retrofitCache.put(service, retrofit);
            } catch (Exception e) {
                Log.e(TAG, "创建Retrofit实体出错：" + e.getMessage());
                throw new IllegalStateException("创建Retrofit实体出错：" + service.getName(), e);
            }
        }

        return retrofitCache.get(service);
    }

    private Retrofit createRetrofitByApi(Class service) throws Exception {

        // Every service must carry @HttpApiConfig; without it the next line throws, and get()
        // logs it and throws it on as the cause.
        HttpApiConfig httpApiConfig = (HttpApiConfig) service.getAnnotation(HttpApiConfig.class);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(httpApiConfig.readTimeoutSeconds(), TimeUnit.SECONDS);
        builder.connectTimeout(httpApiConfig.connectTimeoutSeconds(), TimeUnit.SECONDS);
        // Interceptors are added in the order the annotation lists them, and OkHttp runs
        // application interceptors in that order.
        for (Class<? extends Interceptor> clazz : httpApiConfig.interceptors()) {
            Interceptor interceptor = null;
            // Sign and logging interceptors need setup from LibConfigs; any other class is built
            // through its no-arg constructor.
            if (clazz == RequestSignInterceptor.class) {
                interceptor = getRequestSignInterceptor(service, httpApiConfig);
                if (interceptor == null) {
                    continue;
                }
            } else if (clazz == LoggingInterceptor.class) {
                interceptor = getLoggingInterceptor();
            } else {
                synchronized (interceptorCache) {
                    if (interceptorCache.containsKey(clazz)) {
                        interceptor = interceptorCache.get(clazz);
                    } else {
                        try {
                            // If newInstance throws, the error is only logged, nothing is cached
                            // and this service is built without that interceptor.
                            interceptor = clazz.newInstance();
                            interceptorCache.put(clazz, interceptor);
                        } catch (Exception e) {
                            Log.e(TAG, "创建Interceptor【" + clazz.getName() + "】 出错：" + e.getMessage());
                        }
                    }
                }
            }
            if (interceptor != null) {
                builder.addInterceptor(interceptor);
            }
        }

        return new Retrofit.Builder()
                .baseUrl(getBaseUrl(httpApiConfig.baseUrl()))
                .addConverterFactory(JacksonConverterFactory.create())
                .client(builder.build())
                .build();
    }


    /**
     * Returns null for isThirdApi services, which the caller skips. Otherwise it returns the
     * shared instance, created on first use from the LibConfigs app id, terminal type and device
     * id as they are at that moment.
     */
    private Interceptor getRequestSignInterceptor(Class service, HttpApiConfig httpApiConfig) {
        if (httpApiConfig.isThirdApi()) {
            return null;
        }
        RequestSignInterceptor requestSignInterceptor;
        synchronized (interceptorCache) {
            if (!interceptorCache.containsKey(RequestSignInterceptor.class)) {
                requestSignInterceptor = new RequestSignInterceptor(LibConfigs.appId, LibConfigs.terminalType, LibConfigs.deviceId);
                interceptorCache.put(RequestSignInterceptor.class, requestSignInterceptor);
            } else {
                requestSignInterceptor = (RequestSignInterceptor) interceptorCache.get(RequestSignInterceptor.class);
            }
            // Runs for each signed service built, so the shared skip list grows by that service's
            // @IgnoreSign URLs.
            requestSignInterceptor.appendIgnoreUrlList(getIgnoreSignUrlsFromApi(service));
        }
        return requestSignInterceptor;
    }

    /**
     * The first call sets body-level logging and the tracker URL; later calls return that same
     * instance unchanged.
     */
    private Interceptor getLoggingInterceptor() {
        synchronized (interceptorCache) {
            if (interceptorCache.containsKey(LoggingInterceptor.class)) {
                return interceptorCache.get(LoggingInterceptor.class);
            }

            LoggingInterceptor loggingInterceptor = LoggingInterceptor.get();
            loggingInterceptor.setLevel(LoggingInterceptor.Level.BODY);
            loggingInterceptor.setTrackerServer(LibConfigs.trackerUrl);
            interceptorCache.put(LoggingInterceptor.class, loggingInterceptor);
            return loggingInterceptor;
        }

    }


    private List<String> getIgnoreSignUrlsFromApi(Class apiClass) {
        List<String> ignoreUrlList = new ArrayList();
        HttpApiConfig httpApiConfig = (HttpApiConfig) apiClass.getAnnotation(HttpApiConfig.class);
        // getDeclaredMethods sees only this interface's own methods, not inherited ones.
        Method[] methods = apiClass.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getAnnotation(IgnoreSign.class) != null) {
                GET get = methods[i].getAnnotation(GET.class);
                if (get != null && !TextUtils.isEmpty(get.value())) {
                    ignoreUrlList.add(getBaseUrl(httpApiConfig.baseUrl()) + get.value());
                }
                POST post = methods[i].getAnnotation(POST.class);
                if (post != null && !TextUtils.isEmpty(post.value())) {
                    ignoreUrlList.add(getBaseUrl(httpApiConfig.baseUrl()) + post.value());
                }
            }
        }

        return ignoreUrlList;
    }

    /**
     * Maps the "GATEWAY" marker to LibConfigs.gatewayUrl. Retrofit's baseUrl rejects a URL whose
     * path lacks a trailing "/", so one is appended.
     */
    private String getBaseUrl(String baseUrl) {
        if ("GATEWAY".equals(baseUrl)) {
            baseUrl = LibConfigs.gatewayUrl;
        }
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        return baseUrl;
    }
}
