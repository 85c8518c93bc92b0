/*
 * Shows the splash screen and decides where the app goes next. Three independent tasks each set
 * one bit in currentStatus through updateStatus: the resource update started in onCreate, the
 * fade-in animation and the auto-login attempt. Only when all three bits are present does
 * updateStatus open the main screen, fingerprint login or the password login screen. Until the
 * stored "isFirst" preference is true, a privacy dialog blocks initData, so the animation and
 * login bits wait for the user to agree. While the activity is alive, APP_INSTALL bus events show
 * the upgrade dialog and install the downloaded APK.
 */
package com.th.supcom.hlwyy.tjh.doctor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.th.supcom.hlwyy.lib.base.BaseActivity;
import com.th.supcom.hlwyy.lib.base.BaseEntryActivity;
import com.th.supcom.hlwyy.lib.base.Controllers;
import com.th.supcom.hlwyy.lib.bus.RxBus;
import com.th.supcom.hlwyy.lib.bus.RxEvent;
import com.th.supcom.hlwyy.lib.bus.SystemEventType;
import com.th.supcom.hlwyy.lib.commons.CommonUtils;
import com.th.supcom.hlwyy.lib.commons.DataManager;
import com.th.supcom.hlwyy.lib.hybrid.controller.TempDataController;
import com.th.supcom.hlwyy.lib.upgrade.AppInstaller;
import com.th.supcom.hlwyy.lib.upgrade.AppUpgradeHelper;
import com.th.supcom.hlwyy.lib.upgrade.beans.VersionVO;
import com.th.supcom.hlwyy.syh.doctor.BuildConfig;
import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.tjh.doctor.DoctorApplication;
import com.th.supcom.hlwyy.tjh.doctor.beans.LocalAccountInfo;
import com.th.supcom.hlwyy.tjh.doctor.controller.AccountController;
import com.th.supcom.hlwyy.tjh.doctor.message.PushInitializer;
import com.th.supcom.hlwyy.tjh.doctor.web.ResourceUpdater;
import com.xuexiang.xui.widget.progress.HorizontalProgressView;
import com.xuexiang.xutil.app.AppUtils;
import com.xuexiang.xutil.common.CollectionUtils;
import com.xuexiang.xutil.data.SPUtils;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;
import java.util.Map;

public class SplashActivity extends BaseEntryActivity {

    /**
     * Fade-in length in milliseconds. Routing waits for the animation bit, so this is also the
     * shortest time the splash stays on screen.
     */
    private static final int SPLASH_TIME = 2500;
    // 更新资源结束标识
    private static final int UPDATE_RESOURCE_FINISHED_FLAG = (1 << 0);
    // 动画结束标识
    private static final int ANIMATION_FINISHED_FLAG = (1 << 1);
    // 自动登录结束标识
    private static final int AUTO_LOGIN_FLAG = (1 << 2);
    // 外链登录标识
    private static final int OUT_LINK_LOGIN = (1 << 3);
    // 所有功能正常启动
    private static final int ALL_FINISHED_FLAG = UPDATE_RESOURCE_FINISHED_FLAG | ANIMATION_FINISHED_FLAG | AUTO_LOGIN_FLAG;
    private Dialog pDialog;
    @BindView(R.id.iv_splash_bg)
    ImageView ivSplashBg;
    @BindView(R.id.tv_version_name)
    TextView tvVersionName;
    @BindView(R.id.hpv_update_progress)
    HorizontalProgressView progressView;
    @BindView(R.id.tv_update_progress)
    TextView tvProgress;
    @BindView(R.id.update_progress_area)
    View updateProgressArea;

    /**
     * Bitmask of finished tasks, filled by updateStatus. For example, resource (1) and animation
     * (2) give 3, and auto-login (4) then makes 7, which equals ALL_FINISHED_FLAG.
     */
    private int currentStatus = 0;
    private AccountController accountController = Controllers.get(AccountController.class);
    /**
     * Set only by the auto-login callback. It stays false when auto-login is skipped, which sends
     * updateStatus to fingerprint or password login.
     */
    private boolean autoLoginResult = false;
    private int testClickCounter = 0;

    /**
     * Reads the "file" path and the "version" bean from the event data. The APK is installed only
     * when the dialog callback reports code "0", using the FileProvider authority built from the
     * package name.
     */
    private Consumer<RxEvent<Map<String, Object>>> appInstallConsumer = rxEvent -> {
        String apkFile = (String) rxEvent.getData().get("file");
        AppUpgradeHelper.showDialog(this, (VersionVO) rxEvent.getData().get("version"), true, (code, desc, data) -> {
            if (code.equals("0")) {
                AppInstaller.installApp(apkFile, AppUtils.getPackageName() + ".fileprovider");
            }
        });
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        DoctorApplication.appStatus = DoctorApplication.APP_STATUS_RUNNING;
        ButterKnife.bind(this);
        checkResource();
        showPermission();
    }

