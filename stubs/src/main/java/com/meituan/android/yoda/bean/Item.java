// Verification SDK's item JSON of the history steps (outside code, written from its callers).
package com.meituan.android.yoda.bean;

/**
 * A place (geohash, description) or a bought deal (dealid, title, image).
 */
public class Item {
    public String geohash;
    public String locationDesc;
    public String dealid;
    public String couponTitle;
    public String imageUrl;
}
