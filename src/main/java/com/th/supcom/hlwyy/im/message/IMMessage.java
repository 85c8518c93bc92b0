/*
 * A plain mutable holder for one instant message: id, sender, receiver, business type, send time
 * and payload. All fields are kept as strings, and nothing is checked or converted.
 */
package com.th.supcom.hlwyy.im.message;

/**
 * 即时消息：发送者、接收者、业务类型、发送时间与消息内容
 */
public class IMMessage {
    private String id;
    private String sender;
    private String receiver;
    private String bizType;
    /**
     * A string in whatever format the producer set; nothing here parses it.
     */
    private String sendTime;
    /**
     * Stored as given; the content is not interpreted in this class.
     */
    private String payload;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