    private void initPush() {
        PushInitializer.getInstance().init(DoctorApplication.getInstance(), null);
    }


    private void setAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.4f, 1f);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(SPLASH_TIME);
        ivSplashBg.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                updateStatus(ANIMATION_FINISHED_FLAG);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @OnClick(R.id.imageView)
    public void testClick() {
        // Counts taps only in debug builds, because the && short-circuits otherwise. The fifth tap
        // resets the counter and opens the debug settings.
        if (BuildConfig.APP_DEBUG && ++testClickCounter >= 5) {
            resetTestClickCounter();
            startActivity(new Intent(this, DebugConfigActivity.class));
        }
    }


    /**
     * Synchronized so that bits set from different callbacks cannot overwrite each other. ORing
     * makes a repeated flag harmless before completion. OUT_LINK_LOGIN is not part of
     * ALL_FINISHED_FLAG, so it would block the equality check if it were ever set.
     */
    private synchronized void updateStatus(int value) {
        currentStatus |= value;
        if (currentStatus == ALL_FINISHED_FLAG) {
            Log.d("HLWYY-DOCTOR", "所有任务完成，开始跳转");
            // A successful auto-login goes straight to the main screen.
            if (autoLoginResult) {
                toMainActivity();
                return;
            }
            List<LocalAccountInfo> accountList = accountController.getLocalAccountList();
            // Fingerprint login is offered only for the first stored account, and only if it has a
            // secret key and its fingerprint flag is on. Otherwise the password screen opens.
            if (accountList.size() > 0 && accountList.get(0).secretKey != null && accountList.get(0).fingerprintLoginFlag) {
                FingerLoginActivity.open(this, accountList.get(0), true);
            } else {
                toLogin();
            }
        }
    }

    private void toLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // Hands the launching intent to fillRedirectInfo along with the new intent, so the
        // redirect info from the launch reaches the next screen.
        BaseActivity.fillRedirectInfo(getIntent(), intent);
        startActivity(intent);
        finish();
    }

    /**
     * 跳转至主页
     */
    private void toMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // Clearing the task removes the splash and any earlier activities, so Back from the main
        // screen does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        BaseActivity.fillRedirectInfo(getIntent(), intent);
        startActivity(intent);
        finish();
    }

    /**
     * 检查资源
     */
    private void checkResource() {
        Log.d("HLWYY-DOCTOR", "checkResource 开始更新数据");
        ResourceUpdater.getInstance().start(this, (code, desc, data) -> {
                    // The resource bit is set whether the update succeeded or failed, so a failed
                    // update never blocks startup.
                    updateStatus(UPDATE_RESOURCE_FINISHED_FLAG);
                    String version;
                    if ("0".equals(code)) {
                        tvProgress.setText("资源更新成功");
                        version = AppUtils.getAppVersionName() + "." + data + "-SYH";
                    } else {
                        version = AppUtils.getAppVersionName() + "-SYH";
                    }
                    Controllers.get(TempDataController.class).saveData("version", version);
                    tvVersionName.setText("版本号：" + version);
                    Log.d("HLWYY-DOCTOR", desc);
                },
                (flag, total, current) -> {
                    switch (flag) {
                        case 0:
                            // Progress updates are posted to the UI thread before they touch any
                            // views.
                            CommonUtils.runInUIThread(() -> {
                                updateProgressArea.setVisibility(View.VISIBLE);
                                // Percentage of current over total. For example, 30 of 120 gives
                                // 25. Values above 100 are clamped, which includes the infinity
                                // produced when total is 0 and current is positive.
                                float p = ((float) current) * 100 / ((float) total);
                                if (p > 100) {
                                    p = 100;
                                }
                                tvProgress.setText("资源更新：" + (int) p + " " + "%");
                                progressView.setProgress(p);
                            });
                            break;
                        case 1:
                            Log.d("HLWYY-DOCTOR", "下载完成");
                            break;
                        case -1:
                            Log.e("HLWYY-DOCTOR", "下载失败");
                            break;
                    }
                });
    }

    private void showPermission() {
        // Defaults to false, so a fresh install always shows the agreement dialog first.
        boolean isFirst = SPUtils.getBoolean(SPUtils.getDefaultSharedPreferences(), "isFirst", false);
        if (!isFirst) {
            showAgreementDialog();
        } else {
            initData();
        }
    }

    private void requestPermission() {
    }

    private void initData() {
        initPush();
        checkAppUpgrade();
        setAnimation();
        // If the app is already running and MainActivity has been initialised, auto-login is
        // skipped and the main screen opens at once.
        if (DoctorApplication.isRunning() && MainActivity.initialed) {
            toMainActivity();
        } else {
            autoLogin();
        }
    }

    /**
     * The agreement view passes true. Every other id, here the privacy policy, passes false. The
     * flag is put under UserAgreementActivity's simple name.
     */
    public void doClick(int viewId) {
        boolean isUserAgreement;
        if (viewId == R.id.tv_agreement) {
            isUserAgreement = true;
        } else {
            isUserAgreement = false;
        }
        Intent intent = new Intent(this, UserAgreementActivity.class);
        intent.putExtra(UserAgreementActivity.class.getSimpleName(), isUserAgreement);
        startActivity(intent);
    }

    /**
     * Back is ignored, so the user cannot leave the splash or the dialog this way.
     */
    @Override
    public void onBackPressed() {
        //不处理返回键
    }

    /**
     * 弹出隐私弹框
     */
    private void showAgreementDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_private_policy, null);
        pDialog = new Dialog(this, R.style.myDialog);
        pDialog.addContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The dialog cannot be cancelled, so the user must either agree or reject.
        pDialog.setCancelable(false);
        View llPrivacyPolicy = view.findViewById(R.id.tv_privacy_policy);
        View llAgreement = view.findViewById(R.id.tv_agreement);
        View tvReject = view.findViewById(R.id.tv_reject);
        View tvAgree = view.findViewById(R.id.tv_agree);
        llPrivacyPolicy.setOnClickListener(v -> doClick(R.id.tv_privacy_policy));
        llAgreement.setOnClickListener(v -> doClick(R.id.tv_agreement));
        tvReject.setOnClickListener(v -> {
            pDialog.dismiss();
            // Rejecting stores false, so the dialog appears again on the next launch, and this
            // activity finishes without routing anywhere.
            SPUtils.putBoolean(SPUtils.getDefaultSharedPreferences(), "isFirst", false);
            finish();
        });
        tvAgree.setOnClickListener(v -> {
            pDialog.dismiss();
            // Agreeing is remembered, and then the normal startup tasks run.
            SPUtils.putBoolean(SPUtils.getDefaultSharedPreferences(), "isFirst", true);
            initData();
        });
        pDialog.show();
    }

    private void checkAppUpgrade() {
        AppUpgradeHelper.start("https://app-server.example/hlw_sysc/uni/client/v2/latestTopic", BuildConfig.ANDROID_APP_ID);
    }


    /**
     * 自动登录
     */
    private void autoLogin() {
        List<LocalAccountInfo> accountList = accountController.getLocalAccountList();
        Boolean autoLogin = DataManager.getInstance().get("auto-login", Boolean.class);
        // Skips the network call when there are no stored accounts or when "auto-login" is absent
        // or false. The login bit is set immediately, with autoLoginResult still false.
        if (CollectionUtils.isEmpty(accountList) || autoLogin == null || !autoLogin) {
            updateStatus(AUTO_LOGIN_FLAG);
        } else {
            LocalAccountInfo info = accountList.get(0);
            accountController.updateLocalAccountInfo(info);
            // Uses the first stored account's doctor code and token. Any code other than "0"
            // counts as failure, but the login bit is still set.
            accountController.autoLogin(info.doctorCode, info.token, (code, desc, data) -> {
                autoLoginResult = "0".equals(code);
                updateStatus(AUTO_LOGIN_FLAG);
            });
        }
    }

    private void resetTestClickCounter() {
        testClickCounter = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume can run many times, while the consumer is unregistered only in onDestroy.
        RxBus.get().registerUniqueOnMainThread(SystemEventType.APP_INSTALL.name(), appInstallConsumer, true);
    }

    @Override
    protected void onDestroy() {
        // Dismisses a showing dialog before the activity is destroyed, so the dialog's window is
        // not leaked.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        RxBus.get().unregister(SystemEventType.APP_INSTALL.name(), appInstallConsumer);
        super.onDestroy();
    }

    @Override
    protected String[] applyPermissions() {
        // This screen asks for no runtime permissions.
        return new String[0];
    }

    @Override
    protected void applyPermissionsSuccess() {

    }
}
