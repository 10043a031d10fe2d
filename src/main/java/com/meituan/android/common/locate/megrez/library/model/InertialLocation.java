/*
 * Holds one inertial position result: coordinates, height, cep, heading, speed, motion type, and
 * an error flag with its reason. Unset values use sentinels: coordinates 0, heading -1000, motion
 * type -1. The hasValid checks compare against these sentinels. Heading is stored in the engine's
 * own convention, and Utils converts it to and from a GPS bearing at the setter and in getBearing.
 */
package com.meituan.android.common.locate.megrez.library.model;

import android.location.Location;

import com.meituan.android.common.locate.megrez.library.utils.Utils;

/**
 * send to real engine ,can be dynamic changed
 */
public class InertialLocation {

    /**
     * 无错误
     */
    public static final int ERROR_CODE_NONE = 0;
    /**
     * CPP回调启动PDR失败
     */
    public static final int ERROR_CODE_CPP_FAILED_WHEN_SEND_NATIVE = 1;

    /**
     * 异常时的错误原因
     */
    private int exceptionReason;
    /**
     * 是否出现异常
     */
    private boolean isExceptionHappend;

    /**
     * 返回matching算法的EngineGPS算法值
     */
    private double latitude, longtitude, height;

    private double cep;

    /**
     * Starting at the sentinel means hasValidHeading is false until a heading is set.
     */
    private double heading = DEFAULT_INVALID_HEADING_VALUE;

    private double speed = 0;


    /**
     * Neither constructor sets this field, so only setMotionType moves it off the invalid value.
     */
    private int motionType = MOTION_TYPE_INVALID;

    public static final int MOTION_TYPE_Motionless = 0;
    public static final int MOTION_TYPE_Person = 1;
    public static final int MOTION_TYPE_Vehicle = 2;
    public static final int MOTION_TYPE_Default = 3;
    public static final int MOTION_TYPE_INVALID = -1;

    /**
     * Compared with exact equality, so only this exact value counts as "no heading".
     */
    private static final double DEFAULT_INVALID_HEADING_VALUE = -1000.0;

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongtitude(double longtitude) {
        this.longtitude = longtitude;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    /**
     * Reads the same field as getHeight.
     */
    public double getAltitude() {
        return height;
    }


    public double setAltitude() {
        return height;
    }

    public void setCep(double cep) {
        this.cep = cep;
    }

    /**
     * set the INERT heading from a GPS bearing
     * @param bearing GPS bearing
     */
    public void setInertHeadingFromGpsBearing(double bearing) {
        // The bearing is narrowed to float before conversion, so the stored heading carries float
        // precision.
        this.heading = Utils.convertBearing2MegrezHeading((float) bearing);
    }

    public boolean hasValidHeading() {
        return heading != DEFAULT_INVALID_HEADING_VALUE;
    }

    public void setHeading(double heading) {
        this.heading = heading;
    }

    public boolean hasValidMotionType() {
        return motionType != MOTION_TYPE_INVALID;
    }

    /**
     * Either coordinate being exactly 0 counts as no position. This also covers the default state
     * before any coordinates are set.
     */
    public boolean hasValidCoords() {
        return latitude != 0 && longtitude != 0;
    }

    /**
     * Leaves coordinates at 0, heading at the sentinel and motion type invalid, so every hasValid
     * check starts out false.
     */
    public InertialLocation() {
    }

    /**
     * Heading here is taken as already in engine convention; no bearing conversion is applied.
     */
    public InertialLocation(double latitude, double longtitude, double height, double cep, double heading,double speed) {
        this.latitude = latitude;
        this.longtitude = longtitude;
        this.cep = cep;
        this.height = height;
        this.heading = heading;
        this.speed = speed;
    }

    /**
     * Only latitude, longitude and altitude come from the Location. Its own bearing and speed are
     * ignored in favour of the given heading and speed.
     */
    public InertialLocation(Location location, double heading, double cep,double speed) {
        this(location.getLatitude(), location.getLongitude(), location.getAltitude(), cep, heading,speed);
    }

    /**
     * return compatible GPS heading
     * @return heading converted to a GPS bearing
     */
    public float getBearing() {
        // Converts the stored value as it is, including the -1000 sentinel. hasValidHeading tells
        // whether the result means anything.
        return Utils.convertMegrezHeading2Bearing((float) heading);
    }

    public int getMotionType() {
        return motionType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongtitude() {
        return longtitude;
    }

    public double getHeight() {
        return height;
    }

    public double getCep() {
        return cep;
    }

    public double getHeading() {
        return heading;
    }

    public boolean isExceptionHappend() {
        return isExceptionHappend;
    }

    public void setExceptionHappend(boolean exceptionHappend) {
        isExceptionHappend = exceptionHappend;
    }

    public int getExceptionReason() {
        return exceptionReason;
    }

    public void setExceptionReason(int exceptionReason) {
        this.exceptionReason = exceptionReason;
    }

    public void setMotionType(int motionType) {
        this.motionType = motionType;
    }

    @Override
    public String toString() {
        // Leaves out speed and exceptionReason.
        return "InertialLocation{" + "isExcep？=" + isExceptionHappend + ", latitude=" + latitude + ", longtitude=" + longtitude + ", height=" + height + ", cep=" + cep + ", heading=" + heading + ", motionType=" + motionType + '}';
    }
}
