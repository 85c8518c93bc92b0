/*
 * Jackson-mapped entity for an account status change message, whose status field is compared
 * against the four constants declared here.
 */
package com.th.supcom.hlwyy.tjh.doctor.message.payload;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

/**
 * Unknown JSON fields are ignored, so extra server fields do not make the conversion fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountStatusChangedPayload implements Serializable {

    /**
     * Expected values of the status field: logout, kicked out, authentication failure and online.
     */
    public final static String STATUS_OFF = "OFF"; //账号退出
    public final static String STATUS_KICK_OUT = "KICK_OUT"; //用户被踢
    public final static String STATUS_AUTH_FAILED = "AUTH_FAILED";//身份认证失败
    public final static String STATUS_ON = "ON"; //账号上线
    /**
     * 账号id
     */
    public String accountId;
    /**
     * 状态
     */
    public String status;
    /**
     * 状态时间
     */
    public Date statusTime;
    /**
     * 终端ID
     */
    public String terminalId;
    /**
     * 远程IP
     */
    public String remoteIp;
    /**
     * 终端型号
     */
    public String terminalModel;
    /**
     * 终端类型
     */
    public String terminalType;

}
