/*
 * Holds one login device record read from JSON, with its terminal id and model, login status, IP
 * address and login time. The class annotation makes Jackson skip unknown JSON properties. The
 * only behaviour is the getters and setters. It is Serializable, so a record can be passed along
 * as one.
 */
package com.th.supcom.hlwyy.tjh.doctor.http.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 登录设备信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceBody implements Serializable {
    /**
     * 终端ID，与本机设备ID一致时为当前设备
     */
    private String terminalId;
    /**
     * 终端型号
     */
    private String terminalModel;
    /**
     * 登录状态，LOGINED 为已登录
     */
    private String loginStatus;
    /**
     * 登录IP
     */
    private String loginIp;
    /**
     * 登录时间（毫秒）
     */
    private long loginTime;

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getTerminalModel() {
        return terminalModel;
    }

    public void setTerminalModel(String terminalModel) {
        this.terminalModel = terminalModel;
    }

    public String getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(String loginStatus) {
        this.loginStatus = loginStatus;
    }

    public String getLoginIp() {
        return loginIp;
    }

    public void setLoginIp(String loginIp) {
        this.loginIp = loginIp;
    }

    /**
     * loginTime is a primitive, so a record whose JSON lacks it reads back as 0, not null.
     */
    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }
}
