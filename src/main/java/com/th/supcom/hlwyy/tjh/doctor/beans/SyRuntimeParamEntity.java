/*
 * Runtime parameter key and value with a hospital code; the boxed Long id stays null until set.
 */
package com.th.supcom.hlwyy.tjh.doctor.beans;

import java.io.Serializable;

/**
 * 运行参数
 */
public class SyRuntimeParamEntity implements Serializable {

    public Long pharmId;
    public String hospitalCode;
    public String paramKey;
    public String paramValue;
}
