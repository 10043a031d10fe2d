/*
 * An immutable pair of pixel width and height, set once in the constructor and read through the
 * getters.
 */
package com.dianping.videoview.widget.scale;

/**
 * A width and height in pixels.
 */
public class VideoScaleSize {

    private final int width;
    private final int height;

    public VideoScaleSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
