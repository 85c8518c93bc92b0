/*
 * Keeps the doctor's login state and the saved account list, which is stored under "account-list"
 * and re-sorted after each change. The password, fingerprint-key, token-refresh and check-code
 * logins each send their request through AccountHelper with an InnerLoginObserver. That observer
 * screens the response and, on success, calls onLoginResult. onLoginResult stores the response,
 * sets the watermark, merges the account into the saved list, registers the push alias, then picks
 * a default department and reports it to the server. The merge makes the account currentAccount,
 * whose token getToken hands to the request-sign interceptor. The department methods therefore
 * need a finished login first.
 */
package com.th.supcom.hlwyy.tjh.doctor.controller;

import android.text.TextUtils;
import android.util.Log;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.th.supcom.hlwyy.lib.AppManager;
import com.th.supcom.hlwyy.lib.base.BaseController;
import com.th.supcom.hlwyy.lib.base.Controllers;
import com.th.supcom.hlwyy.lib.bus.RxBus;
import com.th.supcom.hlwyy.lib.commons.AESUtil;
import com.th.supcom.hlwyy.lib.commons.CommonUtils;
import com.th.supcom.hlwyy.lib.commons.DataManager;
import com.th.supcom.hlwyy.lib.commons.ICallback;
import com.th.supcom.hlwyy.lib.http.CommonResponse;
import com.th.supcom.hlwyy.lib.http.callback.HttpObserver;
import com.th.supcom.hlwyy.lib.http.interceptor.RequestSignInterceptor;
import com.th.supcom.hlwyy.lib.hybrid.controller.TempDataController;
import com.th.supcom.hlwyy.lib.ui.ToastUtils;
import com.th.supcom.hlwyy.lib.utils.Watermark;
import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.tjh.doctor.DoctorApplication;
import com.th.supcom.hlwyy.tjh.doctor.activity.LoginActivity;
import com.th.supcom.hlwyy.tjh.doctor.beans.LocalAccountInfo;
import com.th.supcom.hlwyy.tjh.doctor.beans.SecretModel;
import com.th.supcom.hlwyy.tjh.doctor.helper.AccountHelper;
import com.th.supcom.hlwyy.tjh.doctor.http.response.LoginResponseBody;
import com.th.supcom.hlwyy.tjh.doctor.http.response.LoginResponseBody.DeptListBean;
import com.th.supcom.hlwyy.tjh.doctor.message.PushInitializer;
import com.th.supcom.hlwyy.tjh.doctor.message.payload.AccountStatusChangedPayload;
import com.xuexiang.xutil.common.CollectionUtils;
import com.xuexiang.xutil.resource.ResUtils;
import com.xuexiang.xutil.security.CipherUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AccountController extends BaseController {

    private List<LocalAccountInfo> localAccounts;
    private LocalAccountInfo currentAccount;

    private LoginResponseBody loginResponseBody;


    public static final String NO_ANY_DEPT_PERMISSION = "NO_ANY_DEPT_PERMISSION"; //未分配任何科室权限
    public static final String NEED_CHOOSE_DEFAULT_DEPT = "NEED_CHOOSE_DEFAULT_DEPT";  //需要选择科室
    public static final String ACCOUNT_NEED_AUTH = "HLWYY-DOCTOR-ACC-2020"; //工号需要审核

    public static final String FINGER_LOGIN_INVALIDED = "HLWYY-DOCTOR-ACC-0009";//指纹登录已失效
    public static final String FINGER_LOGIN_INVALIDED2 = "HLWYY-DOCTOR-ACC-1002"; //指纹登录已失效
    public static final String CHECK_CODE_VERIFY_FAILED = "HLWYY-DOCTOR-ACC-0221"; //验证码校验未通过

    @SuppressWarnings("unchecked")
    public AccountController() {
        // Falls back to an empty list when nothing is stored. The list is then sorted with
        // LocalAccountInfo's own ordering, and getLatestAccount takes its first element.
        localAccounts = DataManager.getInstance().get("account-list", ArrayList.class, new ArrayList<LocalAccountInfo>());
        Collections.sort(localAccounts);

        // Signed requests take their token from getToken, which yields an empty string until a
        // login sets currentAccount.
        RequestSignInterceptor.tokenSupplier = ()->getToken();

        // On an authentication failure an AUTH_FAILED status is posted on the ACC_STATUS_CHANGED
        // bus topic. The failure code passed in is not used.
        RequestSignInterceptor.authFailHandler = code->{
            AccountStatusChangedPayload payload = new AccountStatusChangedPayload();
            payload.terminalId = "xxx";
            payload.status = "AUTH_FAILED";
            RxBus.get().post("ACC_STATUS_CHANGED", payload);
        };
    }

    public void reLogin() {
        LoginActivity.open(getOwnActivity(), true);
    }

    public LoginResponseBody getLoginResponseBody() {
        return loginResponseBody;
    }

    /**
     * 获得本地最近登录的工号
     */
    public LocalAccountInfo getLatestAccount() {
        // Returns null when no account has been saved on this device, so callers must check for
        // it.
        if (CollectionUtils.isEmpty(localAccounts)) {
            return null;
        }
        return localAccounts.get(0);
    }

    /**
     * 获得本地缓存登录过的工号列表
     */
    public List<LocalAccountInfo> getLocalAccountList() {
        return localAccounts;
    }


    /**
     * 使用用户名/密码登陆
     *
     * @param doctorCode
     * @param password
     */
    public void loginByPswd(String doctorCode, String password, ICallback<LoginResponseBody> callback) {
        if (TextUtils.isEmpty(doctorCode)) {
            ToastUtils.warning("您忘了输入工号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.warning("您忘了输入密码");
            return;
        }

        LocalAccountInfo account = new LocalAccountInfo(doctorCode);

        //如果密码过于简单，则需要引导用户修改密码
        if(!"123456".equals(password)){
            Controllers.get(TempDataController.class).delete("needResetPasswordFlag");
        }else{
            Controllers.get(TempDataController.class).saveData("needResetPasswordFlag", true);
        }

        // Only the MD5 digest of the password is sent.
        AccountHelper.login(getOwnActivity(), doctorCode, CipherUtils.md5(password), new InnerLoginObserver(account, callback));

    }

    /**
     * 指纹登录
     *
     * @param account
     */
    public void loginBySecretKey(LocalAccountInfo account, ICallback<LoginResponseBody> callback) {
        // Unless the account has fingerprint login on and a stored secret key, this only logs a
        // warning and returns. The callback is then never called.
        if (account == null || !account.fingerprintLoginFlag || TextUtils.isEmpty(account.secretKey)) {
            Log.w("HLWYY-DOCTOR", "指纹登录未开启，不应该进入到这里，请检查账户数据保存逻辑");
            return;
        }
        // The payload holds the doctor code, the current time in milliseconds, the device id and
        // the terminal type. It is serialised to JSON, encrypted with the account's secret key and
        // sent along with the stored token.
        SecretModel model = new SecretModel();
        model.setDoctorCode(String.valueOf(account.doctorCode));
        model.setLoginTime(System.currentTimeMillis());
        model.setTerminalId(CommonUtils.getDeviceId(DoctorApplication.getInstance()));
        model.setTerminalType("Android");
        String json = CommonUtils.toJson(model);
        String data = "";
        try {
            data = AESUtil.encrypt(json, account.secretKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AccountHelper.loginSecretly(null, account.token, data, new InnerLoginObserver(account, callback));
    }

    /**
     * 使用token刷新
     *
     * @param doctorCode
     * @param token
     * @param callback
     */
    public void autoLogin(String doctorCode, String token, ICallback<LoginResponseBody> callback) {
        // Empty input is reported through the callback with code -1, where the password login only
        // shows a toast.
        if (TextUtils.isEmpty(doctorCode) || TextUtils.isEmpty(token)) {
            if (callback != null) callback.callback("-1", "工号或token不能为空", null);
            return;
        }
        LocalAccountInfo account = new LocalAccountInfo(doctorCode);
        AccountHelper.refreshToken(getOwnActivity(), doctorCode, token, new InnerLoginObserver(account, callback));
    }

    /**
     * The result only reaches the user as a toast: code "0" counts as sent and any other code as
     * failed. No callback is involved.
     */
    public void sendCheckCode(String randomKey) {
        AccountHelper.sendCheckCode(AppManager.getInstance().currentActivity(),
                randomKey, new HttpObserver<CommonResponse<String>>() {
                    @Override
                    public void onNext(CommonResponse<String> rsp) {
                        if (TextUtils.equals("0", rsp.code)) {
                            ToastUtils.success("验证码已发送");
                        } else {
                            ToastUtils.error("验证码发送失败");
                        }
                    }
                });
    }

    /**
     * A passed check code completes a login, so the response gets the same InnerLoginObserver
     * handling.
     */
    public void verifyCheckCode(String randomKey, String checkCode, String doctorCode, ICallback<LoginResponseBody> callback) {
        LocalAccountInfo account = new LocalAccountInfo(doctorCode);
        AccountHelper.verifyCheckCode(AppManager.getInstance().currentActivity(), randomKey, checkCode, new InnerLoginObserver(account, callback));
    }

    /**
     * 登陆成功处理
     *
     * @param loginResult
     */
    protected void onLoginResult(LoginResponseBody loginResult, ICallback<LoginResponseBody> callback) {

        // Stored first because configDefaultDept and the recent-department methods read
        // loginResponseBody. The next steps must keep their order: mergeAndSaveAccount sets
        // currentAccount, and push registration and pickDefaultDept read it afterwards.
        loginResponseBody = loginResult;

        //设置水印文本
        CommonUtils.runInUIThread(() -> Watermark.getInstance().setText(loginResult.getDoctorCode()));

        //更新本地账户信息
        mergeAndSaveAccount(loginResult);

        //注册推送别名
        PushInitializer.getInstance().registerTarget("doctorCode", currentAccount.doctorCode);

        //默认选择科室
        configDefaultDept(callback);
    }

    private void mergeAndSaveAccount(LoginResponseBody loginResult) {

        LocalAccountInfo accountInfo;

        // Finds an existing entry through a probe that holds only the doctor code, using
        // LocalAccountInfo.equals. Reusing that entry keeps fields the response does not
        // overwrite, such as the fingerprint flag, the secret key and the saved department.
        int index = localAccounts.indexOf(new LocalAccountInfo(loginResult.getDoctorCode()));

        if (index >= 0) {
            accountInfo = localAccounts.get(index);
        } else {
            accountInfo = new LocalAccountInfo(loginResult.getDoctorCode());
        }

        accountInfo.doctorId = loginResult.getDoctorId();
        accountInfo.doctorName = loginResult.getDoctorName();
        accountInfo.professional = loginResult.getProfessional();
        accountInfo.profTitle = loginResult.getProfTitle();
        accountInfo.appId = loginResult.getAppId();
        accountInfo.terminalId = loginResult.getTerminalId();
        accountInfo.terminalType = loginResult.getTerminalType();
        accountInfo.terminalModel = loginResult.getTerminalModel();
        accountInfo.token = loginResult.getToken();
        accountInfo.tokenExpiredTime = loginResult.getTokenExpiredTime();
        accountInfo.tokenCreatedTime = loginResult.getTokenCreatedTime();
        accountInfo.deptList = loginResult.getDeptList();
        updateLocalAccountInfo(accountInfo);

    }


    /**
     * Removing and then re-adding replaces any equal entry, so each account appears once. The list
     * is then re-sorted and saved, and the argument becomes currentAccount. A null argument
     * changes nothing.
     */
    public void updateLocalAccountInfo(LocalAccountInfo accountInfo) {
        if (accountInfo == null) {
            return;
        }

        localAccounts.remove(accountInfo);
        localAccounts.add(accountInfo);

        Collections.sort(localAccounts);

        DataManager.getInstance().put("account-list", localAccounts);

        currentAccount = accountInfo;
    }

    /**
     * On success the department and its area are copied onto currentAccount and saved before the
     * callback runs. On failure only an error toast appears and the callback is not called, so
     * configDefaultDept reports nothing in that case.
     */
    public void updateCurrentDeptToServer(DeptListBean dept, ICallback<Void> callback) {
        AccountHelper.updateCurrentDeptToServer(getToken(), dept, new HttpObserver<CommonResponse<Void>>() {
            @Override
            public void onNext(CommonResponse<Void> rsp) {
                if (rsp != null && rsp.isSuccess()) {
                    //更新本地缓存中的默认科室信息
                    currentAccount.hospitalCode = dept.getAreaCode();
                    currentAccount.hospitalName = dept.getAreaName();
                    currentAccount.deptCode = dept.getDeptCode();
                    currentAccount.deptName = dept.getDeptName();
                    updateLocalAccountInfo(currentAccount);

                    if (callback != null) callback.callback(rsp.code, rsp.desc, rsp.data);

                } else {
                    ToastUtils.error(rsp.desc);
                }
            }
        });
    }

    /**
     * Passes on the server response, or code -1 on an error. callback is called without a null
     * check, so it must be given.
     */
    public void logout(ICallback<Void> callback) {
        AccountHelper.logout(getToken(), new HttpObserver<CommonResponse<Void>>() {
            @Override
            public void onNext(CommonResponse<Void> rsp) {
                if (rsp != null) {
                    callback.callback(rsp.code, rsp.desc, rsp.data);
                }
            }

            @Override
            public void onError(Throwable e) {
                callback.callback("-1", "退出登录失败", null);
            }
        });
    }

    /**
     * Sends the logout request but reports no outcome to the caller.
     */
    public void logout() {
        AccountHelper.logout(getToken(), new HttpObserver<CommonResponse<Void>>() {
            @Override
            public void onNext(CommonResponse<Void> rsp) {
                if (rsp != null) {
                    rsp.isSuccess();
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Clears only the in-memory session. The saved account list, tokens included, is not touched.
     */
    public void clearLoginStatus() {
        currentAccount = null;
        loginResponseBody = null;
    }

    /**
     * 默认选择科室（如果只有一个科室则默认选择，如果有多个科室则看上次登录用的科室是否在科室列表中如果在，则将其设置为当前科室，否则跳转去让用户选择科室）
     */
    private void configDefaultDept(ICallback<LoginResponseBody> callback) {
        // A null pick sends NEED_CHOOSE_DEFAULT_DEPT along with the login body. Otherwise the pick
        // goes to the server. Only when the server returns code "0" is it recorded as recently
        // used and "0" reported.
        DeptListBean dept = pickDefaultDept(loginResponseBody);
        if (dept == null) {
            callback.callback(NEED_CHOOSE_DEFAULT_DEPT, "请跳转到科室选择页面", loginResponseBody);
            return;
        }
        updateCurrentDeptToServer(dept, (code, desc, data) -> {
            if (code.equals("0")) {
                updateRecentUseDept(dept);
                callback.callback("0", "请直接进入主页", null);
            }
        });
    }

    /**
     * 选择默认科室
     *
     * @param loginResult
     */
    private DeptListBean pickDefaultDept(LoginResponseBody loginResult) {

        // Example: a one-department list returns that department directly. With three, the
        // department code last saved on currentAccount is matched through DeptListBean.equals, and
        // no match gives null. The list is never empty here because InnerLoginObserver stops empty
        // lists before onLoginResult.
        if (loginResult.getDeptList().size() == 1) {
            return loginResult.getDeptList().get(0);
        }

        int index = loginResult.getDeptList().indexOf(new DeptListBean(currentAccount.deptCode));

        if (index >= 0) {
            return loginResult.getDeptList().get(index);
        }

        return null;
    }

    /**
     * Reads the recent-department list stored under the doctor code. loginResponseBody must
     * already be set by a finished login.
     */
    public List<DeptListBean> getRecentUseDeptList() {
        return DataManager.getInstance().get(String.valueOf(loginResponseBody.getDoctorCode()), ArrayList.class);
    }

    /**
     * 缓存登陆使用过的科室，保存最近使用时间
     *
     * @param dept
     */
    public void updateRecentUseDept(DeptListBean dept) {
        // The recent list is keyed by the doctor code as a string. On first use it holds just this
        // department, stamped with the current time.
        List<DeptListBean> oldUseList = DataManager.getInstance().get(String.valueOf(loginResponseBody.getDoctorCode()), ArrayList.class);
        if (oldUseList == null) {
            oldUseList = new ArrayList<>();
            dept.setUseTime(System.currentTimeMillis());
            oldUseList.add(dept);

        } else {
            //去除科室发生变化的历史科室
            if(loginResponseBody != null && loginResponseBody.getDeptList() != null){
                List unAvailable = diff(oldUseList, loginResponseBody.getDeptList());
                oldUseList.removeAll(unAvailable);
            }

            // A department already in the list gets a fresh use time. A new one is stamped and
            // inserted at the front.
            if (oldUseList.contains(dept)) {
                for (DeptListBean listBean : oldUseList) {
                    if (listBean.equals(dept)) {
                        listBean.setUseTime(System.currentTimeMillis());
                    }
                }


            } else {
                dept.setUseTime(System.currentTimeMillis());
                oldUseList.add(0,dept);

            }


        }
        // Caps the list at four. Each call adds at most one entry and the saved list is already
        // newest-first, so dropping the last element removes the oldest: four saved plus one new
        // at index 0 makes five, and the fifth goes.
        if (oldUseList.size() > 4) {
            oldUseList.remove(oldUseList.size()-1);
        }
        // Orders entries by use time, newest first, before saving under the doctor code.
        Collections.sort(oldUseList, (o1, o2) -> o2.getUseTime().compareTo(o1.getUseTime()));
        DataManager.getInstance().put(String.valueOf(loginResponseBody.getDoctorCode()), oldUseList);
    }

    /**
     * Returns the elements of a that are not in b and leaves a unchanged. The copy is pre-filled
     * with nulls because Collections.copy needs a destination at least as long as its source.
     */
    private List diff(List<?> a, List<?> b) {
        List<Object> diff = new ArrayList<Object>(Arrays.asList(new Object[a.size()]));
        Collections.copy(diff, a);
        diff.removeAll(b);
        return diff;
    }

    /**
     * 是否可以指纹登录
     */
    public boolean isFingerprintDetected() {
        // Reports only whether fingerprint hardware is present, not whether any fingerprint is
        // enrolled.
        return FingerprintManagerCompat.from(DoctorApplication.getInstance()).isHardwareDetected();
    }

    public LocalAccountInfo getCurrentAccount() {
        // Never returns null. With no login it returns a new empty LocalAccountInfo, so a null
        // check cannot detect that case.
        return currentAccount == null ? new LocalAccountInfo() : currentAccount;
    }

    public String getToken() {
        return currentAccount == null ? "" : currentAccount.token;
    }

    /**
     * The server's code, description and data reach the callback unchanged. With a null callback
     * the response is ignored.
     */
    public void doctorImageUrl(ICallback<String> callback) {
        AccountHelper.doctorImageUrl(getOwnActivity(), new HttpObserver<CommonResponse<String>>() {
            @Override
            public void onNext(CommonResponse<String> rsp) {
                if (callback != null) {
                    callback.callback(rsp.code, rsp.desc, rsp.data);
                }
            }
        });
    }

    /**
     * 内部登录用
     */
    public class InnerLoginObserver extends HttpObserver<CommonResponse<LoginResponseBody>> {
        /**
         * Each login request gets its own observer, which carries the account object and the
         * caller's callback.
         */
        private ICallback<LoginResponseBody> callback;
        private LocalAccountInfo account;

        public InnerLoginObserver(LocalAccountInfo account, ICallback<LoginResponseBody> callback) {
            this.callback = callback;
            this.account = account;
        }

        /**
         * A success with no departments yields NO_ANY_DEPT_PERMISSION and returns before
         * onLoginResult, so nothing is stored. Either fingerprint-invalid code turns off the
         * account's fingerprint flag and saves it, which also makes that account currentAccount.
         * ACCOUNT_NEED_AUTH passes the data on only when data is present. Every other outcome
         * passes the server code and description with null data.
         */
        @Override
        public void onNext(CommonResponse<LoginResponseBody> rsp) {
            if (rsp.isSuccess() && rsp.data != null) {
                //校验科室权限
                if (rsp.data.getDeptList() == null || rsp.data.getDeptList().size() <= 0) {
                    callback.callback(NO_ANY_DEPT_PERMISSION, ResUtils.getString(R.string.tip_no_permission_of_dept), rsp.data);
                    return;
                }
                //登陆成功处理
                onLoginResult(rsp.data, callback);

            } else if (FINGER_LOGIN_INVALIDED.equals(rsp.code) || FINGER_LOGIN_INVALIDED2.equals(rsp.code)) {
                //指纹失效处理
                account.fingerprintLoginFlag = false;
                updateLocalAccountInfo(account);
                callback.callback(rsp.code, ResUtils.getString(R.string.tip_finger_login_invalided), null);

            } else if(TextUtils.equals(ACCOUNT_NEED_AUTH, rsp.code) && rsp.data != null){
                //工号需要审核
                callback.callback(rsp.code, rsp.desc, rsp.data);

            } else {
                //登录失败处理
                callback.callback(rsp.code, rsp.desc, null);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Any error from the request reaches the caller as code -1.
            callback.callback("-1", "登录失败", null);
        }
    }
}
