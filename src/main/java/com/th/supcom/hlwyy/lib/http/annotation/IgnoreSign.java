/*
 * Marks a @GET or @POST method whose full URL joins the request-sign interceptor's skip list.
 */
package com.th.supcom.hlwyy.lib.http.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface IgnoreSign {
}
