package com.dianping.videoview.widget.scale;

import android.widget.ImageView;

/**
 * How a video frame is fitted into its view. Layouts name these by ordinal (attr videoScaleType),
 * so the order stays as it is.
 */
public enum VideoScaleType {
    /**
     * Keeps the ratio, fills the width and centres vertically.
     */
    FIT_X,
    FIT_XY,
    FIT_CENTER,
    FIT_START,
    FIT_END,
    CENTER,
    CENTER_TOP_CROP,
    CENTER_CROP,
    CENTER_BOTTOM_CROP,
    CENTER_INSIDE;

    /**
     * The ImageView scale type showing a cover the same way; the types with no ImageView
     * counterpart use a matrix (see VideoScaleManager.getImageViewScaleTypeTransMatrix).
     */
    public ImageView.ScaleType toImageScaleType() {
        switch (this) {
            case FIT_XY:
                return ImageView.ScaleType.FIT_XY;
            case FIT_CENTER:
                return ImageView.ScaleType.FIT_CENTER;
            case FIT_START:
                return ImageView.ScaleType.FIT_START;
            case FIT_END:
                return ImageView.ScaleType.FIT_END;
            case CENTER:
                return ImageView.ScaleType.CENTER;
            case CENTER_CROP:
                return ImageView.ScaleType.CENTER_CROP;
            case CENTER_INSIDE:
                return ImageView.ScaleType.CENTER_INSIDE;
            default:
                return ImageView.ScaleType.MATRIX;
        }
    }
}
