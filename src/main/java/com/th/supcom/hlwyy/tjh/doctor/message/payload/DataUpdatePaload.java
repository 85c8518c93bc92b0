/*
 * Jackson-mapped entity for a data update message naming which kind of data changed.
 */
package com.th.supcom.hlwyy.tjh.doctor.message.payload;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 数据更新消息体
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataUpdatePaload implements Serializable {
    /**
     * 更新数据类型，目前有：HOSPITAL,医院 ,DEPT,科室, WORK_GROUP工作组
     */
    public String subType;
    /**
     * Kept as a string, so no date parsing happens on conversion.
     */
    public String updateTime;
}
