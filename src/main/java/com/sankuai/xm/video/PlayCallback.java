package com.sankuai.xm.video;

/**
 * Held by VideoAgent for the video being played.
 */
public interface PlayCallback {
}
