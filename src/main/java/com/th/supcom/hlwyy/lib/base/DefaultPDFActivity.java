/*
 * Shows a remote PDF. open passes the address and title in an intent, and onCreate sets the title
 * and starts a download on an IO thread while a loading dialog shows. The finished file's path is
 * delivered on the main thread to the PDFView, and a download error closes the dialog and shows an
 * error toast. onDestroy clears the subscription and the dialog so no callback reaches the
 * finished activity.
 */
package com.th.supcom.hlwyy.lib.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.github.barteksc.pdfviewer.PDFView;
import com.th.supcom.hlwyy.lib.R;
import com.th.supcom.hlwyy.lib.http.FileDownloader;
import com.th.supcom.hlwyy.lib.ui.ToastUtils;
import com.th.supcom.hlwyy.lib.utils.PdfUtil;
import com.xuexiang.xui.widget.dialog.MiniLoadingDialog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class DefaultPDFActivity extends BaseTitleActivity {

  PDFView mPdfView;

  private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
  private MiniLoadingDialog dialog;

  public static void open(Activity activity, String url, String title, boolean scalable) {
    Intent intent = new Intent(activity, DefaultPDFActivity.class);
    intent.putExtra("url", url);
    intent.putExtra("title", title);
    intent.putExtra("scalable", scalable);
    activity.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_default_pdf);

    mPdfView = findViewById(R.id.pdfView);

    Intent intent = getIntent();
    String title = intent.getStringExtra("title");
    String url = intent.getStringExtra("url");
    setTitle(title);
    showPdfFile(url);

  }

  @Deprecated
  private void showPdf(String url) {
    PdfUtil.getInstance().showPdf(this, mPdfView, url);
  }

  /**
   * Each call downloads to a new name built from the current time in milliseconds, such as
   * 1234567890.pdf, so earlier files are not overwritten. The path is emitted only when the
   * progress callback reports STATUS_FINISHED; progress calls before that emit nothing.
   */
  private void showPdfFile(String url) {
    dialog = new MiniLoadingDialog(this, "加载中...");
    dialog.show();

    mCompositeDisposable.add(Observable.create((ObservableOnSubscribe<String>) emitter -> {
              String fileName = System.currentTimeMillis() + ".pdf";
              try {
                FileDownloader.download(url, getPdfFilePath(this), fileName, (status, total, downloaded) -> {
                  if (status == FileDownloader.STATUS_FINISHED) {
                    emitter.onNext(getPdfFilePath(this) + File.separator + fileName);
                  }
                });
              } catch (IOException e) {
                e.printStackTrace();
                // tryOnError does not throw if the subscriber has already been disposed, for
                // example after onDestroy.
                emitter.tryOnError(e);
              }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(s -> {
              if(dialog != null && dialog.isShowing()) {
                dialog.dismiss();
              }
              // Runs on the main thread through observeOn, as the view requires.
              mPdfView.fromFile(new File(s))
                      .load();
            }, e -> {
              if(dialog != null && dialog.isShowing()) {
                dialog.dismiss();
              }
              ToastUtils.error("下载Pdf出错");
            }));
  }

  /**
   * Uses the external cache when storage is mounted or not removable, otherwise the internal
   * cache, and appends a pdf folder: an external cache at <cache> yields "<cache>/pdf/".
   */
  private String getPdfFilePath(Context context) {
    final String cachePath;
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
      cachePath = context.getExternalCacheDir().getPath();
    } else {
      cachePath = context.getCacheDir().getPath();
    }
    return String.format(Locale.getDefault(), "%s/pdf/", cachePath);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if(dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
    // clear disposes the pending download subscription so its callbacks do not reach the destroyed
    // views; the CompositeDisposable itself stays usable.
    mCompositeDisposable.clear();
  }
}
