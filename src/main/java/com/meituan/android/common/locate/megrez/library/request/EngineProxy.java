/*
 * Wraps the Engine singleton with a started flag, so start and stop each act only on a real state
 * change. Locations are hidden while the engine is stopped. The constructor registers with
 * ErrorProvider, and every reported error stops the engine before it is passed to the optional
 * outside listener.
 */
package com.meituan.android.common.locate.megrez.library.request;

import com.meituan.android.common.locate.megrez.library.Engine;
import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.meituan.android.common.locate.megrez.library.sensor.ErrorProvider;
import com.meituan.android.common.locate.megrez.library.utils.MegrezLogUtils;

public class EngineProxy {

    private static final String TAG = "EngineProxy ";

    private boolean isStarted = false;

    /**
     * Stops first, so the outside listener already sees the engine stopped.
     */
    private ErrorProvider.ErrorHappenListener errorHappenListener = new ErrorProvider.ErrorHappenListener() {
        @Override
        public void onNewErrorHappended(int errorCode) {
            tryStop();
            if (mErrorListener != null) {
                mErrorListener.onNewErrorHappended(errorCode);
            }
        }
    };

    private ErrorProvider.ErrorHappenListener mErrorListener;

    public void setErrorListener(ErrorProvider.ErrorHappenListener errorListener) {
        mErrorListener = errorListener;
    }


    public EngineProxy() {
        registerInnerErrorListener();
    }

    private void registerInnerErrorListener() {
        ErrorProvider.addListener(errorHappenListener);
    }

    /**
     * Returns true only when this call started the engine. If Engine.start returns false, the flag
     * stays false and a later call can try again.
     */
    public boolean tryStart(double currentLat, double currentLng, double currentAlt, double currentShowHeading, double currentCep, double currentSpeed) {
        boolean isStartedThisTime = false;
        if (isStarted) {
            //说明已经启动了,不应该再启动,防御性代码
            MegrezLogUtils.d(TAG + "tryStart:has Started!");
        } else {
            MegrezLogUtils.d(TAG + "do start action");
            isStarted = Engine.getInstance().start(currentLat, currentLng, currentAlt, currentShowHeading, currentCep, currentSpeed);
            isStartedThisTime = isStarted;
        }
        return isStartedThisTime;
    }

    /**
     * Returns true only when this call stopped the engine. Engine.stop gives no result, so the
     * flag is cleared either way.
     */
    public boolean tryStop() {

        boolean isStoppedThisTime = false;
        if (!isStarted) {
            //说明已经停止了,不应该再停止,防御性代码
            MegrezLogUtils.d(TAG + "tryStop:has stopped!");
        } else {
            MegrezLogUtils.d(TAG + "do stop action");
            Engine.getInstance().stop();
            isStarted = false;
            isStoppedThisTime = true;
        }
        return isStoppedThisTime;
    }

    /**
     * @return latest inertLoc，if EngineStopped, return null.
     */
    public InertialLocation getLocation() {
        // While stopped, the Engine is not queried at all.
        if (!isStarted) {
            //引擎未启动,返回null
            return null;
        }
        return Engine.getInstance().getLocation();
    }

    public boolean isStarted() {
        return isStarted;
    }
}
