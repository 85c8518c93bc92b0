/*
 * Checks a remote upgrade service for a newer app build, downloads its package and announces it
 * for installation; it also offers a separate upgrade dialog. start sends the check
 * asynchronously, and a successful reply goes to handleTopic. handleTopic compares version
 * indexes, then either reuses a matching cached package or clears the folder and downloads again.
 * It then posts an APP_INSTALL event on RxBus carrying the version and file path. showDialog is an
 * independent entry that shows version details and reports confirmation.
 */
package com.th.supcom.hlwyy.lib.upgrade;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;

import com.th.supcom.hlwyy.lib.R;
import com.th.supcom.hlwyy.lib.bus.RxBus;
import com.th.supcom.hlwyy.lib.bus.SystemEventType;
import com.th.supcom.hlwyy.lib.commons.ICallback;
import com.th.supcom.hlwyy.lib.http.CommonResponse;
import com.th.supcom.hlwyy.lib.http.HttpTask;
import com.th.supcom.hlwyy.lib.http.HttpUtils;
import com.th.supcom.hlwyy.lib.http.callback.HttpObserver;
import com.th.supcom.hlwyy.lib.http.interceptor.LoggingInterceptor;
import com.th.supcom.hlwyy.lib.upgrade.beans.AttachVO;
import com.th.supcom.hlwyy.lib.upgrade.beans.TopicVO;
import com.th.supcom.hlwyy.lib.upgrade.beans.VersionVO;
import com.th.supcom.hlwyy.lib.upgrade.download.DownloadCallback;
import com.th.supcom.hlwyy.lib.upgrade.download.DownloadDispatcher;
import com.th.supcom.hlwyy.lib.upgrade.download.UniUpgradeDownloader;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;
import com.xuexiang.xutil.XUtil;
import com.xuexiang.xutil.app.AppUtils;
import com.xuexiang.xutil.common.CollectionUtils;
import com.xuexiang.xutil.common.logger.Logger;
import com.xuexiang.xutil.display.ScreenUtils;
import com.xuexiang.xutil.file.FileUtils;
import com.xuexiang.xutil.security.CipherUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * @description: 应用升级辅助类
 */
public class AppUpgradeHelper {
    private static final String APK_DIR = "supcom" + File.separator + "apk";
    private static final String TAG = "AppUpgrade";

