package com.dianping.model;

/**
 * One position fix: latitude and longitude in degrees, accuracy in metres, the time of the fix in
 * milliseconds and the source that gave it (such as "gps").
 */
public class GPSCoordinate {

    private final double latitude;
    private final double longitude;
    private final int accuracy;
    private final long time;
    private final String source;

    public GPSCoordinate(double latitude, double longitude, int accuracy, long time, String source) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.time = time;
        this.source = source;
    }

    public double latitude() {
        return latitude;
    }

    public double longitude() {
        return longitude;
    }

    public int accuracy() {
        return accuracy;
    }
}
