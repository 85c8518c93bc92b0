// Stand-in for XPush's status-bar notification entity.
package com.xuexiang.xpush.entity;

import java.util.Map;

/**
 * Unlike XPush's Notification, this class has no getters for the id, title or content.
 */
public class Notification {

    private int mNotifyId;
    private String mTitle;
    private String mContent;
    private String mExtraMsg;
    private Map<String, String> mKeyValue;

    public Notification(int notifyId, String title, String content, String extraMsg, Map<String, String> keyValue) {
        mNotifyId = notifyId;
        mTitle = title;
        mContent = content;
        mExtraMsg = extraMsg;
        mKeyValue = keyValue;
    }

    public String getExtraMsg() {
        return mExtraMsg;
    }

    public Map<String, String> getKeyValue() {
        return mKeyValue;
    }

    @Override
    public String toString() {
        return "Notification{notifyId=" + mNotifyId + ", title='" + mTitle + "', content='" + mContent
                + "', extraMsg='" + mExtraMsg + "', keyValue=" + mKeyValue + '}';
    }
}
