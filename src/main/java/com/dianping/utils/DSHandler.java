package com.dianping.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its activity weakly and drops messages once the activity is
 * gone or finishing. Subclasses handle messages in handleRealMessage.
 */
public abstract class DSHandler extends Handler {
    private final WeakReference<Activity> activityRef;

    public DSHandler(Activity activity) {
        super(Looper.getMainLooper());
        activityRef = new WeakReference<Activity>(activity);
    }

    public Activity getActivity() {
        return activityRef.get();
    }

    @Override
    public final void handleMessage(Message msg) {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        handleRealMessage(msg);
    }

    public abstract void handleRealMessage(Message msg);
}
