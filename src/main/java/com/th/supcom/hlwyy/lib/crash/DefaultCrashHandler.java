/*
 * Records each uncaught exception's class name and stack trace locally, sends it to a server when
 * the config asks for it, then hands the crash to whatever default handler was installed before.
 * init builds the single instance once and installs it. The constructor looks up or initialises
 * the shared CrashRecorder and, if sending is enabled, the CrashSender, then schedules a resend of
 * earlier stored crashes three seconds later. Both the startup resend and the crash-time send
 * report back through innerObserver, which deletes the acknowledged entries from the recorder.
 */
package com.th.supcom.hlwyy.lib.crash;

import androidx.core.util.Supplier;

import com.th.supcom.hlwyy.lib.commons.CommonUtils;
import com.th.supcom.hlwyy.lib.http.CommonResponse;
import com.th.supcom.hlwyy.lib.http.callback.HttpObserver;
import com.xuexiang.xutil.common.logger.Logger;

import java.util.List;

/**
 * 默认异常捕捉处理器
 */
public class DefaultCrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String CRASH_TAG = "HLWYY_CRASH";

    private static DefaultCrashHandler instance;

    /**
     * 崩溃时的配置内容信息
     */
    private CrashConfig config;
    /**
     * 获取扩展信息函数，可自定义扩展内容及格式
     */
    private Supplier<String> extSupplier;

    /**
     * 获取登录名函数
     */
    private Supplier<String> loginNameSupplier;

    private CrashRecorder recorder;

    private CrashSender sender;

    /**
     * 安装前的默认异常处理器，崩溃处理完后交给它结束进程
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private static final long WAITING_UI_THREAD_MILLIS = 3 * 1000;

    public static void init(CrashConfig config) {
        init(config, null, null);
    }

    /**
     * Only the first call builds the instance, so the config and suppliers passed to later calls
     * are ignored, while the handler is installed again on every call.
     * setDefaultUncaughtExceptionHandler is static, so it covers every thread without its own
     * handler, not just the current one.
     */
    public static void init(CrashConfig config, Supplier<String> loginNameSupplier, Supplier<String> extSupplier) {
        if (instance == null) {
            instance = new DefaultCrashHandler(config, loginNameSupplier, extSupplier);
        }
        Thread thread = Thread.currentThread();
        //把该类设置为线程默认的UncaughtExceptionHandler
        thread.setDefaultUncaughtExceptionHandler(instance);
    }

    private DefaultCrashHandler(CrashConfig config, Supplier<String> loginNameSupplier, Supplier<String> extSupplier) {
        this.config = config;
        // Read before init installs this instance, so it holds the earlier handler rather than
        // this one.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Null suppliers are replaced so that uncaughtException can call get() without checks.
        this.extSupplier = extSupplier == null ? () -> "" : extSupplier;
        this.loginNameSupplier = loginNameSupplier == null ? () -> "未登录" : loginNameSupplier;
        recorder = CrashRecorder.getInstance();
        if (recorder == null) {
            CrashRecorder.init(config);
            recorder = CrashRecorder.getInstance();
        }
        if (config.isNeedSendToServer()) {
            sender = CrashSender.getInstance();
            if (sender == null) {
                CrashSender.init(config);
                sender = CrashSender.getInstance();
            }
        }

        //补发这次应用程序启动时，这之前的崩溃日志
        CommonUtils.runInUIThreadDelayed(
                () -> {
                    // sender stays null when sending to the server is disabled, so the resend is
                    // skipped. innerObserver is already set here because field initializers run
                    // before the constructor body.
                    if (sender != null) {
                        sender.sendAfterRebooting(recorder.getCrashListFromDB(), innerObserver);
                    }
                },
                WAITING_UI_THREAD_MILLIS);
    }

    /**
     * 配置内部观察者
     */
    private HttpObserver<CommonResponse<List<String>>> innerObserver = new HttpObserver<CommonResponse<List<String>>>() {
        @Override
        public void onNext(CommonResponse<List<String>> response) {
            // On success, response.data lists the entries removed through batchDelete; a failed
            // response leaves the stored records in place for a later resend.
            if (response.isSuccess()) {
                Logger.iTag(CRASH_TAG, "崩溃日志上报成功");
                recorder.batchDelete(response.data);
            }
        }

        @Override
        public void onError(Throwable e) {
            Logger.eTag(CRASH_TAG, "崩溃日志上报出错");
        }
    };

    /**
     * @param thread    the thread.
     * @param throwable the throwable.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Logger.eTag(CRASH_TAG, "程序即将崩溃，开始对崩溃信息进行处理");
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        // The report holds the exception class name followed by one frame per line; the exception
        // message and causes are not included.
        StringBuilder report = new StringBuilder(throwable.getClass().getName() + "\n");
        for (StackTraceElement stackTraceElement : stackTrace) {
            report.append(stackTraceElement.toString() + "\n");
        }

        CrashInfo crashInfo = recorder.record(report.toString(), loginNameSupplier.get(), extSupplier.get());
        // record may return null, and then nothing is sent.
        if (crashInfo != null && this.config.isNeedSendToServer() && sender != null) {
            //发送崩溃信息到服务端上
            sender.sendImmediately(crashInfo, innerObserver);
        }
        // Waits 2 s so the asynchronous send can go out, then hands the crash to the previous
        // default handler, which ends the process.
        try {
            Thread.sleep(2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
