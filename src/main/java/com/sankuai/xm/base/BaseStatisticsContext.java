package com.sankuai.xm.base;

/**
 * Base of the SDK's statistics: keeps whether the app is in the foreground (state 0) or the
 * background, and since when it is in the background (0 while in the foreground).
 */
public class BaseStatisticsContext {

    private int mAppState;
    private long mBackTime;

    public void notifyStateChange(int state) {
        onAppStateChange(state);
    }

    protected void onAppStateChange(int value) {
        synchronized (this) {
            mAppState = value;
            mBackTime = value == 0 ? 0 : System.currentTimeMillis();
        }
    }

    public synchronized int getAppState() {
        return mAppState;
    }

    public synchronized long getBackTime() {
        return mBackTime;
    }
}
