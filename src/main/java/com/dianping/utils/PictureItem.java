package com.dianping.utils;

import android.graphics.Bitmap;

/**
 * One cell of the picture and video picker of a moment: a picked picture or video (its path),
 * or one of the "add picture" / "add video" cells (resId is their icon).
 */
public class PictureItem {

    public String url;
    public int resId;
    public boolean isVideo;
    public Bitmap videoThumb;
    public boolean isPictureSelectIcon;
    public boolean isVideoSelectIcon;
    /**
     * Whether the cell shows its delete button; only picked items have one.
     */
    public boolean showDelete = true;
    /**
     * The warning shown on a picture too big to upload, or empty.
     */
    public String bigPicalert = "";
}
