/*
 * Subclasses supply onSuccess and onFailure and get the context kept for them. Completion itself
 * does nothing.
 */
package com.meituan.epassport.network;

import android.content.Context;

import com.meituan.epassport.network.errorhanding.BizApiException;
import com.meituan.epassport.network.errorhanding.BizExceptionHandler;

import rx.Subscriber;

/**
 * A subscriber that hands each result to onSuccess and each error, classified by
 * BizExceptionHandler, to onFailure.
 */
public abstract class RxSubscriber<T> extends Subscriber<T> {

    protected final Context mContext;

    public RxSubscriber(Context context) {
        this.mContext = context;
    }

    /**
     * Completion is ignored, so a stream that ends without items calls neither callback.
     */
    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        // Subclasses never see the raw throwable, only the classified BizApiException.
        onFailure(BizExceptionHandler.handleException(e));
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    protected abstract void onSuccess(T data);

    protected abstract void onFailure(BizApiException exception);
}
