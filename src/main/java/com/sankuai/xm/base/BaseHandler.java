package com.sankuai.xm.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler that takes one off its TaskCounter for every task it has run.
 */
public class BaseHandler extends Handler {
    private final TaskCounter mCounter;

    public BaseHandler(TaskCounter counter, Looper looper) {
        super(looper);
        mCounter = counter;
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } finally {
            if (mCounter != null) {
                mCounter.sub();
            }
        }
    }
}
