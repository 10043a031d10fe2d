/*
 * Turns location requests into wrappers and tracks which of them are actually running, so one
 * shared inertial engine runs only while it is in use. A config in auto mode gets a GPS-drive
 * wrapper and any other config gets an ordinary one, and each wrapper is started as soon as it is
 * added. Wrappers report back through startRealListener and stopRealListener, which move them in
 * and out of the started list and step a shared use counter up or down. The counter's onStart and
 * onStop hooks start and stop the engine proxy. Engine errors reach only started wrappers.
 */
package com.meituan.android.common.locate.megrez.library.request;

import com.meituan.android.common.locate.megrez.library.RequestConfig;
import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.meituan.android.common.locate.megrez.library.sensor.ErrorProvider;
import com.meituan.android.common.locate.megrez.library.utils.MegrezLogUtils;
import com.meituan.android.common.locate.megrez.library.utils.UsedCounterUtils;

import java.util.ArrayList;
import java.util.List;

public class RequestManager implements MegrezRequestController {

    private static final String TAG = "RequestManager ";
    private ArrayList<BaseRequestWrapper> mAllRequestWrapper;
    private ArrayList<BaseRequestWrapper> mStartedRequestWrapper;
    private EngineProxy mEngineProxy;
    /**
     * The counter's hooks are the only place the engine proxy is started or stopped, so the
     * engine's life follows the counter and not any single request.
     */
    private UsedCounterUtils mMegrezCoreEngineUseCounter = new UsedCounterUtils() {
        @Override
        public String getName() {
            return TAG;
        }

        @Override
        public void onStop() {
            mEngineProxy.tryStop();
        }

        @Override
        public void onStart() {
            // Try to use valid tryStart Location if provided.
            RequestConfig.StartLocation startLoc = findValidRequestConfig();
            // If no request carries a valid start location, the engine is not started at all and
            // the failure is only logged. Callers get no other signal.
            if (startLoc == null) {
                MegrezLogUtils.d("RequestManager Exception!!! can not find valid tryStart location");
                return;
            }
            mEngineProxy.tryStart(startLoc.getLatitude(), startLoc.getLongitude(),
                    startLoc.getAltitude(), startLoc.getHeading(),
                    startLoc.getCep(), startLoc.getSpeed());
        }
    };

    public RequestManager() {
        mAllRequestWrapper = new ArrayList<>();
        mStartedRequestWrapper = new ArrayList<>();
        mEngineProxy = new EngineProxy();
        mEngineProxy.setErrorListener(new ErrorProvider.ErrorHappenListener() {
            @Override
            public void onNewErrorHappended(int errorCode) {
                dispatchErrorMsg(errorCode);
            }
        });
    }

    /**
     * The wrapper is built outside the lock. Adding it to the list and starting it happen under
     * one lock, so no other thread sees it listed but not yet started.
     */
    public void add(RequestConfig requestConfig, RequestListener requestListener) {
        BaseRequestWrapper requestWrapper;
        if (requestConfig.isAutoMode()) {
            requestWrapper = new GpsDriveRequestWrapper(this, requestListener, requestConfig);
        } else {
            requestWrapper = new OridinaryRequestWrapper(this, requestListener, requestConfig);
        }
        synchronized (this) {
            mAllRequestWrapper.add(requestWrapper);
            requestWrapper.start();
        }
    }

    @Override
    public String toString() {
        return "allRequest:" + mAllRequestWrapper.size() + " startedRequest:" + mStartedRequestWrapper.size() + " engine started:" + mEngineProxy.isStarted();
    }

    /**
     * Returns how many wrappers were removed, or 0 when none match. Matching is by object
     * identity, so two listeners that are equal but distinct are not both removed. Each wrapper is
     * stopped before it leaves the all-requests list.
     */
    public synchronized int remove(RequestListener requestListener) {
        List<BaseRequestWrapper> requestWrappers = findWrappersByRequestListener(requestListener);
        if (requestWrappers == null || requestWrappers.size() == 0) {
            return 0;
        }
        for (BaseRequestWrapper requestWrapper : requestWrappers) {
            requestWrapper.stop();
            mAllRequestWrapper.remove(requestWrapper);
        }
        return requestWrappers.size();
    }

    @Override
    public synchronized void startRealListener(BaseRequestWrapper requestWrapper) {
        MegrezLogUtils.d("RequestManager startRealListener");
        // The contains check keeps the counter balanced: a wrapper that reports starting twice
        // counts once, so one stop brings it back down.
        if (!mStartedRequestWrapper.contains(requestWrapper)) {
            mStartedRequestWrapper.add(requestWrapper);

            mMegrezCoreEngineUseCounter.increase();
        }
    }

    @Override
    public synchronized void stopRealListener(BaseRequestWrapper requestWrapper) {
        // An unknown or already-stopped wrapper is ignored, which stops the counter from dropping
        // below the number of started wrappers.
        if (mStartedRequestWrapper.contains(requestWrapper)) {
            mStartedRequestWrapper.remove(requestWrapper);

            mMegrezCoreEngineUseCounter.decrease();
        }
    }

    /**
     * This is not synchronized and reads straight from the engine proxy, whatever requests are
     * registered.
     */
    @Override
    public InertialLocation getCurrentLocation() {
        return mEngineProxy.getLocation();
    }

    /**
     * Called from the engine proxy's error listener set in the constructor. Only started wrappers
     * are told; wrappers that were added but never started miss the error.
     */
    public synchronized void dispatchErrorMsg(int errorcode) {
        for (BaseRequestWrapper requestWrapper : mStartedRequestWrapper) {
            requestWrapper.onInnerErrorHappend(errorcode);
        }
    }

    private ArrayList<BaseRequestWrapper> findWrappersByRequestListener(RequestListener requestListener) {
        ArrayList<BaseRequestWrapper> requestWrappers = new ArrayList<>();
        for (BaseRequestWrapper requestWrapper : mAllRequestWrapper) {
            if (requestListener == requestWrapper.getListener()) {
                requestWrappers.add(requestWrapper);
            }
        }
        return requestWrappers;
    }

    /**
     * Scans in insertion order, so the earliest added request with a usable start location wins.
     * For example, requests A (no location) and B (lat 31.2, lng 121.5) give B's location.
     */
    private RequestConfig.StartLocation findValidRequestConfig() {
        for (BaseRequestWrapper requestWrapper : mAllRequestWrapper) {
            RequestConfig requestConfig = requestWrapper.getRequestConfig();
            RequestConfig.StartLocation startLocation = requestConfig.getStartLocation();
            if (startLocation != null && isValidStartLocation(startLocation)) {
                return startLocation;
            }
        }
        return null;
    }

    /**
     * A latitude or longitude of exactly 0 counts as unset. For example, lat 0 with lng 116 is
     * rejected, even though it is a real point on the equator.
     */
    private static boolean isValidStartLocation(RequestConfig.StartLocation startLoc) {
        if (startLoc != null && startLoc.getLongitude() != 0 && startLoc.getLatitude() != 0) {
            return true;
        }
        return false;
    }
}
