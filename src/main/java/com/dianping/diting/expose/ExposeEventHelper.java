/*
 * Connects an Activity's content view tree to an ExposeEventListener. Each global layout is
 * forwarded at once, while scroll changes are debounced into a single scroll-stopped callback.
 * bind creates one ViewTreeEventHandler per call and registers it on the same ViewTreeObserver for
 * both layout and scroll events. The handler posts a SCROLL_STOP message on a main-looper Handler
 * and cancels any pending one on each scroll change, so the callback fires only after scrolling
 * has been quiet for the delay.
 */
package com.dianping.diting.expose;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewTreeObserver;
import android.view.Window;

class ExposeEventHelper {

    /* default delay used to dispatch scroll stop event */
    public static final int DELAY_DEFAULT = 200;

    public static final int DELAY_SHORT = 100;

    public static final int DELAY_LONG = 500;

    /**
     * A delay of zero or below, such as this value, makes each scroll change report scroll-stopped
     * immediately, with no debouncing.
     */
    public static final int DELAY_NONE = -1;

    public interface ExposeEventListener {
        void onGlobalLayout(Context context);

        void onScrollStopped(Context context);
    }


    /**
     * 绑定Activity的ViewTree的global layout和scroll变化事件
     */
    public static void bind(Activity activity, ExposeEventListener listener) {
        bind(activity, listener, DELAY_DEFAULT);
    }

    public static void bind(Activity activity, ExposeEventListener listener, int delay) {
        // Each call registers a new handler, so binding the same activity twice delivers every
        // event to the listener twice.
        ViewTreeEventHandler captureHandler = new ViewTreeEventHandler(activity, listener, delay);
        ViewTreeObserver viewTreeObserver = activity.findViewById(Window.ID_ANDROID_CONTENT).getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(captureHandler);
        viewTreeObserver.addOnScrollChangedListener(captureHandler);
    }


    private static class ViewTreeEventHandler implements ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnScrollChangedListener {

        private Activity mActivity;
        private ExposeEventListener mListener;
        private int mDelay;

        private static final int SCROLL_STOP = 1;

        /**
         * Bound to the main looper, so the delayed scroll-stopped callback runs on the UI thread.
         */
        private Handler mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == SCROLL_STOP) {
                    if (mListener != null) {
                        mListener.onScrollStopped(mActivity);
                    }
                }
            }
        };

        public ViewTreeEventHandler(Activity activity, ExposeEventListener listener, int delay) {
            super();
            this.mActivity = activity;
            this.mListener = listener;
            this.mDelay = delay;
        }

        @Override
        public void onGlobalLayout() {
            processGlobalLayout(mActivity);
        }

        @Override
        public void onScrollChanged() {
            processScrollChange(mActivity);
        }

        private void processGlobalLayout(Context context) {
            if (mListener != null) {
                mListener.onGlobalLayout(context);
            }
        }

        private void processScrollChange(Context context) {
            if (mDelay > 0) {
                // Dropping the pending message restarts the countdown. With a 200 ms delay, scroll
                // changes at 0, 150 and 300 ms yield one callback at 500 ms.
                mHandler.removeMessages(SCROLL_STOP);
                Message msg = Message.obtain(mHandler, SCROLL_STOP);
                mHandler.sendMessageDelayed(msg, mDelay);
            } else {
                if (mListener != null) {
                    mListener.onScrollStopped(mActivity);
                }
            }
        }
    }
}
