/*
 * Binds LoginActivity's view fields by resource id and routes four clickable views to its methods.
 * The login button goes to doLogin, the fingerprint text to switchFingerprintLogin, and the
 * agreement and policy texts both go to doClick. Every click listener is a debouncing one. The
 * clickable views are kept in fields of this class so that unbind can detach their listeners after
 * clearing the target's fields.
 */
package com.th.supcom.hlwyy.tjh.doctor.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.th.supcom.hlwyy.lib.ui.ConstraintHeightListView;
import com.th.supcom.hlwyy.syh.doctor.R;
import com.xuexiang.xui.widget.edittext.ClearEditText;

public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;

    /**
     * These four views are held only so unbind can remove the listeners set in the constructor.
     */
    private View loginButtonView;
    private View openSettingView;
    private View userAgreementView;
    private View privatePolicyView;

    /**
     * Uses the window's decor view as the search root, so the activity's layout must already be
     * set.
     */
    public LoginActivity_ViewBinding(LoginActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        target.textAccount = Utils.findRequiredViewAsType(source, R.id.text_account, "field 'textAccount'", ClearEditText.class);
        target.listAccountHistory = Utils.findRequiredViewAsType(source, R.id.list_account_history, "field 'listAccountHistory'", ConstraintHeightListView.class);
        target.textPassword = Utils.findRequiredViewAsType(source, R.id.text_password, "field 'textPassword'", ClearEditText.class);
        // Looked up as a plain View first because the same view serves as both the field and the
        // click source. castView then checks that it is a TextView.
        View loginButton = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'doLogin'");
        target.btnLogin = Utils.castView(loginButton, R.id.btn_login, "field 'btnLogin'", TextView.class);
        loginButtonView = loginButton;
        // The debouncing listener ignores further clicks on any debounced view until a re-enable
        // posted to the main thread has run.
        loginButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doLogin();
            }
        });

        View openSetting = Utils.findRequiredView(source, R.id.text_btn_open_setting, "field 'textBtnOpenSetting' and method 'switchFingerprintLogin'");
        target.textBtnOpenSetting = Utils.castView(openSetting, R.id.text_btn_open_setting, "field 'textBtnOpenSetting'", TextView.class);
        openSettingView = openSetting;
        openSetting.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.switchFingerprintLogin();
            }
        });

        target.btnForgetPwd = Utils.findRequiredViewAsType(source, R.id.btn_forget_pwd, "field 'btnForgetPwd'", TextView.class);
        target.btnAutoLogin = Utils.findRequiredViewAsType(source, R.id.btn_auto_login, "field 'btnAutoLogin'", CheckBox.class);
        // This id comes from the xui library's resources, not the app's own.
        target.checkbox = Utils.findRequiredViewAsType(source, com.xuexiang.xui.R.id.checkbox, "field 'checkbox'", CheckBox.class);

        // Both agreement texts call doClick with the tapped view, which tells them apart by id.
        View tvUserAgreement = Utils.findRequiredView(source, R.id.tvUserAgreement, "method 'doClick'");
        userAgreementView = tvUserAgreement;
        tvUserAgreement.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.doClick(view);
            }
        });

        View tvPrivatePolicy = Utils.findRequiredView(source, R.id.tvPrivatePolicy, "method 'doClick'");
        privatePolicyView = tvPrivatePolicy;
        tvPrivatePolicy.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.doClick(view);
            }
        });
    }

    /**
     * Throws if called twice. The first call nulls target, all eight bound fields, and the four
     * listeners.
     */
    @Override
    public void unbind() {
        LoginActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textAccount = null;
        target.listAccountHistory = null;
        target.textPassword = null;
        target.btnLogin = null;
        target.textBtnOpenSetting = null;
        target.btnForgetPwd = null;
        target.btnAutoLogin = null;
        target.checkbox = null;


        loginButtonView.setOnClickListener(null);
        loginButtonView = null;
        openSettingView.setOnClickListener(null);
        openSettingView = null;
        userAgreementView.setOnClickListener(null);
        userAgreementView = null;
        privatePolicyView.setOnClickListener(null);
        privatePolicyView = null;
    }
}
