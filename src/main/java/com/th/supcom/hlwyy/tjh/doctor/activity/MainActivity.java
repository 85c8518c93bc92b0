/*
 * The doctor's home screen: it fills a header and a side drawer from the cached login account,
 * then refreshes counters on every resume through asynchronous controller callbacks. The refreshed
 * values are parameter flags, unread messages, visit statistics, the avatar and patient counts,
 * and each callback writes only its own views. Three RxBus topics drive it from outside: account
 * status changes may clear the login and route to LoginActivity, data updates re-query counts, and
 * patient-join events offer a video dialog. Most taps open a route under GlobalConfig's page URL
 * in DefaultWebActivity. onCreate must run initData before initDrawer and createDeptSelected,
 * because those read currentAccount and deptList filled there.
 */
package com.th.supcom.hlwyy.tjh.doctor.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.th.supcom.hlwyy.lib.base.BaseActivity;
import com.th.supcom.hlwyy.lib.base.BaseController;
import com.th.supcom.hlwyy.lib.base.Controllers;
import com.th.supcom.hlwyy.lib.bus.RxBus;
import com.th.supcom.hlwyy.lib.bus.RxEvent;
import com.th.supcom.hlwyy.lib.commons.CommonUtils;
import com.th.supcom.hlwyy.lib.commons.DataManager;
import com.th.supcom.hlwyy.lib.commons.WidgetUtils;
import com.th.supcom.hlwyy.lib.hybrid.controller.TempDataController;
import com.th.supcom.hlwyy.lib.ui.ToastUtils;
import com.th.supcom.hlwyy.syh.doctor.R;
import com.th.supcom.hlwyy.tjh.doctor.DoctorApplication;
import com.th.supcom.hlwyy.tjh.doctor.activity.visit.VideoVisitActivity;
import com.th.supcom.hlwyy.tjh.doctor.adapter.RecentUseDeptAdapter;
import com.th.supcom.hlwyy.tjh.doctor.beans.LocalAccountInfo;
import com.th.supcom.hlwyy.tjh.doctor.beans.SignInInfo;
import com.th.supcom.hlwyy.tjh.doctor.beans.ParamInfo;
import com.th.supcom.hlwyy.tjh.doctor.beans.VisitStatisticsEntity;
import com.th.supcom.hlwyy.tjh.doctor.config.GlobalConfig;
import com.th.supcom.hlwyy.tjh.doctor.controller.AccountController;
import com.th.supcom.hlwyy.tjh.doctor.controller.ParamsController;
import com.th.supcom.hlwyy.tjh.doctor.controller.VisitController;
import com.th.supcom.hlwyy.tjh.doctor.http.response.LoginResponseBody;
import com.th.supcom.hlwyy.tjh.doctor.http.response.VisitPatientsResponseBody;
import com.th.supcom.hlwyy.tjh.doctor.message.payload.AccountStatusChangedPayload;
import com.th.supcom.hlwyy.tjh.doctor.message.payload.DataUpdatePaload;
import com.th.supcom.hlwyy.tjh.doctor.message.payload.PatientAttendMeetingPayload;
import com.th.supcom.hlwyy.tjh.doctor.ui.DeptPopupWindow;
import com.th.supcom.hlwyy.tjh.doctor.utils.RedirectHandler;
import com.xuexiang.xui.widget.dialog.materialdialog.DialogAction;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;
import com.xuexiang.xui.widget.imageview.RadiusImageView;
import com.xuexiang.xutil.data.DateUtils;
import com.xuexiang.xutil.display.ScreenUtils;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.subjects.Subject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.math.NumberUtils;

