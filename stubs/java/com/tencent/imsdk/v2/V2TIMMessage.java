// Stand-in for an IM SDK message (C2C text only).
package com.tencent.imsdk.v2;

public class V2TIMMessage {

    private final String msgID;
    private final String sender;
    private final String userID;
    private final String text;

    V2TIMMessage(String msgID, String sender, String userID, String text) {
        this.msgID = msgID;
        this.sender = sender;
        this.userID = userID;
        this.text = text;
    }

    public String getMsgID() {
        return msgID;
    }

    public String getSender() {
        return sender;
    }

    /** The other party of the C2C conversation (the receiver of a sent message). */
    public String getUserID() {
        return userID;
    }

    public String getText() {
        return text;
    }
}
