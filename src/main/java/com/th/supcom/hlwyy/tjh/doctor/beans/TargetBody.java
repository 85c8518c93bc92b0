package com.th.supcom.hlwyy.tjh.doctor.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * 标签
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class TargetBody implements Serializable {
    // 推送的消息编码唯一标识
    public String msgType;

    // 标签选择；如同时选择多个标签，则按照并且关系进行过滤
    public String targetName;
    // 标签值
    public String targetValue;

    // 需要查询的关联属性
    public String relAttrName;
    // 关联属性的值
    public String relAttrValue;

    // 默认是Android
    public String terminalType = "Android";
    // 消息缓存冲突规则，可选值范围：0-无规则，不进行精确指派规则冲突检测 1-终端类型 10-系统名称 20-系统账号 30-系统账号+终端类型
    public int exclusionRule = 30;

}
