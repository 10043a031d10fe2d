/*
 * Carries a location as latitude and longitude, plus a place name and a map image address. The
 * constructor tags the instance with the location message-type constant.
 */
package com.sankuai.xm.im.message.bean;

import com.sankuai.xm.im.IMConstant;

/**
 * 位置消息
 *
 */
public class GPSMessage extends IMMessage {

    /**
     * Coordinates are stored as given, with no range check. An unset pair reads as 0.0, 0.0, which
     * looks the same as a real point at that position.
     */
    private double mLatitude;   // 纬度
    private double mLongitude;  // 经度
    private String mName;       // 位置名称
    private String mImgUrl;     // 地图截图地址

    public GPSMessage() {
        setMsgType(IMConstant.Message.TYPE_GPS);
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        mImgUrl = imgUrl;
    }
}
