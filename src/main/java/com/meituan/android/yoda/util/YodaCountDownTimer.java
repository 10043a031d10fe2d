/*
 * Wraps an Android CountDownTimer with a running flag. start sets the flag and cancel clears it.
 * When the timer finishes on its own, it clears the flag before calling the optional finish
 * callback, so isRunning tells whether a countdown is in progress.
 */
package com.meituan.android.yoda.util;

import android.os.CountDownTimer;

import com.meituan.android.yoda.interfaces.IEventCallback;
import com.meituan.android.yoda.interfaces.IEventParamCallback;

public class YodaCountDownTimer {
    private boolean running = false;

    private CountDownTimer countDownTimer;

    public static YodaCountDownTimer create(long millisInFuture, long countDownInterval, final IEventParamCallback<String> onTickListener,
                               final IEventCallback finishListener) {
        return new YodaCountDownTimer(millisInFuture, countDownInterval, onTickListener, finishListener);
    }

    private YodaCountDownTimer(long millisInFuture, long countDownInterval, final IEventParamCallback<String> onTickListener,
                               final IEventCallback finishListener) {
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, truncated: 59,800 ms left gives "59s后重试".
                // onTickListener must be non-null.
                onTickListener.onEvent(String.valueOf(millisUntilFinished / 1000) + "s后重试");
            }

            @Override
            public void onFinish() {
                // Cleared before the callback runs, so the callback may call start again and
                // isRunning will read true.
                running = false;
                if (finishListener != null) {
                    finishListener.onEvent();
                }
            }
        };
    }

    public boolean isRunning() {
        return this.running;
    }

    public void start() {
        running = true;
        countDownTimer.start();
    }

    public void cancel() {
        running = false;
        countDownTimer.cancel();
    }
}
