/*
 * Exposes account operations of AccountController to JavaScript in the web page. Synchronous
 * queries return at once, with objects serialized to JSON strings. Asynchronous operations take a
 * callbackId from the page and hand the controller's code, description and result back through the
 * inherited postEventToJS under that id.
 */
package com.th.supcom.hlwyy.tjh.doctor.web.bridge;

import android.webkit.JavascriptInterface;

import com.just.agentweb.AgentWeb;
import com.th.supcom.hlwyy.lib.base.Controllers;
import com.th.supcom.hlwyy.lib.commons.CommonUtils;
import com.th.supcom.hlwyy.lib.hybrid.bridge.BaseBridge;
import com.th.supcom.hlwyy.tjh.doctor.controller.AccountController;
import com.th.supcom.hlwyy.tjh.doctor.http.response.LoginResponseBody;

/**
 * 账号相关Api
 */
public class AccountBridge extends BaseBridge {

    /**
     * Fetched once from the Controllers registry when the bridge is built, so every call on this
     * bridge goes to the same controller instance.
     */
    private AccountController accountController = Controllers.get(AccountController.class);

    public AccountBridge(AgentWeb agentWeb) {
        super(agentWeb);
    }

    @JavascriptInterface
    public void reLogin() {
        accountController.reLogin();
    }

    @JavascriptInterface
    public void login(String account, String password, String callbackId) {
        // The password login finishes asynchronously, and the page learns the outcome only through
        // the callbackId it supplied.
        accountController.loginByPswd(account, password, (code, description, result) -> {
            postEventToJS(callbackId, code, description, result);
        });
    }

    @JavascriptInterface
    public void loginBySecretKey(String callbackId) {

    }

    @JavascriptInterface
    public String getCurrentAccount() {
        // Returns a JSON string rather than the object, because a JavascriptInterface method can
        // only hand plain values to the page.
        return CommonUtils.toJson(accountController.getCurrentAccount());
    }

    @JavascriptInterface
    public String getLatestAccount() {
        return CommonUtils.toJson(accountController.getLatestAccount());
    }

    @JavascriptInterface
    public String getLocalAccountList() {
        return CommonUtils.toJson(accountController.getLocalAccountList());
    }

    @JavascriptInterface
    public boolean isFingerprintDetected() {
        return accountController.isFingerprintDetected();
    }

    @JavascriptInterface
    public String getToken() {
        return accountController.getToken();
    }

    @JavascriptInterface
    public void updateCurrentDeptToServer(String deptCode, String deptName, String areaCode, String areaName, String callbackId) {
        // The page sends department and ward as four separate strings, which are packed into one
        // DeptListBean to fit the controller's signature.
        LoginResponseBody.DeptListBean deptListBean = new LoginResponseBody.DeptListBean();
        deptListBean.setDeptCode(deptCode);
        deptListBean.setAreaCode(areaCode);
        deptListBean.setDeptName(deptName);
        deptListBean.setAreaName(areaName);
        accountController.updateCurrentDeptToServer(deptListBean, (code, description, result) -> {
            postEventToJS(callbackId, code, description, result);
        });
    }

}
