/*
 * A screen for voice messages that runs in one of two modes: it records a message while the user
 * holds the bottom bar and then lets them replay, cancel or send it, or it plays a given audio URL
 * and closes when playback ends. onCreate picks play mode when the intent carries an audio URL,
 * otherwise record mode. Touch events post codes to myHandler, which routes them to
 * requestPermission/startRecord, stopRecord and cancelRecord, while a CountDownTimer caps a
 * recording at 60 seconds. Sending uploads the recorded file through VisitController, then replies
 * with the returned attachment id and the visit map held by TempDataController. Every exit sets a
 * result carrying the caller's callbackId. localAudioLength is shared by stopRecord and the
 * handler's once-per-second playback countdown.
 */
package com.th.supcom.hlwyy.tjh.doctor.activity.audio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.th.supcom.hlwyy.lib.base.Controllers;
import com.th.supcom.hlwyy.lib.commons.CommonUtils;
import com.th.supcom.hlwyy.lib.commons.WidgetUtils;
import com.th.supcom.hlwyy.lib.hybrid.controller.TempDataController;
import com.th.supcom.hlwyy.lib.ui.ToastUtils;
import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.tjh.doctor.controller.VisitController;
import com.xuexiang.xutil.common.logger.Logger;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The EasyPermissions callbacks are reached through onRequestPermissionsResult, which forwards the
 * results at the end of the class.
 */
public class AudioSendActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks{
    private static final String TAG = "AudioSendActivity";

    private static final String INTENT_CALLBACK_ID = "callbackId";
    private static final String INTENT_AUDIO_URL = "audioUrl";
    /**
     * Request code passed to EasyPermissions for the microphone permission.
     */
    private static final int AUDIO_RECORD_PERM = 100;
    /**
     * In seconds; onCreate multiplies it by 1000, giving a 60000 ms countdown that ticks every
     * 1000 ms.
     */
    private static final int THRESHOLD_TIME = 60;
    private static final int MSG_AUDIO_START = 0;
    private static final int MSG_AUDIO_END = 1;
    private static final int MSG_AUDIO_CANCEL = 2;
    private static final int MSG_AUDIO_SEND = 3;
    /**
     * Carries the seconds left in arg1; the handler re-posts it once per second while a local
     * recording plays.
     */
    private static final int MSG_AUDIO_PLAY_START = 4;
    private static final int MSG_AUDIO_PLAY_STOP = 5;

