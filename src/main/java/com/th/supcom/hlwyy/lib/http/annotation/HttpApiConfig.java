/*
 * Per-interface HTTP settings that RetrofitFactory reads at runtime; both timeouts are in seconds.
 */
package com.th.supcom.hlwyy.lib.http.annotation;

import com.th.supcom.hlwyy.lib.http.interceptor.LoggingInterceptor;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import okhttp3.Interceptor;

@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface HttpApiConfig {

    /**
     * "GATEWAY" is swapped for the configured gateway URL; any other value is used directly.
     */
    String baseUrl() default "GATEWAY";

    /**
     * When true, the request-sign interceptor is left out.
     */
    boolean isThirdApi() default false;

    long readTimeoutSeconds() default 10L;

    long connectTimeoutSeconds() default 10L;

    Class<? extends Interceptor>[] interceptors() default {LoggingInterceptor.class};
}
