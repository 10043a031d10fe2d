/*
 * Records a sensor's vendor and name, its sampling interval in microseconds, the rate derived from
 * that interval, and the given isReportNative flag.
 */
package com.meituan.android.common.locate.megrez.library.model;

import android.hardware.Sensor;

public class SensorConfig {
	public int interval;
    public long sample;
	public String vendor;
    public String name;
	public boolean isReportNative;

	public SensorConfig(int intervalMicroSecond, Sensor sensorObj, boolean isReportNative) {
		this.interval = intervalMicroSecond;
		this.sample = getSensorSample(intervalMicroSecond);
		this.vendor = sensorObj.getVendor();
        this.name = sensorObj.getName();
		this.isReportNative = isReportNative;
	}


	/**
	 * Turns a period into samples per second: 20000 µs becomes 1/0.02 = 50. An interval of 0 gives
	 * infinity, which the int cast turns into Integer.MAX_VALUE.
	 */
	private static int getSensorSample(int sampleRateInMicroSecond) {
		return (int) (1.0 / ((float) sampleRateInMicroSecond / 1000000.0));
	}
}