    @BindView(R.id.iv_page_close)
    ImageView ivPageClose;
    @BindView(R.id.img_voice_status)
    GifImageView imgVoiceStatus;
    @BindView(R.id.layout_voice_status)
    ConstraintLayout layoutVoiceStatus;
    @BindView(R.id.tv_second)
    TextView tvSecond;
    @BindView(R.id.tv_triangle)
    TextView tvTriangle;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_send)
    TextView tvSend;
    @BindView(R.id.tv_action_tip)
    TextView tvActionTip;
    @BindView(R.id.bg_bottom)
    RelativeLayout bgBottom;
    @BindView(R.id.tv_voice_length)
    TextView tvVoiceLength;
    @BindView(R.id.iv_play)
    ImageView ivPlay;
    @BindView(R.id.layout_action_btn)
    RelativeLayout layoutActionBtn;
    @BindView(R.id.tv_voice_btn)
    TextView tvVoiceBtn;

    private VisitController visitController = Controllers.get(VisitController.class);
    private TempDataController tempDataController = Controllers.get(TempDataController.class);

    private GifDrawable gifDrawable;
    private MediaRecordManager mediaRecordManager;
    private RecordCountTimer recordCountTimer;

    /**
     * Set on ACTION_DOWN and read on release; a press shorter than 1000 ms is treated as too short
     * and cancelled.
     */
    private long pressStartTime;

    /**
     * Built on the thread that creates the activity, so every case below runs on the UI thread and
     * can touch views; returning true marks each message as handled.
     */
    Handler myHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUDIO_START://开始录音
                {
                    requestPermission();
                    break;
                }
                case MSG_AUDIO_END://结束录音
                {
                    stopRecord();
                    break;
                }
                case MSG_AUDIO_CANCEL://取消录音
                {
                    cancelRecord();
                    break;
                }
                case MSG_AUDIO_SEND: {
                    break;
                }
                // The label shows arg1, and the next tick is queued with arg1 one lower. With a
                // length of 3, the ticks show 2, 1 and then 0.
                case MSG_AUDIO_PLAY_START: {
                    tvVoiceLength.setText("" + msg.arg1);
                    updateAudioPlayTime();
                    if (msg.arg1 == 0) {
                        // When the count reaches 0, updateAudioPlayTime has just queued a tick for
                        // -1. Removing it stops the countdown, and PLAY_STOP follows 800 ms later.
                        myHandler.removeMessages(MSG_AUDIO_PLAY_START);
                        myHandler.sendEmptyMessageDelayed(MSG_AUDIO_PLAY_STOP, 800);
                    }
                    break;
                }
                case MSG_AUDIO_PLAY_STOP: {
                    // The countdown has run localAudioLength below zero, so the full length is
                    // read again from the recorder to restore the label.
                    localAudioLength = mediaRecordManager.audioLength();
                    tvVoiceLength.setText("" + localAudioLength);
                    break;
                }
            }
            return true;
        }
    });

    /**
     * Empty means record mode. A non-empty value means play-only mode, and several methods branch
     * on it.
     */
    private String audioUrl = "";
    private String callbackId = "";

    // 本地音频时长
    private int localAudioLength = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_send);
        ButterKnife.bind(this);
        // In play mode a completed playback finishes the page with RESULT_OK. In record mode it
        // only resets the play button and the GIF.
        mediaRecordManager = new MediaRecordManager(this);
        mediaRecordManager.setOnAudioStateListener(new MediaRecordManager.AudioStateListener() {
            @Override
            public void onAudioPlayComplete() {
                stopPlay();
                if (!TextUtils.isEmpty(audioUrl)) {
                    playFinish();
                }
            }

            @Override
            public void onAudioPlayError() {
                ToastUtils.toast("audio played error");
            }

            @Override
            public void onAudioRecordError() {
                ToastUtils.toast("audio record error");
            }
        });

        recordCountTimer = new RecordCountTimer(THRESHOLD_TIME * 1000, 1000);

        // Mode 1 is play-only and starts playback at once; mode 2 is recording.
        if (getIntent().hasExtra(INTENT_AUDIO_URL)) {
            audioUrl = getIntent().getStringExtra(INTENT_AUDIO_URL);
            initView(1);
        } else
            initView(2);

        if (getIntent().hasExtra(INTENT_CALLBACK_ID))
            callbackId = getIntent().getStringExtra(INTENT_CALLBACK_ID);
    }

    /**
     * 打开录音功能
     */
    public static void openRecord(Activity activity, String callbackId) {
        Intent intent = new Intent(activity, AudioSendActivity.class);
        intent.putExtra(INTENT_CALLBACK_ID, callbackId);
        // The caller receives request code 1000. Every result this page sets carries the same
        // callbackId back.
        activity.startActivityForResult(intent, 1000);
    }

    /**
     * 打开播放功能
     */
    public static void openPlay(Activity activity, String audioUrl, String callbackId) {
        Intent intent = new Intent(activity, AudioSendActivity.class);
        intent.putExtra(INTENT_AUDIO_URL, audioUrl);
        intent.putExtra(INTENT_CALLBACK_ID, callbackId);
        activity.startActivityForResult(intent, 1000);
    }

    /**
     * 权限请求
     */
    private void requestPermission() {
        String[] perms = {android.Manifest.permission.RECORD_AUDIO};
        // When permission is already held, recording starts on this press. Otherwise the
        // permission prompt is shown and this press does not start recording.
        if (EasyPermissions.hasPermissions(this, perms)) {
            startRecord();
        } else {
            EasyPermissions.requestPermissions(this, "应用缺少必要权限，将导致发送语音功能无法使用，是否开启权限？", AUDIO_RECORD_PERM, perms);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer and the queued countdown messages are cancelled so onTick, onFinish and the
        // handler stop touching views and the closed recorder after the page is gone.
        mediaRecordManager.close();
        if (recordCountTimer != null) recordCountTimer.cancel();
        myHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Used by the close icon and the cancel button; returns RESULT_CANCELED with the callbackId.
     */
    private void cancelPage() {
        Intent intent = new Intent();
        intent.putExtra(INTENT_CALLBACK_ID, callbackId);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * 播放完毕
     */
    private void playFinish() {
        Intent intent = new Intent();
        intent.putExtra(INTENT_CALLBACK_ID, callbackId);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void uploadFile() {
        // Uploads the file the recorder last wrote, then passes the id of the first returned item
        // to replyMsg.
        visitController.uploadFile(mediaRecordManager.getFilePath(), (code, desc, data) -> {
            // Only code "0" with a non-empty list goes on to reply. Any other result leaves the
            // page open with the same message as a failed reply.
            if (code.equals("0")) {
                if (data != null && data.size() > 0) {
                    String attachId = data.get(0).getId();
                    replyMsg(attachId);
                } else {
                    ToastUtils.error("发送录音失败");
                }
            } else {
                ToastUtils.error("发送录音失败");
            }
        });
    }

    private void initView(int type) {
        try {
            gifDrawable = new GifDrawable(getResources(), R.drawable.gif_voice_status);
            imgVoiceStatus.setImageDrawable(gifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }

        //启动调用时为播放页面
        if (type == 1) {
            tvVoiceLength.setVisibility(View.GONE);
            tvSecond.setVisibility(View.GONE);

            layoutActionBtn.setVisibility(View.GONE);
            tvActionTip.setVisibility(View.GONE);
            bgBottom.setVisibility(View.GONE);
            ivPlay.setVisibility(View.VISIBLE);
            layoutVoiceStatus.setVisibility(View.VISIBLE);
            layoutActionBtn.setVisibility(View.VISIBLE);
            startPlay();
        } else
            gifDrawable.stop();

        ivPageClose.setOnClickListener(v -> cancelPage());
        ivPlay.setOnClickListener(v -> {
            if (mediaRecordManager.isPlaying()) {//已经在播放中
                // For a local recording, stopping early cancels the pending countdown tick and
                // posts PLAY_STOP, so the label goes back to the full length.
                if (TextUtils.isEmpty(audioUrl)) {
                    myHandler.removeMessages(MSG_AUDIO_PLAY_START);
                    myHandler.sendEmptyMessage(MSG_AUDIO_PLAY_STOP);
                }
                stopPlay();
            } else {//触发播放
                startPlay();
            }
        });
        tvCancel.setOnClickListener(v -> cancelPage());
        tvSend.setOnClickListener(v -> uploadFile());
        bgBottom.setOnTouchListener(bgBottomTouchListener);
    }

    /**
     * 开始录音
     */
    private void startRecord() {
        // Hides the review controls from any earlier take, so only the live status and the
        // countdown show while recording.
        tvVoiceLength.setVisibility(View.GONE);
        tvSecond.setVisibility(View.GONE);

        ivPlay.setVisibility(View.GONE);
        tvCancel.setVisibility(View.GONE);
        tvSend.setVisibility(View.GONE);
        layoutVoiceStatus.setVisibility(View.VISIBLE);
        tvTriangle.setVisibility(View.VISIBLE);
        tvActionTip.setText(getResources().getString(R.string.release_to_send));
        bgBottom.setSelected(true);
        gifDrawable.start();
        mediaRecordManager.startRecord();
        recordCountTimer.start();
    }

    /**
     * 停止录音
     */
    private void stopRecord() {
        mediaRecordManager.stopRecord();
        recordCountTimer.cancel();
        gifDrawable.seekToFrame(0);
        gifDrawable.stop();

        layoutVoiceStatus.setVisibility(View.VISIBLE);
        ivPlay.setVisibility(View.VISIBLE);
        ivPlay.setImageResource(R.drawable.icon_play);

        // The seconds label is shown only in record mode. Play mode has no local file length to
        // display.
        if (TextUtils.isEmpty(audioUrl)) {
            tvVoiceLength.setVisibility(View.VISIBLE);
            tvSecond.setVisibility(View.VISIBLE);

            localAudioLength = mediaRecordManager.audioLength();
            tvVoiceLength.setText("" + localAudioLength);
        }
    }

    /**
     * 取消录音
     */
    private void cancelRecord() {
        mediaRecordManager.stopRecord();
        recordCountTimer.cancel();
        gifDrawable.seekToFrame(0);
        gifDrawable.stop();

        // Hides the status and length views, so the page returns to its idle state without the
        // send controls.
        ivPlay.setVisibility(View.GONE);
        layoutVoiceStatus.setVisibility(View.GONE);
        tvVoiceLength.setVisibility(View.GONE);
        tvSecond.setVisibility(View.GONE);

        tvTriangle.setVisibility(View.GONE);
    }



    /**
     * 开始播放录音
     */
    private void startPlay() {
        ivPlay.setImageResource(R.drawable.icon_stop_playing);
        gifDrawable.start();

        // A local recording gets the seconds countdown before playback starts. A remote URL plays
        // with no countdown.
        if (TextUtils.isEmpty(audioUrl)) {
            updateAudioPlayTime();
            mediaRecordManager.playAudio(mediaRecordManager.getFilePath());
        } else {
            mediaRecordManager.playAudio(audioUrl);
        }
    }

    private void updateAudioPlayTime() {
        Message message = myHandler.obtainMessage(MSG_AUDIO_PLAY_START);
        // Pre-decrement: with localAudioLength at 5, the message carries 4 and is delivered 1000
        // ms later.
        message.arg1 = --localAudioLength;
        myHandler.sendMessageDelayed(message, 1000);
    }

    /**
     * 停止播放录音
     */
    private void stopPlay() {
        ivPlay.setImageResource(R.drawable.icon_play);
        mediaRecordManager.stopPlaying();
        gifDrawable.seekToFrame(0);
        gifDrawable.stop();
    }

    /**
     * 停止触摸事件
     */
    private void updateActionUpUI() {
        bgBottom.setSelected(false);
        tvActionTip.setText(getResources().getString(R.string.press_to_speak));
        gifDrawable.stop();
        layoutVoiceStatus.setVisibility(View.GONE);

        // Reached from ACTION_UP and from the timer's onFinish. A hold of 800 ms cancels, and a
        // hold of 1500 ms ends the recording and shows cancel and send.
        long pressDuration = System.currentTimeMillis() - pressStartTime;
        if (pressDuration < 1000) {
            ToastUtils.warning("时间太短了");
            myHandler.sendEmptyMessage(MSG_AUDIO_CANCEL);
        } else {
            tvCancel.setVisibility(View.VISIBLE);
            tvSend.setVisibility(View.VISIBLE);
            myHandler.sendEmptyMessage(MSG_AUDIO_END);
        }
    }

    private View.OnTouchListener bgBottomTouchListener = (v, event) -> {
        int action = event.getAction();
        switch (action) {
            // Returning true for DOWN is what keeps the later UP event coming to this listener.
            case MotionEvent.ACTION_DOWN: {
                pressStartTime = System.currentTimeMillis();
                myHandler.sendEmptyMessage(MSG_AUDIO_START);
                return true;
            }
            case MotionEvent.ACTION_UP: {
                updateActionUpUI();
                return true;
            }
            default:
                return false;
        }
    };

    /**
     * 录音倒计时
     */
    class RecordCountTimer extends CountDownTimer {

        /**
         * Set up in onCreate with 60000 ms in total and a 1000 ms tick.
         */
        public RecordCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tvSecond.setVisibility(View.GONE);

            tvVoiceLength.setVisibility(View.VISIBLE);
            // Integer division truncates, so 45980 ms left shows 45 in the second_stop string.
            tvVoiceLength.setText(getResources().getString(R.string.second_stop, millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // At the 60-second limit, the page behaves as if the user had released the bar.
            updateActionUpUI();
            myHandler.sendEmptyMessage(MSG_AUDIO_END);
        }
    }

    private void replyMsg(String attachId) {
        // Reads the visit map that another screen stored under "selectedVisit". String.valueOf
        // turns a missing key into the text "null".
        Map<String, Object> selectedVisit = (Map<String, Object>) tempDataController.getData("selectedVisit");

        visitController.replyMsg(
                String.valueOf(selectedVisit.get("outVisitId")),
                String.valueOf(selectedVisit.get("hospitalCode")),
                attachId, String.valueOf(selectedVisit.get("specialName")), (code, desc, data) -> {
                    // Code "0" returns RESULT_OK with the reply data as msgJson. "VISIT_1707"
                    // shows desc in a dialog and then returns closePage "1". Any other code shows
                    // a toast and keeps the page open.
                    if (code.equals("0")) {
                        Intent intent = new Intent();
                        intent.putExtra(INTENT_CALLBACK_ID, callbackId);
                        intent.putExtra("msgJson", CommonUtils.toJson(data));
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (code.equals("VISIT_1707")) {
                        WidgetUtils.showAlertDialog(this, desc, (dialog, which) -> {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.putExtra(INTENT_CALLBACK_ID, callbackId);
                            intent.putExtra("closePage", "1");
                            setResult(RESULT_OK, intent);
                            finish();
                        });
                    } else {
                        ToastUtils.error("发送录音失败");
                    }
                }
        );
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Logger.i("您同意了需要的权限");
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        ToastUtils.info("您拒绝了需要的权限");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.e("onRequestPermissionsResult requestCode=" + requestCode + ";permissions=" + permissions + ";grantResults=" + grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
