// Stand-in for the Tencent TRTC video SDK's TRTCCloud (device and video service): a simulated room whose "video" is a plain coloured view.
package com.tencent.trtc;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

public class TRTCCloud {

    public static final int LOCAL_VIDEO_COLOR = Color.rgb(0x26, 0xA6, 0x9A);
    public static final int REMOTE_VIDEO_COLOR = Color.rgb(0x5C, 0x6B, 0xC0);

    private static TRTCCloud instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TRTCCloudListener listener;
    private boolean inRoom;
    private View localView;

    private TRTCCloud() {
    }

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        boolean valid = params != null && params.sdkAppId != 0 && params.roomId != 0
                && !TextUtils.isEmpty(params.userId) && !TextUtils.isEmpty(params.userSig);
        inRoom = valid;
        mainHandler.post(() -> {
            if (listener != null) {
                // Entry only checks that the params are filled in and reports 1 ms, unlike the
                // real SDK, whose service checks them and reports the actual delay.
                listener.onEnterRoom(valid ? 1 : -1);
            }
        });
        if (valid && !TextUtils.isEmpty(params.remoteUserId)) {
            mainHandler.post(() -> {
                if (inRoom && listener != null) {
                    listener.onRemoteUserEnterRoom(params.remoteUserId);
                }
            });
        }
    }

    public void exitRoom() {
        inRoom = false;
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onExitRoom(0);
            }
        });
    }

    public void startLocalPreview(boolean frontCamera, View view) {
        localView = view;
        // No camera opens and frontCamera is ignored.
        view.setBackgroundColor(LOCAL_VIDEO_COLOR);
    }

    public void stopLocalPreview() {
        if (localView != null) {
            localView.setBackgroundColor(Color.BLACK);
            localView = null;
        }
    }

    public void startRemoteView(String userId, View view) {
        view.setBackgroundColor(REMOTE_VIDEO_COLOR);
    }
}
