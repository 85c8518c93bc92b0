/*
 * Holds an app id, user id, signature and its created and expired times as public fields; Jackson
 * skips unknown properties.
 */
package com.th.supcom.hlwyy.tjh.doctor.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户实体类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TencentAccountInfo implements Serializable {
    public int sdkAppID;
    public String userId;
    public String userSig;
    public Date createdTime;
    public Date expiredTime;

}
