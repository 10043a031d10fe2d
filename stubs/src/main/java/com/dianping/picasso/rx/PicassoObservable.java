// Stand-in for the Picasso rx wrapper: an observable that PicassoSubscribers subscribe to, handing on to
// RxJava 1.
package com.dianping.picasso.rx;

import rx.Observable;
import rx.Subscriber;

public class PicassoObservable<T> {

    public interface OnSubscribe<T> {
        void call(PicassoSubscriber<T> subscriber);
    }

    private final Observable<T> observable;

    private PicassoObservable(Observable<T> observable) {
        this.observable = observable;
    }

    public static <T> PicassoObservable<T> createObservable(Observable<T> observable) {
        return new PicassoObservable<>(observable);
    }

    public static <T> PicassoObservable<T> create(final OnSubscribe<T> onSubscribe) {
        return new PicassoObservable<>(Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(final Subscriber<? super T> subscriber) {
                onSubscribe.call(new PicassoSubscriber<T>() {
                    @Override
                    public void onCompleted() {
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        subscriber.onError(e);
                    }

                    @Override
                    public void onNext(T t) {
                        subscriber.onNext(t);
                    }
                });
            }
        }));
    }

    public Observable<T> toObservable() {
        return observable;
    }

    public PicassoSubscription subscribe(PicassoSubscriber<T> subscriber) {
        return new PicassoSubscription(observable.subscribe(subscriber));
    }
}
