/*
 * Plain bean with a getter and setter for each of four values: doctor code, login time, terminal
 * id and terminal type. A property-based serializer sees exactly these four names.
 */
package com.th.supcom.hlwyy.tjh.doctor.beans;

/**
 * 指纹登录的加密内容，先转成 JSON 再做 AES 加密
 */
public class SecretModel {
    private String doctorCode;
    /**
     * A primitive long, so an unset login time is 0.
     */
    private long loginTime;
    private String terminalId;
    private String terminalType;

    public String getDoctorCode() {
        return doctorCode;
    }

    public void setDoctorCode(String doctorCode) {
        this.doctorCode = doctorCode;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }
}
