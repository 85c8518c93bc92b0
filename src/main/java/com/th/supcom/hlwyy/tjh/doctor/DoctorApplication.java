/*
 * Sets up the doctor app when its process starts. onCreate first hands BaseActivity a
 * running-state check, then init runs the setup chain. XUtil is set up in every process; the UI
 * framework, storage, logging, controllers, global config, library settings, crash handling and
 * activity lifecycle callbacks are set up only in the main process. initLib must run after
 * GlobalConfig.init because it reads the gateway and page URLs from GlobalConfig. appStatus is a
 * shared static that starts as killed; isRunning and the check given to BaseActivity both read it,
 * and onTrimMemory passes background events to the lifecycle callback.
 */
package com.th.supcom.hlwyy.tjh.doctor;

import android.app.Application;
import android.util.Log;

import com.th.supcom.hlwyy.lib.base.BaseActivity;
import com.th.supcom.hlwyy.lib.base.Controllers;
import com.th.supcom.hlwyy.lib.commons.CommonUtils;
import com.th.supcom.hlwyy.lib.commons.DataManager;
import com.th.supcom.hlwyy.lib.commons.LibConfigs;
import com.th.supcom.hlwyy.lib.crash.CrashConfig;
import com.th.supcom.hlwyy.lib.crash.DefaultCrashHandler;
import com.th.supcom.hlwyy.lib.hybrid.controller.WindowController;
import com.th.supcom.hlwyy.lib.log.DelegateLogger;
import com.th.supcom.hlwyy.syh.doctor.BuildConfig;
import com.th.supcom.hlwyy.tjh.doctor.activity.DefaultWebActivity;
import com.th.supcom.hlwyy.tjh.doctor.activity.video.VideoActivity;
import com.th.supcom.hlwyy.tjh.doctor.activity.visit.PicVisitActivity;
import com.th.supcom.hlwyy.tjh.doctor.activity.visit.VisitIndexActivity;
import com.th.supcom.hlwyy.tjh.doctor.activity.visit.VisitRecordActivity;
import com.th.supcom.hlwyy.tjh.doctor.config.GlobalConfig;
import com.th.supcom.hlwyy.tjh.doctor.controller.AccountController;
import com.th.supcom.hlwyy.tjh.doctor.init.DoctorActivityLifecycleCallback;
import com.xuexiang.xui.XUI;
import com.xuexiang.xutil.XUtil;
import com.xuexiang.xutil.app.ProcessUtils;
import com.xuexiang.xutil.common.logger.Logger;

public class DoctorApplication extends Application {
    /* 程序已被回收状态 */
    public static final int APP_STATUS_KILLED = 0;
    /* 程序正在运行状态*/
    public static final int APP_STATUS_RUNNING = 1;
    /**
     * Shared by the whole process and starts at APP_STATUS_KILLED, so isRunning returns false
     * until some code sets it to APP_STATUS_RUNNING.
     */
    public static int appStatus = APP_STATUS_KILLED;

    @Override
    public void onCreate() {
        super.onCreate();
        // The lambda reads appStatus on each call rather than copying it now, so BaseActivity sees
        // later changes to the status.
        BaseActivity.isAppRunning = () -> appStatus == APP_STATUS_RUNNING;
        init();
    }

    private void init() {
        XUtil.init(this);
        // Other processes of the app also create this Application; they get only XUtil and skip
        // everything below.
        if (ProcessUtils.isMainProcess()) {
            //在主进程设置信息
            XUI.init(this); //初始化UI框架
            // Only this branch assigns the instance, so getInstance returns null in any process
            // other than the main one.
            application = this;
            XUI.debug(false);  //关闭UI框架调试日志

            //初始化数据存储
            DataManager.init(this, BuildConfig.APP_ID);

            //初始化日志插件
            Logger.setPriority(Log.VERBOSE);
            Logger.setDebug(BuildConfig.DEBUG);

            // 使用日志代理
            Logger.setLogger(DelegateLogger.getInstance());

            //Init controllers
            Controllers.init();
            // 全局配置
            GlobalConfig.init();
            // SDK配置初始化
            initLib();
            initLogcatView();
            DefaultCrashHandler.init(new CrashConfig(this, true), () -> {
                // Runs when a crash is reported, not at startup, so it labels the crash with
                // whichever doctor is signed in at that moment, or 未登录 when the account has no
                // doctor code.
                String doctorCode = Controllers.get(AccountController.class).getCurrentAccount().doctorCode;
                return doctorCode == null ? "未登录" : doctorCode;
            }, null);
            //注册生命周期监听
            registerActivityLifecycleCallbacks(DoctorActivityLifecycleCallback.getInstance());
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN means all of the app's UI has become hidden, which is treated here
        // as the app going to the background; all other levels are ignored.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            // 应用程序处于后台
            DoctorActivityLifecycleCallback.getInstance().onApplicationBackground();
        }
    }

    private void initLib() {
        // Reads from GlobalConfig, so GlobalConfig.init must already have run, as it does in init.
        LibConfigs.gatewayUrl = GlobalConfig.getInstance().getGatewayServer();
        LibConfigs.pageUrl = GlobalConfig.getInstance().getPageUrl();
        LibConfigs.appId = BuildConfig.APP_ID;
        LibConfigs.terminalType = "Android";
        LibConfigs.deviceId = CommonUtils.getDeviceId(this);
        LibConfigs.trackerUrl = BuildConfig.TRACKER_SERVER;
        LibConfigs.isDebug = BuildConfig.APP_DEBUG;
        // Registers the default web activity and maps the tags VIDEO, PIC_VISIT, VISIT_RECORD and
        // VISIT_INDEX each to an activity class.
        WindowController.configDefaultWebActivity(DefaultWebActivity.class);
        WindowController.configActivityTag("VIDEO",VideoActivity.class);
        WindowController.configActivityTag("PIC_VISIT",PicVisitActivity.class);
        WindowController.configActivityTag("VISIT_RECORD",VisitRecordActivity.class);
        WindowController.configActivityTag("VISIT_INDEX",VisitIndexActivity.class);
    }

    private void initLogcatView() {
    }

    private static Application application;

    public static boolean isRunning(){
        return appStatus == APP_STATUS_RUNNING;
    }

    /**
     * Returns null until init has run in the main process.
     */
    public static Application getInstance() {
        return application;
    }
}
