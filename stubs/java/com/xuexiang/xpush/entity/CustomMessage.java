// Stand-in for XPush's pass-through message entity.
package com.xuexiang.xpush.entity;

import java.util.Map;

public class CustomMessage {

    private String mMsg;
    private String mExtraMsg;
    private Map<String, String> mKeyValue;

    public CustomMessage(String msg, String extraMsg, Map<String, String> keyValue) {
        mMsg = msg;
        mExtraMsg = extraMsg;
        mKeyValue = keyValue;
    }

    public String getMsg() {
        return mMsg;
    }

    public String getExtraMsg() {
        return mExtraMsg;
    }

    public Map<String, String> getKeyValue() {
        return mKeyValue;
    }

    @Override
    public String toString() {
        return "CustomMessage{msg='" + mMsg + "', extraMsg='" + mExtraMsg + "', keyValue=" + mKeyValue + '}';
    }
}
