/*
 * Carries the settings for one location request: whether the engine starts automatically, the
 * callback interval and, for manual starts, the position to start from. AutoStartMode and
 * ManualStartMode preset the mode flag, and checkValid decides whether the settings are usable,
 * with StartLocation checking its own fields.
 */
package com.meituan.android.common.locate.megrez.library;

import android.location.Location;

import com.meituan.android.common.locate.megrez.library.utils.MegrezLogUtils;

public class RequestConfig {
    private boolean isAutoMode = false;
    private long callbackInterval;
    private StartLocation mStartLocation;

    /**
     * Leaves manual mode, interval 0 and no start location, so checkValid fails until a valid
     * start location is set.
     */
    public RequestConfig() {}

    public RequestConfig(boolean isAutoMode, long callbackInterval, StartLocation mStartLocationConfig) {
        this.isAutoMode = isAutoMode;
        this.callbackInterval = callbackInterval;
        this.mStartLocation = mStartLocationConfig;
    }

    public StartLocation getStartLocation() {
        return mStartLocation;
    }

    public void setStartLocation(StartLocation mStartLocationConfig) {
        this.mStartLocation = mStartLocationConfig;
    }

    public boolean isAutoMode() {
        return isAutoMode;
    }

    public void setAutoMode(boolean autoMode) {
        isAutoMode = autoMode;
    }

    public long getCallbackInterval() {
        return callbackInterval;
    }

    public void setCallbackInterval(long callbackInterval) {
        this.callbackInterval = callbackInterval;
    }

    /**
     * A negative interval fails at once; auto mode then passes without a start location; manual
     * mode needs a non-null start location that passes its own check. For example interval 1000,
     * manual mode, start at latitude 31.2, longitude 121.5 and heading 190 fails on the heading.
     */
    public boolean checkValid() {
        if (callbackInterval < 0) {
            MegrezLogUtils.d("exception:interval too short");
        } else {
            if (!isAutoMode) {
                if (mStartLocation == null) {
                    MegrezLogUtils.d("exception:not valid force mode params");
                } else {
                    if (mStartLocation.checkValid()) {
                        return true;
                    }
                }
            } else {
                return true;
            }
        }
        return false;
    }

    public static class AutoStartMode extends RequestConfig {
        public AutoStartMode(long interval) {
            // Passes null as start location, which checkValid ignores in auto mode.
            super(true, interval, null);
        }
    }

    public static class ManualStartMode extends RequestConfig{
        public ManualStartMode(long callbackInterval, StartLocation mStartLocationConfig) {
            super(false, callbackInterval, mStartLocationConfig);
        }
    }


    /**
     * cep defaults to 1 and speed to 0; latitude, longitude and heading start at 0, so a
     * default-built instance fails checkValid until both coordinates are set.
     */
    public static class StartLocation {

        double latitude;
        double longitude;
        double heading;
        double cep = 1;
        double altitude;
        double speed = 0;

        public StartLocation() {
        }

        public StartLocation(double latitude, double longitude, double altitude, double startHeading, double cep, double speed) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.heading = startHeading;
            this.altitude = altitude;
            this.cep = cep;
            this.speed = speed;
        }

        @Deprecated
        public StartLocation(Location startLocation, double startHeading, double cep, double speed) {
            this(startLocation.getLatitude(), startLocation.getLongitude(), startLocation.getAltitude(),
                    startHeading, cep, speed);
        }

        public double getSpeed() {
            return speed;
        }
        public void setSpeed(double speed) {
            this.speed = speed;
        }

        public void setLatitude(double lat) {
            this.latitude = lat;
        }

        public void setLongitude(double lng) {
            this.longitude = lng;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
        public double getHeading() {
            return heading;
        }
        public void setHeading(double heading) {
            this.heading = heading;
        }

        public double getCep() {
            return cep;
        }
        public void setCep(double cep) {
            this.cep = cep;
        }
        public double getAltitude() {
            return altitude;
        }
        public void setAltitude(double altitude) {
            this.altitude = altitude;
        }

        public boolean checkValid() {
            // Heading bounds are inclusive, so both -180 and 180 pass.
            if (heading < -180 || heading > 180) return false;
            // An exact zero in either coordinate is rejected, which also rejects positions lying
            // exactly on the equator or the prime meridian.
            if (latitude == 0 || longitude == 0) return false;
            return true;
        }
    }
}
