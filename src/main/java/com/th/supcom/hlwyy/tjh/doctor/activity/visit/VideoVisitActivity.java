/*
 * Runs the doctor's video consultation screen. It shows the doctor's name, department, avatar and
 * sign-in state, the registration source totals, and the patient queue, and lets the doctor sign
 * in or out, call or re-call a patient, mark a visit missed, and open web pages for records,
 * orders and diagnoses. Data flows from VisitController and AccountController callbacks, where
 * code "0" means success and other codes usually show desc, into the adapters and views. RxBus
 * events reload parts of the screen or start the video once the waiting dialog is up. A call goes
 * through requestPermissionAndCall, which stores pendingCall, then callAndRecallPatient and
 * startCalling, and ends in the countdown dialog; Constents.isShowFloatWindow blocks calls, misses
 * and closes while it is set.
 */
package com.th.supcom.hlwyy.tjh.doctor.activity.visit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.th.supcom.hlwyy.lib.commons.ICallback;
import com.th.supcom.hlwyy.lib.commons.WidgetUtils;
import com.th.supcom.hlwyy.lib.hybrid.controller.TempDataController;
import com.th.supcom.hlwyy.lib.ui.ToastUtils;
import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.tjh.doctor.activity.DefaultWebActivity;
import com.th.supcom.hlwyy.tjh.doctor.adapter.FunctionAdapter;
import com.th.supcom.hlwyy.tjh.doctor.adapter.RegTotalGridAdapter;
import com.th.supcom.hlwyy.tjh.doctor.adapter.SourceListAdapter;
import com.th.supcom.hlwyy.tjh.doctor.beans.LocalAccountInfo;
import com.th.supcom.hlwyy.tjh.doctor.beans.MeetingContext;
import com.th.supcom.hlwyy.tjh.doctor.beans.PatientEntity;
import com.th.supcom.hlwyy.tjh.doctor.beans.RegTotal;
import com.th.supcom.hlwyy.tjh.doctor.beans.SignInInfo;
import com.th.supcom.hlwyy.tjh.doctor.beans.VisitEntity;
import com.th.supcom.hlwyy.tjh.doctor.commons.FunctionLocalRes;
import com.th.supcom.hlwyy.tjh.doctor.config.GlobalConfig;
import com.th.supcom.hlwyy.tjh.doctor.controller.AccountController;
import com.th.supcom.hlwyy.tjh.doctor.controller.VisitController;
import com.th.supcom.hlwyy.tjh.doctor.message.payload.DataUpdatePaload;
import com.th.supcom.hlwyy.tjh.doctor.message.payload.PatientAttendMeetingPayload;
import com.th.supcom.hlwyy.tjh.doctor.ui.CountTimeDialog;
import com.th.supcom.hlwyy.tjh.doctor.utils.GenderFormatUtil;
import com.th.supcom.moon.android.trtc.Constents;
import com.th.supcom.moon.android.trtc.TRTCMainActivity;
import com.xuexiang.xui.widget.dialog.materialdialog.DialogAction;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;
import com.xuexiang.xutil.common.logger.Logger;
import com.xuexiang.xutil.data.DateUtils;

import io.reactivex.rxjava3.subjects.Subject;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 视频应诊.
 */
public class VideoVisitActivity extends BaseTitleActivity implements EasyPermissions.PermissionCallbacks {

    @BindView(R.id.text_doctor_name)
    TextView textDoctorName;
    @BindView(R.id.text_doctor_dept)
    TextView textDoctorDept;
    @BindView(R.id.img_doctor_avatar)
    ImageView imgDoctorAvatar;
    @BindView(R.id.text_doctor_status)
    TextView textDoctorStatus;
    @BindView(R.id.list_reg_total)
    RecyclerView listRegTotal;
    @BindView(R.id.list_source)
    RecyclerView listSource;
    @BindView(R.id.tv_sign_status)
    TextView tvSignStatus;
    @BindView(R.id.iv_sign_status)
    ImageView ivSignStatus;
    @BindView(R.id.btn_sign)
    LinearLayout btnSign;
    @BindView(R.id.text_call_patient)
    LinearLayout textCallPatient;
    @BindView(R.id.layout_reg_total)
    LinearLayout layoutRegTotal;
    @BindView(R.id.refresh_page)
    SmartRefreshLayout refreshPage;
    @BindView(R.id.app_bar)
    AppBarLayout appBar;
    /**
     * The queue adapter gets a header row for the visit with status "104"; the totals adapter is
     * refreshed from queryMyTotalRegMasters results.
     */
    private SourceListAdapter sourceListAdapter;
    private RegTotalGridAdapter regTotalGridAdapter;
    private LocalAccountInfo accountInfo;
    /**
     * The controllers are fetched from the Controllers registry when the activity object is
     * constructed, before onCreate runs, so every method here can use them.
     */
    private AccountController accountController = Controllers.get(AccountController.class);
    private VisitController visitController = Controllers.get(VisitController.class);
    private TempDataController tempDataController = Controllers.get(TempDataController.class);
    /**
     * These hold the RxBus registrations made in initListener so that unregisterListener can pass
     * the same subjects back; they stay null until initListener runs.
     */
    private Subject<RxEvent<DataUpdatePaload>> dataUpdateSubject = null;
    private Subject<RxEvent<PatientAttendMeetingPayload>> patientAttendSubject = null;
    /**
     * Only a RESULT_OK result for this request code reloads the patient list.
     */
    private final static int REQUEST_VISIT_CANCEL = 101;
    /**
     * Request code for the audio and camera permission prompt raised by requestPermissionAndCall.
     */
    private final static int AUDIO_CAMERA_PERM = 1000;
    /**
     * Inflated once by createHeaderView and reused; queryPatientList attaches it to or removes it
     * from the queue adapter as a visit in progress appears or disappears.
     */
    private View headerView;
    /**
     * Read from the launching intent in onCreate; false when the extra is absent. It is passed to
     * SourceListAdapter and shows or hides the ninth header function button.
     */
    private boolean isRecordWrite;//是否执行文书写作功能.

