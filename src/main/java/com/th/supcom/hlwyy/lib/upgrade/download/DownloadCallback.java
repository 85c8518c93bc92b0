package com.th.supcom.hlwyy.lib.upgrade.download;

import java.io.File;

/**
 * 下载回调
 */
public class DownloadCallback {

    /**
     * 任务下载开始
     *
     * @param downloadId 下载id
     * @param url        下载链接
     */
    public void onStart(int downloadId, String url) {
        // nothing to do
    }

    /**
     * 下载任务执行中
     *
     * @param downloadId    下载ID
     * @param progress      下载的进度
     * @param url           下载的链接
     * @param maxLimitBytes 下载的最大字节数
     */
    public void inProgress(int downloadId, String url, float progress, long maxLimitBytes) {
        // nothing to do
    }

    /**
     * 下载完成执行
     *
     * @param downloadId 下载ID
     * @param url        下载链接
     * @param saveFile   保存文件
     */
    public void onFinished(int downloadId, String url, File saveFile) {
        // nothing to do
    }

    /**
     * 下载异常
     *
     * @param url             下载链接
     * @param downloadId      下载ID
     * @param exceptionString 异常信息
     */
    public void onError(int downloadId, String url, String exceptionString) {
        // nothing to do
    }

    /**
     * 取消下载
     *
     * @param downloadId 下载ID
     * @param url        下载链接
     */
    public void onCancel(int downloadId, String url) {
        // nothing to do
    }
}
