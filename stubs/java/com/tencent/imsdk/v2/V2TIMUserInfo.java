// Stand-in for the IM SDK's user info.
package com.tencent.imsdk.v2;

public class V2TIMUserInfo {

    private final String userID;

    public V2TIMUserInfo(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }
}
