// Stand-in for the IM SDK's init configuration.
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {

    /** The stand-in writes no SDK log. */
    public void setLogLevel(int level) {
    }
}