    /**
     * 开始执行
     */
    public static void start(String domain, String appId) {
        // A fresh client and Retrofit instance are built on every call, with 3-second read and
        // connect timeouts so an unreachable service fails quickly.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 设置超时
        builder.readTimeout(3, TimeUnit.SECONDS);
        builder.connectTimeout(3, TimeUnit.SECONDS);
        // 拦截器
        builder.addInterceptor(LoggingInterceptor.get());

        // 创建Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(domain + "/")
                .addConverterFactory(JacksonConverterFactory.create())
                .client(builder.build())
                .build();

        Map<String, Object> params = new HashMap<>();
        params.put("appId", appId);
        // domain is passed both as base URL and as the @Url, so the request goes to domain itself
        // with appId as a query parameter.
        Call<CommonResponse<TopicVO>> call = retrofit.create(UpgradeStub.class).checkVersion(domain, params);
        HttpTask task = new HttpTask(call, new HttpObserver<CommonResponse<TopicVO>>() {
            @Override
            public void onNext(CommonResponse<TopicVO> response) {

                // Failed or empty replies are dropped silently; only a successful reply with data
                // reaches handleTopic.
                if (response.isSuccess() && response.data!=null){
                    try {
                        handleTopic(response.data);
                    } catch (Exception e) {
                        Logger.eTag(TAG, "升级信息处理失败");
                        // Any exception from handleTopic is routed to onError, so both kinds of
                        // failure end in the same log line.
                        onError(e);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.eTag(TAG, "检查更新失败，请检查统一升级服务" );
            }
        });

        HttpUtils.executeAsync(null, task );
    }

    private static void handleTopic(TopicVO topic) throws Exception {
        AttachVO attachVO = pickAttachFromTopic(topic);
        // A topic without a version or without attachments stops here, which also guarantees
        // topic.version is non-null for the lines below.
        if (attachVO==null){
            Logger.eTag(TAG, "版本信息有错误，无法升级" );
            return;
        }

        // 再判断是否需要升级

        Logger.dTag(TAG, "当前版本序号为：" + AppUtils.getAppVersionCode() + ", 最新版本序号为：" +  topic.version.versionIndex);
        // Upgrades only when the server index is strictly greater: index 12 against installed code
        // 11 proceeds, while 11 or lower stops.
        if ( topic.version.versionIndex <= AppUtils.getAppVersionCode()){
            Logger.dTag(TAG, "无需升级" );
            return;
        }


        String saveDir = getDownLoadDir(XUtil.getContext()) + File.separator + APK_DIR;
        // The package name depends only on versionNo, so repeated checks for the same version look
        // for the same file.
        String apkName = CipherUtils.md5(topic.version.versionNo) + ".apk";
        FileUtils.createOrExistsDir(saveDir);

        File apkFile = new File(saveDir + File.separator + apkName );
        // 客户端处理 version 元信息
        Map<String, Object> event = new HashMap<>();
        event.put("version", topic.version);
        event.put("file", saveDir + File.separator + apkName);
        // A cached file counts as complete only when its byte length equals the first attachment's
        // length; a partial or stale file falls through to a fresh download.
        if (apkFile.exists() && apkFile.isFile() && apkFile.length() == attachVO.length){
            // 文件已经存在，并且尺寸大小相等
            Logger.dTag(TAG, "升级文件已经存在，无需重新下载");
            RxBus.get().postDelayed(SystemEventType.APP_INSTALL.name(), event, 5);
            return;
        }

        // 先删除所有已存在升级文件
        FileUtils.deleteAllInDir(saveDir);

        // The folder was just emptied, so packages from other versions are gone before this
        // download starts. The install event is posted only if the downloaded length matches;
        // otherwise nothing happens.
        DownloadDispatcher.addDownloadTask(new UniUpgradeDownloader(topic, saveDir, apkName, new DownloadCallback() {
            @Override
            public void onFinished(int downloadId, String downloadUrl, File downloadedFile) {
                if (downloadedFile.length() == attachVO.length) {
                    // 升级包下载成功之后再进行升级操作
                    RxBus.get().postDelayed(SystemEventType.APP_INSTALL.name(), event, 5);
                }
            }
        }));

    }


    public static void showDialog(Activity activity, VersionVO version, boolean mustUpdate, ICallback<Void> callback){
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_upgrade, null);

        // With mustUpdate true the dialog cannot be cancelled by back or an outside touch, leaving
        // confirm as the only way out.
        MaterialDialog dialog = new MaterialDialog.Builder (activity)
                .cancelable(!mustUpdate)
                .customView(dialogView, false).build();

        // The window is sized after build and before show to 80% of screen width and 60% of
        // height; for example, a 1080 by 1920 screen gives 864 by 1152.
        dialog.getWindow().setLayout((int) (ScreenUtils.getScreenWidth()*0.8f), (int)(ScreenUtils.getScreenHeight()*0.6f));

        // Confirming dismisses the dialog and passes the handler's code on with a fixed message
        // and no data.
        UpgradeDialogHandler handler = new UpgradeDialogHandler(dialogView, mustUpdate, (code, message, data) -> {
            dialog.dismiss();
            callback.callback(code, "立即更新", null);
        });
        handler.update(version);

        dialog.show();
    }

    /**
     * 从主题(Topic)中找到升级文件信息
     */
    private static AttachVO pickAttachFromTopic(TopicVO topic) {
        if (topic == null || topic.version == null || CollectionUtils.isEmpty(topic.version.getAttaches())) {
            return null;
        }
        // Only the first attachment is used; any others are ignored.
        return topic.version.getAttaches().get(0);
    }

    /**
     * 获取下载的根路径
     *
     * @param context 上下文
     * @return 文件路径
     */
    public static String getDownLoadDir(Context context) {
        File file = null;
        //判断是否存在sd卡
        boolean sdExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        if (sdExist) {
            // From Android 10 the app-specific external folder is used, and it can be null. Below
            // that the shared storage root is used; without mounted storage, the internal files
            // folder is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                file = context.getExternalFilesDir(null);
            } else {
                //获取sd卡路径
                file = Environment.getExternalStorageDirectory();
            }
        } else {
            //获取应用内部目录（系统根目录只读）
            file = context.getFilesDir();
        }
        // A null folder yields an empty string rather than null.
        return  file == null ? "" : file.getAbsolutePath();
    }


}
