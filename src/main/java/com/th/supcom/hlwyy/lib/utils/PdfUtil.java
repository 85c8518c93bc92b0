package com.th.supcom.hlwyy.lib.utils;

import android.app.Activity;

import com.github.barteksc.pdfviewer.PDFView;
import com.th.supcom.hlwyy.lib.http.FileDownloader;
import com.th.supcom.hlwyy.lib.ui.ToastUtils;

import java.io.File;

/**
 * Pdf工具：把网络上的Pdf下载到缓存目录后交给 PDFView 显示
 */
public class PdfUtil {

    private static PdfUtil instance = new PdfUtil();

    public static PdfUtil getInstance() {
        return instance;
    }

    private PdfUtil() {
    }

    /**
     * 下载并显示Pdf
     *
     * @param activity 所在页面
     * @param pdfView  显示控件
     * @param url      Pdf地址
     */
    public void showPdf(Activity activity, PDFView pdfView, String url) {
        File dir = new File(activity.getCacheDir(), "pdf");
        String fileName = System.currentTimeMillis() + ".pdf";
        // Callbacks arrive on the download thread; the view is touched on the UI thread only.
        FileDownloader.downloadAsync(url, dir.getPath(), fileName, (status, total, downloaded) -> {
            if (status == FileDownloader.STATUS_FINISHED) {
                activity.runOnUiThread(() -> {
                    if (!activity.isFinishing()) {
                        pdfView.fromFile(new File(dir, fileName))
                                .onError(t -> ToastUtils.error("Pdf加载出错"))
                                .load();
                    }
                });
            } else if (status == FileDownloader.STATUS_DOWNLOAD_FAILED) {
                activity.runOnUiThread(() -> ToastUtils.error("下载Pdf出错"));
            }
        });
    }
}
