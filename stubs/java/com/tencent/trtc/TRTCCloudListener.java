// Stand-in for the Tencent TRTC video SDK's TRTCCloudListener: room events, called on the main thread.
package com.tencent.trtc;

public abstract class TRTCCloudListener {

    /** result > 0: entered after that many ms; result < 0: error code. */
    public void onEnterRoom(long result) {
    }

    public void onExitRoom(int reason) {
    }

    public void onRemoteUserEnterRoom(String userId) {
    }
}
