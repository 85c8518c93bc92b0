// Stand-in for the IM SDK's init configuration.
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {

    public static final int V2TIM_LOG_INFO = 4;

    /** The stand-in writes no SDK log. */
    public void setLogLevel(int level) {
    }
}
