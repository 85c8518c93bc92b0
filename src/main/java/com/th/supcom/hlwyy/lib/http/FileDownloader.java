/*
 * Downloads a URL with OkHttp into a file, streaming the body in 20 KB chunks and reporting
 * progress to a listener after each chunk and once at the end. downloadAsync runs download on a
 * new thread and turns any IOException into a single failure callback, while download itself
 * blocks and throws. Every listener call happens on the downloading thread.
 */
package com.th.supcom.hlwyy.lib.http;

import com.xuexiang.xutil.file.CloseUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载器
 */
public class FileDownloader {

    /**
     * 下载相关的监听器
     */
    public interface DownloadListener {
        /**
         * 下载进度
         *
         * @param status     状态
         * @param total      总字节数
         * @param downloaded 下载字节数
         */
        void onProgress(int status, int total, int downloaded);
    }

    /**
     * 下载中
     */
    public static final int STATUS_DOWNLOADING = 0;

    /**
     * 下载失败
     */
    public static final int STATUS_DOWNLOAD_FAILED = -1;

    /**
     * 下载完成
     */
    public static final int STATUS_FINISHED = 1;

    /**
     * 异步下载总体
     *
     * @param source   源
     * @param destDir  要下载到哪个目录
     * @param destName 下载为哪个名字
     * @param listener 监听
     */
    public static void downloadAsync(String source,
                                     String destDir,
                                     String destName,
                                     DownloadListener listener) {
        // The listener is called on this background thread, not the UI thread; a failure is
        // reported as STATUS_DOWNLOAD_FAILED with total and downloaded both 0.
        new Thread(() -> {
            try {
                download(source, destDir, destName, listener);
            } catch (IOException e) {
                listener.onProgress(STATUS_DOWNLOAD_FAILED, 0, 0);
            }
        }).start();
    }


    /**
     * 下载文件
     *
     * @param source   源文件
     * @param destDir  要下载到哪个目录
     * @param destName 下载为哪个名字
     * @param listener 进度监听
     * @throws IOException 文件下载异常
     */
    public static void download(String source,
                                String destDir,
                                String destName,
                                DownloadListener listener) throws IOException {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient client = builder.build();
        Request request = new Request.Builder()
                .url(source)
                .addHeader("Connection", "close")
                .build();
        // Blocks until the response arrives; a non-2xx status closes the response and throws,
        // which downloadAsync reports as a failure.
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("文件下载失败，状态码：" + response.code());
        }
        InputStream is = response.body().byteStream();
        // 首先确保目录存在
        File dir = new File(destDir);
        if (!dir.exists()) {
            // mkdirs also creates any missing parent directories.
            dir.mkdirs();
        }
        // An existing file with the same name is overwritten, because FileOutputStream truncates
        // it.
        File file = new File(dir + File.separator + destName);
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        // OkHttp reports -1 when the server sends no length, so total can be -1 in every progress
        // call.
        int totalLength = (int) response.body().contentLength();
        try {
            readInputStream(is, fileOutputStream, totalLength, listener);
        } finally {
            //关闭流
            CloseUtils.closeIO(fileOutputStream, is);
        }
    }

    private static void readInputStream(InputStream is,
                                        OutputStream os,
                                        int total,
                                        DownloadListener listener) throws IOException {
        byte[] buffer = new byte[20 * 1024];
        int length, downloaded = 0;
        // Example: for a 50 KB body where each read fills the buffer, downloaded is reported as
        // 20480, 40960 and 51200, then a final STATUS_FINISHED call repeats 51200.
        while ((length = is.read(buffer)) != -1) {
            downloaded += length;
            os.write(buffer, 0, length);
            listener.onProgress(STATUS_DOWNLOADING, total, downloaded);
        }
        listener.onProgress(STATUS_FINISHED, total, downloaded);
    }
}
