package com.th.supcom.hlwyy.tjh.doctor.beans;

import com.th.supcom.hlwyy.tjh.doctor.http.response.LoginResponseBody;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 本地账号
 */
public class LocalAccountInfo implements Serializable, Comparable<LocalAccountInfo> {
    /**
     * The hospital fields here and the dept fields below start as empty strings, not null, so
     * reading them before assignment gives "".
     */
    public String hospitalCode = "";
    public String hospitalName = "";
    public List<LoginResponseBody.DeptListBean> deptList;
    public String doctorCode;
    public String doctorId;
    public String doctorName;
    /**
     * 简单认证令牌
     */
    public String token;
    /**
     * 令牌 创建时间
     */
    public Date tokenCreatedTime;
    /**
     * 令牌 过期时间
     */
    public Date tokenExpiredTime;
    /**
     * 简单认证令牌密钥
     */
    public String secretKey;
    /**
     * 应用 ID
     */
    public String appId;
    /**
     * 终端 ID
     */
    public String terminalId;
    /**
     * 终端类型
     */
    public String terminalType;
    /**
     * 终端型号
     */
    public String terminalModel;
    public String professional;
    public boolean fingerprintLoginFlag;
    /**
     * 职称
     */
    public String profTitle;
    public String deptCode = "";
    public String deptName = "";


    public LocalAccountInfo() {

    }

    public LocalAccountInfo(String doctorCode) {
        this.doctorCode = doctorCode;
    }

    // 令牌创建时间较新的排在前面，无创建时间的排在最前
    @Override
    public int compareTo(LocalAccountInfo another) {
        // A null creation time gives -1, or 0 when the other side is also null.
        if (this.tokenCreatedTime == null) {
            return another != null && another.tokenCreatedTime == null ? 0 : -1;
        }
        if (another == null || another.tokenCreatedTime == null) {
            return 1;
        }
        // Example: a token created at 10:00 compared with one created at 09:00 gives -1, so the
        // newer account sorts first; equal times give 0.
        return another.tokenCreatedTime.compareTo(this.tokenCreatedTime);
    }


    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LocalAccountInfo)) {
            return false;
        }
        // Equality depends on doctorCode alone. If either code is null the result is false.
        String objDoctorCode = ((LocalAccountInfo) obj).doctorCode;
        if (objDoctorCode != null && doctorCode != null) {
            return objDoctorCode.equals(doctorCode);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // String.valueOf turns a null code into "null", so the hash never throws. Equal objects
        // always have equal non-null codes, so they hash the same.
        return String.valueOf(doctorCode).hashCode();
    }
}
