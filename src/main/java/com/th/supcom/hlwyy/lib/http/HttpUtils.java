/*
 * Runs Retrofit calls off the main thread with RxJava and shows a mini loading dialog for the
 * caller's Activity while they run. executeAsync is the main path: it runs execute on an IO
 * thread, forwards the body or error to the task's observer, and closes the dialog on completion
 * or error. uploadFile builds a multipart call and feeds it through executeAsync, while
 * executeSerially and executeConcurrentTask drive one shared dialog over several steps or calls.
 * Each run keeps its dialog in its own AtomicReference, which the private helpers create, update
 * and dismiss on the UI thread, with a 10-second fallback dismiss.
 */
package com.th.supcom.hlwyy.lib.http;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;

import com.th.supcom.hlwyy.lib.commons.CommonUtils;
import com.th.supcom.hlwyy.lib.http.api.CommonFileUploadApi;
import com.th.supcom.hlwyy.lib.http.beans.SimpleFile;
import com.th.supcom.hlwyy.lib.http.callback.HttpObserver;
import com.th.supcom.hlwyy.lib.http.callback.ResponseConvertObserver;
import com.th.supcom.hlwyy.lib.ui.ToastUtils;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.widget.dialog.MiniLoadingDialog;
import com.xuexiang.xutil.common.CollectionUtils;
import com.xuexiang.xutil.common.logger.Logger;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.lang3.exception.ExceptionUtils;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * HTTP网络请求工具类.
 *
 */
public class HttpUtils {

    /**
     * TAG
     */
    public static final String TAG = "HttpLogging";

    /**
     * 异步请求
     *
     * @param httpTask httpTask
     * @param <T>      响应实体类型
     */
    @SuppressLint("CheckResult")
    public static <T extends CommonResponse> void executeAsync(Activity activity, HttpTask<T> httpTask) {
        // Defaults to delivering callbacks on the main thread.
        executeAsync(activity, httpTask, true);
    }

