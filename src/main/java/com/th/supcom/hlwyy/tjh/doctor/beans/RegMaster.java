package com.th.supcom.hlwyy.tjh.doctor.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RegMaster implements Serializable {
    /**
     * "masterId": "string",         // 号源ID
     * "outpTypeCode": "string",     // 门诊类型
     * "outpTypeName": "string",     // 专病门诊
     * "atimeFlag": 0,               // 预约时间段
     * "outpSpecialId": "string",    // 疾病专科编码
     * "outpSpecialName": "string",  // 疾病专科名称
     * "outpDurationCode": "string", // 出诊时间段
     * "outpDurationName": "string", // 上午
     * "hospitalAreaCode": "string", // 院区编码
     * "hospitalAreaName": "string", // 院区名称
     * "titleCode": "string",        // 医生职称代码
     * 01,住院医师;  02,主治医师;  03,副主任医师; 04,主任医师
     * "titleName": "string",        // 主任医师
     * "regFee": 0,                  // 挂号费
     * "checkupsFee": 0,             // 检查费
     * "empNo": "string",            // 医生工号
     * "appointmentAvaiable": 0,     // 优先预约数(剩余可用):大于0可以预约,否则不可预约
     * "appointmentLimits": 0,       // 优先预约限额
     * "currentNo": 0                // 排队号:-1不是排队号功能，否则显示排队号排队情况
     */
    public String masterId;
    public String outpTypeCode;
    public String outpTypeName;
    public String outpSpecialId;
    public String outpSpecialName;
    public String outpDurationCode;
    public String outpDurationName;
    public String hospitalAreaCode;
    public String hospitalAreaName;
    public String titleCode;
    public String titleName;
    public String empNo;
    public int appointmentAvaiable;
    public int appointmentLimits;
    /**
     * A missing currentNo stays 0, not the -1 value that marks no queue number.
     */
    public int currentNo;
    /**
     * The fees are doubles, so cent amounts carry binary rounding. For example, 0.1 + 0.2 gives
     * 0.30000000000000004.
     */
    public double checkupsFee;
    public double regFee;
    public int atimeFlag;
}
