// Stand-in for the IM SDK's simple message listener.
package com.tencent.imsdk.v2;

public abstract class V2TIMSimpleMsgListener {

    public void onRecvC2CTextMessage(String msgID, V2TIMUserInfo sender, String text) {
    }
}
