/*
 * No-op base detector that concrete heart detectors extend. It inherits the connection-event
 * hooks, and the start and detect calls report false until a subclass overrides them.
 */
package com.sankuai.xm.login.manager.heartbeat;

import com.sankuai.xm.base.HeartBeatStatisticsContext;
import com.sankuai.xm.login.manager.BaseConnectionListener;

public class BaseHeartDetector extends BaseConnectionListener {

    /**
     * Type codes delivered through Callback.onSocketStatusChanged.
     */
    public static final int DETECT_HEART = 0;

    public static final int QUICK_DETECT_RECONNECT = 1;

    public interface Callback {
        void onSocketStatusChanged(int type, boolean loginIfNeeded);
    }

    protected Callback mCallback;

    public HeartBeatStatisticsContext mHeartBeatStatisticsContext;

    public boolean startDetect() {
        return false;
    }

    public void stopDetect() {
    }

    public boolean quickDetect() {
        return false;
    }

    public void notifyAppStateChanged(int state) {
    }

    public void notifyNetworkStatusChanged() {
    }
}
