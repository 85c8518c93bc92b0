// Stand-in for the Tencent TRTC video SDK's TRTCCloudDef: room entry parameters and the constants the call screen uses.
package com.tencent.trtc;

public class TRTCCloudDef {

    public static final int TRTC_APP_SCENE_VIDEOCALL = 0;

    public static final int TRTCRoleAnchor = 20;

    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
        public int role;
        /** Stand-in only: the other party the simulated room holds; it is reported as entering. */
        public String remoteUserId;
    }
}
