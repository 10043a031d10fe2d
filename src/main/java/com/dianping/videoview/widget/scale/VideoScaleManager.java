/*
 * Builds android.graphics.Matrix transforms that place a video frame of mVideoSize inside a view
 * of mViewSize for a given VideoScaleType. getScaleMatrix returns scale-only matrices about a
 * pivot point in view coordinates. Its factors are relative to content that already fills the
 * whole view, which is why FIT_XY is the identity. getImageViewScaleTypeTransMatrix instead starts
 * from the frame at its native pixel size and applies one uniform scale plus a translation.
 * setImageViewScaleType applies that matrix only when the type maps to ImageView.ScaleType.MATRIX.
 * Both sizes are fixed at construction, so a change of either needs a new manager.
 */
package com.dianping.videoview.widget.scale;

import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * 根据指定的VideoScaleType参数，
 * 不使用ImageView.ScaleType，而计算相应的Matrix实现对视频播放画面的缩放
 */

public class VideoScaleManager {
    private VideoScaleSize mViewSize;
    private VideoScaleSize mVideoSize;

    public VideoScaleManager(VideoScaleSize viewSize, VideoScaleSize videoSize) {
        mViewSize = viewSize;
        mVideoSize = videoSize;
    }

    /**
     * An enum value not handled here falls through to null, and a null argument throws
     * NullPointerException at the switch.
     */
    public Matrix getScaleMatrix(VideoScaleType scalableType) {
        switch (scalableType) {
            case FIT_X:
                return fitX();
            case FIT_XY:
                return fitXY();
            case FIT_CENTER:
                return fitCenter();
            case FIT_START:
                return fitStart();
            case FIT_END:
                return fitEnd();
            case CENTER:
                return getOriginalScale(PivotPoint.CENTER);
            case CENTER_TOP_CROP:
                return getCropScale(PivotPoint.CENTER_TOP);
            case CENTER_CROP:
                return getCropScale(PivotPoint.CENTER);
            case CENTER_BOTTOM_CROP:
                return getCropScale(PivotPoint.CENTER_BOTTOM);
            case CENTER_INSIDE:
                return centerInside();
        }
        return null;
    }

    private Matrix getMatrix(float sx, float sy, float px, float py) {
        Matrix matrix = new Matrix();
        matrix.setScale(sx, sy, px, py);
        return matrix;
    }

    /**
     * Maps a named pivot to a corner, edge midpoint or the centre of the view. CENTER_TOP, for
     * example, is (width/2, 0), so scaling about it keeps the top edge fixed.
     */
    private Matrix getMatrix(float sx, float sy, PivotPoint pivotPoint) {
        switch (pivotPoint) {
            case LEFT_TOP:
                return getMatrix(sx, sy, 0, 0);
            case LEFT_CENTER:
                return getMatrix(sx, sy, 0, mViewSize.getHeight() / 2f);
            case LEFT_BOTTOM:
                return getMatrix(sx, sy, 0, mViewSize.getHeight());
            case CENTER_TOP:
                return getMatrix(sx, sy, mViewSize.getWidth() / 2f, 0);
            case CENTER:
                return getMatrix(sx, sy, mViewSize.getWidth() / 2f, mViewSize.getHeight() / 2f);
            case CENTER_BOTTOM:
                return getMatrix(sx, sy, mViewSize.getWidth() / 2f, mViewSize.getHeight());
            case RIGHT_TOP:
                return getMatrix(sx, sy, mViewSize.getWidth(), 0);
            case RIGHT_CENTER:
                return getMatrix(sx, sy, mViewSize.getWidth(), mViewSize.getHeight() / 2f);
            case RIGHT_BOTTOM:
                return getMatrix(sx, sy, mViewSize.getWidth(), mViewSize.getHeight());
            default:
                throw new IllegalArgumentException("Illegal PivotPoint");
        }
    }

    /**
     * Divides the smaller view-to-video ratio by each ratio, so one axis stays at 1 and the other
     * shrinks. View 1000x500 with video 400x400 gives ratios 2.5 and 1.25 and a minimum of 1.25,
     * so sx is 0.5 and sy is 1: a 500x500 square with the video's aspect ratio.
     */
    private Matrix getFitScale(PivotPoint pivotPoint) {
        float sx = mViewSize.getWidth() / (float) mVideoSize.getWidth();
        float sy = mViewSize.getHeight() / (float) mVideoSize.getHeight();
        float minScale = Math.min(sx, sy);
        sx = minScale / sx;
        sy = minScale / sy;

        return getMatrix(sx, sy, pivotPoint);
    }

    private Matrix fitXY() {
        return getMatrix(1.f, 1.f, PivotPoint.LEFT_TOP);
    }

