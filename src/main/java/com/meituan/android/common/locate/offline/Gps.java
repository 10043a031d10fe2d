/*
 * Holds one position fix with accuracy, weight, timestamp, signal strength and a type code, and
 * relates fixes to each other. distance gives a planar metre estimate, isCompatible uses it with
 * type-dependent thresholds to decide whether two fixes agree, and compareTo orders fixes by
 * descending weight.
 */
package com.meituan.android.common.locate.offline;

public class Gps implements Comparable<Gps> {

	private static final double PI = 3.1415926535898;

	private static final double EARTH_EQUATORIAL_RADIUS = 6378137.0;

	private static final double EARTH_POLAR_RADIUS = 6356725.0;

	/**
	 * 纬度
	 */
	private double lat = 0.0;

	/**
	 * 经度
	 */
	private double lon = 0.0;

	/**
	 * 半径
	 */
	private int accuracy = 0;

	/**
	 * 权重
	 */
	private double weight = 0.0;

	private long ts = 0;

	private int rssi = 0;

	private int type = -1;

	private String key = "";

	public Gps(final double lat, final double lon, final int accu, final double baseW, final long ts, final int rssi, final int type) {
		super();
		this.lat = lat;
		this.lon = lon;
		this.accuracy = accu;
		this.weight = baseW;
		this.ts = ts;
		this.rssi = rssi;
		this.type = type;
	}

	public boolean isCompatible(final Gps g) {
		final double dist = distance(g);
		boolean result = false;

		// Pairs under 500 m always agree; beyond that, the branch depends on the type codes and
		// both accuracies.
		if (dist < 500) {
			// 500米内全部兼容
			result = true;
		} else if ((this.type == 0 && g.type > 0) || (this.type > 0 && g.type == 0)) {
			// 一个类型为0，另一个类型为正
			if (this.type == 1 || g.type == 1) {
				// Example: dist 2000, accuracies 1500 and 100 gives 2000 < 2250 and 2000 < 3000,
				// so true.
				result = dist < accuracy * 1.5 || dist < g.accuracy * 1.5 ? (dist < 3000 ? true : false) : false;
			} else {
				result = dist < 5000 ? true : false;
			}
		} else if (this.type <= 0 && g.type <= 0){
			// Both types non-positive: agree only inside either fix's accuracy radius.
			result = dist<accuracy || dist<g.accuracy;
		} else {
			result = dist < 5000 || dist < accuracy || dist < g.accuracy;
		}

		return result;
	}

	public double distance(final Gps other) {
		// The radius runs linearly from equatorial at latitude 0 to polar at 90; dx shrinks it by
		// cos of this fix's latitude.
		final double PjRad = EARTH_POLAR_RADIUS + (EARTH_EQUATORIAL_RADIUS - EARTH_POLAR_RADIUS) * (90.0 - this.lat) / 90.0;
		final double PdRad = PjRad * Math.cos(this.lat * PI / 180.0);

		final double dx = PdRad * (other.lon * PI / 180.0 - this.lon * PI / 180.0);
		final double dy = PjRad * (other.lat * PI / 180.0 - this.lat * PI / 180.0);
		return Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * 返回值 >0 标识 other 权重大
	 * 返回值 <0 标识 other 权重小
	 */
	@Override
	public int compareTo(final Gps other) {

		// Returns 1 when other is heavier, so sorting puts the heaviest fix first.
		return other.weight - this.weight > 0 ? 1 : (this.weight - other.weight > 0 ? -1 : 0);
	}

	public String getKey() {
		return key;
	}

	public int getRssi() {
		return rssi;
	}
	
	public long getTs() {
		return ts;
	}

	public int getType() {
		return type;
	}

	public double getWeight() {
		return weight;
	}

	public int getAccuracy() {
		return accuracy;
	}

	public double getLon() {
		return lon;
	}

	public double getLat() {
		return lat;
	}
}
