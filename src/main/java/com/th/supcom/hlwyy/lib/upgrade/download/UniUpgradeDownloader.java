/*
 * Downloads the first attachment of a topic's version over HTTP into saveDir/fileName, reporting
 * progress, completion and errors to every registered callback. The constructor validates the
 * topic and takes an id from DownloadDispatcher; download() then blocks the calling thread while
 * streaming the body to disk. Failures in the request or the copy end in onError callbacks rather
 * than an exception to the caller.
 */
package com.th.supcom.hlwyy.lib.upgrade.download;

import com.th.supcom.hlwyy.lib.upgrade.beans.AttachVO;
import com.th.supcom.hlwyy.lib.upgrade.beans.TopicVO;
import com.th.supcom.hlwyy.lib.upgrade.beans.VersionVO;
import com.xuexiang.xutil.common.CollectionUtils;
import com.xuexiang.xutil.common.logger.Logger;
import com.xuexiang.xutil.file.CloseUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 自研升级APP下载
 */
public class UniUpgradeDownloader extends DownloadCallback implements IDownloader {

    private static final String TAG = "AppUpgrade";

    /**
     * Kept in registration order; the dispatcher appends its inner callbacks after the one given
     * to the constructor.
     */
    private final List<DownloadCallback> downloadCallbacks;

    private AttachVO attach;
    private VersionVO version;
    private String fileName;
    private String saveDir;
    private int id;

    public UniUpgradeDownloader(TopicVO topic, String saveDir, String fileName, DownloadCallback callback) {

        downloadCallbacks = new ArrayList<>();

        try {
            // Any validation failure, including a NullPointerException from requireNonNull, is
            // rethrown as IllegalArgumentException with the cause kept.
            verify(topic, saveDir, fileName);
        } catch (Exception e) {
            Logger.eTag(TAG, "版本信息错误，无法进行下载");
            throw new IllegalArgumentException("版本信息错误，无法进行下载", e);
        }

        this.saveDir = saveDir;
        this.fileName = fileName;
        this.version = topic.version;
        // Only the first attachment is downloaded; verify has already ensured the list is
        // non-empty.
        this.attach = this.version.getAttaches().get(0);
        this.id = DownloadDispatcher.genDownloadId();
        // A null callback is skipped by addDownloadCallback.
        addDownloadCallback(callback);
    }

    /**
     * 校验参数
     */
    private void verify(TopicVO topic, String saveDir, String fileName) throws Exception {
        Objects.requireNonNull(topic, "topic is null");
        Objects.requireNonNull(saveDir, "文件保存路径不能为空");
        Objects.requireNonNull(fileName, "文件名不能为空");
        Objects.requireNonNull(topic.version, "版本信息不能为空");
        Objects.requireNonNull(topic.version.getAttaches(), "附件信息不能为空");
        if(CollectionUtils.isEmpty(topic.version.getAttaches())){
            throw new Exception("附件为空");
        }
    }

    @Override
    public void download() {

        // 执行下载逻辑
        Logger.dTag(TAG, "开始下载安装包【" + getDownloadUrl() + "】...");
        // Same path later handed to onFinished.
        String filePath = getSaveDir() + File.separator + getFileName();
        File saveDirFile = new File(getSaveDir());
        if(!saveDirFile.exists()){
            // If the directory cannot be created, opening the FileOutputStream throws and the
            // error path runs.
            saveDirFile.mkdirs();
        }

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        Request request = new Request.Builder()
                .url(getDownloadUrl())
                .addHeader("Connection", "close")
                .build();

        FileOutputStream fos = null;
        InputStream in = null;
        try {
            OkHttpClient client = clientBuilder.build();
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                // Closed before throwing because the body is never read; the catch below turns the
                // IOException into onError callbacks.
                response.close();
                throw new IOException("安装包下载失败，状态码：" + response.code());
            }
            in = response.body().byteStream();
            File uniDownloadFile = new File(filePath);
            fos = new FileOutputStream(uniDownloadFile);
            readInputStream(in, fos);
        } catch (Exception e) {
            Logger.eTag(TAG, "下载任务失败 " + getDownloadUrl() + "：" + e);
            // Includes the dispatcher's inner callbacks, which release this task's running slot.
            for (DownloadCallback callback : downloadCallbacks) {
                callback.onError(getId(), getDownloadUrl(), e.toString());
            }
            return;
        } finally {
            // Runs on every path, including after the return in the catch; either stream may still
            // be null.
            CloseUtils.closeIO(fos, in);
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void cancel() {
        for (DownloadCallback callback:downloadCallbacks){
            // Only notifies callbacks; no request is stopped here.
            callback.onCancel(this.id, attach.url);
        }
    }

    @Override
    public void addDownloadCallback(DownloadCallback callback) {
        if (callback != null) {
            downloadCallbacks.add(callback);
        }
    }

    @Override
    public String getDownloadUrl() {
        return attach.url;
    }

    @Override
    public String getSaveDir() {
        return saveDir;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * 将输入流写入输出流，并回调下载进度
     */
    private void readInputStream(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[20 * 1024];
        int len;
        int cur = 0;
        while ((len = in.read(buf)) != -1) {
            cur += len;
            out.write(buf, 0, len);
            // Fraction of the total, e.g. 51200 bytes of a 1024000-byte attachment gives 0.05; a
            // null length throws NullPointerException, which download() reports through onError.
            float progress = cur / this.attach.length.floatValue();
            Logger.dTag(TAG, String.format("下载进度：%s/%s", cur, this.attach.length));
            inProgress(progress);
        }
        // Reached only after the stream ends normally; a partial copy goes to onError instead.
        onFinished();
    }

    /**
     * Not called by download(); callers wanting onStart events invoke it themselves.
     */
    public void onStart() {

        Logger.dTag(TAG, "下载任务开始 " + getDownloadUrl());

        // 回调外部callback
        for (DownloadCallback callback : downloadCallbacks) {
            if (callback != null) {
                callback.onStart(getId(), getDownloadUrl());
            }
        }
    }

    /**
     * Overload taking only the fraction; passes attach.length through as maxLimitBytes.
     */
    public void inProgress(float progress) {
        // 回调外部callback
        for (DownloadCallback callback : downloadCallbacks) {
            if (callback != null) {
                callback.inProgress(getId(), getDownloadUrl(), progress, this.attach.length);
            }
        }
    }

    private void onFinished() {

        Logger.dTag(TAG, "下载任务完成 " + getDownloadUrl());

        // 回调外部callback
        for (DownloadCallback callback : downloadCallbacks) {
            if (callback != null) {
                callback.onFinished(getId(), getDownloadUrl(), new File(getSaveDir() + File.separator + getFileName()));
            }
        }
    }
}
