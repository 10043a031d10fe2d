/*
 * Holds one process-wide set of album picker options as public mutable fields on a lazily created
 * singleton. Callers that want defaults use getResetInstance, which puts every field back to its
 * default and returns that same shared object.
 */
package com.dianping.parrot.kit.album;

public class SelectionConfig {
    /**
     * These are bit flags: SHOW_IMAGE is 1 and SHOW_VIDEO is 2, so SHOW_ALL is 3.
     */
    public static final int SHOW_IMAGE = 0x01;
    public static final int SHOW_VIDEO = 0x01 << 1;
    public static final int SHOW_ALL = SHOW_IMAGE | SHOW_VIDEO;

    public boolean showSingleMediaType;
    public int showType = SHOW_IMAGE;
    public boolean mediaTypeExclusive;
    public boolean countable;
    public boolean capture;
    public int maxSelectable;
    public int spanCount;
    public int gridExpectedSize;
    public float thumbnailScale;
    public int orientation;

    private SelectionConfig() {
    }

    /**
     * This is an equality test, so a showType of SHOW_ALL (3) makes both this method and
     * onlyShowVideos return false.
     */
    public boolean onlyShowImages() {
        return showType == SHOW_IMAGE;
    }

    public boolean onlyShowVideos() {
        return showType == SHOW_VIDEO;
    }

    /**
     * The holder class is loaded on the first getInstance call, so the JVM's class initialization
     * creates the instance lazily and only once.
     */
    private static final class InstanceHolder {
        private static final SelectionConfig INSTANCE = new SelectionConfig();
    }

    public static SelectionConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static SelectionConfig getResetInstance(){
        SelectionConfig selectionConfig = getInstance();
        selectionConfig.reset();
        return selectionConfig;
    }

    private void reset() {
        mediaTypeExclusive = true;
        showSingleMediaType = false;
        orientation = 0;
        countable = false;
        maxSelectable = 1;
        capture = false;
        spanCount = 3;
        gridExpectedSize = 0;
        thumbnailScale = 0.5f;
        showType = SHOW_IMAGE;
    }
}
