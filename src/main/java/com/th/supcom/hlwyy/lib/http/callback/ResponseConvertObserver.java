package com.th.supcom.hlwyy.lib.http.callback;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * 转换 http response 的 observer
 */
public abstract class ResponseConvertObserver<T, R> implements Observer<T> {

    /**
     * May be null; convert still runs, but its result and all events are then dropped.
     */
    private final Observer<R> customerObserver;

    /**
     * Set once convert has failed and onError was sent; the upstream completion is then dropped.
     */
    private boolean failed;

    public ResponseConvertObserver(Observer<R> customerObserver) {
        this.customerObserver = customerObserver;
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        if (customerObserver != null) {
            customerObserver.onSubscribe(d);
        }
    }

    @Override
    public void onNext(@NonNull T t) {
        R r = null;

        // A failing convert goes to onError and onNext is skipped, so the customer gets an error
        // rather than a null value, and no onComplete after it.
        try {
            r = convert(t);
        } catch (Exception e) {
            failed = true;
            onError(e);
            return;
        }

        if (customerObserver != null) {
            customerObserver.onNext(r);
        }
    }

    @Override
    public void onError(@NonNull Throwable e) {
        if (customerObserver != null) {
            customerObserver.onError(e);
        }
    }

    @Override
    public void onComplete() {
        if (customerObserver != null && !failed) {
            customerObserver.onComplete();
        }
    }

    protected abstract R convert(T body) throws Exception;
}
