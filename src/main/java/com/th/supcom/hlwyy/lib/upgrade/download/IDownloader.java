package com.th.supcom.hlwyy.lib.upgrade.download;

/**
 * 下载接口
 */
public interface IDownloader {

    /**
     * 执行下载
     */
    void download();

    /**
     * 暂停
     */
    void pause();

    /**
     * 取消
     */
    void cancel();

    /**
     * 添加下载回调
     */
    void addDownloadCallback(DownloadCallback callback);

    /**
     * 获取下载url
     */
    String getDownloadUrl();

    /**
     * 获取保存目录
     */
    String getSaveDir();

    /**
     * 获取文件名
     */
    String getFileName();

    /**
     * 获取下载ID
     */
    int getId();
}
