package com.dianping.configservice.impl;

import org.json.JSONObject;

/**
 * Config values read at start-up, taken from the last config the server sent.
 */
public class ConfigHelper {

    /**
     * Whether image urls get the view's size filled in when the caller gave none; 0 is off.
     */
    public static int urlCompletionFlag = 0;

    /**
     * Largest width of an uploaded image; larger ones are scaled down.
     */
    public static int scaleImageSizeWidth = 2048;

    /**
     * Largest height of an uploaded image; larger ones are scaled down.
     */
    public static int scaleImageSizeHeight = 2048;

    /**
     * Keeps each value the config does not name.
     */
    static void update(JSONObject config) {
        urlCompletionFlag = config.optInt("urlCompletionFlag", urlCompletionFlag);
        scaleImageSizeWidth = config.optInt("scaleImageSizeWidth", scaleImageSizeWidth);
        scaleImageSizeHeight = config.optInt("scaleImageSizeHeight", scaleImageSizeHeight);
    }
}
