/*
 * Holds one process-wide app state in a static instance. Every access goes through static
 * synchronized methods, so reads and writes are serialised on the class. The state starts as
 * FOREGROUND.
 */
package com.sankuai.xm.login;

import android.content.Context;

import com.sankuai.xm.base.util.PhoneHelper;

public class StateManager {
    private static final StateManager instance = new StateManager();

    private int appState = AppState.FOREGROUND;

    public synchronized static void setAppState(int state) {
        instance.appState = state;
    }

    /**
     * When the screen is off, the stored state is overwritten with SCREEN_OFF and stays that way
     * until setAppState is called again. Meanwhile isForeground() also returns false.
     */
    public synchronized static int getAppState(Context context) {
        if (PhoneHelper.isScreenOff(context)) {
            instance.appState = AppState.SCREEN_OFF;
        }
        return instance.appState;
    }

    public synchronized static boolean isForeground() {
        return instance.appState == AppState.FOREGROUND;
    }

    public class AppState {
        public static final int FOREGROUND = 0;
        public static final int BACKGROUND = 1;
        public static final int SCREEN_OFF = 2;
    }
}
