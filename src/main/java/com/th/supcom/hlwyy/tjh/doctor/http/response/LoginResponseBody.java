/*
 * Carries the result of a doctor login as read from JSON: who the doctor is, the professional
 * title, terminal details, the session token with its creation and expiry times, a phone number,
 * and the departments the doctor may work in. Unknown JSON properties are ignored on both the
 * outer class and the nested department type. A department entry is compared by its code alone, so
 * a list of them can be searched or cleaned with a key built by the one-argument constructor. Both
 * classes are Serializable, so the whole result can be passed between components.
 */
package com.th.supcom.hlwyy.tjh.doctor.http.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * 登录结果
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginResponseBody implements Serializable {

    private String doctorCode;
    private String doctorId;
    private String doctorName;
    private String professional;
    /**
     * 职称
     */
    private String profTitle;
    private String appId;
    private String terminalId;
    private String terminalType;
    private String terminalModel;
    private String token;
    /**
     * Both Date fields are filled by Jackson's default date handling, so the server must send them
     * in a form Jackson accepts, such as epoch milliseconds.
     */
    private Date tokenExpiredTime;
    private Date tokenCreatedTime;
    private String phone;
    /**
     * An ArrayList, because callers put it into an Intent as a Serializable.
     */
    private ArrayList<DeptListBean> deptList;

    public String getDoctorCode() {
        return doctorCode;
    }

    public void setDoctorCode(String doctorCode) {
        this.doctorCode = doctorCode;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getProfessional() {
        return professional;
    }

    public void setProfessional(String professional) {
        this.professional = professional;
    }

    public String getProfTitle() {
        return profTitle;
    }

    public void setProfTitle(String profTitle) {
        this.profTitle = profTitle;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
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

    public String getTerminalModel() {
        return terminalModel;
    }

    public void setTerminalModel(String terminalModel) {
        this.terminalModel = terminalModel;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Date getTokenExpiredTime() {
        return tokenExpiredTime;
    }

    public void setTokenExpiredTime(Date tokenExpiredTime) {
        this.tokenExpiredTime = tokenExpiredTime;
    }

    public Date getTokenCreatedTime() {
        return tokenCreatedTime;
    }

    public void setTokenCreatedTime(Date tokenCreatedTime) {
        this.tokenCreatedTime = tokenCreatedTime;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public ArrayList<DeptListBean> getDeptList() {
        return deptList;
    }

    /**
     * The list passed in is stored as it is, so a later change through either reference is seen by
     * both.
     */
    public void setDeptList(ArrayList<DeptListBean> deptList) {
        this.deptList = deptList;
    }

    /**
     * 科室（院区 + 科室）
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DeptListBean implements Serializable {
        private String deptCode;
        private String deptName;
        private String areaCode;
        private String areaName;
        /**
         * 最近使用时间（毫秒），仅本地保存
         */
        private Long useTime;

        /**
         * Jackson builds each entry through this no-argument constructor and then the setters.
         */
        public DeptListBean() {
        }

        /**
         * A bean that holds only a code is enough as a search key, because equals and hashCode
         * look at deptCode alone.
         */
        public DeptListBean(String deptCode) {
            this.deptCode = deptCode;
        }

        public String getDeptCode() {
            return deptCode;
        }

        public void setDeptCode(String deptCode) {
            this.deptCode = deptCode;
        }

        public String getDeptName() {
            return deptName;
        }

        public void setDeptName(String deptName) {
            this.deptName = deptName;
        }

        public String getAreaCode() {
            return areaCode;
        }

        public void setAreaCode(String areaCode) {
            this.areaCode = areaCode;
        }

        public String getAreaName() {
            return areaName;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }

        public Long getUseTime() {
            return useTime;
        }

        public void setUseTime(Long useTime) {
            this.useTime = useTime;
        }

        // indexOf, contains and removeAll match departments by deptCode alone.
        @Override
        public boolean equals(Object obj) {
            // Any other type, or null, is never equal.
            if (!(obj instanceof DeptListBean)) {
                return false;
            }
            String objDeptCode = ((DeptListBean) obj).deptCode;
            // Only the other bean's code is checked for null, and a null code gives false, so a
            // bean without a code is never found by indexOf or contains. Two beans with code
            // "0101" match even when their names, areas or useTime differ.
            return objDeptCode != null && objDeptCode.equals(deptCode);
        }

        @Override
        public int hashCode() {
            // String.valueOf turns a null code into "null", so this never throws. Equal codes give
            // equal hashes, which keeps the beans consistent with equals in hash-based
            // collections.
            return String.valueOf(deptCode).hashCode();
        }
    }
}
