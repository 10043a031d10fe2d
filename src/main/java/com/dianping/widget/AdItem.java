/*
 * Holds one banner entry: the image address to load and the address a tap opens, both changeable
 * through setters.
 */
package com.dianping.widget;

public class AdItem {
    private String imageURL;
    private String jumpURL;

    public AdItem(String imageURL, String jumpURL) {
        this.imageURL = imageURL;
        this.jumpURL = jumpURL;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getJumpURL() {
        return jumpURL;
    }

    public void setJumpURL(String jumpURL) {
        this.jumpURL = jumpURL;
    }
}
