/*
 * Value object for one beacon reading: its identifiers, signal values, estimated distance and the
 * time it was seen, with a copy constructor and a match on uuid, major and minor.
 */
package com.meituan.android.common.locate.provider;

public class BeaconInfo {
    public long updateTime;
    public String uuid;
    public int major;
    public int minor;
    public int txPower;
    public int rssi;
    public double distance;
    public String name;
    public String mac;
    public BeaconInfo(long updateTime, String name, String mac, String uuid, int major, int minor, int txPower, int rssi, double distance) {
        this.updateTime = updateTime;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.txPower = txPower;
        this.rssi = rssi;
        this.distance = distance;
        this.name = name;
        this.mac = mac;
    }

    /**
     * Copies every field one by one; the argument must be non-null.
     */
    public BeaconInfo(BeaconInfo beaconInfo) {
        this.updateTime = beaconInfo.updateTime;
        this.uuid = beaconInfo.uuid;
        this.major = beaconInfo.major;
        this.minor = beaconInfo.minor;
        this.txPower = beaconInfo.txPower;
        this.rssi = beaconInfo.rssi;
        this.distance = beaconInfo.distance;
        this.name = beaconInfo.name;
        this.mac = beaconInfo.mac;
    }

    /**
     * Identity is uuid plus major and minor; mac, name and signal values are ignored, and
     * this.uuid must be non-null.
     */
    public boolean isSameBeacon(String uuidParam, int majorParam, int minorParam) {
        return this.uuid.equals(uuidParam) && this.major == majorParam && this.minor == minorParam;
    }
}