    /**
     * Replaced on each successful startCalling; the PAT_ATTEND_MEETING handler uses the builder to
     * stop the timer and the dialog to close it.
     */
    private CountTimeDialog countTimeDialog;
    private CountTimeDialog.Builder timerDialogBuilder;
    private FunctionAdapter functionActionAdapter;
    private FunctionAdapter functionModuleAdapter;
    private GifDrawable gifDrawable;
    /** Visit id and patient name of the call the permission check is for ("" and "" for a new call). */
    private String[] pendingCall = {"", ""};


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order here matters: the layout must be set before ButterKnife.bind fills the views,
        // and isRecordWrite and accountInfo must be set before initView, which passes the flag to
        // the adapter and reads the doctor's name and department.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_visit);
        if (getIntent().hasExtra("isRecordWrite")) {
            isRecordWrite = getIntent().getBooleanExtra("isRecordWrite", false);
        }
        ButterKnife.bind(this);
        accountInfo = accountController.getCurrentAccount();
        initView();
        initListener();
    }


    @Override
    protected void onRestart() {
        // Runs before super.onRestart, so coming back to this screen while a TRTC call task exists
        // brings that task forward instead of leaving the doctor here.
        backToTRTCMainActivity();
        super.onRestart();

    }


    /**
     * 回到Activity.
     */
    private void backToTRTCMainActivity() {
        // While the floating call window is shown, the call stays in that window and no task is
        // moved.
        if (Constents.isShowFloatWindow) {
            return;
        }
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Scans at most 30 running tasks and moves the first one whose top activity's short class
        // name equals TRTCMainActivity's class name to the front, then stops.
        List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(30);
        for (ActivityManager.RunningTaskInfo info : taskInfos) {
            if (TextUtils.equals(info.topActivity.getShortClassName(), TRTCMainActivity.class.getName())) {
                activityManager.moveTaskToFront(info.id, ActivityManager.MOVE_TASK_NO_USER_ACTION);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The close-visit web page leaves "isFromCloseVisitPage" = "1" in temp data. A null value
        // becomes "" so that equals can be called without a null check.
        String isFromCloseVisitPage = (String) tempDataController.getData("isFromCloseVisitPage");
        if (isFromCloseVisitPage == null) {
            isFromCloseVisitPage = "";
        }
        if (isFromCloseVisitPage.equals("1")) {//从结束就诊页面回来.
            // The flag is deleted before reloading, so the queue reloads only once per return from
            // that page, not on every later resume.
            tempDataController.delete("isFromCloseVisitPage");
            queryPatientList();
        }
        // Sign-in info and totals reload on every resume, including the first after onCreate.
        // Passing false lets getSignInfo go on to ask isMaster when the doctor is not signed in.
        getSignInfo(false);
        getRegTotalInfo();

    }

    @Override
    protected void onStop() {
        super.onStop();
        WidgetUtils.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops RxBus from calling into this activity after it is destroyed.
        unregisterListener();
    }


    /**
     * 用来初始化UI控件.
     */
    private void initView() {
        setTitle(getResources().getString(R.string.video_visit));
        textDoctorName.setText(accountInfo.doctorName);
        textDoctorDept.setText(accountInfo.deptName);
        loadDoctorAvatar();
        // The totals list and the queue list each get their own vertical LinearLayoutManager; a
        // layout manager cannot be shared between two RecyclerViews.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        listRegTotal.setLayoutManager(linearLayoutManager);
        regTotalGridAdapter = new RegTotalGridAdapter();
        listRegTotal.setAdapter(regTotalGridAdapter);
        listSource.setLayoutManager(new LinearLayoutManager(this));
        // The first callback routes a row's function button to functionActionItemClick with that
        // row's visit; the second opens the picture-and-text page for the row's visit.
        sourceListAdapter = new SourceListAdapter(this, isRecordWrite, (item, visitInfo) -> {
            functionActionItemClick(item, visitInfo);
        }, visitInfo -> {
            goToPicTextVisit(visitInfo);
        });
        // An ACTION_UP on the totals list is turned into a click on its container, so tapping
        // anywhere on the totals opens the source manager. Returning false leaves the event to the
        // RecyclerView, so scrolling still works.
        listRegTotal.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                layoutRegTotal.performClick();
            }
            return false;
        });
        layoutRegTotal.setOnClickListener(v -> goToSourceManager());
        listSource.setAdapter(sourceListAdapter);
        // The dialog depends on the controller's cached sign-in info: null asks to sign in,
        // anything else asks to sign out. The action runs only on the positive button.
        btnSign.setOnClickListener(v -> {
            if (visitController.getCurrentSignInInfo() == null) {
                WidgetUtils.showConfirmDialog(this, getResources().getString(R.string.tip_sign_in), (dialog, which) -> {
                    if (which == DialogAction.POSITIVE) {
                        signIn();
                    }
                });
            } else {
                WidgetUtils.showConfirmDialog(this, getResources().getString(R.string.tip_sign_out), (dialog, which) -> {
                    if (which == DialogAction.POSITIVE) {
                        signOut();
                    }
                });
            }
        });
        // A tap on the call button starts a new call: the no-argument overload passes an empty
        // visit id and patient name.
        textCallPatient.setOnClickListener(v -> {
            requestPermissionAndCall();

        });
        // Pull-to-refresh is on only when the app bar is fully expanded (offset 0), so a downward
        // drag first expands the bar instead of starting a refresh.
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
            // finishRefresh(10 * 1000) ends the spinner after 10000 ms at the latest;
            // queryPatientList's callback calls finishRefresh() sooner when the reply arrives.
            refreshPage.finishRefresh(10 * 1000);
            refreshData();

        });
        // Only the queue loads here; sign-in info and totals load in onResume, which follows
        // onCreate.
        queryPatientList();

    }

    /**
     * 申请权限并呼叫.
     */
    private void requestPermissionAndCall() {
        requestPermissionAndCall("", "");
    }

    private void requestPermissionAndCall(String outVisitId, String patientName) {
        // The call's arguments are stored before the permission check, so onPermissionsGranted can
        // resume the same call or re-call after the system prompt.
        pendingCall = new String[]{outVisitId, patientName};
        String[] perms = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};//音频录制 照相机
        if (EasyPermissions.hasPermissions(VideoVisitActivity.this, perms)) {//已获取权限
            // A new call passes empty visit id and patient name with the "call" flag; re-calling a
            // visit passes its id and patient name with the "recall" flag.
            callAndRecallPatient(accountInfo.doctorCode, accountInfo.doctorName, outVisitId, patientName, TextUtils.isEmpty(outVisitId) ? "call" : "recall");
        } else {
            // If a permission is missing, EasyPermissions shows the rationale and asks for it; the
            // answer comes back through onRequestPermissionsResult to onPermissionsGranted or
            // onPermissionsDenied.
            EasyPermissions.requestPermissions(this, "应用缺少必要权限，将导致视频呼叫功能无法使用，是否开启权限？", AUDIO_CAMERA_PERM, perms);
        }
    }

    /**
     * 加载医生头像.
     */
    private void loadDoctorAvatar() {
        // The avatar is replaced only when the code is "0" and the URL is non-empty; otherwise the
        // image from the layout stays. Glide crops it to a circle.
        accountController.doctorImageUrl((code, desc, data) -> {
            if (code.equals("0")) {
                if (!TextUtils.isEmpty(data)) {
                    Glide.with(this).load(data).transform(new CircleCrop()).into(imgDoctorAvatar);
                }
            }
        });
    }


    /**
     * 刷新视频应诊所有数据.
     */
    private void refreshData() {
        // Runs the same three loads as onCreate plus onResume together; it is used for
        // pull-to-refresh.
        queryPatientList();
        getSignInfo(false);
        getRegTotalInfo();
    }

    /**
     * 生成VisitList的头部.
     */
    @SuppressLint("SetTextI18n")
    private void createHeaderView(VisitEntity visit) {
        if (headerView == null) {
            // Inflated against the list's parent to get layout parameters, with attach false,
            // because the adapter inserts it as a header itself.
            headerView = getLayoutInflater().inflate(R.layout.item_source_visiting, (ViewGroup) listSource.getParent(), false);
        }
        TextView textPatientInfo = headerView.findViewById(R.id.text_patient_info);
        TextView textPatientCardno = headerView.findViewById(R.id.text_patient_cardno);
        TextView textPatientPhone = headerView.findViewById(R.id.text_patient_phone);
        TextView textVisitStatus = headerView.findViewById(R.id.text_visit_status);
        TextView textSourceType = headerView.findViewById(R.id.text_source_type);
        TextView textVisitTime = headerView.findViewById(R.id.text_visit_time);
        TextView textWaitingNo = headerView.findViewById(R.id.text_waiting_no);
        TextView textRegisterTime = headerView.findViewById(R.id.text_register_time);
        LinearLayout layoutViewTextSummary = headerView.findViewById(R.id.layout_view_text_summary);
        // Builds "name-gender-age" from the visit; formatGender turns the raw gender value into
        // display text.
        textPatientInfo.setText(visit.patientName + "-" + formatGender(visit.patientGender) + "-" + visit.patientAgeString);
        textPatientCardno.setText(getResources().getString(R.string.number_format, visit.hisPatientId));
        textPatientPhone.setText(visit.patientPhone);
        textVisitStatus.setText(R.string.status_visiting);
        textVisitStatus.setTextColor(getResources().getColor(R.color.colorRed, null));
        textSourceType.setText(visit.outpTypeName);//号源类型
        textVisitTime.setText(visit.clinicDuration);
        textWaitingNo.setText(getResources().getString(R.string.sort_no, visit.hisRegSortNo));
        // The registration time is shown as "yyyy-MM-dd HH:mm:ss", for example "2020-01-02
        // 08:30:00".
        textRegisterTime.setText(DateUtils.date2String(visit.registeringTime, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")));
        layoutViewTextSummary.setOnClickListener(v -> {
            goToPicTextVisit(visit);
        });
        LinearLayout layoutFunctionOne = headerView.findViewById(R.id.layout_function_one);
        LinearLayout layoutFunctionTwo = headerView.findViewById(R.id.layout_function_two);
        LinearLayout layoutFunctionThree = headerView.findViewById(R.id.layout_function_three);
        LinearLayout layoutFunctionFour = headerView.findViewById(R.id.layout_function_four);
        LinearLayout layoutFunctionFive = headerView.findViewById(R.id.layout_function_five);
        LinearLayout layoutFunctionSix = headerView.findViewById(R.id.layout_function_six);
        LinearLayout layoutFunctionSeven = headerView.findViewById(R.id.layout_function_seven);
        LinearLayout layoutFunctionEight = headerView.findViewById(R.id.layout_function_eight);
        LinearLayout layoutFunctionNine = headerView.findViewById(R.id.layout_function_nine);
        // The ninth button shows only in record-writing mode and is removed from layout otherwise.
        if (isRecordWrite) {//如果是文书写作
            layoutFunctionNine.setVisibility(View.VISIBLE);
        } else {
            layoutFunctionNine.setVisibility(View.GONE);
        }
        // Buttons one to four map to action entries 0 to 3; five and six to module entries 0 and
        // 1; seven to module 3, eight to module 4, and nine to module 2. All pass the header's
        // visit to functionActionItemClick.
        layoutFunctionOne.setOnClickListener(v -> {
            functionActionItemClick(FunctionLocalRes.initLocalActionRes().get(0), visit);
        });
        layoutFunctionTwo.setOnClickListener(v -> {
            functionActionItemClick(FunctionLocalRes.initLocalActionRes().get(1), visit);
        });
        layoutFunctionThree.setOnClickListener(v -> {
            functionActionItemClick(FunctionLocalRes.initLocalActionRes().get(2), visit);
        });
        layoutFunctionFour.setOnClickListener(v -> {
            functionActionItemClick(FunctionLocalRes.initLocalActionRes().get(3), visit);
        });
        layoutFunctionFive.setOnClickListener(v -> {
            functionActionItemClick(FunctionLocalRes.initLocalModuleRes().get(0), visit);
        });
        layoutFunctionSix.setOnClickListener(v -> {
            functionActionItemClick(FunctionLocalRes.initLocalModuleRes().get(1), visit);
        });
        layoutFunctionSeven.setOnClickListener(v -> {
            functionActionItemClick(FunctionLocalRes.initLocalModuleRes().get(3), visit);
        });
        layoutFunctionEight.setOnClickListener(v -> {
            functionActionItemClick(FunctionLocalRes.initLocalModuleRes().get(4), visit);
        });
        layoutFunctionNine.setOnClickListener(v -> {
            functionActionItemClick(FunctionLocalRes.initLocalModuleRes().get(2), visit);
        });

    }

    /**
     * 添加 视频中的就诊 到顶部.
     */
    private void addVisitingHeader(VisitEntity visit) {
        // A header is created and added only when none is attached; while one is attached, later
        // calls leave it as it is. queryPatientList removes it once no visit has status "104".
        if (sourceListAdapter.getHeaderViewCount() == 0) {
            createHeaderView(visit);
            sourceListAdapter.addHeaderView(headerView);
        }
    }

    /**
     * 格式化性别.
     */
    private String formatGender(String gender) {
        return GenderFormatUtil.formatGender(this, gender);
    }

    /**
     * 去到号源管理页面.
     */
    private void goToSourceManager() {
        // The source manager is the arrange.html web page under the configured base page URL.
        String pageUrl = GlobalConfig.getInstance().getPageUrl();
        DefaultWebActivity.open(this, DefaultWebActivity.class, pageUrl + "/arrange.html");
    }

    /**
     * 跳转到图文问诊页面.
     */
    private void goToPicTextVisit(VisitEntity selectedVisitInfo) {
        // The web page receives the visit under the key "selectedVisit".
        Map<String, Object> data = new HashMap<>();
        data.put("selectedVisit", selectedVisitInfo);
        String pageUrl = GlobalConfig.getInstance().getPageUrl();
        DefaultWebActivity.open(this, DefaultWebActivity.class, pageUrl + "/out-visit.html#/video-pre-diagnosis-entry", data);
    }

    /**
     * 签到更改按钮状态.
     */
    private void updateSignUI() {
        // The controller's cached sign-in info decides the state: non-null shows online, with the
        // button offering sign-off.
        if (visitController.getCurrentSignInInfo() != null) {
            textDoctorStatus.setText(getResources().getString(R.string.doctor_online));
            textDoctorStatus.setTextColor(getResources().getColor(R.color.colorRed, null));
            tvSignStatus.setText(getResources().getString(R.string.doctor_signoff));
            ivSignStatus.setImageResource(R.drawable.icon_unsign);
            btnSign.setBackgroundResource(R.drawable.btn_sign);
        } else {
            textDoctorStatus.setText(getResources().getString(R.string.doctor_offline));
            tvSignStatus.setText(getResources().getString(R.string.doctor_signin));
            btnSign.setBackgroundResource(R.drawable.btn_unsign);
            ivSignStatus.setImageResource(R.drawable.icon_signin);
            // Signing off disables calling. The signed-in branch does not enable the call button;
            // queryPatientList decides that from the queue.
            textCallPatient.setEnabled(false);
        }
    }


    /**
     * 加载号源数据.
     */
    private void updateRegTotalUi(List<RegTotal> regTotals) {
        regTotalGridAdapter.refresh(regTotals);
    }

    /**
     * 注册监听事件.
     */
    private void initListener() {
        // Subtypes are matched case-insensitively. VISIT_PATIENT reloads the queue, REGMASTER
        // reloads totals, and SINGIN_STATUS reloads sign-in info with true, so no master prompt
        // follows. Any other subtype shows a toast.
        dataUpdateSubject = RxBus.get().register("DATA_UPDATED", event -> {
            if ("VISIT_PATIENT".equalsIgnoreCase(event.getData().subType)) {   //刷新就诊人
                queryPatientList();
            } else if ("REGMASTER".equalsIgnoreCase(event.getData().subType)) { //号源信息刷新
                getRegTotalInfo();
            } else if ("SINGIN_STATUS".equalsIgnoreCase(event.getData().subType)) { //刷新签到信息
                getSignInfo(true);
            } else {
                ToastUtils.toast("没有此类型消息定义！");
            }
        });
        // Handled on the main thread because it touches the dialog. When no countdown dialog is
        // showing, the event is ignored; otherwise the timer stops, the dialog closes, and the
        // controller starts the video with the payload.
        patientAttendSubject = RxBus.get().registerOnMainThread("PAT_ATTEND_MEETING", evt -> {
            PatientAttendMeetingPayload patientAttendMeetingPayload = evt.getData();
            if (countTimeDialogShow()) {
                timerDialogBuilder.closeTimer();
                countTimeDialog.dismiss();
                visitController.startVideo(patientAttendMeetingPayload);

            }
        });


    }

    public boolean countTimeDialogShow() {
        // False before any call has created the dialog, as well as after it is dismissed.
        return countTimeDialog != null && countTimeDialog.isShowing();
    }


    /**
     * 当前应用程序是否位于前台 就是当前应用有没有运行…
     *
     * @param context
     * @param className activity的名字
     */
    private boolean isForeground(Context context, String className) {
        // Returns false for a null context or an empty class name without querying the system.
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single top task is checked, and its top activity's full class name must equal
        // className exactly.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (className.equals(cpn.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * 注销监听
     */
    private void unregisterListener() {
        // The null checks cover the case where initListener never ran, so unregister is called
        // only with subjects that were registered.
        if (dataUpdateSubject != null) {
            RxBus.get().unregister("DATA_UPDATED", dataUpdateSubject);
        }
        if (patientAttendSubject != null) {
            RxBus.get().unregister("PAT_ATTEND_MEETING", patientAttendSubject);
        }
    }


    /**
     * 呼叫就诊人的时候生成dialog，等待就诊人接听.
     */
    private void createCallPatientDialog(MeetingContext meetingContext) {
        // The builder carries the meeting context and patient name. Its three buttons ask before
        // marking the visit missed with force flag "0", ask for a phone notice, or end the waiting
        // window, all for meetingContext.outVisitId.
        timerDialogBuilder = new CountTimeDialog.Builder(this).setMeetingContext(meetingContext).setPatientName(meetingContext.patientName).setPassVisitButton(v -> {
            WidgetUtils.showConfirmDialog(VideoVisitActivity.this, getResources().getString(R.string.tip_pass_visit, meetingContext.patientName), (dialog, which) -> {
                if (which == DialogAction.POSITIVE) {
                    // The countdown dialog is dismissed before the miss request, so it is already
                    // gone when the reply, or a force prompt from enforceVisit, arrives.
                    countTimeDialog.dismiss();
                    passVisit(meetingContext.outVisitId, "0", meetingContext.patientName);
                }
            });

        }).setNotifyByTelephoneButton(v -> {
            notifyByTelephone(meetingContext.outVisitId);

        }).setEndVisitButton(v -> {

            doctorCloseWaitingWindow(meetingContext.outVisitId);

        });
        // Each new call replaces both the dialog and its builder, so countTimeDialogShow and the
        // attend handler always refer to the latest call.
        countTimeDialog = timerDialogBuilder.create();
        countTimeDialog.setOnDismissListener(dialog -> {
        });
        countTimeDialog.show();
    }


    /**
     * 医生主动结束等待窗口
     */
    private void doctorCloseWaitingWindow(String outVisitId) {
        // The callback is null, so the result of ending the waiting window is not shown here.
        visitController.doctorCloseWaitingWindow(outVisitId, null);
    }

    /**
     * 电话通知就诊人
     */
    private void notifyByTelephone(String outVisitId) {
        // Code "0" shows success, "HLWYY_VIS_PHONE_007" shows the server's desc as a warning, and
        // any other code shows desc as an error.
        visitController.callPatient(outVisitId, (code, desc, data) -> {
            if (code.equals("0")) {
                ToastUtils.success("电话呼叫成功");
            } else if (code.equals("HLWYY_VIS_PHONE_007")) {
                ToastUtils.warning(desc);
            } else {
                ToastUtils.error(desc);
            }
        });
    }


    /**
     * 签退.
     */
    private void signOut() {
        // The UI is redrawn only on success. updateSignUI reads
        // visitController.getCurrentSignInInfo, so it shows whatever the controller holds after
        // the call.
        visitController.signOut((code, desc, data) -> {
            if (code.equals("0")) {
                ToastUtils.success("签退成功");
                updateSignUI();
            } else {
                ToastUtils.error(desc);
            }
        });
    }


    /**
     * 签到.
     */
    private void signIn() {
        // Code "DOCTOR_APP_VIS_122" shows desc in an alert whose button opens the arrange.html
        // page; other failures show desc as an error.
        visitController.signIn((code, desc, data) -> {
            if (code.equals("0")) {
                ToastUtils.success("签到成功");
                updateSignUI();
            } else if (code.equals("DOCTOR_APP_VIS_122")) {
                WidgetUtils.showAlertDialog(this, desc, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        String pageUrl = GlobalConfig.getInstance().getPageUrl();
                        DefaultWebActivity.open(VideoVisitActivity.this, DefaultWebActivity.class, pageUrl + "/arrange.html");
                    }
                });
            } else {
                ToastUtils.error(desc);
            }
        });
    }

    /**
     * 获取签到状态信息.
     */
    private void getSignInfo(boolean isFromMsg) {
        // On success the sign UI is redrawn first. If the doctor is still not signed in and the
        // call did not come from an RxBus message, isMaster asks what to do next; failures show
        // desc.
        visitController.querySignInInfo((code, desc, data) -> {
            if (code.equals("0")) {
                updateSignUI();
                SignInInfo currentSignInInfo = visitController.getCurrentSignInInfo();
                if (currentSignInInfo == null) {
                    if (!isFromMsg) {
                        isMaster();
                    }

                }
            } else {
                ToastUtils.error(desc);
            }
        });
    }


    /**
     * 如果签到状态返回空，说明没有诊间，需要查询是否主诊医生.
     */
    private void isMaster() {
        // A null result opens a prompt leading to arrange.html, and a non-null result opens a
        // prompt to sign in. Codes other than "0" are ignored without a message.
        visitController.isMaster((code, desc, data) -> {
            if (code.equals("0")) {
                if (data == null) {
                    WidgetUtils.showConfirmDialog(VideoVisitActivity.this, getResources().getString(R.string.tip_master), (dialog, which) -> {
                        if (which == DialogAction.POSITIVE) {
                            String pageUrl = GlobalConfig.getInstance().getPageUrl();
                            DefaultWebActivity.open(VideoVisitActivity.this, DefaultWebActivity.class, pageUrl + "/arrange.html");
                        }
                    });

                } else {
                    WidgetUtils.showConfirmDialog(VideoVisitActivity.this, getResources().getString(R.string.tip_sign_in2), (dialog, which) -> {
                        if (which == DialogAction.POSITIVE) {
                            signIn();
                        }
                    });
                }
            }
        });
    }


    /**
     * 查询当前签到状态信息号源.
     */
    private void getRegTotalInfo() {
        // Totals are replaced only for a non-empty result, so an empty or failed reply leaves the
        // previous totals on screen.
        visitController.queryMyTotalRegMasters((code, desc, data) -> {
            if (code.equals("0")) {
                if (data != null && data.size() > 0) {
                    updateRegTotalUi(data);
                }
            }
        });
    }


    /**
     * 更新就诊人列表.
     */

    private void queryPatientList() {
        visitController.queryPatientList("1", (code, desc, data) -> {
            // The refresh spinner is stopped before the code is checked, so it ends on failure as
            // well.
            refreshPage.finishRefresh();
            if (code.equals("0")) {
                if (data != null) {
                    if (data.visitList != null && data.visitList.size() > 0) {
                        boolean hasVisiting = false;
                        boolean hasWaiting = false;
                        // Only the first visit with status "104" becomes the header. It is removed
                        // from the list, and the loop must break at once because the list was
                        // changed during the for-each. Example: [103, 104, 103] sets hasWaiting,
                        // then moves the 104 visit to the header, leaving [103, 103].
                        for (VisitEntity visit : data.visitList) {
                            if (visit.visitStatus.equals("104")) {//视频中
                                hasVisiting = true;
                                addVisitingHeader(visit);//把就诊人插入到头部.
                                data.visitList.remove(visit);
                                break;
                            }
                            if (visit.visitStatus.equals("103")) {
                                hasWaiting = true; //有就诊人等待.
                            }
                        }
                        // With no visit in progress, the header is removed and calling is enabled
                        // only if a "103" visit exists. Example: [103] enables it and [105]
                        // disables it. With a visit in progress, calling is disabled whatever else
                        // waits.
                        if (!hasVisiting) {
                            sourceListAdapter.removeHeaderView(headerView);
                            if (hasWaiting) {
                                textCallPatient.setEnabled(true);
                            } else {
                                textCallPatient.setEnabled(false);
                            }
                        } else {
                            textCallPatient.setEnabled(false);
                        }
                        sourceListAdapter.refresh(data.visitList);
                    } else {
                        // An empty or missing list removes the header, empties the adapter, and
                        // disables calling.
                        sourceListAdapter.removeHeaderView(headerView);
                        sourceListAdapter.clear();
                        textCallPatient.setEnabled(false);
                    }
                } else {
                    textCallPatient.setEnabled(false);
                }
            } else {
                ToastUtils.error(desc);
            }
        });
    }


    /**
     * 呼叫或重呼病人.
     *
     * @param visitDoctorCode 就诊医生
     * @param visitDoctorName 就诊医生名称
     * @param outVisitId      就诊ID
     * @param patientName     就诊人名称
     * @param callFlag        呼叫标识
     */
    private void callAndRecallPatient(String visitDoctorCode, String visitDoctorName, String outVisitId, String patientName, String callFlag) {
        // While the floating call window is shown, no new call starts. On success the waiting
        // dialog opens with the returned meeting context and the queue reloads.
        if (Constents.isShowFloatWindow) {
            ToastUtils.info("您正在视频中");
        } else {
            visitController.startCalling(visitDoctorCode, visitDoctorName, outVisitId, patientName, callFlag, (code, desc, data) -> {
                if (code.equals("0")) {
                    createCallPatientDialog(data);
                    queryPatientList();
                } else {
                    ToastUtils.error(desc);
                }
            });
        }
    }


    /**
     * 视频过号.
     *
     * @param outVisitId    就诊ID
     * @param forceMissFlag 是否强制过号
     * @param patientName   就诊人名称
     */
    private void passVisit(String outVisitId, String forceMissFlag, String patientName) {
        // Also blocked while the floating call window is shown. Code "HLWYY_OUT_VIS_608" leads to
        // enforceVisit with the server's desc, other failures show desc, and success reloads the
        // queue.
        if (Constents.isShowFloatWindow) {
            ToastUtils.info("您正在视频中");
        } else {
            visitController.miss(outVisitId, forceMissFlag, (code, desc, data) -> {
                if (code.equals("0")) {
                    queryPatientList();
                } else if (code.equals("HLWYY_OUT_VIS_608")) {
                    enforceVisit(outVisitId, desc, patientName);
                } else {
                    ToastUtils.error(desc);
                }
            });
        }
    }

    /**
     * 询问强制过号或继续呼叫.
     *
     * @param outVisitId 就诊ID
     */
    private void enforceVisit(String outVisitId, String desc, String patientName) {
        // The positive button retries the miss with force flag "1". Any other button re-calls this
        // visit's patient through the permission check instead.
        WidgetUtils.showConfirmDialog(this, null, null, desc, getResources().getString(R.string.enforce_miss), getResources().getString(R.string.start_video), (dialog, which) -> {
            if (which == DialogAction.POSITIVE) {
                // The forced retry passes an empty patient name, which is only needed if a force
                // prompt would follow again.
                passVisit(outVisitId, "1", "");

            } else {
                requestPermissionAndCall(outVisitId, patientName);
            }
        });
    }


    /**
     * 结束当前就诊.
     */
    private void finishVisit(String outVisitId) {
        // The visit id is the text form built by the caller; success reloads the queue so the
        // finished visit leaves it.
        visitController.confirmVisit(outVisitId, (code, desc, data) -> {
            if (code.equals("0")) {
                queryPatientList();
            } else {
                ToastUtils.error(desc);
            }
        });
    }


    /**
     * 头部按钮点击事件.
     */
    private void functionActionItemClick(FunctionLocalRes.FunctionBean functionBean, VisitEntity visitInfo) {
        // functionBean.name is a string resource id, so each case matches one function label. The
        // map is new for each click and passed to the opened web page.
        Map<String, Object> data = new HashMap<>();
        switch (functionBean.name) {
            case R.string.record_writing://文书写作(图文问诊)
                data.put("selectedVisit", visitInfo);
                DefaultWebActivity.open(this, DefaultWebActivity.class, GlobalConfig.getInstance().getPageUrl() + "/disease-doc.html", data);
                break;
            case R.string.finish_visit_function:
                String visitStatusCode = visitInfo.visitStatus;
                // Finishing applies only to a visit with status "104". The confirm dialog appears
                // only when the diagnose list request succeeds with at least one entry; otherwise
                // an alert asks for the missing information.
                if (visitStatusCode.equals("104")) {
                    visitController.getCurrentDiagnoseList(String.valueOf(visitInfo.outVisitId), (code, desc, diagnoseList) -> {
                        if (code.equals("0") && diagnoseList != null && diagnoseList.size() > 0) {
                            WidgetUtils.showConfirmDialog(VideoVisitActivity.this, getResources().getString(R.string.tip_finish_visit, visitInfo.patientName), (dialog, which) -> {
                                if (which == DialogAction.POSITIVE) {
                                    finishVisit(visitInfo.outVisitId + "");
                                }
                            });
                        } else {
                            WidgetUtils.showAlertDialog(VideoVisitActivity.this, "诊断、医嘱或病历信息还未录入，请录入完成后再确认完成本次就诊！", (dialog, which) -> dialog.dismiss());
                        }
                    });
                }
                break;
            case R.string.recall_function://重新呼叫
                // Re-calling applies only to status "104" and goes through the permission check
                // with the visit id, so the flag becomes "recall".
                if (visitInfo.visitStatus.equals("104")) {
                    requestPermissionAndCall(visitInfo.outVisitId + "", visitInfo.patientName);
                }
                break;
            case R.string.pass_number_function://过号
                // Missing a visit applies only to status "104", after a confirm dialog, with force
                // flag "0".
                if (visitInfo.visitStatus.equals("104")) {
                    WidgetUtils.showConfirmDialog(VideoVisitActivity.this, getResources().getString(R.string.tip_pass_visit, visitInfo.patientName), (dialog, which) -> {
                        if (which == DialogAction.POSITIVE) {
                            passVisit(visitInfo.outVisitId + "", "0", visitInfo.patientName);
                        }
                    });
                }
                break;
            case R.string.diagnose:
                data.put("selectedVisit", visitInfo);
                DefaultWebActivity.open(this, DefaultWebActivity.class, GlobalConfig.getInstance().getPageUrl() + "/diagnose.html#/my-diagnose/0", data);
                break;
            case R.string.medical_order:
                // The map is filled inside the callback, so the order page opens only after the
                // detail request returns, and only when it succeeds; a failure shows desc.
                visitController.convertVisitDetail(visitInfo.outVisitId + "", new ICallback<VisitEntity>() {
                    @Override
                    public void callback(String code, String desc, VisitEntity result) {
                        if (!code.equals("0")) {
                            ToastUtils.error(desc);
                            return;
                        }
                        data.put("selectedVisit", result);
                        String pageUrl = GlobalConfig.getInstance().getPageUrl();
                        DefaultWebActivity.open(VideoVisitActivity.this, DefaultWebActivity.class, pageUrl + "/medical-order-home.html", data);
                    }
                });

                break;
            case R.string.medical_doc_list:
                // The stored startDate and endDate are deleted before opening, so the records page
                // does not receive values left from earlier use.
                data.put("patient", toPatientEntity(visitInfo));
                tempDataController.delete("startDate");
                tempDataController.delete("endDate");
                DefaultWebActivity.open(this, DefaultWebActivity.class, GlobalConfig.getInstance().getPageUrl() + "/out-visit.html#/medical-record", data);
                break;
            case R.string.close_visit_function:
                // The page depends on status: "104" opens visit-close and any other status opens
                // visit-cancel. Both get the visit and a patient built from it.
                if (Constents.isShowFloatWindow) {
                    ToastUtils.info("您正在视频中");
                } else {
                    data.put("visitDetail", visitInfo);
                    data.put("patient", toPatientEntity(visitInfo));
                    if (visitInfo.visitStatus.equals("104")) {
                        DefaultWebActivity.open(this, DefaultWebActivity.class, GlobalConfig.getInstance().getPageUrl() + "/out-visit.html#/visit-close/1", data);
                    } else {
                        DefaultWebActivity.open(this, DefaultWebActivity.class, GlobalConfig.getInstance().getPageUrl() + "/out-visit.html#/visit-cancel/1", data);
                    }
                }
                break;

            case R.string.cancel_visit_function:
                if (Constents.isShowFloatWindow) {
                    ToastUtils.info("您正在视频中");
                } else {
                    data.put("visitDetail", visitInfo);
                    data.put("patient", toPatientEntity(visitInfo));
                    DefaultWebActivity.open(this, DefaultWebActivity.class, GlobalConfig.getInstance().getPageUrl() + "/out-visit.html#/visit-cancel/1", data);
                }

                break;
            // Like the records page, the report list gets a patient built from the visit and
            // starts without the stored date range.
            case R.string.report_list:
                data.put("patient", toPatientEntity(visitInfo));
                tempDataController.delete("startDate");
                tempDataController.delete("endDate");
                DefaultWebActivity.open(this, DefaultWebActivity.class, GlobalConfig.getInstance().getPageUrl() + "/out-visit.html#/report-list", data);
                break;
            case R.string.hospital_notice://入院通知
                data.put("selectedVisit", visitInfo);
                DefaultWebActivity.open(this, DefaultWebActivity.class, GlobalConfig.getInstance().getPageUrl() + "/admission.html", data);
                break;
            // Function ids not listed above do nothing.
            default:
                break;
        }
    }

    /**
     * 转就诊信息为就诊人信息.
     */
    private PatientEntity toPatientEntity(VisitEntity visitInfo) {
        // Copies the patient fields from the visit. patientId is turned into text by string
        // concatenation, and specialName is set to "".
        PatientEntity patientEntity = new PatientEntity();
        patientEntity.id = visitInfo.hisPatientId;
        patientEntity.name = visitInfo.patientName;
        patientEntity.gender = visitInfo.patientGender;
        patientEntity.ageStr = visitInfo.patientAgeString;
        patientEntity.patientMobile = visitInfo.patientPhone;
        patientEntity.patientId = visitInfo.patientId + "";
        patientEntity.specialName = "";
        return patientEntity;
    }


    /**
     * H5页面返回后，回到移动端页面.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, and other request codes, leave the screen as it is.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_VISIT_CANCEL) {
                queryPatientList();
            }
        }
    }


    /**
     * 权限.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // The request code is not checked. Every grant report starts the pending call or re-call,
        // which is valid only while AUDIO_CAMERA_PERM is the only request made here.
        Logger.e("onPermissionsGranted requestCode=" + requestCode + ";perms=" + perms);
        // The flag follows the same rule as the direct path: pendingCall {"", ""} gives "call",
        // and a stored visit id with a patient name gives "recall" for that visit.
        callAndRecallPatient(accountInfo.doctorCode, accountInfo.doctorName, pendingCall[0], pendingCall[1], TextUtils.isEmpty(pendingCall[0]) ? "call" : "recall");
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // A denial only shows a toast; pendingCall is kept until the next call request overwrites
        // it.
        ToastUtils.info("您拒绝了需要的权限");
        Logger.e("onPermissionsDenied requestCode=" + requestCode + ";perms=" + perms);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger.e("onRequestPermissionsResult requestCode=" + requestCode + ";permissions=" + permissions + ";grantResults=" + grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what turns the system result into onPermissionsGranted
        // or onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);


    }
}
