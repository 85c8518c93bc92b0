/*
 * Data for starting a doctor-side video call. It is filled by JSON conversion of a push message,
 * or built field by field from a MeetingContext when polling finds the patient has joined.
 */
package com.th.supcom.hlwyy.tjh.doctor.message.payload;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 患者接入视频通话消息体
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PatientAttendMeetingPayload implements Serializable {
    /**
     * Held as a string; when built from MeetingContext it comes from string concatenation.
     */
    public String meetingId; //视频通话id
    public String userId; //医生端视频用户ID
    public String userSig;  //腾讯云签名
    public String hisPatientId; //HIS病人ID
    public String patientName;   //病人姓名
    public String patientAge; //病人年龄
    public String patientGender; //病人性别
    public String outVisitId; //就诊记录ID
    /**
     * outVisitId is the one field here that is not copied when the payload is built from
     * MeetingContext, so it stays null there.
     */
    public String videoAppId; //视频接入id


}
