package com.th.supcom.hlwyy.tjh.doctor.web;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.th.supcom.hlwyy.lib.commons.CommonUtils;
import com.th.supcom.hlwyy.lib.commons.ICallback;
import com.th.supcom.hlwyy.lib.http.ApiUtils;
import com.th.supcom.hlwyy.lib.http.CommonResponse;
import com.th.supcom.hlwyy.lib.http.FileDownloader;
import com.th.supcom.hlwyy.lib.http.HttpUtils;
import com.th.supcom.hlwyy.lib.upgrade.beans.AttachVO;
import com.th.supcom.hlwyy.lib.upgrade.beans.TopicVO;
import com.th.supcom.hlwyy.tjh.doctor.DoctorApplication;
import com.th.supcom.hlwyy.tjh.doctor.http.api.UpgradeApi;
import com.xuexiang.xutil.data.DateUtils;
import com.xuexiang.xutil.file.FileIOUtils;
import com.xuexiang.xutil.file.FileUtils;
import com.xuexiang.xutil.file.ZipUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public final class ResourceUpdater {
    private static final String RESOURCE_DIR_NAME = "www"; // 最终资源文件的父目录名
    private static final String TEMP_DIR_NAME = "temp"; // 临时文件父目录名
    private static final String MANIFEST_FILE_NAME = "manifest.json"; // 清单文件名称
    private static final String ASSET_RESOURCE_NAME = "www.zip"; // 安装包内的原始资源文件名称
    /**
     * Built eagerly at class load, and its constructor calls DoctorApplication.getInstance(), so
     * the application instance must already exist.
     */
    public static ResourceUpdater instance = new ResourceUpdater();
    private File resourceDir; // 真实数据目录，用来存最新的Web资源
    private File dataDir; // 数据目录，根目录
    private File tempDir; // 临时文件目录

    private ResourceUpdater() {
        // The parent of the cache directory is the app's private data root, so "www" and "temp"
        // sit beside "cache".
        dataDir = DoctorApplication.getInstance().getCacheDir().getParentFile();
        resourceDir = new File(dataDir.getAbsolutePath() + File.separator + RESOURCE_DIR_NAME);
        FileUtils.createOrExistsDir(resourceDir);
        tempDir = new File(dataDir.getAbsolutePath() + File.separator + TEMP_DIR_NAME);
        FileUtils.createOrExistsDir(tempDir);
    }

    public static ResourceUpdater getInstance() {
        return instance;
    }

    public void start(Activity activity, ICallback<String> callback, FileDownloader.DownloadListener downloadListener) {
        Observable.create((ObservableOnSubscribe<String>) emitter -> {
            // A missing manifest also covers a previous unzip that failed, because unzipResource
            // empties "www" before extracting.
            if (readManifest() == null) {
                // 清单文件不存在，说明是首次安装
                releaseResourceFromAsset();
            }
            // This throws when the request fails or returns no data. Inside the emitter lambda
            // that becomes onError, so the callback receives "-1".
            TopicVO latestResource = getLatestResource();
            WebResourceManifest manifestInServer = new WebResourceManifest();
            // Only these four server fields are mapped. terminalType stays null in the manifest
            // written below.
            manifestInServer.versionCode = latestResource.version.versionIndex;
            manifestInServer.versionName = latestResource.version.versionNo;
            manifestInServer.releaseNote = latestResource.version.releaseNote;
            manifestInServer.buildTime = latestResource.version.createTime;

            // The manifest is read again here, so it reflects anything the asset release just
            // extracted. For example, local 5 against server 7 updates, while 7 against 7 does
            // not.
            boolean needUpdate = getUpdateStrategy(readManifest(), manifestInServer);
            Log.d("HLWYY-DOCTOR", "升级策略: " + (needUpdate ? "升级" : "不升级"));
            if (needUpdate) {
                // 根据策略下载资源文件
                unzipResource(downloadWebResource(latestResource.version.getAttaches().get(0), (status, size, totalSize) -> {
                    if (size < 0) {
                        downloadListener.onProgress(status, latestResource.version.getAttaches().get(0).length.intValue(), totalSize);
                    } else {
                        downloadListener.onProgress(status, size, totalSize);
                    }
                }));
                // 删除原有清单文件
                FileUtils.delete(resourceDir + File.separator + MANIFEST_FILE_NAME);
                // 写入最新的清单文件
                FileIOUtils.writeFileFromString(resourceDir + File.separator + MANIFEST_FILE_NAME, CommonUtils.toJson(manifestInServer));
                // 删除临时目录
                FileUtils.deleteAllInDir(tempDir);
            }
            // The number is emitted as a string, so versionIndex 7 reaches the callback as "7".
            emitter.onNext(latestResource.version.versionIndex + "");
            if (!needUpdate) {
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(ret -> {
                            callback.callback("0", "ok", ret);
                        },
                        throwable -> {
                            Log.e("HLWYY-DOCTOR", "资源文件升级失败");
                            callback.callback("-1", throwable.getMessage(), null);
                        });

    }

    // 读取清单文件
    private WebResourceManifest readManifest() {
        if (resourceDir == null) {
            return null;
        }
        // Only an entry named exactly manifest.json in "www" is matched.
        File[] files = resourceDir.listFiles((dir, name) -> MANIFEST_FILE_NAME.equals(name));
        if (files.length == 0) {
            Log.w("HLWYY-DOCTOR", "清单文件不存在，准备释放安装包内的Web资源...");
            return null;
        }
        WebResourceManifest manifest = CommonUtils.fromJson(FileIOUtils.readFile2String(files[0]), WebResourceManifest.class);
        Log.d("HLWYY-DOCTOR", "清单文件读取成功:" + manifest);
        return manifest;
    }

    // 从安装包内释放Web资源
    private void releaseResourceFromAsset() {
        InputStream inputStream = null;
        try {
            inputStream = DoctorApplication.getInstance().getAssets().open(ASSET_RESOURCE_NAME);
        } catch (Exception e) {
            Log.e("HLWYY-DOCTOR", "安装包内资源文件读取失败");
            e.printStackTrace();
        }
        // 先将www.zip文件拷贝到临时目录下
        String zipFilePath = tempDir.getAbsolutePath() + File.separator + ASSET_RESOURCE_NAME;
        // The asset zip is copied into "temp" first, and unzipping is skipped if the copy reports
        // failure.
        boolean copyResult = FileIOUtils.writeFileFromIS(zipFilePath, inputStream);
        Log.d("HLWYY-DOCTOR", "将安装包内的资源文件复制到数据中心：" + copyResult);
        if (!copyResult) {
            return;
        }

        // 开始解压
        try {
            // An unzip failure is not passed on. "www" is then left empty, so start's second
            // readManifest returns null and an update is forced.
            unzipResource(zipFilePath);
        } catch (Exception e) {
        }
    }

    private TopicVO getLatestResource() throws Exception {
        // The request runs synchronously on the calling thread, which is the IO thread when called
        // from start.
        CommonResponse<TopicVO> topicResponse = HttpUtils.execute(ApiUtils.create(UpgradeApi.class).latestTopic("web-20201016-8303"));
        if (topicResponse.isSuccess() && topicResponse.data != null) {
            return topicResponse.data;
        }
        throw new Exception("版本信息获取失败");
    }

    // true：需要升级，false：不需要升级
    private boolean getUpdateStrategy(WebResourceManifest currentVersion, WebResourceManifest latestVersion) {
        if (latestVersion == null) {
            // 没有最新版本
            return false;
        }
        if (currentVersion == null) {
            // 之前没有版本说明是第一次安装，必须升级
            Log.d("HLWYY-DOCTOR", "本地资源清单为空，必须进行升级");
            return true;
        }
        Log.d("HLWYY-DOCTOR", "本地资源版本为: " + currentVersion);
        Log.d("HLWYY-DOCTOR", "最新资源版本为: " + latestVersion);
        // Only a strictly higher server code triggers an update. An equal or lower server code
        // leaves the local files in place.
        return currentVersion.versionCode < latestVersion.versionCode;
    }

    // 下载新资源文件，返回zip文件路径
    private String downloadWebResource(AttachVO attachVO, FileDownloader.DownloadListener customerListener) throws IOException {
        // "temp" is emptied first, so the new zip is its only file.
        FileUtils.deleteAllInDir(tempDir);
        String fileName;
        if (TextUtils.isEmpty(attachVO.name)) {
            // Without an attachment name, the file is called "www-" plus the current time
            // formatted yyyyMMddHHmmss, plus ".zip".
            fileName = "www-" + DateUtils.date2String(new Date(), DateUtils.yyyyMMddHHmmss.get()) + ".zip";
        } else {
            fileName = attachVO.name;
        }
        Log.d("HLWYY-DOCTOR", "开始下载资源文件:" + attachVO.url);
        FileDownloader.download(attachVO.url, tempDir.getAbsolutePath(), fileName, customerListener);
        Log.d("HLWYY-DOCTOR", "资源文件下载完成:" + tempDir.getAbsolutePath() + File.separator + fileName);
        // The path is rebuilt from the same directory and name passed to the downloader.
        return tempDir.getAbsolutePath() + File.separator + fileName;
    }

    // 删除本地已有的Web资源
    private void clearLocalResource() {
        FileUtils.deleteAllInDir(resourceDir);
    }

    // 解压资源文件
    private void unzipResource(String zipFile) throws Exception {
        // "www" is emptied before extraction, so a failed unzip also removes the old manifest.
        clearLocalResource();
        try {
            ZipUtils.unzipFile(zipFile, resourceDir.getAbsolutePath());
            Log.d("HLWYY-DOCTOR", "解压资源文件成功");
        } catch (IOException e) {
            Log.e("HLWYY-DOCTOR", "解压资源文件失败");
            e.printStackTrace();
            // The IOException is rethrown as a plain Exception so start's error path reports the
            // failure.
            throw new Exception("解压资源文件失败");
        }
    }

    // 删除更新过程中产生的临时文件
    private void deleteUpdateFile(String zipFile) {
        FileUtils.deleteFile(zipFile);
    }

    private void restart() {

    }

}