import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends BaseActivity {

    @BindView(R.id.img_avatar)
    RadiusImageView imgAvatar;
    @BindView(R.id.layout_notify)
    RelativeLayout layoutNotify;
    @BindView(R.id.text_doctor_name)
    TextView textDoctorName;
    @BindView(R.id.text_doctor_title)
    TextView textDoctorTitle;
    @BindView(R.id.text_title)
    TextView textTitle;
    @BindView(R.id.layout_doctor_info)
    LinearLayout layoutDoctorInfo;
    @BindView(R.id.text_sign_status)
    TextView textSignStatus;
    @BindView(R.id.layout_sign)
    LinearLayout layoutSign;
    @BindView(R.id.layout_video_visit)
    ConstraintLayout layoutVideoVisit;
    @BindView(R.id.tv_go_pic)
    TextView tvGoPic;
    @BindView(R.id.text_my_msg)
    TextView textMyMsg;
    @BindView(R.id.text_summary)
    TextView textSummary;
    @BindView(R.id.text_collection)
    TextView textCollection;
    @BindView(R.id.text_settings)
    TextView textSettings;
    @BindView(R.id.drawer_img_avatar)
    RadiusImageView drawerImgAvatar;
    @BindView(R.id.drawer_doctor_name)
    TextView drawerDoctorName;
    @BindView(R.id.drawer_doctor_title)
    TextView drawerDoctorTitle;
    @BindView(R.id.drawer_doctor_info)
    RelativeLayout drawerDoctorInfo;
    @BindView(R.id.layout_drawer)
    DrawerLayout layoutDrawer;
    @BindView(R.id.left_drawer_container)
    View leftDrawerContainer;
    @BindView(R.id.layout_video_manager)
    LinearLayout layoutVideoManager;
    @BindView(R.id.layout_pic_manager)
    LinearLayout layoutPicManager;
    @BindView(R.id.layout_visit_record)
    LinearLayout layoutVisitRecord;
    @BindView(R.id.tv_week_visit)
    TextView tvWeekVisit;
    @BindView(R.id.layout_week_visit)
    LinearLayout layoutWeekVisit;
    @BindView(R.id.tv_month_visit)
    TextView tvMonthVisit;
    @BindView(R.id.layout_month_visit)
    LinearLayout layoutMonthVisit;
    @BindView(R.id.tv_year_visit)
    TextView tvYearVisit;
    @BindView(R.id.layout_year_visit)
    LinearLayout layoutYearVisit;
    @BindView(R.id.video_patient_amount)
    TextView videoPatientAmount;
    @BindView(R.id.video_patient_waiting)
    TextView videoPatientWaiting;

    @BindView(R.id.layout_pic_visit)
    ConstraintLayout layoutPicVisit;
    @BindView(R.id.tv_msg_unread)
    TextView tvMsgUnread;

    /**
     * Set only by the exit confirmation in onBackPressed; onDestroy then ends the whole process
     * with System.exit(0).
     */
    private boolean needExitApplication;
    @BindView(R.id.unread_tag)
    View unreadTag;
    @BindView(R.id.bg_top)
    RelativeLayout bgTop;
    @BindView(R.id.iv_pic_icon)
    ImageView ivPicIcon;
    @BindView(R.id.pic_patient_amount)
    TextView picPatientAmount;
    @BindView(R.id.pic_patient_waiting)
    TextView picPatientWaiting;
    @BindView(R.id.img_sign)
    GifImageView imgSign;
    @BindView(R.id.img_catalog)
    ImageView imgCatalog;

    /**
     * Cached once in initData from AccountController. A null account stops initData and initDrawer
     * early, while the query helpers and the click handler read its doctorId, hospitalCode and
     * doctorCode directly.
     */
    private LocalAccountInfo currentAccount;

    private View contentView;
    /**
     * Built in createDeptSelected and shown or dismissed by the title click listener registered in
     * initData; that listener only fires after onCreate has finished creating it.
     */
    private PopupWindow deptPopupWindow;

    /**
     * 最近登录科室使用列表
     */
    private List<LoginResponseBody.DeptListBean> recentUseList = new ArrayList<>();

    /**
     * 当前机构所有科室列表
     */
    private List<LoginResponseBody.DeptListBean> deptList = new ArrayList<>();

    /**
     * Owned by the department popup; its data is replaced with the account's recent-use list each
     * time the popup opens, so the list reflects the latest switch.
     */
    private RecentUseDeptAdapter recentUseDeptAdapter;

    /**
     * All four controllers are looked up from the shared Controllers registry when the activity is
     * constructed, before onCreate runs.
     */
    private TempDataController tempDataController = Controllers.get(TempDataController.class);

    private AccountController accountController = Controllers.get(AccountController.class);

    private VisitController visitController = Controllers.get(VisitController.class);

    private ParamsController paramsController = Controllers.get(ParamsController.class);

    /**
     * Holds what registerOnMainThread returned for the patient-join topic, because onDestroy
     * unregisters that topic with this subject rather than with a consumer like the other two
     * topics.
     */
    private Subject<RxEvent<PatientAttendMeetingPayload>> patientAttendSubject = null;

    /**
     * First value of the VIDEO_VISIT_DOCTOR_WHITE_LIST parameter. "ALL" or any value containing
     * the doctor's code enables the video entries; the check is substring containment, so
     * "D01,D02" admits code "D02".
     */
    private String paramValue;
    /**
     * True only when MEDICAL_RECORD_WRITE_OPEN's first value is exactly "1"; forwarded to
     * VideoVisitActivity as the "isRecordWrite" extra.
     */
    private boolean isRecordWrite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The view is inflated and set before ButterKnife.bind, because binding looks the
        // annotated ids up in the content view and would find nothing earlier.
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
        setContentView(contentView);

        ButterKnife.bind(this);

        // The drawer is sized to 70% of the screen width; on a 1080-pixel-wide screen that is
        // (int) 756.0 = 756 pixels.
        leftDrawerContainer.getLayoutParams().width = (int) (ScreenUtils.getScreenWidth() * 0.7);


        // Moves a stored auto-login choice from the old key to "auto-login" and deletes the old
        // key, so the move happens only once; onBackPressed later reads "auto-login" to decide
        // whether to log out.
        Boolean autoLoginChecked = DataManager.getInstance().get("auto_login_checkbox", Boolean.class);
        if (autoLoginChecked != null) {
            DataManager.getInstance().put("auto-login", autoLoginChecked);
            DataManager.getInstance().delete("auto_login_checkbox");
        }

        initData();

        initDrawer();

        createDeptSelected();

        // Both consumers are registered on the main thread because they update views and show
        // dialogs directly.
        RxBus.get().registerOnMainThread("ACC_STATUS_CHANGED", accStatusChangedConsumer);
        RxBus.get().registerOnMainThread("DATA_UPDATED", dataUpdatedConsumer);

        initialed = true;

        initListener();

    }

    /**
     * Static, so it outlives this instance; it becomes true at the end of onCreate and nothing in
     * this class sets it back to false.
     */
    public static boolean initialed = false;


    /**
     * Compares the subtype case-insensitively. A patient update re-runs the statistics, patient
     * list and both pic-visit counts; a sign-in status change and any other subtype do nothing.
     */
    private Consumer<RxEvent<DataUpdatePaload>> dataUpdatedConsumer = event -> {
        if ("VISIT_PATIENT".equalsIgnoreCase(event.getData().subType)) {
            queryVisitStatistics();
            queryPatientList();
            countDoctorVisit("103");
            countDoctorVisit("103,104,105,203,204,205");
        } else if ("SINGIN_STATUS".equalsIgnoreCase(event.getData().subType)) {
            // 签到状态变化无需处理
        }
    };


    /**
     * Subscribes to patient-join events and keeps the returned subject for unregistration in
     * onDestroy.
     */
    private void initListener() {
        patientAttendSubject = RxBus.get().registerOnMainThread("PAT_ATTEND_MEETING", new Consumer<RxEvent<PatientAttendMeetingPayload>>() {
            @Override
            public void accept(RxEvent<PatientAttendMeetingPayload> event) throws Throwable {
                PatientAttendMeetingPayload data = event.getData();

                // When the activity with this class name is on top of the task, the event is
                // ignored and no dialog appears.
                String topActivityName = "com.th.supcom.moon.android.trtc.TRTCMainActivity";
                boolean foreground = isForeground(MainActivity.this, topActivityName);
                if (!foreground) {
                    // The dialog is attached to whichever activity BaseController reports as
                    // current, which need not be this one; with none, or with a VideoVisitActivity
                    // already showing its countdown dialog, the event is dropped so two dialogs
                    // never stack.
                    Activity ownActivity = BaseController.getOwnActivity();
                    if (ownActivity == null) return;
                    if (ownActivity instanceof VideoVisitActivity) {
                        if (((VideoVisitActivity) ownActivity).countTimeDialogShow()) return;
                    }

                    showPatientAttendVideoDialog(ownActivity, data);
                }
            }
        });
    }


    private MaterialDialog tipsDialog;

    /**
     * Keeps a single dialog in tipsDialog: if the previous one is still showing the call returns,
     * otherwise a new non-cancelable dialog replaces it. Only the positive button acts, passing
     * the event payload to VisitController.startVideo; cancel just closes it.
     */
    public void showPatientAttendVideoDialog(Activity activity, PatientAttendMeetingPayload data) {

        if (tipsDialog != null) {
            if (tipsDialog.isShowing()) {
                return;
            }
        }

        tipsDialog = new MaterialDialog.Builder(activity)
                .cancelable(false)
                .title("视频接入提醒")
                .content("就诊中患者已进入视频问诊，是否接入视频？")
                .positiveText("接入")
                .negativeText("取消")
                .onPositive((dialog, which) -> {
                    visitController.startVideo(data);
                })
                .build();
        tipsDialog.show();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The params cache is cleared before queryFeatureParams on every resume, so both parameter
        // lookups are issued again each time the screen returns.
        paramsController.clearCache();
        queryFeatureParams();

        updateData();


        // Any non-null value counts as the flag. It is not removed here, so while it stays set
        // every resume shows the toast and, 500 ms later, opens the reset-password page.
        Object needResetPasswordFlag = tempDataController.getData("needResetPasswordFlag");
        if (needResetPasswordFlag != null) {

            ToastUtils.toast("请修改密码");
            CommonUtils.runInUIThreadDelayed(
                    () -> {
                        String pageUrl = GlobalConfig.getInstance().getPageUrl();
                        DefaultWebActivity.open(this, DefaultWebActivity.class,
                                pageUrl + "/setting.html#/reset-password-entry");
                    },
                    500
            );


        }


        // The handler given to BaseActivity's autoRedirect forwards tag, business type and params
        // to RedirectHandler with this activity as the context.
        autoRedirect("Notification-Main",
                (tag, businessType, params) -> RedirectHandler.get().handle(this, tag, businessType, params));
    }

    /**
     * The queries are started one after another but answer through callbacks in any order; each
     * callback fills only its own views. Called from onResume and again after a successful
     * department switch.
     */
    private void updateData() {
        // A null result leaves the badge as it was. "3" shows it, "0" hides it, and a non-numeric
        // value like "abc" throws inside parseInt and is caught to hide it.
        visitController.getDoctorUnReadMessageCount((code, msg, data) -> {
            if (data != null) {
                try {
                    if (Integer.parseInt(data) > 0) {
                        unreadTag.setVisibility(View.VISIBLE);
                    } else {
                        unreadTag.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    unreadTag.setVisibility(View.GONE);
                }
            }
        });

        queryVisitStatistics();

        loadDoctorAvatar();

        queryUnReadMsg();

        // The single status "103" fills the waiting count and the combined status list fills the
        // amount; countDoctorVisit tells them apart by the exact string.
        countDoctorVisit("103");
        countDoctorVisit("103,104,105,203,204,205");

        queryPatientList();
    }


    /**
     * Only a success code "0" with a non-empty URL loads anything; the same URL is then drawn
     * circle-cropped into both the header and the drawer avatar. Otherwise the current images
     * stay.
     */
    private void loadDoctorAvatar() {

        accountController.doctorImageUrl((code, desc, data) -> {
            if (code.equals("0") && !TextUtils.isEmpty(data)) {
                Glide.with(MainActivity.this)
                        .load(data)
                        .transform(new CircleCrop())
                        .into(imgAvatar);

                Glide.with(MainActivity.this)
                        .load(data)
                        .transform(new CircleCrop())
                        .into(drawerImgAvatar);

            }
        });
    }


    /**
     * The whitelist value changes only when a non-empty list arrives, so an empty reply keeps the
     * previous value, initially null, which leaves the video entries closed. The record flag, by
     * contrast, falls back to false on a null or empty reply.
     */
    private void queryFeatureParams() {
        paramsController.getAsync("VIDEO_VISIT_DOCTOR_WHITE_LIST", "", (code, desc, data) -> {
            if (data != null) {
                if (data.size() > 0) {
                    paramValue = data.get(0).paramValue;
                }
            }
        });

        paramsController.getAsync("MEDICAL_RECORD_WRITE_OPEN", "", (code, desc, data) -> {
            if (data != null && data.size() > 0) {
                ParamInfo entity = data.get(0);
                // Only the exact string "1" enables it; "true" or "01" count as off.
                if (entity.paramValue.equals("1")) {
                    isRecordWrite = true;
                } else {
                    isRecordWrite = false;
                }
            } else {
                isRecordWrite = false;
            }
        });
    }

    /**
     * Hides the sign-in row even though its click handler is still set below. A null account
     * returns before any text or listener is set, leaving the title, catalog, notify and
     * statistics rows without handlers.
     */
    private void initData() {

        layoutSign.setVisibility(View.GONE);

        currentAccount = accountController.getCurrentAccount();
        if (currentAccount == null) return;

        String name = TextUtils.isEmpty(currentAccount.doctorName) ? "" : currentAccount.doctorName;
        // Name and code join as e.g. "A(123)"; an empty code gives just "A" and an empty name
        // gives "(123)".
        String code = TextUtils.isEmpty(currentAccount.doctorCode) ? "" : "(" + currentAccount.doctorCode + ")";
        textDoctorName.setText(name + code);

        String title = TextUtils.isEmpty(currentAccount.profTitle) ? "" : currentAccount.profTitle;
        textDoctorTitle.setText(title);

        String deptName = TextUtils.isEmpty(currentAccount.deptName) ? "" : "(" + currentAccount.deptName + ")";
        // Hospital "H" with department "D" reads "H ：(D)"; an empty department reads "H ：". After
        // a switch, updateCurrentDeptToServer replaces this with the "area ：dept" form.
        textTitle.setText(currentAccount.hospitalName + " ：" + deptName);

        // Copied once into deptList, the same list instance that createDeptSelected later hands to
        // the popup.
        if (accountController.getLoginResponseBody() != null && accountController.getLoginResponseBody().getDeptList() != null && accountController.getLoginResponseBody().getDeptList().size() > 0) {
            deptList.addAll(accountController.getLoginResponseBody().getDeptList());
        }

        // Toggles the title's selected state, then either dismisses the popup or shows it below
        // the title, reloads the recent departments and copies the current title into the popup
        // header. The popup's dismiss listener clears the selected state again.
        textTitle.setOnClickListener(v -> {
            textTitle.setSelected(!textTitle.isSelected());

            if (deptPopupWindow != null && deptPopupWindow.isShowing()) {
                deptPopupWindow.dismiss();
            } else {
                deptPopupWindow.showAsDropDown(textTitle);
                recentUseDeptAdapter.setData(accountController.getRecentUseDeptList());

                TextView tvTitle = deptPopupWindow.getContentView().findViewById(R.id.tv_title);
                tvTitle.setText(textTitle.getText().toString());
            }
        });

        imgCatalog.setOnClickListener(v -> layoutDrawer.openDrawer(Gravity.LEFT));

        layoutNotify.setOnClickListener(v -> {
            String pageUrl = GlobalConfig.getInstance().getPageUrl();
            DefaultWebActivity.open(MainActivity.this,
                    DefaultWebActivity.class,
                    pageUrl + "/account.html#/app-messages"
            );
        });


        // The week, month and year rows open the matching statistics route; the drawer's summary
        // item reuses the week route.
        layoutWeekVisit.setOnClickListener(v -> {
            String pageUrl = GlobalConfig.getInstance().getPageUrl();
            DefaultWebActivity.open(MainActivity.this,
                    DefaultWebActivity.class,
                    pageUrl + "/account.html#/statistics/week"
            );
        });

        layoutMonthVisit.setOnClickListener(v -> {
            String pageUrl = GlobalConfig.getInstance().getPageUrl();
            DefaultWebActivity.open(MainActivity.this,
                    DefaultWebActivity.class,
                    pageUrl + "/account.html#/statistics/month"
            );
        });

        layoutYearVisit.setOnClickListener(v -> {
            String pageUrl = GlobalConfig.getInstance().getPageUrl();
            DefaultWebActivity.open(MainActivity.this,
                    DefaultWebActivity.class,
                    pageUrl + "/account.html#/statistics/year"
            );
        });

        // Whether the doctor is signed in is read from VisitController's cached sign-in info: null
        // offers sign-in, anything else offers sign-out, and only the positive button triggers the
        // request.
        layoutSign.setOnClickListener(v -> {
            SignInInfo signInInfo = visitController.getCurrentSignInInfo();
            if (signInInfo == null) {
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
    }

    /**
     * Mirrors the header name, code and title into the drawer and wires its menu. It relies on
     * initData having set currentAccount and returns early when that is null. Settings opens a
     * native activity; the other items open web routes.
     */
    private void initDrawer() {
        if (currentAccount == null) return;

        String name = TextUtils.isEmpty(currentAccount.doctorName) ? "" : currentAccount.doctorName;
        String code = TextUtils.isEmpty(currentAccount.doctorCode) ? "" : "(" + currentAccount.doctorCode + ")";
        drawerDoctorName.setText(name + code);

        String title = !TextUtils.isEmpty(currentAccount.profTitle) ? currentAccount.profTitle : "";
        this.drawerDoctorTitle.setText(title);

        textMyMsg.setOnClickListener(v -> {
            String pageUrl = GlobalConfig.getInstance().getPageUrl();
            DefaultWebActivity.open(this, DefaultWebActivity.class, pageUrl + "/account.html#/app-messages");
        });

        textSummary.setOnClickListener(v -> {
            String pageUrl = GlobalConfig.getInstance().getPageUrl();
            DefaultWebActivity.open(this, DefaultWebActivity.class, pageUrl + "/account.html#/statistics/week");
        });

        textCollection.setOnClickListener(v -> {
            String pageUrl = GlobalConfig.getInstance().getPageUrl();
            DefaultWebActivity.open(this, DefaultWebActivity.class, pageUrl + "/out-visit.html#/patient-collection");
        });

        textSettings.setOnClickListener(v -> startActivity(new Intent(this, SettingsActivity.class)));
    }


    /**
     * This is synchronized so that status events arriving close together run one at a time. It
     * returns at once if the cached account is null or the controller's login is already cleared
     * (getCurrentAccount is never null, so the token tells), so several 401s show one dialog.
     */
    private synchronized void onLogout(boolean isForce) {
        if (currentAccount == null || TextUtils.isEmpty(accountController.getToken())) return;

        // Clearing the login first is what empties the token for the guard above. The dialog goes
        // to the activity BaseController reports as current, and its button opens LoginActivity
        // with true; forced and normal logouts differ only in title and message.
        accountController.clearLoginStatus();
        MaterialDialog.SingleButtonCallback singleButtonCallback = (dialog, which) -> LoginActivity.open(MainActivity.this, true);
        if (isForce) {
            WidgetUtils.showAlertDialog(BaseController.getOwnActivity(), -1, R.string.tag_force_logout, R.string.tip_account_risk, singleButtonCallback);

        } else {
            WidgetUtils.showAlertDialog(BaseController.getOwnActivity(), -1, R.string.tag_tips, R.string.tip_invalide_token, singleButtonCallback);
        }
    }


    /**
     * The selection callback clears the title's selected state, then calls the server only when
     * the account has a department code and the chosen code differs from it. Picking the current
     * department, or having no code at all, changes nothing.
     */
    private void createDeptSelected() {

        recentUseDeptAdapter = new RecentUseDeptAdapter(this);
        deptPopupWindow = DeptPopupWindow.create(this,
                deptList,
                recentUseDeptAdapter,
                dept -> {
                    textTitle.setSelected(false);
                    if (currentAccount != null) {
                        if (!TextUtils.isEmpty(currentAccount.deptCode)) {
                            if (!dept.getDeptCode().equals(currentAccount.deptCode)) {
                                updateCurrentDeptToServer(dept);
                            }
                        }
                    }
                }
        );

        deptPopupWindow.setOnDismissListener(() -> textTitle.setSelected(false));
    }


    /**
     * Only a "0" reply records the department as recently used, retitles the header as area then
     * department, and reloads all counters through updateData. Any other reply leaves everything
     * as it was, with no message.
     */
    private void updateCurrentDeptToServer(LoginResponseBody.DeptListBean dept) {
        accountController.updateCurrentDeptToServer(dept, (code, msg, obj) -> {
            if (code.equals("0")) {

                accountController.updateRecentUseDept(dept);

                textTitle.setText(dept.getAreaName() + " ：" + dept.getDeptName());

                // 科室切换后更新信息
                updateData();
            }
        });
    }


    /**
     * With sign-in info present the button offers sign-off, using white text and the sign-out
     * background; otherwise it offers sign-in in the pass-visited colour.
     */
    private void updateSignUI() {
        SignInInfo signInInfo = visitController.getCurrentSignInInfo();
        if (signInInfo != null) {
            textSignStatus.setText(getResources().getString(R.string.doctor_signoff));
            textSignStatus.setTextColor(getResources().getColor(com.th.supcom.hlwyy.lib.R.color.colorWhite, null));
            textSignStatus.setBackgroundResource(R.drawable.bg_sign_out);
        } else {
            textSignStatus.setText(getResources().getString(R.string.doctor_signin));
            textSignStatus.setTextColor(getResources().getColor(R.color.colorPassVisited, null));
            textSignStatus.setBackgroundResource(R.drawable.bg_sign_in);
        }
    }


    /**
     * Requests VISIT_FINISH_MAX_TIME with "48" passed as the default. On "0" it stores the
     * returned value in TempDataController under the same key, then re-runs both visit counts.
     */
    private void getHospitalParam(String hospitalCode) {
        visitController.getHospitalParam(hospitalCode, "VISIT_FINISH_MAX_TIME", "48", (code, msg, data) -> {
            if (code.equals("0")) {
                Controllers.get(TempDataController.class).saveData("VISIT_FINISH_MAX_TIME", data.paramValue);
                countDoctorVisit("103");
                countDoctorVisit("103,104,105,203,204,205");
            }
        });
    }

    /**
     * NumberUtils.toInt yields 0 for null or unparseable text, so those hide the badge. A count of
     * 7 shows "7" and 150 shows "99+".
     */
    private void queryUnReadMsg() {
        visitController.queryUnReadMsg(currentAccount.doctorId, currentAccount.hospitalCode, (code, msg, data) -> {
            int num = NumberUtils.toInt(data);
            if (num > 0) {
                String unread = (num <= 99) ? String.valueOf(num) : "99+";
                tvMsgUnread.setText(unread);
                tvMsgUnread.setVisibility(View.VISIBLE);
            } else {
                tvMsgUnread.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The window is the last three days: 3*24*60*60*1000 = 259,200,000 ms, computed in int
     * arithmetic, which stays below the int maximum, then widened to long. Both ends are formatted
     * with DateUtils' yyyyMMddHHmmss pattern.
     */
    private void countDoctorVisit(final String status) {
        long time = 3 * 24 * 60 * 60 * 1000;// 3天
        String finishStartTime = DateUtils.millis2String(System.currentTimeMillis() - time, DateUtils.yyyyMMddHHmmss.get());
        String finishEndTime = DateUtils.millis2String(System.currentTimeMillis(), DateUtils.yyyyMMddHHmmss.get());
        visitController.countDoctorVisit(currentAccount.doctorId, currentAccount.hospitalCode, status,
                finishStartTime, finishEndTime, (code, msg, data) -> {
                    if (status.equals("103")) {
                        // A non-numeric reply leaves the previous count on screen instead of
                        // showing the raw text.
                        if (isNumeric(data)) {
                            picPatientWaiting.setText("" + data);
                        }
                    } else {
                        if (isNumeric(data)) {
                            picPatientAmount.setText("" + data);
                        }
                    }
                });
    }


    /**
     * matches() requires the whole string to consist of digits, so "12" passes while "1.5" and
     * "-3" fail.
     */
    private boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * Success shows a toast and restyles the sign button from the refreshed sign state; any other
     * code toasts the server message.
     */
    private void signOut() {
        visitController.signOut((code, msg, obj) -> {
            if (code.equals("0")) {
                ToastUtils.success("签退成功");
                updateSignUI();
            } else {
                ToastUtils.error(msg);
            }
        });


    }

    /**
     * The code DOCTOR_APP_VIS_122 gets its own alert with the server message, whose button opens
     * the arrange page. Other failures only toast the message.
     */
    private void signIn() {
        visitController.signIn((code, msg, data) -> {
            if (code.equals("0")) {
                ToastUtils.success("签到成功");
                updateSignUI();
                return;
            }
            if (code.equals("DOCTOR_APP_VIS_122")) {
                WidgetUtils.showAlertDialog(MainActivity.this, msg, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        String pageUrl = GlobalConfig.getInstance().getPageUrl();
                        DefaultWebActivity.open(MainActivity.this,
                                DefaultWebActivity.class,
                                pageUrl + "/arrange.html"
                        );
                    }
                });
            } else {
                ToastUtils.error(msg);
            }
        });
    }

    /**
     * Queries the current sign-in info and restyles the sign button on success; on failure the
     * server message is toasted.
     */
    private void getSignInfo() {
        visitController.querySignInInfo((code, msg, data) -> {
            if (code.equals("0")) {
                updateSignUI();
            } else {
                ToastUtils.error(msg);
            }
        });
    }

    /**
     * Requests the patient list with the argument "1"; a success fills the two video counters, and
     * a failure toasts the message.
     */
    private void queryPatientList() {
        visitController.queryPatientList("1", (code, msg, data) -> {
            if (code.equals("0")) {
                updateVideoStatisticsUi(data);
            } else {
                ToastUtils.error(msg);
            }
        });
    }

    /**
     * The total goes to the amount label and the waiting count to the waiting label; the
     * empty-string prefix turns the numbers into text.
     */
    private void updateVideoStatisticsUi(VisitPatientsResponseBody statisticsEntity) {
        if (statisticsEntity == null) return;
        videoPatientAmount.setText("" + statisticsEntity.totalCounts);
        videoPatientWaiting.setText("" + statisticsEntity.watingCounts);
    }

    private void queryVisitStatistics() {
        visitController.queryVisitStatistics((code, msg, data) -> {
            if (code.equals("0")) {
                updateStatisticsUI(data);
            }
        });
    }


    /**
     * The year label shows getTotalVisit, not a year-specific count, next to the week and month
     * values.
     */
    private void updateStatisticsUI(VisitStatisticsEntity statisticsEntity) {
        if (statisticsEntity == null) return;


        tvWeekVisit.setText("" + statisticsEntity.getVisitsWeek());
        tvMonthVisit.setText("" + statisticsEntity.getVisitsMonth());
        tvYearVisit.setText("" + statisticsEntity.getTotalVisit());
    }


    @OnClick({R.id.layout_pic_visit, R.id.layout_pic_manager, R.id.layout_video_visit, R.id.layout_video_manager, R.id.layout_visit_record})
    public void onClick(View view) {
        switch (view.getId()) {
            // Stores openMsgPush = "1" before opening the visit list. For doctor id 42 the route
            // is pageUrl + "/out-visit.html#/visit-list/42/103".
            case R.id.layout_pic_visit:

                Controllers.get(TempDataController.class).saveData("openMsgPush", "1");

                String pageUrl = GlobalConfig.getInstance().getPageUrl();
                String doctorId = currentAccount.doctorId;
                DefaultWebActivity.open(MainActivity.this,
                        DefaultWebActivity.class,
                        pageUrl + "/out-visit.html#/visit-list/" + doctorId + "/103"
                );

                break;
            case R.id.layout_pic_manager:
                DefaultWebActivity.open(MainActivity.this,
                        DefaultWebActivity.class,
                        GlobalConfig.getInstance().getPageUrl() + "/account.html#/tw-config"
                );
                break;

            case R.id.layout_video_visit:
                // Both video entries use the same whitelist gate, with the doctor code re-read
                // from AccountController rather than from currentAccount; otherwise a notice
                // dialog appears that only dismisses itself.
                if (!TextUtils.isEmpty(paramValue) && (paramValue.equals("ALL")
                        || paramValue.contains(accountController.getCurrentAccount().doctorCode))) {
                    Intent videoActivityIntent = new Intent(MainActivity.this, VideoVisitActivity.class);
                    videoActivityIntent.putExtra("isRecordWrite", isRecordWrite);
                    startActivity(videoActivityIntent);
                } else {
                    WidgetUtils.showConfirmDialog(MainActivity.this,
                            "功能暂未开放，敬请期待！",
                            (dialog, which) -> dialog.dismiss()
                    );

                    return;
                }
                break;
            case R.id.layout_video_manager:
                if (!TextUtils.isEmpty(paramValue) && (paramValue.equals("ALL")
                        || paramValue.contains(accountController.getCurrentAccount().doctorCode))) {
                    DefaultWebActivity.open(MainActivity.this,
                            DefaultWebActivity.class,
                            GlobalConfig.getInstance().getPageUrl() + "/arrange.html"
                    );
                } else {
                    WidgetUtils.showConfirmDialog(MainActivity.this,
                            "功能暂未开放，敬请期待！",
                            (dialog, which) -> dialog.dismiss()
                    );

                    return;
                }
                break;
            case R.id.layout_visit_record:
                // The four temp keys are removed before the visit-record page opens, so values
                // stored under them earlier are not present when it loads.
                tempDataController.delete("screenAll");
                tempDataController.delete("screenToday");
                tempDataController.delete("screenVisitType");
                tempDataController.delete("dateTimeData");
                DefaultWebActivity.open(MainActivity.this,
                        DefaultWebActivity.class,
                        GlobalConfig.getInstance().getPageUrl() + "/visit-record.html"
                );
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The drawer is closed 500 ms after pausing, so it is already shut when the screen comes
        // back.
        CommonUtils.runInUIThreadDelayed(() -> layoutDrawer.closeDrawer(Gravity.LEFT), 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The VisitController heartbeat is stopped before the bus listeners are removed.
        Controllers.get(VisitController.class).stopHeartBeating();

        RxBus.get().unregister("ACC_STATUS_CHANGED", accStatusChangedConsumer);
        RxBus.get().unregister("DATA_UPDATED", dataUpdatedConsumer);
        // This topic is unregistered with the subject kept from initListener; the other two use
        // their consumers.
        RxBus.get().unregister("PAT_ATTEND_MEETING", patientAttendSubject);

        // Only the back-press confirmation sets the flag, so only a deliberate exit kills the
        // process here.
        if (needExitApplication) {
            System.exit(0);
        }
    }

    @Override
    public void onBackPressed() {
        // The exit prompt is shown on BaseController's current activity. Confirming sets the exit
        // flag, logs out unless "auto-login" is stored as true, and then calls the base back
        // handling; declining leaves the screen open.
        WidgetUtils.showConfirmDialog(BaseController.getOwnActivity(), -1, -1, R.string.tip_exit, R.string.tag_exist_anyway, R.string.tag_stay_longer, (dialog, which) -> {
            if (which == DialogAction.POSITIVE) {
                needExitApplication = true;

                Boolean autoLogin = DataManager.getInstance().get("auto-login", Boolean.class);
                if (autoLogin == null || !autoLogin) {
                    accountController.logout();
                }

                super.onBackPressed();
            }
        });

    }

    /**
     * ON events from this device or for another account are ignored. Otherwise a login newer than
     * this token forces logout: with the token created at 10:00, an event at 10:05 logs out and
     * one at 09:55 does not. OFF events only toast when they come from another terminal,
     * AUTH_FAILED is a normal logout, and unknown statuses are ignored.
     */
    private Consumer<RxEvent<AccountStatusChangedPayload>> accStatusChangedConsumer = event -> {
        AccountStatusChangedPayload payload = event.getData();

        switch (payload.status) {
            case "ON":

                if (CommonUtils.getDeviceId(DoctorApplication.getInstance()).equals(payload.terminalId)) {
                    return;
                }

                if (currentAccount != null && !currentAccount.doctorCode.equals(payload.accountId)) {
                    return;
                }
                //多端登录反馈

                if (payload.statusTime != null
                        && currentAccount.tokenCreatedTime != null
                        && payload.statusTime.getTime() > currentAccount.tokenCreatedTime.getTime()) {
                    onLogout(true);
                }

                break;

            case "OFF":

                if (!CommonUtils.getDeviceId(DoctorApplication.getInstance()).equals(payload.terminalId)) {
                    ToastUtils.success("你的账户已在其它地方下线");
                }
                break;

            case "AUTH_FAILED":
                onLogout(false);
                break;
        }
    };


    /**
     * Looks only at the single most recent task from getRunningTasks(1) and compares its top
     * activity's class name. A null context, an empty name or an empty task list gives false.
     */
    private boolean isForeground(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className)) return false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            return className.equals(list.get(0).topActivity.getClassName());
        }
        return false;
    }

}
