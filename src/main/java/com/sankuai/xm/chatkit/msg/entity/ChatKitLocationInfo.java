package com.sankuai.xm.chatkit.msg.entity;

/**
 * Body of a location message
 */
public class ChatKitLocationInfo {

    public double latitude;   //latitude
    public double longitude;  //longitude
    public String name;       //place name
    public String imgUrl;     //map snapshot URL
}
