/*
 * Modal dialog shown while waiting for a patient to join a video visit. The Builder collects the
 * patient name, meeting context and three button listeners. create() inflates the layout, wires
 * the buttons and starts a 120-second countdown. Each tick shows the seconds left, and every tenth
 * elapsed second VisitController is asked whether the patient has joined. On a yes, while the
 * dialog is still showing, the timer stops, the dialog closes and a video call starts from the
 * meeting data. If the countdown runs out, the dialog just closes.
 */
package com.th.supcom.hlwyy.tjh.doctor.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.th.supcom.hlwyy.lib.base.Controllers;
import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.tjh.doctor.beans.MeetingContext;
import com.th.supcom.hlwyy.tjh.doctor.controller.VisitController;
import com.th.supcom.hlwyy.tjh.doctor.message.payload.PatientAttendMeetingPayload;
import com.xuexiang.xutil.display.ScreenUtils;

/**
 * Holds no logic; everything is set up by Builder.create().
 */
public class CountTimeDialog extends Dialog {
    public CountTimeDialog(Context context) {
        super(context);
    }

    public CountTimeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Setters return the builder for chaining; each value is read only inside create(), so setters
     * must be called before it.
     */
    public static class Builder {
        private Context context;
        private String patientName;
        private MeetingContext meetingContext;
        private View.OnClickListener passVisitClickListener;
        private View.OnClickListener notifyByTelephoneClickListener;
        private View.OnClickListener endVisitClickListener;
        /**
         * Assigned only in create(); the close and end buttons and closeTimer() cancel it.
         */
        private MyCountTimer myCountTimer;


        public Builder(Context context) {
            this.context = context;

        }

        public Builder setPatientName(String patientName) {
            this.patientName = patientName;
            return this;
        }

        public Builder setMeetingContext(MeetingContext meetingContext) {
            this.meetingContext = meetingContext;
            return this;
        }

        public Builder setPassVisitButton(View.OnClickListener listener) {
            this.passVisitClickListener = listener;
            return this;
        }

        public Builder setNotifyByTelephoneButton(View.OnClickListener listener) {
            this.notifyByTelephoneClickListener = listener;
            return this;
        }

        public Builder setEndVisitButton(View.OnClickListener listener) {
            this.endVisitClickListener = listener;
            return this;
        }

