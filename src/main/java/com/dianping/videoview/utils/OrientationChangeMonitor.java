/*
 * Turns raw device-angle readings into screen orientation constants and delivers them on the main
 * thread to weakly held listeners. A singleton owns one OrientationEventListener, enabled when the
 * first listener is added and disabled when the set becomes empty. Readings are ignored unless
 * system auto-rotate is on. The rest are snapped to landscape, reverse landscape or portrait. Only
 * a change is posted, after 300 ms, and each new change cancels any post still pending, so brief
 * swings are dropped.
 */
package com.dianping.videoview.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.dianping.imagemanager.utils.ImageManagerUtils;
import com.dianping.videoview.base.IMVideoEnvironment;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class OrientationChangeMonitor {

    private static final String TAG = "OrientationChangeMonitor";

    private Context applicationContext;

    /**
     * Backed by a WeakHashMap, so a listener with no other references can drop out without
     * removeListener.
     */
    final Set<ScreenOrientationChangeListener> refListeners = Collections.newSetFromMap(
            new WeakHashMap<ScreenOrientationChangeListener, Boolean>());

    private MyOrientationEventListener mOrientationListener;
    /**
     * Tracks whether the sensor listener is on, so enable and disable are each called once per
     * transition.
     */
    private boolean isOrientationEventListenerEnabled = false;

    public interface ScreenOrientationChangeListener {
        /**
         * 屏幕方向改变
         */
        public void onOrientationChanged(int orientation);
    }

    /**
     * The holder class creates the instance on the first getInstance call, under the JVM's
     * class-initialization locking.
     */
    private static class OrientationChangeMonitorInnerClass {
        static final OrientationChangeMonitor INSTANCE = new OrientationChangeMonitor();
    }

    public static OrientationChangeMonitor getInstance() {
        return OrientationChangeMonitorInnerClass.INSTANCE;
    }

    private AtomicBoolean isInited = new AtomicBoolean(false);

    private OrientationChangeMonitor() {
        init();
    }

    /**
     * Called from the constructor; notifyHandler is already assigned then, because field
     * initializers run before the constructor body, and the environment's application context must
     * be set by that time.
     */
    public void init() {
        if (!isInited.get()) {
            applicationContext = IMVideoEnvironment.getInstance().applicationContext;
            mOrientationListener = new MyOrientationEventListener(applicationContext, notifyHandler);
            isInited.set(true);
        }
    }

    public synchronized void addListener(ScreenOrientationChangeListener l) {
        if (l != null) {
            refListeners.add(l);
            if (!isOrientationEventListenerEnabled) {
                isOrientationEventListenerEnabled = true;
                mOrientationListener.enable();
            }
        }
        Log.d(TAG, "addListener, current size=" + refListeners.size());
    }

    /**
     * Disables the sensor when the set is empty afterwards, even if the given listener was not
     * registered.
     */
    public synchronized void removeListener(ScreenOrientationChangeListener l) {
        refListeners.remove(l);
        if (refListeners.size() == 0 && isOrientationEventListenerEnabled) {
            isOrientationEventListenerEnabled = false;
            mOrientationListener.disable();
        }
        Log.d(TAG, "removeListener, current size=" + refListeners.size());
    }

    /**
     * Runs on the main looper; each message's what field carries the orientation constant to
     * deliver.
     */
    private final Handler notifyHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            onOrientationChangedInternal(msg.what);
        }
    };

    synchronized void onOrientationChangedInternal(int orientation) {
        final Collection<ScreenOrientationChangeListener> listeners =
                ImageManagerUtils.getSnapshot(refListeners);
        for (ScreenOrientationChangeListener l : listeners) {
            l.onOrientationChanged(orientation);
        }
    }

    private class MyOrientationEventListener extends OrientationEventListener {

        /**
         * -1 means nothing sent yet; disable resets it so the first reading after re-enabling is
         * posted again.
         */
        private int mCurrentOrientation = -1;
        private Context mContext;
        private Handler mHandler;

        public MyOrientationEventListener(Context context, Handler handler) {
            super(context);
            mContext = context;
            mHandler = handler;
        }

        @Override
        public void onOrientationChanged(int orientation) {
            try {
                // If the auto-rotate setting is missing, the exception is printed and the reading
                // is still handled.
                int isAutoRotateOn = android.provider.Settings.System.getInt(
                        mContext.getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION);
                if (isAutoRotateOn != 1) {
                    return;
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            // 90
            int targetOrientation = mCurrentOrientation;
            // Bands: above 70 and below 110 degrees is reverse landscape, above 250 and below 290
            // is landscape, and 0 to 19 or 340 to 359 is portrait; any other angle keeps the
            // current value, so 95 yields reverse landscape and 45 changes nothing.
            if (mCurrentOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    && orientation > 70 && orientation < 110) {
                targetOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                //270
            } else if (mCurrentOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    && orientation > 250 && orientation < 290) {
                targetOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else if (mCurrentOrientation != ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
                    && mCurrentOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    && ((orientation < 20 && orientation >= 0)
                    || (orientation < 360 && orientation >= 340))) {
                targetOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            if (mCurrentOrientation != targetOrientation) {
                mCurrentOrientation = targetOrientation;
                // Clears every pending message; readings of 80 then 280 within 300 ms deliver only
                // landscape.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.sendEmptyMessageDelayed(mCurrentOrientation, 300);
            }
        }

        @Override
        public void disable() {
            super.disable();
            mCurrentOrientation = -1;
        }
    }
}
