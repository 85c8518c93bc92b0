/*
 * One parameter entry as public fields; isUsable is an int rather than a boolean, and unset
 * primitives read as 0 or false.
 */
package com.th.supcom.hlwyy.tjh.doctor.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 参数信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamInfo implements Serializable {
    public String hospitalCode;
    public String paramKey;
    public String defaultValue;
    public String paramValue;
    public String describe;
    public int isUsable;
    public boolean serverFlag;
}