        public CountTimeDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 自定义Dialog主题
            CountTimeDialog countTimeDialog = new CountTimeDialog(context, R.style.myDialog);
            // Inflated without a parent, so size comes from the params given to addContentView
            // below.
            View layout = inflater.inflate(R.layout.layout_count_time, null);
            countTimeDialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Back key and outside touches cannot close it; only the close or end buttons, the
            // timer finishing, or the patient joining do.
            countTimeDialog.setCancelable(false);
            Window window = countTimeDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // Dialog width is 80% of the screen, e.g. 1080 px gives 864 px.
                params.width = (int) (ScreenUtils.getScreenWidth() * 0.8);
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);

            }
            //设置关闭按钮的监听事件
            layout.findViewById(R.id.img_close)
                    .setOnClickListener(view -> {
                        // The close button is always wired: it dismisses, stops the countdown,
                        // then calls the end listener if one was set. The lambda reads
                        // myCountTimer when clicked, which is after create() has assigned it.
                        countTimeDialog.dismiss();
                        myCountTimer.cancel();
                        if (endVisitClickListener != null) {
                            endVisitClickListener.onClick(view);
                        }
                    });
            //设置病人名称
            if (!TextUtils.isEmpty(patientName)) {
                ((TextView) layout.findViewById(R.id.text_patient_name)).setText(patientName);
            }
            //未接通过诊
            if (passVisitClickListener != null) {
                // Wired only when a listener was set; this button neither closes the dialog nor
                // stops the countdown.
                layout.findViewById(R.id.text_pass_visit).setOnClickListener(view -> passVisitClickListener.onClick(view));
            }

            //电话通知病人
            if (notifyByTelephoneClickListener != null) {
                // Same as the pass button: forwards the click only and leaves the dialog and timer
                // running.
                layout.findViewById(R.id.text_notify_by_telephone).setOnClickListener(view -> notifyByTelephoneClickListener.onClick(view));
            }
            //结束通话
            if (endVisitClickListener != null) {
                layout.findViewById(R.id.text_end_call)
                        .setOnClickListener(view -> {
                            // The same steps as the close button, in the same order: dismiss, stop
                            // the countdown, then notify.
                            countTimeDialog.dismiss();
                            myCountTimer.cancel();
                            endVisitClickListener.onClick(view);
                        });
            }
            //倒计时
            myCountTimer = new MyCountTimer(countTimeDialog, meetingContext);
            myCountTimer.start();
            return countTimeDialog;
        }

        /**
         * Stops the countdown without dismissing; needs create() to have run first, since
         * myCountTimer is set only there.
         */
        public void closeTimer() {
            myCountTimer.cancel();
        }

        /**
         * Inner class of Builder that drives the on-screen countdown and the periodic attendance
         * polling.
         */
        class MyCountTimer extends CountDownTimer {
            /**
             * Countdown length in seconds; elapsed time is derived from it on each tick.
             */
            private static final int THRESHOLD_TIME = 120;
            private Dialog dialog;
            private MeetingContext meetingContext;

            /**
             * Used directly, this leaves dialog and meetingContext null, so onTick does nothing
             * and onFinish dismisses nothing.
             */
            public MyCountTimer(long millisInFuture, long countDownInterval) {
                super(millisInFuture, countDownInterval);
            }


            /**
             * Looked up once per timer; polling is skipped when it is null.
             */
            private VisitController visitController = Controllers.get(VisitController.class);

            public MyCountTimer(Dialog dialog, MeetingContext meetingContext) {
                // 120 * 1000 = 120000 ms total, one tick per 1000 ms.
                this(THRESHOLD_TIME * 1000L, 1000L);
                this.dialog = dialog;
                this.meetingContext = meetingContext;
            }

            @Override
            public void onTick(long millisUntilFinished) {
                //设置倒计时
                if (dialog != null) {
                    // Looked up on every tick.
                    TextView countTimeView = dialog.findViewById(R.id.text_count_second);
                    // Integer division truncates, e.g. 119600 ms left shows 119.
                    long leftTime = millisUntilFinished / 1000;
                    countTimeView.setText("" + leftTime);


                    //已计时秒数
                    long elapsedSeconds = THRESHOLD_TIME - leftTime;
                    //每10秒请求一次病人接入状态
                    if (elapsedSeconds > 0 && elapsedSeconds % 10 == 0) {
                        // Polling happens when elapsed seconds is a positive multiple of 10: 110
                        // left gives 10 elapsed and a poll, while the first tick at 120 left gives
                        // 0 elapsed and no poll.
                        if (visitController != null) {
                            // meetingId is concatenated with an empty string to pass it as text.
                            visitController.queryPatientAttendStatus(
                                    meetingContext.meetingId + "",
                                    (code, message, isAttend) -> {
                                        // Both a "0" code and isAttend are required; any other
                                        // answer does nothing and polling continues on later
                                        // ticks.
                                        if (code.equals("0") && isAttend) {
                                            //接入会话
                                            if (dialog != null && dialog.isShowing()) {
                                                //关闭计时
                                                this.cancel();
                                                // The isShowing check above means a dialog already
                                                // closed by a button or the timer never starts
                                                // video; cancel() before this stops further ticks
                                                // and onFinish.
                                                dialog.dismiss();
                                                // Text fields copied from MeetingContext become ""
                                                // instead of null, and the two ids are stringified
                                                // by concatenation; outVisitId is not set.
                                                PatientAttendMeetingPayload patientAttendMeetingPayload
                                                        = new PatientAttendMeetingPayload();
                                                //设置视频接入id
                                                patientAttendMeetingPayload.videoAppId = meetingContext.videoAppId + "";
                                                //视频通话id
                                                patientAttendMeetingPayload.meetingId = meetingContext.meetingId + "";
                                                //医生腾讯云用户id
                                                patientAttendMeetingPayload.userId = TextUtils.isEmpty(meetingContext.userId) ? "" : meetingContext.userId;
                                                //腾讯云鉴权
                                                patientAttendMeetingPayload.userSig = TextUtils.isEmpty(meetingContext.userSig) ? "" : meetingContext.userSig;
                                                //his病人id
                                                patientAttendMeetingPayload.hisPatientId = TextUtils.isEmpty(meetingContext.hisPatientId) ? "" : meetingContext.hisPatientId;
                                                //病人姓名
                                                patientAttendMeetingPayload.patientName = TextUtils.isEmpty(meetingContext.patientName) ? "" : meetingContext.patientName;
                                                //病人年龄
                                                patientAttendMeetingPayload.patientAge = TextUtils.isEmpty(meetingContext.patientAge) ? "" : meetingContext.patientAge;
                                                //病人性别
                                                patientAttendMeetingPayload.patientGender = TextUtils.isEmpty(meetingContext.patientGender) ? "" : meetingContext.patientGender;
                                                //开始视频

                                                visitController.startVideo(patientAttendMeetingPayload);
                                            }
                                        }
                                    }
                            );
                        }
                    }
                }
            }

            /**
             * Runs after 120 seconds without a positive attendance answer; it only dismisses and
             * does not call the end listener.
             */
            @Override
            public void onFinish() {
                // Null only when the timer was built with the two-argument constructor.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }

    }
}
