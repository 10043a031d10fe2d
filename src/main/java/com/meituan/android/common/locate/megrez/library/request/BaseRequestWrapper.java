/*
 * start and stop are idempotent and hand off to subclass hooks, which start or stop the
 * controller's real listener and a periodic timer. Each timer tick asks the controller for the
 * current location and passes non-null results to the listener, logging every third tick. Inner
 * errors reach the subclass's onError first, then the listener.
 */
package com.meituan.android.common.locate.megrez.library.request;

import com.meituan.android.common.locate.megrez.library.RequestConfig;
import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.meituan.android.common.locate.megrez.library.utils.MegrezLogUtils;
import com.meituan.android.common.locate.megrez.library.utils.TimerJob;

/**
 * base of the request wrappers: starts/stops the real Megrez request
 * and periodically reports the current inertial location to the listener
 */

public abstract class BaseRequestWrapper {

    private static final String TAG = "BaseRequestWrapper ";

    private RequestListener listener;

    /**
     * Lets subclasses swap in an updated config before starting the real request. The timer
     * interval chosen in the constructor does not change.
     */
    protected void refreshCurrentRequestConfig(RequestConfig config) {
        this.mRequestConfig = config;
    }

    private RequestConfig mRequestConfig;

    private MegrezRequestController controller;

    private boolean isStarted = false;

    protected TimerJob mTimerJob;

    public BaseRequestWrapper(MegrezRequestController controller, final RequestListener listener,
                              RequestConfig config) {
        this.listener = listener;
        this.mRequestConfig = config;
        this.controller = controller;
        // The callback interval is read once here.
        mTimerJob = new TimerJob().setInterval(config.getCallbackInterval())
                .setRunnable(new Runnable() {
                    @Override
                    public void run() {
                        InertialLocation result = buildResultLocation();
                        logSample(result);
                        // Ticks that yield no location are dropped without calling the listener.
                        if (result != null) {
                            listener.onDataReceive(result);
                        }
                    }
                });
    }

    /**
     * 重复调用时忽略
     */
    public final void start() {
        // The flag is set only after onStart returns, so if onStart throws, a later start runs it
        // again.
        if (!isStarted) {
            onStart();
            isStarted = true;
        }
    }

    /**
     * 重复调用时忽略
     */
    public final void stop() {
        if (isStarted) {
            onStop();
            isStarted = false;
        }
    }

    public final void onInnerErrorHappend(int errorCode) {
        MegrezLogUtils.d("BaseRequestWrapper onInnerErrorHappend");
        // The subclass reacts first, for example by stopping the engine, and only then is the
        // listener told.
        onError(errorCode);
        listener.onInnerErrorHappend(errorCode);
    }

    public RequestListener getListener() {
        return listener;
    }

    public RequestConfig getRequestConfig() {
        return mRequestConfig;
    }

    protected abstract void onError(int errorCode);

    protected abstract void onStart();

    protected abstract void onStop();

    protected InertialLocation buildResultLocation() {
        return controller.getCurrentLocation();
    }

    /**
     * Megrez execute logic
     */
    protected void startRealMegrezRequest() {
        // A throwing listener callback is logged so that it cannot stop the controller from
        // starting the real listener.
        try {
            listener.onPdrStart();
        } catch (Throwable t) {
            MegrezLogUtils.log(t);
        }
        controller.startRealListener(this);
    }

    /**
     * Megrez stop logic
     */
    protected void stopRealMegrezRequest() {
        // Same guard as on start, so the controller always gets to stop the real listener.
        try {
            listener.onPdrStop();
        } catch (Throwable t) {
            MegrezLogUtils.log(t);
        }
        controller.stopRealListener(this);
    }

    protected void startReportOut() {
        mTimerJob.start();
    }

    protected void stopReportOut() {
        mTimerJob.stop();
    }

    private int logTime = 0;

    // logs only every third reported location
    private void logSample(InertialLocation loc) {
        if (logTime == 0) {
            if (loc == null) {
                MegrezLogUtils.d("BaseRequestWrapper report out loc lat:null");
            } else {
                MegrezLogUtils.d("BaseRequestWrapper report out loc lat:" + loc.getLatitude() + " lng:" +
                        loc.getLongtitude() + " motiontype:" + loc.getMotionType() + "exception:" + loc.isExceptionHappend());
            }
        }
        // Cycles 0, 1, 2, so logging happens on ticks 1, 4, 7 and so on.
        logTime = ++logTime % 3;
    }
}
