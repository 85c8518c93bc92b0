/*
 * Bundles a Retrofit call with the observer that receives its result, plus an optional loading
 * text and a cancelable flag, for HttpUtils to run.
 */
package com.th.supcom.hlwyy.lib.http;

import io.reactivex.rxjava3.core.Observer;

import retrofit2.Call;

/**
 * 统一标准的Http任务信息
 */
public class HttpTask<T> {

    /**
     * 请求体信息
     */
    public Call<T> call;

    /**
     * 用于监听HttpObservable
     */
    public Observer<T> observer;

    /**
     * 在进行网络请求时, 用户可能需要显示提示性信息, 比如正在登录...
     */
    public String loadingMessage;

    /**
     * Loading对话框是否可以取消
     */
    public boolean cancelable;

    public HttpTask(Call<T> call, Observer<T> observer) {
        this(call, observer, null);
    }

    public HttpTask(Call<T> call, Observer<T> observer, String loadingMessage) {
        this(call, observer, loadingMessage, false);
    }

    public HttpTask(Call<T> call, Observer<T> observer, boolean cancelable) {
        this(call, observer, null, cancelable);
    }

    /**
     * The other constructors delegate here, defaulting to a null message and cancelable false; the
     * no-argument constructor leaves call and observer null.
     */
    public HttpTask(Call<T> call, Observer<T> observer, String loadingMessage, boolean cancelable) {
        this.call = call;
        this.observer = observer;
        this.loadingMessage = loadingMessage;
        this.cancelable = cancelable;
    }

    public HttpTask() {
    }
}
