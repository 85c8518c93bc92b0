/*
 * Jackson-mapped entity for an image-text chat message; unknown JSON fields are ignored and
 * sendTime is read as a numeric long.
 */
package com.th.supcom.hlwyy.tjh.doctor.message.payload;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ImageTextMsgPayload {
    /**
     * 业务类型
     */
    public String businessType;
    /**
     * 消息id
     */
    public String msgId;
    /**
     * 门诊来院内部id
     */
    public String outVisitId;
    /**
     * 发送者类型
     */
    public String senderFlag;
    /**
     * 消息类型
     */
    public String msgType;
    /**
     * 发送时间
     */
    public long sendTime;
    /**
     * 消息内容
     */
    public String content;
}
