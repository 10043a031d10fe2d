package com.dianping.dataservice.image.impl;

import com.dianping.dataservice.Request;

/**
 * An image to fetch.
 */
public class ImageRequest implements Request {

    private final String url;
    /**
     * 0 for a full-size photo, another number for a thumbnail kind.
     */
    private final int type;
    /**
     * True to take the image from the cache only, never from the network.
     */
    private final boolean cacheOnly;

    public ImageRequest(String url, int type, boolean cacheOnly) {
        this.url = url;
        this.type = type;
        this.cacheOnly = cacheOnly;
    }

    @Override
    public String url() {
        return url;
    }

    public int type() {
        return type;
    }

    public boolean cacheOnly() {
        return cacheOnly;
    }
}
