/*
 * Static helpers for the sign-up screens: countdownMsgCode locks an SMS-code button behind a
 * one-minute countdown, and hideSoftInput dismisses the keyboard for a field. The countdown is
 * tied to the button's window attachment, so taking the button off screen stops it.
 */
package com.meituan.epassport.modules.signup;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.meituan.epassport.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * <p>注册工具类</p>
 */
public class SignUpUtils {

    /**
     * Disables the button at once and shows the sent text. interval(2, 1) first fires two seconds
     * later with t=0, mapped to 60, then 59 and so on each second; t=60 maps to 0 about 62 seconds
     * after the call. takeUntil passes that 0 through and then completes, so the last tick writes
     * the retry text and immediately replaces it with the retrieve text, re-enabling the button.
     * Ticks the main thread cannot keep up with are dropped.
     */
    public static void countdownMsgCode(final Button button) {
        button.setText(R.string.biz_retrieve_code_send);
        button.setEnabled(false);
        final Subscription subscription = Observable.interval(2, 1, TimeUnit.SECONDS)
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long t) {
                        return 60 - t.intValue();
                    }
                })
                .takeUntil(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer tickTime) {
                        return tickTime == 0;
                    }
                })
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer leftMills) {
                        button.setText(String.format(Locale.getDefault(), "%ds后重试", leftMills));
                        if (leftMills == 0) {
                            button.setText(R.string.biz_retrieve_code);
                            button.setEnabled(true);
                        }
                    }
                });
        // Detaching the button unsubscribes the countdown, and the listener removes itself so it
        // fires once; if the button is attached again, it keeps whatever text and enabled state it
        // had at that moment.
        button.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                subscription.unsubscribe();
                v.removeOnAttachStateChangeListener(this);
            }
        });
    }

    /**
     * Clears the field's focus first, then asks the input method manager to hide the keyboard for
     * the field's window token.
     */
    public static void hideSoftInput(Context context, EditText edit) {
        edit.clearFocus();
        InputMethodManager inputmanger = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputmanger.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }
}
