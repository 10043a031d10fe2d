/*
 * Turns fixes from a wrapped instant location loader into integer fence status codes, delivered to
 * this loader's listeners on the main thread. Each fix is reposted to the FakeMainThread worker. A
 * gps fix is converted to Mars coordinates there, then tested against the option's fence list and
 * compared with the previous inside/outside state. Starting loading queues a state reset on that
 * worker, so the next fix counts as the first one. An optional pending intent fires on enter or
 * leave transitions, filtered by the option's event bits.
 */
package com.meituan.android.common.locate.geofence;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.WorkerThread;
import android.support.v4.content.Loader;

import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.geofence.model.GeoShape;
import com.meituan.android.common.locate.util.FakeMainThread;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;

public class GeoFenceLoader extends Loader<Integer> {
    public static final int STATUS_FIRST_LOCATE = 0;
    public static final int STATUS_ENTER_FENCE = 1;
    public static final int STATUS_LEAVE_FENCE = 2;
    public static final int STATUS_STAY_IN = 3;
    public static final int STATUS_STAY_OUT = 4;
    private GeoFenceLoaderBuilder.GeoFenceOption mOption;
    private Context context;
    private Loader<Location> instantLocationLoader;
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts false, so a fix handled before the queued reset runs is treated as a transition from
     * outside.
     */
    private boolean state_isFirstLocate = false;
    private boolean state_isInFence = false;

    GeoFenceLoader(Context context, LocationLoaderFactory locationLoaderFactory, GeoFenceLoaderBuilder.GeoFenceOption option) {
        super(context);
        this.context = context;
        mOption = option;
        // Without a load config, the two-argument factory overload is used.
        if (option.loadConfig == null) {
            instantLocationLoader = locationLoaderFactory.createLocationLoader(context,
                    LocationLoaderFactory.LoadStrategy.instant);
        } else {
            instantLocationLoader = locationLoaderFactory.createLocationLoader(context,
                    LocationLoaderFactory.LoadStrategy.instant, option.loadConfig);
        }
        // Results are reposted so that onLocationGot and initState share the FakeMainThread queue.
        instantLocationLoader.registerListener(0, new OnLoadCompleteListener<Location>() {
            @Override
            public void onLoadComplete(Loader<Location> loader, final Location location) {
                FakeMainThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        onLocationGot(location);
                    }
                });
            }
        });

    }

    @WorkerThread
    private void onLocationGot(Location location) {
        // A null or invalid fix is dropped without delivering a status or touching state.
        if (location != null && LocationUtils.isValidLatLon(location)) {
            // Only gps fixes are converted; fixes from other providers are tested with their
            // coordinates as given.
            if (location.getProvider().equalsIgnoreCase("gps")) {
                double[] mars = LocationUtils.gps2Mars(new double[] {location.getLatitude(), location.getLongitude()});
                location.setLatitude(mars[0]);
                location.setLongitude(mars[1]);
            }
            boolean isNowInFence = isPointInFenceList(location, false);
            // Example: previously outside and now inside delivers ENTER (1); inside both times
            // delivers STAY_IN (3).
            if (!state_isFirstLocate) {
                if (isNowInFence && !state_isInFence) {
                    deliverResultWrapper(STATUS_ENTER_FENCE);
                } else if (!isNowInFence && state_isInFence) {
                    deliverResultWrapper(STATUS_LEAVE_FENCE);
                } else if (isNowInFence && state_isInFence) {
                    deliverResultWrapper(STATUS_STAY_IN);
                } else if (!isNowInFence && !state_isInFence) {
                    deliverResultWrapper(STATUS_STAY_OUT);
                }
            } else {
                // The first fix delivers two results in order, 0 and then 3 or 4, with no enter or
                // leave status.
                deliverResultWrapper(STATUS_FIRST_LOCATE);
                if (isNowInFence) {
                    deliverResultWrapper(STATUS_STAY_IN);
                } else if (!isNowInFence) {
                    deliverResultWrapper(STATUS_STAY_OUT);
                }
            }
            // event type bits: 1 = enter fence, 2 = leave fence
            if (mOption.pendingIntent != null &&
                    ((isNowInFence && !state_isInFence && isEventInterest(1))
                            || (!isNowInFence && state_isInFence && isEventInterest(2)))) {
                // Also reached on a first fix inside a fence, because initState left
                // state_isInFence false; with eventType bit 1 set, the intent is sent.
                try {
                    mOption.pendingIntent.send();
                } catch (Throwable t) {
                    LogUtils.log(getClass(), t);
                }
            }
            // Updated only after the intent check, which needs the previous value.
            state_isInFence = isNowInFence;
            state_isFirstLocate = false;
        }
    }

    private final boolean isEventInterest(int eventType) {
        // Mask test: eventType 3 accepts both 1 and 2, while eventType 2 accepts only leave.
        return (mOption.eventType & eventType) == eventType;
    }

    /**
     * Posted to the main looper because deliverResult ignores calls made from any other thread.
     */
    private void deliverResultWrapper(final int StatusType) {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                deliverResult(StatusType);
            }
        });
    }

    private void initState() {
        state_isFirstLocate = true;
        state_isInFence = false;
    }

    private boolean isPointInFenceList(Location location, boolean isPrecise) {
        // The first matching shape ends the scan, and an empty list always counts as outside.
        for (GeoShape shape : mOption.fenceList) {
            if (shape.isInFence(location, isPrecise)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Edits the shared option list, so the change applies from the next fix on.
     */
    public void addGeoFence(GeoShape geoShape) throws IllegalArgumentException {
        mOption.addGeoFence(geoShape);
    }

    public void removeGeoFence(GeoShape geoShape) {
        mOption.removeGeoFence(geoShape);
    }

    @Override
    public void deliverResult(Integer data) {
        // Calls from other threads are dropped silently, and exceptions thrown by listeners are
        // logged.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            try {
                super.deliverResult(data);
            } catch (Throwable t) {
                LogUtils.log(getClass(), t);
            }
        }
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // State is reset on the worker thread, queued before loading starts, so the next fix is
        // treated as the first.
        FakeMainThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                initState();
            }
        });
        instantLocationLoader.startLoading();
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        // State is not reset here; the next onStartLoading resets it.
        instantLocationLoader.stopLoading();
    }
}
