package com.th.supcom.hlwyy.lib.crash;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 一条崩溃记录，本地保存并以 JSON 发送到服务端
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CrashInfo implements Serializable {
    /**
     * 记录id，服务端以此回复已接收的记录
     */
    public String id;
    /**
     * 应用标识
     */
    public String appId;
    /**
     * 应用版本
     */
    public String appVersion;
    /**
     * 终端类型
     */
    public String terminalType;
    /**
     * 设备唯一标识
     */
    public String deviceId;
    /**
     * 设备型号
     */
    public String deviceModel;
    /**
     * 系统版本
     */
    public String osVersion;
    /**
     * 登录名
     */
    public String loginName;
    /**
     * 崩溃时间（毫秒）
     */
    public long crashTime;
    /**
     * 异常类名与堆栈
     */
    public String report;
    /**
     * 扩展信息
     */
    public String ext;
}
