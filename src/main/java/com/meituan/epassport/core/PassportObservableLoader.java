/*
 * Runs the observable supplied by a LoaderCallbacks and forwards its events back to that callbacks
 * object. start subscribes the source on the io scheduler and delivers onNext, onCompleted and
 * onFailed on the Android main thread. It returns the Subscription so the caller can cancel, or
 * null when no callbacks were given.
 */
package com.meituan.epassport.core;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 封装一层回调，加入onSubscribe
 */
public class PassportObservableLoader<T> {
  private LoaderCallbacks<T> mCallbacks;

  private PassportObservableLoader(LoaderCallbacks<T> callbacks) {
    mCallbacks = callbacks;
  }

  public static <V> PassportObservableLoader<V> newInstance(LoaderCallbacks<V> callbacks) {
    return new PassportObservableLoader<>(callbacks);
  }

  public Subscription start() {
    if (mCallbacks == null) {
      return null;
    }

    // getObservable is called once per start.
    return mCallbacks.getObservable()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(() -> mCallbacks.onSubscribe())
        .subscribe(new Subscriber<T>() {
          @Override
          public void onCompleted() {
            mCallbacks.onCompleted();
          }

          @Override
          public void onError(Throwable e) {
            // Errors are mapped to onFailed. After an error, onCompleted is not called.
            mCallbacks.onFailed(e);
          }

          @Override
          public void onNext(T result) {
            mCallbacks.onNext(result);
          }
        });
  }


  public interface LoaderCallbacks<U> {
    Observable<U> getObservable();

    void onSubscribe();

    void onCompleted();

    void onNext(U result);

    void onFailed(Throwable throwable);
  }
}
