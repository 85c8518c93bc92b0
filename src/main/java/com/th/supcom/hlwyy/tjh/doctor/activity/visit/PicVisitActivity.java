/*
 * Shows the signed-in doctor's name, department and avatar above a list of visits, and keeps that
 * list current. queryPatientList fetches the list through VisitController. It runs on create, on
 * pull-to-refresh, on a DATA_UPDATED bus event with subType VISIT_PATIENT, after a visit is
 * finished, and after the cancel screen returns RESULT_OK. Tapping a row opens the pre-diagnosis
 * web page. Function buttons open other web pages, the cancel screen, or a two-step finish flow.
 * Each web page gets the VisitEntity under the key "selectedVisit".
 */
package com.th.supcom.hlwyy.tjh.doctor.activity.visit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.google.android.material.appbar.AppBarLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.th.supcom.hlwyy.lib.base.BaseTitleActivity;
import com.th.supcom.hlwyy.lib.base.Controllers;
import com.th.supcom.hlwyy.lib.bus.RxBus;
import com.th.supcom.hlwyy.lib.bus.RxEvent;
import com.th.supcom.hlwyy.lib.commons.WidgetUtils;
import com.th.supcom.hlwyy.lib.ui.ToastUtils;
import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.tjh.doctor.activity.DefaultWebActivity;
import com.th.supcom.hlwyy.tjh.doctor.adapter.PicPatientListAdapter;
import com.th.supcom.hlwyy.tjh.doctor.beans.LocalAccountInfo;
import com.th.supcom.hlwyy.tjh.doctor.beans.VisitEntity;
import com.th.supcom.hlwyy.tjh.doctor.commons.FunctionLocalRes;
import com.th.supcom.hlwyy.tjh.doctor.config.GlobalConfig;
import com.th.supcom.hlwyy.tjh.doctor.controller.AccountController;
import com.th.supcom.hlwyy.tjh.doctor.controller.VisitController;
import com.th.supcom.hlwyy.tjh.doctor.message.payload.DataUpdatePaload;
import com.xuexiang.xui.widget.dialog.materialdialog.DialogAction;

import io.reactivex.rxjava3.subjects.Subject;

import java.util.HashMap;
import java.util.Map;

/**
 * 图文门诊列表页面
 */

public class PicVisitActivity extends BaseTitleActivity {
    /**
     * Request code for VisitCancelActivity; onActivityResult matches it to reload the list.
     */
    private static final int REQUEST_VISIT_CANCEL = 101;
    /**
     * Holds the subject returned by RxBus.register so onDestroy can unregister that same
     * subscription.
     */
    private Subject<RxEvent<DataUpdatePaload>> dataUpdateSubject = null;
    @BindView(R.id.img_doctor_avatar)
    ImageView imgDoctorAvatar;
    @BindView(R.id.text_doctor_status)
    TextView textDoctorStatus;
    @BindView(R.id.text_doctor_name)
    TextView textDoctorName;
    @BindView(R.id.text_doctor_dept)
    TextView textDoctorDept;
    @BindView(R.id.text_refresh)
    TextView textRefresh;
    @BindView(R.id.layout_top_info)
    LinearLayout layoutTopInfo;
    @BindView(R.id.list_source)
    RecyclerView listSource;
    @BindView(R.id.app_bar)
    AppBarLayout appBar;
    @BindView(R.id.refresh_page)
    SmartRefreshLayout refreshPage;

