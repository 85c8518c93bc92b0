/*
 * Reads the room parameters from the launching Intent, shows the patient's name and gender-age
 * text, then starts the local preview and enters the room. The listener closes the screen when
 * entry fails, and gives each remote user who joins a view from the layout manager. leaveRoom,
 * guarded by inRoom, is shared by the hang-up button and onDestroy, so the preview and the room
 * are released once. The layout is published in Constents.mVideoViewLayout while this screen owns
 * it.
 */
package com.th.supcom.moon.android.trtc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.moon.android.trtc.widget.videolayout.TRTCVideoLayoutManager;

/**
 * Video call with one patient, started by {@link TrtcStarter}: enters the room, shows the local
 * and the patient's video, and leaves the room on hang-up.
 */
public class TRTCMainActivity extends AppCompatActivity {

    private TRTCCloud trtcCloud;
    private TRTCVideoLayoutManager videoLayout;
    private boolean inRoom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trtc_main);

        Intent intent = getIntent();
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        // Missing extras fall back to 0 for the app id and room id; role falls back to anchor and
        // the scene to video call.
        params.sdkAppId = intent.getIntExtra("sdk_app_id", 0);
        params.roomId = intent.getIntExtra("room_id", 0);
        params.userId = intent.getStringExtra("user_id");
        params.userSig = intent.getStringExtra("user_sig");
        params.role = intent.getIntExtra("role", TRTCCloudDef.TRTCRoleAnchor);
        params.remoteUserId = intent.getStringExtra("remote_user_id");
        int appScene = intent.getIntExtra("app_scene", TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);

        ((TextView) findViewById(R.id.tv_patient_name)).setText(intent.getStringExtra("patient_name"));
        ((TextView) findViewById(R.id.tv_patient_gender_age)).setText(intent.getStringExtra("patient_gender_age_string"));
        findViewById(R.id.btn_hang_up).setOnClickListener(v -> {
            leaveRoom();
            finish();
        });

        videoLayout = findViewById(R.id.trtc_video_layout);
        // The own user id must be set before the first allocVideoView, because the layout uses it
        // to place the local view after the remote ones.
        videoLayout.setMySelfUserId(params.userId);
        Constents.mVideoViewLayout = videoLayout;

        trtcCloud = TRTCCloud.sharedInstance(getApplicationContext());
        trtcCloud.setListener(trtcListener);
        // The local view is created first; while no remote user has joined it is the only view and
        // takes the first, full-screen slot.
        trtcCloud.startLocalPreview(true, videoLayout.allocVideoView(params.userId));
        trtcCloud.enterRoom(params, appScene);
        // The flag is set as soon as entry is requested, before the result arrives, so a failed
        // entry still passes through the exit calls in leaveRoom from onDestroy.
        inRoom = true;
    }

    private final TRTCCloudListener trtcListener = new TRTCCloudListener() {
        @Override
        public void onEnterRoom(long result) {
            // Only a negative result counts as failure; any other value lets the call go on.
            if (result < 0) {
                Toast.makeText(TRTCMainActivity.this, R.string.trtc_enter_room_failed, Toast.LENGTH_SHORT).show();
                // finish leads to onDestroy, and that is where the room is left.
                finish();
            }
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            // This is null once the layout holds its maximum of 7 views, and that user then gets
            // no remote video. A user who enters again gets the view they already had.
            View view = videoLayout.allocVideoView(userId);
            if (view != null) {
                trtcCloud.startRemoteView(userId, view);
            }
        }
    };

    private void leaveRoom() {
        // Hang-up followed by onDestroy calls this twice; the flag makes the second call return at
        // once.
        if (!inRoom) {
            return;
        }
        inRoom = false;
        trtcCloud.stopLocalPreview();
        trtcCloud.exitRoom();
        // The listener is cleared last, so no further room callback reaches a screen that is
        // finishing.
        trtcCloud.setListener(null);
    }

    @Override
    protected void onDestroy() {
        // Back and a failed entry end here too: the room is left once.
        leaveRoom();
        // The shared reference is cleared only if it still points at this screen's layout, so a
        // newer call screen that has already replaced it is left alone.
        if (Constents.mVideoViewLayout == videoLayout) {
            Constents.mVideoViewLayout = null;
        }
        super.onDestroy();
    }
}