    private Matrix fitStart() {
        return getFitScale(PivotPoint.LEFT_TOP);
    }

    private Matrix fitCenter() {
        return getFitScale(PivotPoint.CENTER);
    }

    private Matrix fitEnd() {
        return getFitScale(PivotPoint.RIGHT_BOTTOM);
    }

    private Matrix fitX() {
        // 宽度撑满，纵向按视频宽高比与控件宽高比之比缩放
        float sy = ((float) mVideoSize.getHeight() / (float) mVideoSize.getWidth()) * ((float) mViewSize.getWidth() / (float) mViewSize.getHeight());
        // Video 400x400 in view 1000x500 gives sy = 1 * 2 = 2, so the height grows to 1000 about
        // the centre and 250 pixels at the top and at the bottom fall outside the view.
        return getMatrix(1.f, sy, PivotPoint.CENTER);
    }

    /**
     * Undoes the stretch to the view. View 1000x500 with video 400x400 gives sx 0.4 and sy 0.8,
     * which leaves a 400x400 area at native size around the pivot.
     */
    private Matrix getOriginalScale(PivotPoint pivotPoint) {
        float sx = (float) mVideoSize.getWidth() / (float) mViewSize.getWidth();
        float sy = (float) mVideoSize.getHeight() / (float) mViewSize.getHeight();
        return getMatrix(sx, sy, pivotPoint);
    }

    /**
     * Same as getFitScale but with the larger ratio, so one axis grows past the view and is
     * clipped. View 1000x500 with video 400x400 gives a maximum of 2.5, so sx is 1 and sy is 2.
     */
    private Matrix getCropScale(PivotPoint pivotPoint) {
        float sx = (float) mViewSize.getWidth() / (float) mVideoSize.getWidth();
        float sy = (float) mViewSize.getHeight() / (float) mVideoSize.getHeight();
        float maxScale = Math.max(sx, sy);
        sx = maxScale / sx;
        sy = maxScale / sy;
        return getMatrix(sx, sy, pivotPoint);
    }

    /**
     * Uses native size when both dimensions fit; otherwise fitCenter shrinks the frame. Either way
     * the frame is never enlarged.
     */
    private Matrix centerInside() {
        if (mVideoSize.getWidth() <= mViewSize.getWidth()
                && mVideoSize.getHeight() <= mViewSize.getHeight()) {
            return getOriginalScale(PivotPoint.CENTER);
        } else {
            return fitCenter();
        }
    }

    /**
     * 为目前的ImageView设置自定义的ScaleType
     */
    public void setImageViewScaleType(ImageView imageView, VideoScaleType videoScaleType) {
        ImageView.ScaleType scaleType = videoScaleType.toImageScaleType();
        imageView.setScaleType(scaleType);
        if (scaleType == ImageView.ScaleType.MATRIX) {
            Matrix m = getImageViewScaleTypeTransMatrix(videoScaleType);
            imageView.setImageMatrix(m);
        }
    }

    /**
     * Types other than the three cases get an identity matrix. For FIT_X, view 1000x500 with video
     * 400x400 gives scale 2.5 and a 1000x1000 image, shifted vertically by (500 - 1000) / 2 = -250
     * so that its middle shows.
     */
    public Matrix getImageViewScaleTypeTransMatrix(VideoScaleType videoScaleType) {
        Matrix m = new Matrix();
        float dwidth = mViewSize.getWidth();
        float dheight = mViewSize.getHeight();
        float scaleFactor;
        switch (videoScaleType) {
            case FIT_X:
                // 按原视频比例缩放，宽度撑满，居中显示
                scaleFactor = dwidth / mVideoSize.getWidth();
                m.postScale(scaleFactor, scaleFactor);
                m.postTranslate((dwidth - mVideoSize.getWidth() * scaleFactor) / 2, (dheight - mVideoSize.getHeight() * scaleFactor) / 2);
                break;
            case CENTER_TOP_CROP:
                scaleFactor = Math.max(dwidth / mVideoSize.getWidth(), dheight / mVideoSize.getHeight());
                m.postScale(scaleFactor, scaleFactor);
                m.postTranslate((dwidth - mVideoSize.getWidth() * scaleFactor) / 2, 0); //水平居中，顶部对齐
                break;
            case CENTER_BOTTOM_CROP:
                scaleFactor = Math.max(dwidth / mVideoSize.getWidth(), dheight / mVideoSize.getHeight());
                m.postScale(scaleFactor, scaleFactor);
                m.postTranslate((dwidth - mVideoSize.getWidth() * scaleFactor) / 2, dheight - mVideoSize.getHeight() * scaleFactor); //水平居中，底部对齐
                break;
        }

        return m;
    }
}
