/*
 * Collects one consultation visit's queue, patient, doctor and message-tracking data as public
 * fields with no methods. Jackson ignores unknown JSON properties when filling it, and the fixed
 * serialVersionUID keeps Java-serialized instances readable as long as the fields stay compatible.
 * Every numeric field is boxed, so an absent value is null rather than 0.
 */
package com.th.supcom.hlwyy.tjh.doctor.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VisitEntity implements Serializable {
    /**
     * Changing it makes older serialized copies fail to deserialize with InvalidClassException.
     */
    public static final long serialVersionUID = 3813112777403061648L;
    public Long statusId;
    // 医生呼叫次数
    public Integer callMissTimes;
    public Date statusUpdateTime;
    public Date lastDisplayTime;
    public Integer waitingSortNo;
    public String cancelReasonCode;
    public String cancelReasonDescription;
    // Callbell
    public String clinicDuration;
    // Visit
    public String visitStatus;
    public String visitWay;
    public String meetingId;
    public String regDurationCode;
    public String visitDeptCode;
    public String visitDeptName;
    public String visitDoctorCode;
    public String visitDoctorName;
    public String realVisitDoctorCode;
    public String realVisitDoctorName;
    public Date registeringTime;
    public String patientName;
    public String patientGender;
    public String patientId;
    public Date patientBirthday;
    public String hisPatientId;
    public String hisVisitId;
    public Date askMsgTime;

    public String hospitalCode;
    public String hospitalName;
    public String outpTypeCode;
    public String outpTypeName;
    public String hospitalAreaCode;
    public String hospitalAreaName;
    public Long visitReserveId;
    public String appId;
    public Date createTime;
    // visit_track 基础信息
    public Long outVisitId;
    //问诊ID
    public String hisVisitNo;
    //便于排序的问诊ID
    public Integer hisVisitNoToNum;
    //院内出诊序号
    public Integer hisRegSortNo;
    public Long accountId;
    public String patientPhone;
    public String askMsgId;
    public Date replyMsgTime;
    public String replyMsgId;
    public Date outpDate;
    public String outpSpecialName;
    /**
     * Long here, whereas MasterEntity holds the specialty id as Object and SpecialEntity as a
     * String, so copying between them needs a conversion.
     */
    public Long outpSpecialId;
    public String patientAgeString;
    public Integer myPosition;
}
