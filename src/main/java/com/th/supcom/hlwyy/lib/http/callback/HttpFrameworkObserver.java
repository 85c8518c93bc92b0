/*
 * Wraps an optional caller observer. The four onCustomer methods forward an event to it only when
 * it is non-null, while the overridable Observer callbacks do nothing by default. A subclass
 * receives the stream events itself and chooses which to pass on by calling the final onCustomer
 * methods. Nothing reaches the caller unless it does.
 */
package com.th.supcom.hlwyy.lib.http.callback;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * 框架级，业务线请勿使用
 */
public class HttpFrameworkObserver<T> implements Observer<T> {

    /**
     * May be null; every forwarding method checks it before calling.
     */
    private final Observer<T> customerObserver;

    public HttpFrameworkObserver(Observer<T> customerObserver) {
        this.customerObserver = customerObserver;
    }

    public final void onCustomerSubscribe(Disposable d) {
        if (customerObserver != null) {
            customerObserver.onSubscribe(d);
        }
    }

    public final void onCustomerNext(T t) {
        if (customerObserver != null) {
            customerObserver.onNext(t);
        }
    }

    public final void onCustomerError(Throwable e) {
        if (customerObserver != null) {
            customerObserver.onError(e);
        }
    }

    public final void onCustomerComplete() {
        if (customerObserver != null) {
            customerObserver.onComplete();
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
