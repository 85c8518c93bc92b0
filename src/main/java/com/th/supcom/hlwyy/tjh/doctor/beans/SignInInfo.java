/*
 * Holds a doctor's sign-in record as private fields behind getter and setter pairs that store and
 * return values unchanged, with no checks on order or state. Jackson ignores unknown JSON
 * properties when filling it. Times are java.util.Date objects held by reference, so a caller that
 * mutates a Date obtained from a getter also changes the value held by the bean.
 */
package com.th.supcom.hlwyy.tjh.doctor.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

/**
 * 签到信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SignInInfo implements Serializable {

    /**
     * Boxed Long, so it stays null until set instead of reading 0 as a primitive would.
     */
    private Long signId;
    private String hospitalCode;
    private String hisDeptCode;
    private String hisDoctorCode;
    private Date signInTime;
    private Date signOutTime;
    /**
     * Status is free text; the class does not tie it to whether signOutTime or heartbeatTime is
     * set.
     */
    private String signStatus;
    private Date heartbeatTime;
    private String heartbeatRemark;

    public Long getSignId() {
        return signId;
    }

    public void setSignId(Long signId) {
        this.signId = signId;
    }

    public String getHospitalCode() {
        return hospitalCode;
    }

    public void setHospitalCode(String hospitalCode) {
        this.hospitalCode = hospitalCode;
    }

    public String getHisDeptCode() {
        return hisDeptCode;
    }

    public void setHisDeptCode(String hisDeptCode) {
        this.hisDeptCode = hisDeptCode;
    }

    public String getHisDoctorCode() {
        return hisDoctorCode;
    }

    public void setHisDoctorCode(String hisDoctorCode) {
        this.hisDoctorCode = hisDoctorCode;
    }

    public Date getSignInTime() {
        return signInTime;
    }

    public void setSignInTime(Date signInTime) {
        this.signInTime = signInTime;
    }

    public Date getSignOutTime() {
        return signOutTime;
    }

    public void setSignOutTime(Date signOutTime) {
        this.signOutTime = signOutTime;
    }

    public String getSignStatus() {
        return signStatus;
    }

    public void setSignStatus(String signStatus) {
        this.signStatus = signStatus;
    }

    public Date getHeartbeatTime() {
        return heartbeatTime;
    }

    public void setHeartbeatTime(Date heartbeatTime) {
        this.heartbeatTime = heartbeatTime;
    }

    public String getHeartbeatRemark() {
        return heartbeatRemark;
    }

    public void setHeartbeatRemark(String heartbeatRemark) {
        this.heartbeatRemark = heartbeatRemark;
    }
}
