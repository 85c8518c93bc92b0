package com.th.supcom.moon.android.trtc.widget.videolayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds one video view per user id. The views are placed with {@link Utils#initFloatParamList}:
 * the first remote user fills the screen, the others (and the local user) are the small tiles.
 * While alone, the local user fills the screen.
 */
public class TRTCVideoLayoutManager extends RelativeLayout {

    private static final int MAX_USER = 7;

    private final Map<String, View> videoViews = new LinkedHashMap<>();
    private ArrayList<RelativeLayout.LayoutParams> floatParamList;
    private String mySelfUserId;

    public TRTCVideoLayoutManager(Context context) {
        super(context);
    }

    public TRTCVideoLayoutManager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMySelfUserId(String userId) {
        mySelfUserId = userId;
    }

    /**
     * Returns the view showing this user's video, creating it when needed; null when the layout
     * is full.
     */
    public View allocVideoView(String userId) {
        View view = videoViews.get(userId);
        if (view != null || videoViews.size() >= MAX_USER) {
            return view;
        }
        view = new View(getContext());
        view.setBackgroundColor(Color.BLACK);
        videoViews.put(userId, view);
        addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        applyLayout();
        return view;
    }

    /** Removes the view of a user who left, and lays the others out again. */
    public void recycleVideoView(String userId) {
        View view = videoViews.remove(userId);
        if (view != null) {
            removeView(view);
            applyLayout();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        floatParamList = Utils.initFloatParamList(getContext(), w, h);
        post(this::applyLayout);
    }

    private void applyLayout() {
        if (floatParamList == null) {
            return;
        }
        ArrayList<View> ordered = new ArrayList<>();
        for (Map.Entry<String, View> entry : videoViews.entrySet()) {
            if (!entry.getKey().equals(mySelfUserId)) {
                ordered.add(entry.getValue());
            }
        }
        View self = videoViews.get(mySelfUserId);
        if (self != null) {
            ordered.add(self);
        }
        for (int i = 0; i < ordered.size(); i++) {
            View view = ordered.get(i);
            view.setLayoutParams(floatParamList.get(i));
            // later tiles are drawn over the full-screen one
            view.bringToFront();
        }
    }
}