    /**
     * 异步请求
     *
     * @param httpTask        httpTask
     * @param subscribeOnMain 回调是否在主线程
     * @param <T>             响应实体类型
     */
    @SuppressLint("CheckResult")
    public static <T extends CommonResponse> void executeAsync(Activity activity, HttpTask<T> httpTask,
                                                               boolean subscribeOnMain) {
        Objects.requireNonNull(httpTask, "httpTask is null");
        Objects.requireNonNull(httpTask.call, "httpTask.call is null");
        AtomicReference<MiniLoadingDialog> dialogRef = new AtomicReference<>();
        // execute either returns a non-null body or throws, and RxJava turns the exception into
        // onError, so a run ends either in onNext followed by onComplete or in onError.
        Observable.<T>create(emitter -> {
            T body = execute(httpTask.call);
            if (body != null) {
                emitter.onNext(body);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(subscribeOnMain ? AndroidSchedulers.mainThread() : Schedulers.io())
                .subscribe(new Observer<T>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // onSubscribe runs on the calling thread; showLoadingDialog posts the work
                        // to the UI thread and does nothing without an Activity.
                        showLoadingDialog(dialogRef, activity, httpTask.loadingMessage);
                        if (httpTask.observer != null) {
                            httpTask.observer.onSubscribe(d);
                        }
                    }

                    @Override
                    public void onNext(T body) {
                        if (httpTask.observer != null) {
                            httpTask.observer.onNext(body);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The dialog is closed before the observer runs; with no observer the user
                        // sees a generic toast instead.
                        dismissLoadingDialog(dialogRef);
                        Logger.eTag(TAG, ExceptionUtils.getStackTrace(e));
                        if (httpTask.observer != null) {
                            httpTask.observer.onError(e);
                        } else {
                            showNormalError();
                        }
                    }

                    @Override
                    public void onComplete() {
                        // The body has already reached the observer through onNext by the time the
                        // dialog is closed here.
                        dismissLoadingDialog(dialogRef);
                        if (httpTask.observer != null) {
                            httpTask.observer.onComplete();
                        }
                    }
                });
    }

    /**
     * 上传文件
     *
     * @param file    上传文件的地址
     * @param bizType 业务类型
     * @param key     唯一标识
     */
    public static <T extends CommonResponse<List<SimpleFile>>> void uploadFile(
            Activity activity,
            File file,
            String bizType,
            String key,
            HttpObserver<CommonResponse<SimpleFile>> observer) {
        // Delegates with a default timeout of 30 * 1000.
        uploadFile(activity, file, bizType, key, 30 * 1000, observer);
    }

    /**
     * 上传文件
     *
     * @param file    上传文件的地址
     * @param bizType 业务类型
     * @param key     唯一标识
     * @param timeout 超时时间
     */
    public static <T extends CommonResponse<SimpleFile>> void uploadFile(
            Activity activity,
            File file,
            String bizType,
            String key,
            int timeout,
            HttpObserver<CommonResponse<SimpleFile>> observer) {
        // 上传文件
        if (file == null || file.isDirectory()) {
            // A null file or a directory fails at once through observer.onError, before any
            // request is made or dialog is shown.
            observer.onError(new IllegalArgumentException("请上传有效文件"));
            return;
        }
        List<MultipartBody.Part> files;
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // 键与文件名的对应关系
        String param = String.format("{\"%s\":\"%s\"}", key, file.getName());
        String finalParam;
        try {
            finalParam = URLEncoder.encode(param, "UTF-8");
        } catch (Exception e) {
            observer.onError(e);
            return;
        }
        builder.addFormDataPart("keyNamePairs", finalParam);
        RequestBody fileBody = RequestBody.create(file, MediaType.parse("multipart/form-data"));
        // The file part uses key as its form field name and the file's own name as its filename.
        builder.addFormDataPart(key, file.getName(), fileBody);
        // Only the parts are kept; the API method receives them together with the bizType and key
        // headers and the timeout.
        files = builder.build().parts();
        Map<String, String> headers = new HashMap<>();
        headers.put("bizType", bizType);
        headers.put("key", key);
        Call<CommonResponse<List<SimpleFile>>> call = ApiUtils.create(CommonFileUploadApi.class)
                .uploadFile(files, headers, timeout);

        // Adapts the list response to a single-file response before it reaches the caller's
        // observer.
        ResponseConvertObserver<CommonResponse<List<SimpleFile>>, CommonResponse<SimpleFile>> responseObserver =
                new ResponseConvertObserver<CommonResponse<List<SimpleFile>>, CommonResponse<SimpleFile>>(observer) {
                    @Override
                    protected CommonResponse<SimpleFile> convert(CommonResponse<List<SimpleFile>> bean) throws Exception {
                        // Only the first file of a successful, non-empty list is kept. A failed
                        // response keeps its code and desc; an empty one becomes a success with
                        // null data, so observers must check data for null.
                        if (bean.isSuccess() && !CollectionUtils.isEmpty(bean.data)) {
                            return CommonResponse.of(bean.data.get(0));
                        }
                        CommonResponse<SimpleFile> response = CommonResponse.of(null, bean.isSuccess() ? "success" : bean.desc);
                        response.code = bean.code;
                        return response;
                    }
                };
        // The raw HttpTask lets the upload call and its converting observer pass executeAsync's
        // CommonResponse bound; the dialog shows no custom message because none is set.
        HttpTask task = new HttpTask(call, responseObserver);
        HttpUtils.executeAsync(activity, task);
    }

    /**
     * 串行请求
     *
     * @param consumer 请求任务
     */
    @SuppressLint("CheckResult")
    public static void executeSerially(Activity activity, Consumer<ObservableEmitter<String>> consumer) {
        AtomicReference<MiniLoadingDialog> dialogRef = new AtomicReference<>();
        // The consumer runs its requests in order on an IO thread, calling emitter.onNext with a
        // text to show in the dialog and onComplete when done; if it ends neither way, the dialog
        // stays until the 10-second fallback closes it.
        Observable.<String>create(emitter -> {
            try {
                // Exceptions thrown by the consumer go to onError, which shows a toast and closes
                // the dialog; no result is handed back to the caller.
                consumer.accept(emitter);
            } catch (Exception e) {
                emitter.onError(e);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<String>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoadingDialog(dialogRef, activity, null);
                    }

                    @Override
                    public void onNext(String loadingMessage) {
                        // Callbacks here run on an IO thread, so updateDialogMessage posts the
                        // change to the main thread.
                        updateDialogMessage(dialogRef, loadingMessage);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.eTag(TAG, "网络请求失败:" + e.getMessage());
                        showNormalError();
                        dismissLoadingDialog(dialogRef);
                    }

                    @Override
                    public void onComplete() {
                        dismissLoadingDialog(dialogRef);
                    }
                });
    }

    /**
     * 同步请求
     */
    public static <T extends CommonResponse> T execute(Call<T> call) throws IOException {
        // Blocks the calling thread until the response arrives.
        Response<T> response = call.execute();
        // A non-2xx status or an empty body both become an HttpException carrying the response,
        // after it is logged, so callers never receive null.
        if (response.isSuccessful() && response.body() != null) {
            return response.body();
        } else {
            if (response != null) {
                Logger.eTag(TAG, response.toString());
                throw new HttpException(response);
            } else {
                throw new IOException("网络请求失败, Response为 Null");
            }
        }
    }

    /**
     * 并发请求
     *
     * @param task1 请求任务1
     * @param task2 请求任务2
     */
    public static <T1, T2> void executeConcurrently(Activity activity, HttpTask<? extends T1> task1, HttpTask<? extends T2> task2) {
        Objects.requireNonNull(task1, "task1 is null");
        Objects.requireNonNull(task2, "task2 is null");
        // Both overloads reject null tasks and share executeConcurrentTask; the type parameters
        // only constrain the task types.
        executeConcurrentTask(activity, task1, task2);
    }

    /**
     * 并发请求
     *
     * @param task1 请求任务1
     * @param task2 请求任务2
     * @param task3 请求任务3
     */
    public static <T1, T2, T3> void executeConcurrently(Activity activity, HttpTask<? extends T1> task1, HttpTask<? extends T2> task2, HttpTask<? extends T3> task3) {
        Objects.requireNonNull(task1, "task1 is null");
        Objects.requireNonNull(task2, "task2 is null");
        Objects.requireNonNull(task3, "task3 is null");
        executeConcurrentTask(activity, task1, task2, task3);
    }

    /**
     * 并发执行多个请求
     *
     * @param tasks 请求任务
     */
    @SuppressLint("CheckResult")
    public static <T> void executeConcurrentTask(Activity activity, HttpTask<? extends T>... tasks) {
        // Each task runs in its own Observable on an IO thread, so the requests proceed in
        // parallel with no order between them, and their callbacks come back on the main thread.
        // The dialog is shown once, up front, for all tasks.
        AtomicReference<MiniLoadingDialog> dialogRef = new AtomicReference<>();
        // Counts finished tasks. Example: with three tasks, the third onComplete raises it to 3,
        // which equals tasks.length and closes the dialog. A failed task never completes, so in
        // that case only onError closes it.
        AtomicInteger completeCount = new AtomicInteger();
        showLoadingDialog(dialogRef, activity, null);
        for (HttpTask task : tasks) {
            Observable.<CommonResponse>create(emitter -> {
                // execute returns a body or throws, and a thrown error skips onComplete and goes
                // to onError.
                CommonResponse t = execute(task.call);
                if (t != null) {
                    emitter.onNext(t);
                }
                emitter.onComplete();
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CommonResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(CommonResponse t) {
                            // Runs on the main thread. The task observer gets onNext and onError,
                            // never onSubscribe or onComplete.
                            task.observer.onNext(t);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Every failing task reaches its observer (or shows its own toast) and
                            // closes the shared dialog at once, even while other tasks still run.
                            if (task.observer != null) {
                                task.observer.onError(e);
                            } else {
                                showNormalError();
                            }
                            dismissLoadingDialog(dialogRef);
                        }

                        @Override
                        public void onComplete() {
                            if (completeCount.incrementAndGet() >= tasks.length) {
                                dismissLoadingDialog(dialogRef);
                            }
                        }
                    });
        }
    }

    private static void dismissLoadingDialog(AtomicReference<MiniLoadingDialog> dialogRef) {
        // There is nothing to close when showLoadingDialog never created a dialog, as with a null
        // Activity; a dialog whose creation is still queued on the UI thread is skipped too.
        if (dialogRef.get() == null) {
            return;
        }
        CommonUtils.runInUIThread(() -> {
            // Checked on the UI thread: the dialog is dismissed only while it is showing and its
            // owner Activity exists and is not destroyed, so a late call after the screen closes
            // does nothing.
            if (null != dialogRef.get() && dialogRef.get().isShowing() && dialogRef.get().getOwnerActivity() != null && !dialogRef.get().getOwnerActivity().isDestroyed()) {
                dialogRef.get().dismiss();
            }
        });
    }

    private static void showLoadingDialog(AtomicReference<MiniLoadingDialog> dialogRef, Activity activity, String loadingMessage) {
        if (activity == null) {
            return;
        }
        CommonUtils.runInUIThread(() -> {
            // The dialog is created once per dialogRef and reused, so later calls only update the
            // message and show it again.
            if (dialogRef.get() == null) {
                dialogRef.set(WidgetUtils.getMiniLoadingDialog(activity));
                dialogRef.get().setOwnerActivity(activity);
            }
            if (!TextUtils.isEmpty(loadingMessage)) {
                dialogRef.get().updateMessage(loadingMessage);
            }
            dialogRef.get().show();
        });
        // Fallback that closes the dialog after 10 seconds even if the request never finishes; one
        // is scheduled for each call.
        CommonUtils.runInUIThreadDelayed(() -> dismissLoadingDialog(dialogRef), 10, TimeUnit.SECONDS);
    }

    private static void updateDialogMessage(AtomicReference<MiniLoadingDialog> dialogRef, String loadingMessage) {
        // A message is dropped when it is empty, or when no dialog exists or the dialog is not
        // showing.
        if (dialogRef != null && !TextUtils.isEmpty(loadingMessage) && dialogRef.get() != null && dialogRef.get().isShowing()) {
            // Views are changed only on the main thread: from any other thread the update is
            // posted through an empty Observable whose onComplete runs on the main thread.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                dialogRef.get().updateMessage(loadingMessage);
            } else {
                Observable.empty()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnComplete(() -> dialogRef.get().updateMessage(loadingMessage))
                        .subscribe();
            }
        }
    }

    private static void showNormalError() {
        // Generic server-busy toast shown when no observer handles an error.
        ToastUtils.error("服务器忙，请稍后再试");
    }
}
