/*
 * Rx chains of the sign-in screens. Requests wait for the device fingerprint and uuid, the resend
 * timer ticks once a second, and each clear button follows its field's text and focus. rxCountDown
 * and handleClearBtn return no subscription, so they end only when their sources finish or fail.
 */
package com.meituan.epassport.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.meituan.epassport.base.BaseSchedulerProvider;
import com.meituan.epassport.constants.AsyncFetchParam;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func2;

/**
 * Rx helpers of the sign-in screens.
 */
public class ObservableUtil {

    /**
     * Seconds of the SMS resend count down.
     */
    private static final int COUNT_DOWN_SECONDS = 60;

    public interface CountDownListener {
        void onStart();

        /**
         * Seconds left, from COUNT_DOWN_SECONDS - 1 down to 0.
         */
        void onBeating(Integer mills);
    }

    /**
     * Fetches the device fingerprint and uuid, then builds the request from them.
     */
    public static <T> Observable<T> appendParams(Func2<String, String, Observable<T>> request) {
        // zip waits for one value from each fetch before calling request, and flatMap then
        // subscribes to the Observable it returns. If either fetch fails, request is never called.
        return Observable.zip(AsyncFetchParam.getInstance().fingerPrintRequestObservable(),
                AsyncFetchParam.getInstance().uuidRequestObservable(), request)
                .flatMap(observable -> observable);
    }

    public static void rxCountDown(BaseSchedulerProvider schedulerProvider, CountDownListener listener) {
        // Ticks 0..59 map to 59..0, so onBeating gets 59 at once and 0 after 59 seconds. Errors
        // are swallowed.
        Observable.interval(0, 1, TimeUnit.SECONDS, schedulerProvider.computation())
                .take(COUNT_DOWN_SECONDS)
                .map(tick -> COUNT_DOWN_SECONDS - 1 - tick.intValue())
                .observeOn(schedulerProvider.ui())
                .doOnSubscribe(listener::onStart)
                .subscribe(listener::onBeating, throwable -> {
                });
    }

    /**
     * The clear button shows while the field has focus and holds text.
     */
    public static void handleClearBtn(ImageView clearBtn, Observable<CharSequence> textChanges,
                                      Observable<Boolean> focusChanges) {
        // combineLatest emits only after both streams have produced a value, so until then the
        // button keeps its layout visibility.
        Observable.combineLatest(textChanges, focusChanges,
                (text, focused) -> focused && !TextUtils.isEmpty(text))
                .subscribe(show -> clearBtn.setVisibility(show ? View.VISIBLE : View.INVISIBLE),
                        throwable -> {
                        });
    }

    public static void handleClearBtnClick(ImageView clearBtn, EditText editText) {
        clearBtn.setOnClickListener(v -> editText.setText(""));
    }
}
