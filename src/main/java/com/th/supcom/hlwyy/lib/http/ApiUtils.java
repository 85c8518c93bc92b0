/*
 * Builds a Retrofit implementation of an API interface, using the Retrofit instance that
 * RetrofitFactory returns for that interface.
 */
package com.th.supcom.hlwyy.lib.http;

/**
 * API工具类，依据接口类生成其对应的实例
 */
public class ApiUtils {

    /**
     * 获取对应的接口信息
     *
     * @param targetClass 接口类
     */
    public static <T> T create(Class<T> targetClass) {
        return RetrofitFactory.getInstance().get(targetClass).create(targetClass);
    }
}