    private AccountController accountController = Controllers.get(AccountController.class);
    private LocalAccountInfo accountInfo;
    private VisitController visitController = Controllers.get(VisitController.class);
    private PicPatientListAdapter patientListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_visit);
        ButterKnife.bind(this);
        // Must run before initView, which reads doctorName and deptName from accountInfo.
        accountInfo = accountController.getCurrentAccount();
        initView();
        initListener();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, not only when the screen is leaving, so WidgetUtils.dismiss is
        // called each time the activity stops.
        WidgetUtils.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterListener();
    }

    private void initView() {
        setTitle(getResources().getString(R.string.pic_visit));
        textDoctorName.setText(accountInfo.doctorName);
        textDoctorDept.setText(accountInfo.deptName);
        loadDoctorAvatar();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        listSource.setLayoutManager(linearLayoutManager);
        // The first lambda gets a function button together with its visit; the second gets a plain
        // row tap.
        patientListAdapter = new PicPatientListAdapter(this, (item, visitInfo) -> {
            functionActionItemClick(item, visitInfo);
        }, visitInfo->{
            goToPicTextVisit(visitInfo);
        });
        listSource.setAdapter(patientListAdapter);
        // Pull-to-refresh is allowed only while the app bar offset is 0. Any collapse, for example
        // an offset of -40, turns it off until the bar is fully expanded again.
        appBar.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            if (verticalOffset == 0) {
                refreshPage.setEnableRefresh(true);
            } else {
                refreshPage.setEnableRefresh(false);
            }
        });
        refreshPage.setEnableFooterTranslationContent(false);
        refreshPage.setEnableLoadMore(false);
        refreshPage.setEnableRefresh(true);
        refreshPage.setOnRefreshListener(refreshLayout -> {
            // The delayed finish ends the spinner after 10 seconds as a fallback. The callback in
            // queryPatientList normally ends it sooner, when the response arrives.
            refreshPage.finishRefresh(10000);
            refreshData();
        });
        queryPatientList();
    }

    private void loadDoctorAvatar() {
        accountController.doctorImageUrl((code, desc, data) -> {
            // The avatar loads, cropped to a circle, only when the call succeeds with a non-empty
            // URL. Otherwise the image keeps its layout default.
            if (code.equals("0") && !TextUtils.isEmpty(data)) {
                Glide.with(this).load(data).transform(new CircleCrop()).into(imgDoctorAvatar);
            }
        });
    }

    private void refreshData() {
        queryPatientList();
    }

    private void goToPicTextVisit(VisitEntity patientInfo) {
        Map<String, Object> map = new HashMap<>();
        map.put("selectedVisit", patientInfo);
        String visitUrl = GlobalConfig.getInstance().getPageUrl();
        DefaultWebActivity.open(this, DefaultWebActivity.class, visitUrl+"/out-visit.html#/pre-diagnosis", map);
    }

    private void initListener() {
        dataUpdateSubject = RxBus.get().register("DATA_UPDATED", event -> {
            String subType = event.getData().subType;
            // Only the VISIT_PATIENT subtype reloads the list; other subtypes on this channel are
            // ignored.
            switch (subType) {
                case "VISIT_PATIENT":
                    queryPatientList();
                    break;
            }
        });
    }

    private void unregisterListener() {
        RxBus.get().unregister("DATA_UPDATED", this.dataUpdateSubject);
    }

    /**
     * 查询门诊列表
     */
    private void queryPatientList() {
        // finishRefresh is called first so the spinner stops on both success and failure. A code
        // other than "0" shows desc as an error toast.
        visitController.queryPatientList("2", (code, desc, data) -> {
            refreshPage.finishRefresh();
            if (code.equals("0")) {
                // An empty or missing list clears the adapter and returns early.
                if (data == null || data.visitList == null || data.visitList.size() <= 0) {
                    patientListAdapter.clear();
                    return;
                }
                patientListAdapter.refresh(data.visitList);
                return;
            }
            ToastUtils.error(desc);
        });
    }

    /**
     * 结束本次就诊
     */
    private void finishVisit(String outVisitId) {
        // On success the list is reloaded so the finished visit's new state appears. On failure
        // the server description is shown.
        visitController.confirmVisit(outVisitId, (code, desc, data) -> {
            if (code.equals("0")) {
                queryPatientList();
            } else {
                ToastUtils.error(desc);
            }
        });
    }

    /**
     * 功能按钮的点击
     */
    private void functionActionItemClick(FunctionLocalRes.FunctionBean functionBean, VisitEntity visitEntity) {
        Map<String, Object> map = new HashMap<>();
        // functionBean.name holds a string resource id, and each case compares it with the id of a
        // button label.
        switch (functionBean.name) {
            case R.string.hospital_notice:
                //安排住院
                map.put("selectedVisit", visitEntity);
                String visitUrl = GlobalConfig.getInstance().getPageUrl();
                DefaultWebActivity.open(this, DefaultWebActivity.class, visitUrl+"/admission.html", map);
                break;
            case R.string.medical_order:
                //医嘱
                map.put("selectedVisit", visitEntity);
                String medicalUrl = GlobalConfig.getInstance().getPageUrl();
                DefaultWebActivity.open(this, DefaultWebActivity.class, medicalUrl+"/medical-order-home.html", map);
                break;
            case R.string.diagnose:
                //诊断
                map.put("selectedVisit", visitEntity);
                String diagnoseUrl = GlobalConfig.getInstance().getPageUrl();
                DefaultWebActivity.open(this, DefaultWebActivity.class, diagnoseUrl+"/diagnose.html#/my-diagnose/0", map);
                break;
            case R.string.cancel_visit_function:
                Intent intent = new Intent(this, VisitCancelActivity.class);
                intent.putExtra("visitInfo", visitEntity);
                // Launched for a result; onActivityResult reloads the list only on RESULT_OK.
                startActivityForResult(intent, REQUEST_VISIT_CANCEL);
                break;

            case R.string.finish_visit_function:
                // Finishing is offered only for visits whose status is "20"; for any other status
                // the tap does nothing. The current diagnosis list must then be non-empty to reach
                // the confirmation dialog. An empty list or a failed call shows an alert asking
                // that diagnosis, orders or record be entered first.
                if (visitEntity.visitStatus.equals("20")) {
                    visitController.getCurrentDiagnoseList(String.valueOf(visitEntity.outVisitId), (code, desc, data) -> {
                        if (code.equals("0") && data != null && data.size() > 0) {
                            WidgetUtils.showConfirmDialog(this, getResources().getString(R.string.tip_finish_visit, visitEntity.patientName), (dialog, which) -> {
                                if (which == DialogAction.POSITIVE) {
                                    // The id is made a String by concatenation to match the
                                    // parameter of finishVisit.
                                    finishVisit(visitEntity.outVisitId + "");
                                }
                            });
                            return;
                        }
                        WidgetUtils.showAlertDialog(this, "诊断、医嘱或病历信息还未录入，请录入完成后再确认完成本次就诊！", (dialog, which) -> {
                            dialog.dismiss();
                        });
                    });
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancelled VisitCancelActivity, leaves the list as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_VISIT_CANCEL:
                    queryPatientList();
                    break;
            }
        }
    }
}
