/*
 * Provides a test-style screen of buttons, each sending one visit request through the shared
 * VisitController and reporting the outcome as a toast. On creation it binds its click handlers
 * and at once asks for the current sign-in state. Each request is asynchronous; the callback
 * receives a result code, a description and data, and code "0" means success. Most query buttons
 * only react to success, so any other result shows nothing.
 */
package com.th.supcom.hlwyy.tjh.doctor.activity.visit;

import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.th.supcom.hlwyy.lib.base.BaseActivity;
import com.th.supcom.hlwyy.lib.base.Controllers;
import com.th.supcom.hlwyy.lib.ui.ToastUtils;
import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.tjh.doctor.controller.VisitController;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VisitIndexActivity extends BaseActivity {

    /**
     * Fetched once when the activity is constructed; every button on this screen goes through this
     * one controller.
     */
    VisitController visitController=Controllers.get(VisitController.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_index);
        ButterKnife.bind(this);

        // A success with non-null data is shown as signed in, and a success with null data as
        // signed out; any other code shows no toast.
        visitController.querySignInInfo((code, desc, data) -> {

            if ("0".equals(code)){
                if (data!=null){
                    ToastUtils.success("当前为签到状态");
                }else {
                    ToastUtils.success("当前为签退状态");

                }
            }

        });
    }

    @OnClick(R.id.btn_sign_in)
    public void signIn() {
        // Unlike most of the query buttons, failures here are shown too, as "code : desc", so a
        // rejected sign-in is visible.
        visitController.signIn((code, desc, data) -> {
            if ("0".equals(code)) {
                ToastUtils.success("签到成功");
            } else {
                ToastUtils.error(code + " : " + desc);
            }
        });
    }

    @OnClick(R.id.btn_sign_out)
    public void signOut() {

        visitController.signOut((code, desc, data) -> {
            if ("0".equals(code)) {
                ToastUtils.success("签退成功");
            } else {
                ToastUtils.error(code + " : " + desc);
            }
        });
    }

    @OnClick(R.id.btn_patient_list)
    public void getPatientList() {

        // The fixed argument "1" is passed through as given; only a "0" result shows a toast.
        visitController.queryPatientList("1", (code, desc, data) -> {
            if (code.equals("0")) {
                ToastUtils.success("患者列表查询成功");
            }
        });
    }


    /*
     * 号源查询
     * */
    @OnClick(R.id.btn_my_regmaster)
    public void getRegMasters() {

        // Uses today's date on the device clock, formatted as a four-digit year, two-digit month
        // and two-digit day joined by hyphens, in the default time zone.
        visitController.queryMyRegMaster(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),(code, desc, data) -> {
            if (code.equals("0")) {
                ToastUtils.success("号源查询成功");
            }
        });
    }

    /*
     * 专科查询
     * */
    @OnClick(R.id.btn_special_list)
    public void getSpecialList() {

        visitController.querySpecialList((code, desc, data) -> {
            if (code.equals("0")) {
                ToastUtils.success("专科列表查询成功");
            }
        });
    }

    /*
     * 费别查询
     * */
    @OnClick(R.id.btn_fee_title)
    public void queryMyFeeTypeList() {

        visitController.queryMyFeeTypeList( (code, desc, data) -> {
            if (code.equals("0")) {
                ToastUtils.success("费别查询成功");
            }
        });
    }

    /*
     * 号别查询
     * */
    @OnClick(R.id.btn_outp_title)
    public void queryOutpTypelList() {

        // Passes the fixed argument "1", in the same way as the patient list query.
        visitController.queryOutpTypelList("1", (code, desc, data) -> {
            if (code.equals("0")) {
                ToastUtils.success("号别查询成功");
            }
        });
    }

    /*
     * 排班统计查询
     * */
    @OnClick(R.id.btn_reg_total)
    public void queryMyTotalRegMasters() {

        visitController.queryMyTotalRegMasters((code, desc, data) -> {
            if (code.equals("0")) {
                ToastUtils.success("排班统计查询成功");
            }
        });
    }


    @OnClick(R.id.btn_recheck)
    public void recheck() {

        // Sends an empty string as the argument and shows a toast only when the result code is
        // "0".
        visitController.reCheckout("",(code, desc, data) -> {
            if (code.equals("0")) {
                ToastUtils.success("排班统计查询成功");
            }
        });
    }
}
