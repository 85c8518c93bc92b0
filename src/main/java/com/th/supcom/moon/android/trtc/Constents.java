/*
 * Static fields that any class can read and change: the current video layout manager and a
 * floating-window flag.
 */
package com.th.supcom.moon.android.trtc;

import com.th.supcom.moon.android.trtc.widget.videolayout.TRTCVideoLayoutManager;

public class Constents {
    public static TRTCVideoLayoutManager mVideoViewLayout = null;
    public static boolean isShowFloatWindow = false;
}
