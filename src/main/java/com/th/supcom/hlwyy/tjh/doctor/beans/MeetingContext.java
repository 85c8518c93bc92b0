/*
 * Groups meeting, video and participant data as public fields with no methods. Jackson ignores
 * unknown JSON properties when filling it, and the fixed serialVersionUID keeps Java-serialized
 * copies readable while the field layout stays compatible.
 */
package com.th.supcom.hlwyy.tjh.doctor.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

/**
 * 腾讯会议相关信息实体类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MeetingContext implements Serializable {
    /**
     * Changing this value makes previously serialized instances fail to deserialize with
     * InvalidClassException.
     */
    public static final long serialVersionUID = 9100594831507340632L;
    /**
     * 直播APPID
     */
    public String liveAppId;
    /**
     * 直播APIKey
     */
    public String liveApiKey;
    /**
     * 腾讯云 Trtc身份签名USERSIG
     */
    public String userSig;
    /**
     * 房间号码
     */
    public int meetingNo;
    /**
     * 会议ID (SN)
     */
    public int meetingId;
    /**
     * 腾讯视频应用id
     */
    public int videoAppId;
    public String status;
    /**
     * 当前用户ID
     */
    public String userId;
    public String accountMobile;
    public String token;
    public String outVisitId;
    public String doctorCode;
    public String doctorName;
    public String patientName;
    public String patientGender;
    public String hisPatientId;
    public String hisOutVisitId;
    public String patientAge;
    /**
     * 用户 ID
     */
    public Integer accountId;
    public Date doctorAttendTime;
    public Date patientAttendTime;
    public Date startTime;
    public Date endTime;
    public Date actualEndTime;
    public String streamId;
    public String meetingType;
    /**
     * Typed Object, so default Jackson binding fills it with a map, list, string or number
     * matching the JSON; callers must check the type and cast.
     */
    public Object registryInfo;

}
