/*
 * Settings screen for the signed-in doctor account. It binds views through ButterKnife, reads the
 * current account from AccountController, and wires rows that open the QR code page, device
 * management, password reset, version info and the agreement screens. Two switches hold
 * preferences: auto-login is kept in DataManager under "auto-login", and fingerprint login is
 * stored on the LocalAccountInfo as fingerprintLoginFlag plus secretKey. Turning fingerprint on
 * builds a FingerprintVerifyManager whose callback, on success, fetches a secret key from the
 * server before the account is saved. Logout turns auto-login off and restarts at the splash
 * screen in a fresh task.
 */
package com.th.supcom.hlwyy.tjh.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.th.supcom.hlwyy.fingerprint.FingerprintCallback;
import com.th.supcom.hlwyy.fingerprint.FingerprintVerifyManager;
import com.th.supcom.hlwyy.lib.base.BaseTitleActivity;
import com.th.supcom.hlwyy.lib.base.Controllers;
import com.th.supcom.hlwyy.lib.commons.CommonUtils;
import com.th.supcom.hlwyy.lib.commons.DataManager;
import com.th.supcom.hlwyy.lib.commons.WidgetUtils;
import com.th.supcom.hlwyy.lib.http.CommonResponse;
import com.th.supcom.hlwyy.lib.http.callback.HttpObserver;
import com.th.supcom.hlwyy.lib.ui.ToastUtils;
import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.tjh.doctor.beans.LocalAccountInfo;
import com.th.supcom.hlwyy.tjh.doctor.config.GlobalConfig;
import com.th.supcom.hlwyy.tjh.doctor.controller.AccountController;
import com.th.supcom.hlwyy.tjh.doctor.helper.AccountHelper;
import com.th.supcom.hlwyy.tjh.doctor.message.PushInitializer;
import com.xuexiang.xui.widget.button.switchbutton.SwitchButton;
import com.xuexiang.xui.widget.dialog.materialdialog.DialogAction;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends BaseTitleActivity {

    @BindView(R.id.switchFingerAuth)
    SwitchButton switchFingerAuth;
    @BindView(R.id.switch_auto_login)
    SwitchButton switchAutoLogin;
    @BindView(R.id.layout_finger_auth)
    RelativeLayout layoutFingerAuth;
    @BindView(R.id.text_device_manage)
    TextView textDeviceManage;
    @BindView(R.id.text_reset_pwd)
    TextView textResetPwd;
    @BindView(R.id.text_version_info)
    TextView textVersionInfo;
    @BindView(R.id.layout_qrcode)
    RelativeLayout layoutQrcode;

    /**
     * Built only when the fingerprint switch is turned on. Closed after a key is saved, and again
     * in onDestroy when non-null.
     */
    private FingerprintVerifyManager fingerprintVerifyManager;

    /**
     * Loaded in onCreate. Listeners read it when they fire, and the changes made to it here are
     * what updateLocalAccountInfo saves.
     */
    private LocalAccountInfo currentAccount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
        // initView runs before currentAccount is assigned, but its click handlers only read the
        // field when clicked, by which time onCreate has set it.
        initView();

        currentAccount = Controllers.get(AccountController.class).getCurrentAccount();
        if (currentAccount == null) {
            ToastUtils.error("请登录后再进行操作");
            this.finish();
        }

        // Without fingerprint hardware the row is hidden and the rest of setup (initial state,
        // builder and listener) is skipped, so the fingerprint switch is left unwired.
        if (!FingerprintManagerCompat.from(this).isHardwareDetected()) {
            layoutFingerAuth.setVisibility(View.GONE);
            return;
        }

        // Shown as on only if the flag is set and a non-empty key is stored. For example, flag
        // true with secretKey "" shows the switch off.
        boolean isChecked = currentAccount != null && currentAccount.fingerprintLoginFlag && !TextUtils.isEmpty(currentAccount.secretKey);
        switchFingerAuth.setChecked(isChecked);

        // The builder is kept and build() is called on each switch-on, so each attempt gets a new
        // manager that reports to the shared fingerprintCallback.
        fingerprintVerifyBuilder = new FingerprintVerifyManager.Builder(this)
                .callback(fingerprintCallback);
        switchFingerAuth.setOnCheckedChangeListener((view, checked) -> {
            // Switching on saves nothing yet; the account changes only after the callback's
            // success path has fetched a key.
            if (checked) {
                fingerprintVerifyManager = fingerprintVerifyBuilder.build();
            } else {
                // Switching off clears both the flag and the key and saves at once, with no
                // fingerprint check.
                currentAccount.fingerprintLoginFlag = false;
                currentAccount.secretKey = null;
                Controllers.get(AccountController.class).updateLocalAccountInfo(currentAccount);
            }
        });
    }


    private void initView() {
        setTitle(getResources().getString(R.string.text_settings));
        // The QR page receives two URL-encoded query values: the doctor's name, title, department
        // and hospital as JSON, and a patient-facing link that carries doctorCode.
        layoutQrcode.setOnClickListener(v -> {
            Map<String, Object> doctorInfoMap = new HashMap<>();
            doctorInfoMap.put("doctorName", currentAccount.doctorName);
            doctorInfoMap.put("titleName", currentAccount.profTitle);
            doctorInfoMap.put("deptName", currentAccount.deptName);
            doctorInfoMap.put("hospitalName", currentAccount.hospitalName);

            String encodedDoctorInfo = null;
            String encodedQrContent = null;
            try {
                encodedQrContent = URLEncoder.encode("https://ol.hospital.example/yy-patient-web/code-doctor.html#/doctor-list?doctorCode=" + currentAccount.doctorCode,"UTF-8");
                encodedDoctorInfo = URLEncoder.encode(CommonUtils.toJson(doctorInfoMap),"UTF-8");
            } catch (Exception e) {
            }

            String url = GlobalConfig.getInstance().getPageUrl();
            DefaultWebActivity.open(this, DefaultWebActivity.class, url + "/we-chat-code.html#/index?title=我的二维码&doctorStr="+encodedDoctorInfo+"&qrContent="+encodedQrContent);
        });
        textDeviceManage.setOnClickListener(v -> {
            startActivity(new Intent(this,DeviceManageActivity.class));
        });
        textResetPwd.setOnClickListener(v -> {
            String url = GlobalConfig.getInstance().getPageUrl();
            DefaultWebActivity.open(this, DefaultWebActivity.class, url + "/setting.html#/reset-password");
        });
        textVersionInfo.setOnClickListener(v -> {
            startActivity(new Intent(this,VersionInfoActivity.class));
        });

        // When the key is absent, false is stored on the first visit so that later reads find a
        // value.
        Boolean isAutoLogin = DataManager.getInstance().get("auto-login",Boolean.class);
        if(isAutoLogin == null){
            isAutoLogin = new Boolean(false);
            DataManager.getInstance().put("auto-login",isAutoLogin);
        }
        // The state is set before the listener is attached, so restoring it does not trigger the
        // save or the confirm dialog.
        switchAutoLogin.setChecked(isAutoLogin);
        switchAutoLogin.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Turning on saves immediately, while turning off first asks for confirmation.
            if(isChecked){
                DataManager.getInstance().put("auto-login",true);
                ToastUtils.success(R.string.tip_opt_success);
            }else{
                WidgetUtils.showConfirmDialog(this, -1, R.string.tag_tips, R.string.tip_close_auto_login, R.string.tag_confirm, R.string.tag_cancel, (dialog, which) -> {
                    dialog.dismiss();
                    switch (which) {
                        case NEGATIVE: {
                            // On cancel the switch is flipped back without firing this listener
                            // again, so the dialog does not reopen and the stored true is kept.
                            switchAutoLogin.setCheckedNoEvent(true);
                            break;
                        }
                        case POSITIVE: {
                            DataManager.getInstance().put("auto-login",false);
                            ToastUtils.success(R.string.tip_opt_success);
                            break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Created in onCreate, and only when fingerprint hardware is detected.
     */
    FingerprintVerifyManager.Builder fingerprintVerifyBuilder;
    /**
     * Reports the fingerprint outcome while the switch is being turned on. Failure, cancel, the
     * password option and no enrolled fingerprint turn the switch back off.
     */
    private FingerprintCallback fingerprintCallback = new FingerprintCallback() {
        // Success does not enable the feature directly. It hands off to getSecretKey, which saves
        // the account only if the server call succeeds.
        @Override
        public void onSucceeded() {
            //解锁成功
            getSecretKey();
        }

        @Override
        public void onFailed() {
            // Because setChecked(false) fires the switch listener, this also clears the flag and
            // key and saves the account.
            switchFingerAuth.setChecked(false);
        }

        @Override
        public void onUsepwd() {
            //用户选择使用密码
            switchFingerAuth.setChecked(false);
        }

        @Override
        public void onCancel() {
            //用户选择取消操作
            switchFingerAuth.setChecked(false);
        }

        // Unlike the other failure paths, this one only warns and leaves the switch as it is.
        @Override
        public void onHwUnavailable() {
            //硬件不可用
            ToastUtils.warning("当前硬件不支持指纹识别");
        }

        @Override
        public void onNoneEnrolled() {
            //没有已记录的指纹
            switchFingerAuth.setChecked(false);
            WidgetUtils.showAlertDialog(SettingsActivity.this, "当前设备未开启指纹识别功能，请先到手机设置中开启指纹功能", (dialog, which) -> {
                dialog.dismiss();
            });
        }
    };

    /**
     * Requests a key using the account token. On success, response.data becomes the stored key and
     * the flag is set. On error, the switch is turned back off.
     */
    private void getSecretKey() {
        // 缓存secretKey
        AccountHelper.secretKey(this, currentAccount.token, new HttpObserver<CommonResponse<String>>() {
            @Override
            public void onNext(CommonResponse<String> response) {
                ToastUtils.success("指纹登录开启成功");
                // Verification is finished at this point, so the manager is closed before the
                // account is updated.
                fingerprintVerifyManager.close();
                switchFingerAuth.setChecked(true);
                currentAccount.fingerprintLoginFlag = true;
                currentAccount.secretKey = response.data;
                Controllers.get(AccountController.class).updateLocalAccountInfo(currentAccount);
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                switchFingerAuth.setChecked(false);
                ToastUtils.error("指纹登录开启失败");
            }
        });
    }

    @OnClick(R.id.btn_logout)
    public void onLogoutClicked(View view) {
        // On confirm, the logout callback unregisters the push target keyed by doctorCode, and
        // auto-login is switched off so it is not left on for the next launch.
        WidgetUtils.showConfirmDialog(this, -1, R.string.tag_tips, R.string.tip_confirm_logout, R.string.tag_confirm, R.string.tag_cancel, (dialog, which) -> {
            dialog.dismiss();
            if (which == DialogAction.POSITIVE) {
                Controllers.get(AccountController.class).logout((code, desc, data) ->
                        PushInitializer.getInstance().unRegisterTarget("doctorCode",currentAccount.doctorCode));
                DataManager.getInstance().put("auto-login",false);
                // Clears MainActivity's initialed flag before returning to the splash screen.
                MainActivity.initialed = false;
                Intent intent = new Intent(this, SplashActivity.class);
                // NEW_TASK combined with CLEAR_TASK drops every activity in the current task,
                // including this one, so back cannot return to settings.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    @OnClick({R.id.tvUserAgreement, R.id.tvPrivatePolicy})
    public void doClick(View view) {
        // One handler serves both links. The extra, keyed by UserAgreementActivity's simple name,
        // is true for the user agreement and false for the privacy policy.
        boolean userAgreement = view.getId() == R.id.tvUserAgreement;
        Intent intent = new Intent(this, UserAgreementActivity.class);
        intent.putExtra(UserAgreementActivity.class.getSimpleName(), userAgreement);
        this.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A manager exists only if a switch-on attempt created one.
        if(fingerprintVerifyManager != null){
            fingerprintVerifyManager.close();
        }
    }
}
