/*
 * Launches TRTCMainActivity for a video call. All call and patient details are passed as intent
 * extras under fixed string keys, which the activity must read back under the same keys.
 */
package com.th.supcom.moon.android.trtc;

import android.app.Activity;
import android.content.Intent;

import com.tencent.trtc.TRTCCloudDef;

public class TrtcStarter {
    public boolean start(Activity activity, int sdkAppId, int roomId, String selfUserId, String userSig, String remoteUserId, String patientName, String patientGenderAgeString) {
        Intent intent = new Intent(activity, TRTCMainActivity.class);
        // The scene is fixed to video call and the role to anchor, so callers cannot choose
        // another scene or role.
        intent.putExtra("app_scene", TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        intent.putExtra("room_id", roomId);
        intent.putExtra("sdk_app_id", sdkAppId);
        intent.putExtra("user_id", selfUserId);
        intent.putExtra("remote_user_id", remoteUserId);
        intent.putExtra("user_sig", userSig);
        intent.putExtra("role", TRTCCloudDef.TRTCRoleAnchor);
        intent.putExtra("patient_name", patientName);
        intent.putExtra("patient_gender_age_string", patientGenderAgeString);
        activity.startActivity(intent);
        // True is returned whenever startActivity returns normally. If the launch fails with an
        // exception, that exception reaches the caller.
        return true;
    }
}
