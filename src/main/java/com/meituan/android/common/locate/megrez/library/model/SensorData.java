/*
 * Holds one sensor reading: type, value array, and a timestamp scaled by 10^-9 from nanoseconds to
 * seconds. getRawTimestamp scales it back.
 */
package com.meituan.android.common.locate.megrez.library.model;

public class SensorData {
	public double timestamp;
    public int sensorType;
	public float[] data;
	public SensorData(double timestamp, int sensorType, float[] data) {
		this.timestamp = Math.pow(10,-9) * timestamp;
		this.sensorType = sensorType;
		this.data = data;
	}

    public long getRawTimestamp() {
        // The double round trip is truncated by the cast and can come back one nanosecond short.
        return (long) ((double)this.timestamp * Math.pow(10,9));
    }

}
