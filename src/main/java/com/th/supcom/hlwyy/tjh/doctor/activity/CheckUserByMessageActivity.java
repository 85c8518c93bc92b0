/*
 * Second-step SMS check, opened by BaseLoginActivity when a login returns HLWYY-DOCTOR-ACC-2020.
 * It reads that login response from the intent and shows the doctor's name and phone. The user can
 * request a code and submit it. The submitted code goes through verifyCheckCode with the inherited
 * loginCallback, so the outcome is routed the same way as the first login attempt.
 */
package com.th.supcom.hlwyy.tjh.doctor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.th.supcom.hlwyy.lib.base.Controllers;
import com.th.supcom.hlwyy.lib.ui.ToastUtils;
import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.tjh.doctor.controller.AccountController;
import com.th.supcom.hlwyy.tjh.doctor.http.response.LoginResponseBody;

public class CheckUserByMessageActivity extends BaseLoginActivity {
    @BindView(R.id.tv_doctor_name)
    TextView tvDoctorName;
    @BindView(R.id.tv_doctor_mobile)
    TextView tvDoctorMobile;
    @BindView(com.th.supcom.hlwyy.lib.R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.et_check_number)
    EditText etCheckNumber;

    private LoginResponseBody loginResponseBody;

    /**
     * This private field hides the inherited accountController of the same name; both are obtained
     * from Controllers.get.
     */
    private AccountController accountController = Controllers.get(AccountController.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_user_by_message);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        tvTitle.setText(R.string.title_check_user_by_message);
        // If the extra is missing, loginResponseBody stays null and the two labels keep their
        // layout text.
        loginResponseBody = (LoginResponseBody) getIntent().getSerializableExtra(CheckUserByMessageActivity.class.getSimpleName());
        if (loginResponseBody == null) {
            return;
        }
        tvDoctorName.setText(loginResponseBody.getDoctorName());
        tvDoctorMobile.setText(loginResponseBody.getPhone());
    }

    @OnClick({com.th.supcom.hlwyy.lib.R.id.btnSubmit, R.id.btn_back, R.id.countDownButton,
            com.th.supcom.hlwyy.lib.R.id.tvTitle})
    public void onClick(View view) {
        // Without the login response there is no token, so every click is ignored, Back included.
        if (loginResponseBody == null) {
            return;
        }
        // Title clicks also reach this method but match no case, so they do nothing.
        switch (view.getId()) {
            case com.th.supcom.hlwyy.lib.R.id.btnSubmit:
                String checkCode = etCheckNumber.getText().toString();
                if (TextUtils.isEmpty(checkCode)) {
                    ToastUtils.info("请填写短信验证码");
                    return;
                }
                // Sends the token from the first login and the doctor's code along with the
                // entered code. The result goes to loginCallback, so code 0 opens the main screen.
                accountController.verifyCheckCode(loginResponseBody.getToken(),
                        checkCode, loginResponseBody.getDoctorCode(), loginCallback);
                break;
            case R.id.countDownButton:
                // Requests a new SMS code for the same token. No callback is passed, so this
                // screen never sees whether sending succeeded.
                accountController.sendCheckCode(loginResponseBody.getToken());
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
