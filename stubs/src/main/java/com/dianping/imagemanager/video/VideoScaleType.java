// Stand-in for the image manager's older video scale type enum; it is mapped by ordinal onto
// com.dianping.videoview.widget.scale.VideoScaleType, so the order is the same.
package com.dianping.imagemanager.video;

@Deprecated
public enum VideoScaleType {
    FIT_X,
    FIT_XY,
    FIT_CENTER,
    FIT_START,
    FIT_END,
    CENTER,
    CENTER_TOP_CROP,
    CENTER_CROP,
    CENTER_BOTTOM_CROP,
    CENTER_INSIDE
}
