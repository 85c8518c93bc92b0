/*
 * Runs the password login screen. It fills the account field from the inherited list of stored
 * accounts, shows a drop-down history of them, and passes the trimmed account and password to the
 * inherited loginByPswd. onCreate must inflate and bind the views before initView attaches
 * listeners. selectedAccount comes from the first stored account or a history pick, and it decides
 * whether the fingerprint switch opens FingerLoginActivity. The auto-login flag is read from
 * DataManager at start and compared against the checkbox on each login click.
 */
package com.th.supcom.hlwyy.tjh.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.th.supcom.hlwyy.lib.commons.DataManager;
import com.th.supcom.hlwyy.lib.commons.WidgetUtils;
import com.th.supcom.hlwyy.lib.ui.ConstraintHeightListView;
import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.tjh.doctor.adapter.AccountListAdapter;
import com.th.supcom.hlwyy.tjh.doctor.beans.LocalAccountInfo;
import com.th.supcom.hlwyy.tjh.doctor.config.GlobalConfig;
import com.xuexiang.xui.widget.edittext.ClearEditText;

public class LoginActivity extends BaseLoginActivity {
    @BindView(com.xuexiang.xui.R.id.checkbox)
    CheckBox checkbox;
    @BindView(R.id.text_account)
    ClearEditText textAccount;
    @BindView(R.id.list_account_history)
    ConstraintHeightListView listAccountHistory;
    @BindView(R.id.btn_login)
    TextView btnLogin;
    @BindView(R.id.btn_forget_pwd)
    TextView btnForgetPwd;
    @BindView(R.id.text_btn_open_setting)
    TextView textBtnOpenSetting;
    @BindView(R.id.text_password)
    ClearEditText textPassword;
    @BindView(R.id.btn_auto_login)
    CheckBox btnAutoLogin;

    /**
     * Holds the last auto-login value read or written. After initView it is never null, so doLogin
     * can compare the checkbox against it.
     */
    private Boolean autoLogin;
    /**
     * Changes only in initView or on a history pick. Typing a different account into the field
     * leaves it unchanged.
     */
    private LocalAccountInfo selectedAccount;
    private AccountListAdapter accountListAdapter;
    /**
     * Kept so that initView can hide the history list when the root view is tapped.
     */
    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_login, null);
        setContentView(contentView);
        // Binding must come before initView, which reads the bound views.
        ButterKnife.bind(this);
        initView();
    }

    /**
     * With clearTask set, the login screen starts a fresh task and the old task's activities are
     * cleared, so Back cannot return to them.
     */
    public static void open(Activity activity, boolean clearTask) {
        Intent intent = new Intent(activity, LoginActivity.class);
        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
    }

    private void initView() {

        initAccountHistoryList();
        textBtnOpenSetting.setVisibility(accountController.isFingerprintDetected() ? View.VISIBLE : View.GONE);
        listAccountHistory.setVisibility(View.GONE);
        // Focus is requested before the focus listener is attached, so this initial focus does not
        // open the history list.
        textAccount.requestFocus();
        // The first stored account is preselected. With none stored, the field stays empty and
        // selectedAccount stays null.
        if (localAccounts != null && localAccounts.size() > 0) {
            selectedAccount = localAccounts.get(0);
            textAccount.setText(String.valueOf(selectedAccount.doctorCode));
        }

        // The first tap on the field arrives as a focus change and later taps arrive as clicks, so
        // both paths toggle the list.
        textAccount.setOnClickListener((View v) -> toggleHistoryListView());

        textAccount.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                toggleHistoryListView();
            }
        });

        contentView.setOnClickListener(v -> listAccountHistory.setVisibility(View.GONE));
        btnForgetPwd.setOnClickListener(v -> toForgetPassword());

        autoLogin = DataManager.getInstance().get("auto-login", Boolean.class);

        // If the key is missing, false is stored, so later reads find a value.
        if (autoLogin == null) {
            autoLogin = new Boolean(false);
            DataManager.getInstance().put("auto-login", autoLogin);
        }

        btnAutoLogin.setChecked(autoLogin);
    }

    /**
     * An open list always closes. A hidden or invisible list opens only when at least one account
     * is stored.
     */
    private void toggleHistoryListView() {
        if (listAccountHistory.getVisibility() == View.VISIBLE) {
            listAccountHistory.setVisibility(View.GONE);
        } else {
            if ((listAccountHistory.getVisibility() == View.GONE || listAccountHistory.getVisibility() == View.INVISIBLE) && localAccounts.size() > 0) {
                listAccountHistory.setVisibility(View.VISIBLE);
            }
        }

    }

    private void initAccountHistoryList() {
        accountListAdapter = new AccountListAdapter(this);
        listAccountHistory.setAdapter(accountListAdapter);
        accountListAdapter.setData(localAccounts);
        // Picking an entry fills in its account code, moves focus to the password, and closes the
        // list, which is open at that point.
        listAccountHistory.setOnItemClickListener((parent, view, position, id) -> {
            selectedAccount = localAccounts.get(position);
            textAccount.setText(String.valueOf(selectedAccount.doctorCode));
            textPassword.requestFocus();
            toggleHistoryListView();
        });
    }


    @OnClick(R.id.btn_login)
    public void doLogin() {

        // The checkbox state is written only when it differs from the value last stored; the main
        // screen copies it to "auto-login" once the login succeeds.
        if (btnAutoLogin.isChecked() != autoLogin) {
            // Example: stored false and box checked writes true and sets autoLogin to true, so a
            // second click with no change writes nothing.
            DataManager.getInstance().put("auto_login_checkbox", autoLogin = btnAutoLogin.isChecked());
        }
        loginByPswd(textAccount.getText().toString().trim(), textPassword.getText().toString().trim());

    }

    @OnClick(R.id.text_btn_open_setting)
    public void switchFingerprintLogin() {
        // Needs a selected account with its fingerprint flag set. Otherwise only a tip dialog
        // appears.
        if (selectedAccount != null && selectedAccount.fingerprintLoginFlag) {
            FingerLoginActivity.open(this, selectedAccount, true);
        } else {
            WidgetUtils.showAlertDialog(this, -1, R.string.tag_tips,
                    R.string.tip_fingerprint_off, null);
        }
    }
    @OnClick({R.id.tvUserAgreement, R.id.tvPrivatePolicy})
    public void doClick(View view) {
        // The extra, keyed by the simple class name, is true for the user agreement and false for
        // the privacy policy.
        boolean userAgreement = view.getId() == R.id.tvUserAgreement;
        Intent intent = new Intent(this, UserAgreementActivity.class);
        intent.putExtra(UserAgreementActivity.class.getSimpleName(), userAgreement);
        startActivity(intent);
    }

    public void toForgetPassword() {
        GlobalConfig globalConfig = GlobalConfig.getInstance();
        String pageUrl = globalConfig.getPageUrl();


        // Appends the forget-password route to the page base URL taken from GlobalConfig.
        String url = pageUrl + "/account.html#/forget-step1";
        DefaultWebActivity.open(this, DefaultWebActivity.class, url);

    }


    @Override
    public void onBackPressed() {
        // Back first closes an open history list, and leaves the screen only when the list is
        // already hidden.
        if (listAccountHistory.getVisibility() == View.VISIBLE) {
            listAccountHistory.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }

    }
}
