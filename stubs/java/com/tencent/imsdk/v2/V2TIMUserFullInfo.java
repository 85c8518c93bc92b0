// Stand-in for the IM SDK's full user profile.
package com.tencent.imsdk.v2;

public class V2TIMUserFullInfo extends V2TIMUserInfo {

    public V2TIMUserFullInfo(String userID) {
        super(userID);
    }
}
