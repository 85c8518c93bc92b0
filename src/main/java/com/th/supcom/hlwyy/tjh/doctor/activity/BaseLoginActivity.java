/*
 * Shared base for the login screens. On create it loads the accounts stored on the device. It
 * offers login by password or by a stored account's secret key through AccountController. Every
 * login result goes through one callback, loginCallback, which reads the result code and opens the
 * main screen, SMS verification or department selection, or else shows an alert. Each forward step
 * copies redirect info into the intent with fillRedirectInfo before starting the next activity.
 */
package com.th.supcom.hlwyy.tjh.doctor.activity;

import android.content.Intent;
import android.os.Bundle;

import com.th.supcom.hlwyy.lib.base.BaseActivity;
import com.th.supcom.hlwyy.lib.base.Controllers;
import com.th.supcom.hlwyy.lib.commons.ICallback;
import com.th.supcom.hlwyy.lib.commons.WidgetUtils;
import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.tjh.doctor.beans.LocalAccountInfo;
import com.th.supcom.hlwyy.tjh.doctor.controller.AccountController;
import com.th.supcom.hlwyy.tjh.doctor.http.response.LoginResponseBody;
import com.xuexiang.xutil.resource.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseLoginActivity extends BaseActivity {
    /**
     * Set when the object is built and shared with subclasses, which use it for their own login
     * calls.
     */
    protected AccountController accountController = Controllers.get(AccountController.class);
    protected List<LocalAccountInfo> localAccounts;
    protected ICallback<LoginResponseBody> loginCallback = (code, desc, data) -> {
        switch (code) {
            case "0":
                toMainActivity();
                break;
            case "HLWYY-DOCTOR-ACC-2020":
                jump2CheckUserActivity(data);
                break;
            // 医生多科室选择
            case "NEED_CHOOSE_DEFAULT_DEPT":
                // The list is cast to ArrayList so that it can go into the intent as a
                // Serializable extra.
                toDeptSelectActivity((ArrayList<LoginResponseBody.DeptListBean>) data.getDeptList());
                finish();
                break;
            case "HLWYY-DOCTOR-ACC-0009":
            case "HLWYY-DOCTOR-ACC-1002":
                WidgetUtils.showAlertDialog(this, null, ResUtils.getString(R.string.tag_tips),
                        ResUtils.getString(R.string.tip_finger_login_invalided), null,
                        (dialog, which) -> LoginActivity.open(this,true));
                break;
            case "NO_ANY_DEPT_PERMISSION":
                // 所有科室均无权限
                WidgetUtils.showAlertDialog(this, -1, R.string.tag_tips, R.string.tip_no_permission_of_dept,
                        (dialogInterface, appCompatButton) -> finish());
                break;
            default: {
                // Any code not listed shows the server's description. The dialog has no action, so
                // the user stays on this screen and can try again.
                WidgetUtils.showAlertDialog(this, null, ResUtils.getString(R.string.tag_tips),
                        desc, null, null);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded on each creation; subclasses can read localAccounts once super.onCreate has
        // returned.
        localAccounts = accountController.getLocalAccountList();
    }

    protected void loginByPswd(String username, String pswd) {
        accountController.loginByPswd(username, pswd, loginCallback);
    }

    protected void loginByFinger(LocalAccountInfo account) {
        accountController.loginBySecretKey(account, loginCallback);
    }


    private void jump2CheckUserActivity(LoginResponseBody data) {
        Intent intent = new Intent(this, CheckUserByMessageActivity.class);
        // The response is stored under the target class's simple name, the same key
        // CheckUserByMessageActivity uses to read it back.
        intent.putExtra(CheckUserByMessageActivity.class.getSimpleName(), data);
        fillRedirectInfo(intent);
        startActivity(intent);
    }

    private void toDeptSelectActivity(ArrayList<LoginResponseBody.DeptListBean> data) {
        Intent intent = new Intent(this, DeptSelectActivity.class);
        intent.putExtra("dept-list", data);
        fillRedirectInfo(intent);
        startActivity(intent);
        finish();
    }

    private void toMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // 清除任务栈
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        fillRedirectInfo(intent);
        startActivity(intent);
        finish();
    }
}
