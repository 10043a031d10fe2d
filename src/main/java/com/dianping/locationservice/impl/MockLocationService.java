/*
 * Simulates a location provider with one fixed coordinate pair, address and city, so screens can
 * be exercised without a real fix. start() and refresh() put the service into status 1 and post
 * message 1 to the handler. When that message fires, the handler randomly decides success (status
 * 2) or failure (status -1) and notifies every registered listener. Every accessor returns null
 * unless the last outcome was a success. stop() resets the status to 0 and cancels any pending
 * result.
 */
package com.dianping.locationservice.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dianping.archive.DPObject;
import com.dianping.locationservice.LocationListener;
import com.dianping.locationservice.LocationService;
import com.dianping.model.GPSCoordinate;

import java.util.ArrayList;
import java.util.Random;

public class MockLocationService implements LocationService {

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the only one posted, by start() and refresh(); nextInt(5) returns 0 to
            // 4, so failure comes on one draw in five.
            if (msg.what == 1) {
                // 五分之一的概率模拟定位失败
                if (rand.nextInt(5) == 0) {
                    hasLocation = false;
                    status = -1;
                } else {
                    hasLocation = true;
                    status = 2;
                }
                dispatchChanged();
            }
        }
    };

    // 模拟的定位坐标
    private GPSCoordinate realCoord = new GPSCoordinate(31.21756, 121.41583, 20, 0, "gps");

    /**
     * The offset pair is what offsetCoordinate() returns and what the OffsetLat and OffsetLng
     * fields of the location object hold.
     */
    private GPSCoordinate offsetCoord = new GPSCoordinate(31.21571, 121.42047, 20, 0, "gps");

    private DPObject city = new DPObject("City").edit().putInt("ID", 1).putString("Name", "上海")
            .putString("AreaCode", "021").putBoolean("IsPromo", true).putBoolean("IsTuan", true)
            .putDouble("Lat", 31.230708).putDouble("Lng", 121.472916).putInt("FirstChar", 83)
            .putInt("Flag", 0x17f).generate();

    /**
     * The location object is built once from realCoord, offsetCoord and city, so those three
     * fields must be set before this initializer runs.
     */
    private DPObject location = new DPObject("Location").edit().putDouble("Lat", realCoord.latitude())
            .putDouble("Lng", realCoord.longitude()).putDouble("OffsetLat", offsetCoord.latitude())
            .putDouble("OffsetLng", offsetCoord.longitude()).putInt("Accuracy", realCoord.accuracy())
            .putString("Address", "示例市示例区示例路 示例园").putObject("City", city).putString("Source", "gps").generate();

    private Random rand;

    private final ArrayList<LocationListener> listeners = new ArrayList<LocationListener>();

    /**
     * 0 means idle or stopped, 1 means locating, 2 means a fix was found and -1 means the last
     * attempt failed.
     */
    private int status;

    private boolean hasLocation;

    public MockLocationService(Context context) {
        // The context argument is not used. Seeding with the current time gives each instance its
        // own sequence of delays and failures.
        rand = new Random(System.currentTimeMillis());
    }

    /**
     * Listeners are called on whatever thread invokes start, refresh or stop, or on the handler's
     * thread when a result arrives.
     */
    private void dispatchChanged() {
        for (LocationListener listener : listeners)
            listener.onLocationChanged(this);
    }

    @Override
    public void addListener(LocationListener listener) {
        listeners.add(listener);
    }

    @Override
    public String address() {
        if (!hasLocation())
            return null;
        return location.getString("Address");
    }


    @Override
    public DPObject city() {
        if (!hasLocation())
            return null;
        return city;
    }

    @Override
    public boolean hasLocation() {
        return hasLocation;
    }

    @Override
    public DPObject location() {
        if (!hasLocation())
            return null;
        return location;
    }

    @Override
    public GPSCoordinate offsetCoordinate() {
        if (!hasLocation())
            return null;
        return offsetCoord;
    }

    @Override
    public GPSCoordinate realCoordinate() {
        if (!hasLocation())
            return null;
        return realCoord;
    }

    @Override
    public boolean refresh() {
        // Only acts while running (status 1 or 2). After a failure (-1) or stop (0) it does
        // nothing, and start() must be called instead. hasLocation is not cleared, so the previous
        // fix stays readable while refreshing.
        if (status > 0) {
            status = 1;
            dispatchChanged();
            // Removing the pending message first means a quick second call restarts the fixed 4000
            // ms wait instead of queuing a second result.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 4000);
        }
        return true;
    }

    @Override
    public void removeListener(LocationListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void selectCoordinate(int type, GPSCoordinate coord) {
    }

    @Override
    public boolean start() {
        // Acts only from status 0 or -1, so calling start() while a fix is in progress or held
        // changes nothing.
        if (status <= 0) {
            status = 1;
            hasLocation = false;
            dispatchChanged();
            handler.removeMessages(1);
            // nextInt(5000) gives 0 to 4999, so the simulated result arrives after 2000 to 6999
            // ms.
            handler.sendEmptyMessageDelayed(1, rand.nextInt(5000) + 2000);
        }
        return true;
    }

    @Override
    public int status() {
        return status;
    }

    @Override
    public void stop() {
        status = 0;
        hasLocation = false;
        dispatchChanged();
        // Cancelling the pending message keeps a late result from turning the status back to 2 or
        // -1 after the service is stopped.
        handler.removeMessages(1);
    }

}
