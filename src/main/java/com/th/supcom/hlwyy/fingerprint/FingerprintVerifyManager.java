/*
 * Runs one fingerprint check through FingerprintManagerCompat while a non-cancelable dialog offers
 * "use password" and "cancel". It reports at most one outcome to the FingerprintCallback.
 * Builder.build() creates the manager and calls start() immediately, so there is no separate start
 * call. Every outcome path calls finish() before the callback: finish() sets the finished flag,
 * cancels the signal and dismisses the dialog. The system callbacks test that flag, so events that
 * arrive after the first outcome are dropped.
 */
package com.th.supcom.hlwyy.fingerprint;

import android.app.Activity;
import android.app.AlertDialog;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

/**
 * 指纹验证：build() 后立即开始，验证期间显示提示框（使用密码、取消）。
 * 每次验证只回调一次结果，之后验证结束；close() 可随时结束验证。
 */
public class FingerprintVerifyManager {

    private final Activity activity;
    private final FingerprintCallback callback;
    private CancellationSignal cancellationSignal;
    private AlertDialog dialog;
    /**
     * Set by finish() and never reset, so one instance serves a single verification only.
     */
    private boolean finished = false;

    private FingerprintVerifyManager(Builder builder) {
        this.activity = builder.activity;
        this.callback = builder.callback;
    }

    private void start() {
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(activity);
        // These checks run before any dialog or signal exists, so the callback fires synchronously
        // inside build(), before the manager is returned to the caller.
        if (!manager.isHardwareDetected()) {
            finish();
            callback.onHwUnavailable();
            return;
        }
        if (!manager.hasEnrolledFingerprints()) {
            finish();
            callback.onNoneEnrolled();
            return;
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle("指纹验证")
                .setMessage("请验证已录入的指纹")
                .setCancelable(false)
                .setPositiveButton("使用密码", (d, which) -> {
                    finish();
                    callback.onUsepwd();
                })
                .setNegativeButton("取消", (d, which) -> {
                    finish();
                    callback.onCancel();
                })
                .create();
        dialog.show();
        // The signal is created right after the dialog is shown. finish() cancels it and sets it
        // to null, so repeated finish() calls skip the cancel.
        cancellationSignal = new CancellationSignal();
        manager.authenticate(null, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                if (!finished) {
                    finish();
                    callback.onSucceeded();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                // A single non-matching finger ends the verification with onFailed; this instance
                // offers no retry.
                if (!finished) {
                    finish();
                    callback.onFailed();
                }
            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                // A cancel made by close() or a button arrives here too, after finished is set.
                if (!finished) {
                    finish();
                    callback.onFailed();
                }
            }
        }, null);
    }

    /**
     * finished is set before cancel(), so the error callback that the cancel can raise finds the
     * flag already set and reports nothing.
     */
    private void finish() {
        finished = true;
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 结束验证并关闭提示框，可重复调用
     */
    public void close() {
        finish();
    }

    public static class Builder {
        private final Activity activity;
        private FingerprintCallback callback;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder callback(FingerprintCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * 创建并开始验证
         */
        public FingerprintVerifyManager build() {
            // Because start() runs here, onHwUnavailable or onNoneEnrolled can reach the callback
            // before build() returns.
            FingerprintVerifyManager manager = new FingerprintVerifyManager(this);
            manager.start();
            return manager;
        }
    }
}
