/*
 * Abstract observer for business calls that leaves onNext to subclasses and turns errors into
 * toasts. onError picks a message from the HTTP status code and sends code -1 through the
 * overridable onCustomerError. For any error that is not an HTTP error, it logs the stack trace
 * before showing a generic toast. Subscribe and complete do nothing.
 */
package com.th.supcom.hlwyy.lib.http.callback;

import com.th.supcom.hlwyy.lib.ui.ToastUtils;
import com.xuexiang.xutil.common.logger.Logger;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import org.apache.commons.lang3.exception.ExceptionUtils;

import retrofit2.HttpException;

/**
 * 业务级，默认提示后台错误信息，默认不处理取消订阅
 */
public abstract class HttpObserver<T> implements Observer<T> {

    @Override
    public void onError(Throwable e) {
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            switch (httpException.code()) {
                // Only this code reaches onCustomerError, so overriding that method changes
                // handling for code -1 alone; every other HTTP code toasts directly.
                case -1:
                    onCustomerError(httpException.message());
                    break;

                case 404:
                    ToastUtils.error("404：请检查接口路径是否正确");
                    break;

                case 405:
                    ToastUtils.error("请检查Http方法（Post，Get）是否正确");
                    break;

                default:
                    ToastUtils.error(httpException.message());
                    break;
            }
        } else {
            // 非 http 异常，统一给个异常提示
            Logger.eTag("HttpLogging", "未知异常:" + ExceptionUtils.getStackTrace(e));
            ToastUtils.error("服务器忙，请稍后再试。");
        }
    }

    public void onCustomerError(String message) {
        ToastUtils.error(message);
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onComplete() {

    }
}
