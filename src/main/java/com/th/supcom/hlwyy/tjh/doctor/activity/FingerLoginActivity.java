/*
 * Greets the stored account and runs fingerprint verification. It moves to password login when
 * there is no account, when the user asks for it, or when the hardware cannot verify. Each
 * verification closes the previous FingerprintVerifyManager before building a new one, so only one
 * is open at a time, and onDestroy closes the last one. The shared fingerprintCallback sets the
 * tip text for each outcome and, on success, hands the account to loginByFinger from
 * BaseLoginActivity.
 */
package com.th.supcom.hlwyy.tjh.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.th.supcom.hlwyy.fingerprint.FingerprintCallback;
import com.th.supcom.hlwyy.fingerprint.FingerprintVerifyManager;
import com.th.supcom.hlwyy.lib.base.BaseActivity;
import com.th.supcom.hlwyy.lib.ui.ToastUtils;
import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.tjh.doctor.beans.LocalAccountInfo;
import com.xuexiang.xui.widget.imageview.RadiusImageView;

/**
 * Fingerprint login for a stored account. Verification starts at once; a success logs in with the
 * account's secret key, and tapping the fingerprint icon verifies again. "Use password" goes to
 * LoginActivity.
 */
public class FingerLoginActivity extends BaseLoginActivity {
    /**
     * Extra key that carries the LocalAccountInfo from open to onCreate.
     */
    private static final String KEY_ACCOUNT = "account";

    /**
     * These view fields are filled by ButterKnife.bind in onCreate and are null before it.
     */
    RadiusImageView imgCustomAvatar;
    TextView textHello;
    ImageView imgFinger;
    TextView textFingerTip;
    TextView textBtnChangeLogin;

    private LocalAccountInfo account;
    private FingerprintVerifyManager fingerprintVerifyManager;

    /**
     * With clearTask the screen starts a new task and drops the back stack. The caller's redirect
     * info goes along, so a deep link survives the login.
     */
    public static void open(Activity activity, LocalAccountInfo account, boolean clearTask) {
        Intent intent = new Intent(activity, FingerLoginActivity.class);
        intent.putExtra(KEY_ACCOUNT, account);
        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // The redirect info is copied from the calling activity's own intent into the new one.
        BaseActivity.fillRedirectInfo(activity.getIntent(), intent);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_login);
        ButterKnife.bind(this);

        account = (LocalAccountInfo) getIntent().getSerializableExtra(KEY_ACCOUNT);
        // Without an account there is nothing to verify; the return keeps the rest of onCreate
        // from dereferencing null.
        if (account == null) {
            toPasswordLogin();
            return;
        }
        // Example: an empty doctorName with a doctorCode set greets the user by the code.
        String name = TextUtils.isEmpty(account.doctorName) ? account.doctorCode : account.doctorName;
        textHello.setText(getString(R.string.signin_finger_hello, name));
        // Tapping the icon restarts verification, for example after a failure or a cancel.
        imgFinger.setOnClickListener(v -> startVerify());
        textBtnChangeLogin.setOnClickListener(v -> toPasswordLogin());
        startVerify();
    }

    private void startVerify() {
        // Closing the old manager first keeps two verifications from running at once when the icon
        // is tapped again.
        if (fingerprintVerifyManager != null) {
            fingerprintVerifyManager.close();
        }
        textFingerTip.setText(R.string.signin_finger_tip_verify);
        // Only build is called, so the builder itself starts verification and routes each outcome
        // to fingerprintCallback.
        fingerprintVerifyManager = new FingerprintVerifyManager.Builder(this)
                .callback(fingerprintCallback)
                .build();
    }

    /**
     * Field initializers run before onCreate, so this callback already exists when startVerify
     * first uses it.
     */
    private FingerprintCallback fingerprintCallback = new FingerprintCallback() {
        @Override
        public void onSucceeded() {
            textFingerTip.setText(R.string.signin_finger_tip_logging_in);
            // The account is non-null here because startVerify runs only after the null check in
            // onCreate.
            loginByFinger(account);
        }

        @Override
        public void onFailed() {
            // Only the tip changes; the user can tap the icon to try again.
            textFingerTip.setText(R.string.signin_finger_tip_failed);
        }

        @Override
        public void onUsepwd() {
            toPasswordLogin();
        }

        @Override
        public void onCancel() {
            textFingerTip.setText(R.string.signin_finger_tip_retry);
        }

        @Override
        public void onHwUnavailable() {
            // Missing hardware and missing enrolled fingerprints both fall back to password login
            // after a warning.
            ToastUtils.warning("当前硬件不支持指纹识别");
            toPasswordLogin();
        }

        @Override
        public void onNoneEnrolled() {
            ToastUtils.warning("当前设备未录入指纹，请使用密码登录");
            toPasswordLogin();
        }
    };

    private void toPasswordLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // This screen's redirect info is handed on to password login as well.
        fillRedirectInfo(intent);
        startActivity(intent);
        // finish removes this screen, so Back from password login does not return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the last manager; after the early return in onCreate it is still null.
        if (fingerprintVerifyManager != null) {
            fingerprintVerifyManager.close();
        }
        super.onDestroy();
    }
}
