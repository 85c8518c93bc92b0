/*
 * Generic response envelope that Jackson deserializes while ignoring unknown fields; success is
 * signalled only by code "0", and the static factories build success responses.
 */
package com.th.supcom.hlwyy.lib.http;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 通用响应实体
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommonResponse<T> {
    /**
     * 业务处理成功，返回正常结果
     */
    public final static String SUCCESS = "0";
    /**
     * 处理失败，返回错误信息
     */
    public final static String FAILED = "-1";
    /**
     * 响应码
     */
    public String code;
    /**
     * 响应数据
     */
    public T data;
    /**
     * 响应描述
     */
    public String desc;

    /**
     * 是否为成功的响应
     */
    public boolean isSuccess() {
        // A null code or any other code, including FAILED, counts as failure.
        return CommonResponse.SUCCESS.equals(this.code);
    }

    /**
     * 创建成功响应对象
     */
    public static <T> CommonResponse of(T data) {
        return of(data, "success");
    }

    /**
     * 创建成功响应对象
     *
     * @param data 数据
     * @param desc 成功描述
     */
    public static <T> CommonResponse of(T data, String desc) {
        // The raw type is returned, so callers can assign it to any typed CommonResponse without a
        // compile-time check.
        CommonResponse commonResponse = new CommonResponse();
        commonResponse.code = SUCCESS;
        commonResponse.data = data;
        commonResponse.desc = desc;
        return commonResponse;
    }
}
