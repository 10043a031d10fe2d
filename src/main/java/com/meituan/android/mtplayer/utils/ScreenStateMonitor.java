/*
 * Watches system screen broadcasts and forwards them to a ScreenStateListener. The constructor
 * stores the context and the listener. startMonitor registers an internal receiver for the
 * screen-on, screen-off and user-present actions, and stopMonitor unregisters it and drops the
 * listener. The receiver filters events through the keyguard check in ScreenStateUtils, so
 * screen-on and user-present reach the listener only while the device is not locked.
 */
package com.meituan.android.mtplayer.utils;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import java.lang.reflect.Method;

public class ScreenStateMonitor {

    private static final String TAG = ScreenStateMonitor.class.getSimpleName();

    private Context mContext;

    private ScreenStateReceiver mScreenReceiver;

    private ScreenStateListener mScreenStateListener;

    public ScreenStateMonitor(Context context, ScreenStateListener listener) {
        mContext = context;
        mScreenStateListener = listener;
        mScreenReceiver = new ScreenStateReceiver();
    }

    public void startMonitor() {
        PlayerLogcat.d(TAG, "entry startMonitor");
        IntentFilter screenStatusIF = new IntentFilter();
        screenStatusIF.addAction(Intent.ACTION_SCREEN_ON);
        screenStatusIF.addAction(Intent.ACTION_SCREEN_OFF);
        screenStatusIF.addAction(Intent.ACTION_USER_PRESENT);
        // The receiver stays registered until stopMonitor unregisters it from this same context.
        mContext.registerReceiver(mScreenReceiver, screenStatusIF);
    }

    public void stopMonitor() {
        // The null check turns a second stopMonitor call into a no-op instead of a second
        // unregister.
        if (mScreenReceiver != null) {
            PlayerLogcat.d(TAG, "entry stopMonitor,mScreenReceiver != null");
            mContext.unregisterReceiver(mScreenReceiver);
            mScreenReceiver = null;
            mScreenStateListener = null;
        }
    }

    private class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null listener, as after stopMonitor, makes every broadcast a no-op.
            if (mScreenStateListener != null) {
                // Screen-on arriving while the keyguard is still showing is dropped, while
                // screen-off is always forwarded when a listener is set.
                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())
                        && !ScreenStateUtils.isScreenLocked(context)) {
                    mScreenStateListener.onScreenOn();
                } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    mScreenStateListener.onScreenOff();
                } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())
                        && !ScreenStateUtils.isScreenLocked(context)) {
                    mScreenStateListener.onUserPresent();
                }
            }
        }
    }

    public static class ScreenStateUtils {

        public static boolean isScreenOn(PowerManager pm) {
            boolean bReturn = false;
            try {
                // Looks up isScreenOn by name and invokes it on pm. Any failure, including a null
                // pm, is logged and yields false.
                Method mReflectScreenState = PowerManager.class.getMethod("isScreenOn");
                bReturn = (Boolean) mReflectScreenState.invoke(pm);
            } catch (Exception e) {
                PlayerLogcat.e(TAG, "error:", e);
            }
            return bReturn;
        }

        public static boolean isScreenOn(Context context) {
            boolean bReturn = false;
            try {
                PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                bReturn = powerManager.isScreenOn();
            } catch (Exception e) {
                PlayerLogcat.e(TAG, "error:", e);
            }
            return bReturn;
        }

        /**
         * True while the keyguard is shown or input is restricted. The receiver uses it to
         * suppress screen-on and user-present callbacks.
         */
        public static boolean isScreenLocked(Context context) {
            KeyguardManager mKeyguardManager = (KeyguardManager) context
                    .getSystemService(Context.KEYGUARD_SERVICE);
            return mKeyguardManager.inKeyguardRestrictedInputMode();
        }
    }

    public interface ScreenStateListener {
        void onScreenOn();
        void onScreenOff();
        void onUserPresent();
    }

}
