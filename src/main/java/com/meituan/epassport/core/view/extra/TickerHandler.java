/*
 * Counts down on the handler's thread by posting delayed messages to itself. startTicker resets
 * the remaining count, reports the total through onBefore and posts the first message. Each
 * message decrements the count and either reports it via onNext and posts the next one, or, on
 * reaching zero, marks the ticker stopped and calls onComplete. The defaults are 60 steps one
 * second apart.
 */
package com.meituan.epassport.core.view.extra;

import android.os.Handler;
import android.os.Message;

public class TickerHandler extends Handler {
    private final long interval;
    private long total;
    private static final int MSG_TIMER_ID = 12306;
    private boolean stopped = true;
    private long remain = 60;
    private TickerHandlerListener listener;

    public TickerHandler(TickerHandlerListener listener) {
        this.listener = listener;
        this.interval = 1000;
        this.total = 60;
        remain = total;
    }

    public TickerHandler(TickerHandlerListener listener, long interval, long total) {
        this.listener = listener;
        this.interval = interval;
        this.total = total;
        remain = total;
    }

    @SuppressWarnings("WeakerAccess")
    public interface TickerHandlerListener {
        /**
         * 在倒计时开始前被回调
         *
         * @param total 此次要计时的总次数
         */
        void onBefore(long total);

        /**
         * 每次计时后被回调
         *
         * @param remaining 此时剩余的次数
         */
        void onNext(long remaining);

        /**
         * 在倒计时结束时被回调，并且倒计时会自动停止
         */
        void onComplete();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_TIMER_ID) {
            // With total 3, the messages give onNext(2), onNext(1), then onComplete; no onNext is
            // sent for 0.
            remain = remain - 1;
            if (remain <= 0) {
                stopped = true;
                listener.onComplete();
            } else {
                listener.onNext(remain);
                tick();
            }
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    public void startTicker() {
        stopped = false;
        remain = total;
        listener.onBefore(total);
        // The first decrement happens one interval after start, not immediately.
        tick();
    }

    public void tick() {
        sendEmptyMessageDelayed(MSG_TIMER_ID, interval);
    }
}
