package com.th.supcom.hlwyy.tjh.doctor.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 已提交的就诊消息（visit/commitOutVisitMsg 的返回），以 JSON 交给网页
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageBean implements Serializable {
    /**
     * 消息id
     */
    public String msgId;
    /**
     * 门诊来院内部id
     */
    public String outVisitId;
    /**
     * 医院编码
     */
    public String hospitalCode;
    /**
     * 发送者类型（DOCTOR）
     */
    public String senderFlag;
    /**
     * 消息类型（voice）
     */
    public String msgType;
    /**
     * 消息内容（语音为上传后的文件id）
     */
    public String content;
    /**
     * 科室名称
     */
    public String orgName;
    /**
     * 发送时间（毫秒）
     */
    public Long sendTime;
}
