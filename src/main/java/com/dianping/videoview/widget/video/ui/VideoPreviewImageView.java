/*
 * Shows a video's preview frame and recomputes the image matrix after every layout and every
 * drawable change. A placeholder drawable is centred at no more than half the view's size and is
 * never enlarged. Other drawables are placed with
 * VideoScaleManager.getImageViewScaleTypeTransMatrix for the chosen VideoScaleType. For
 * quarter-turn rotations, width and height are swapped and the rotation is prepended to the
 * matrix.
 */
package com.dianping.videoview.widget.video.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.dianping.imagemanager.DPImageView;
import com.dianping.videoview.widget.scale.VideoScaleManager;
import com.dianping.videoview.widget.scale.VideoScaleSize;
import com.dianping.videoview.widget.scale.VideoScaleType;

public class VideoPreviewImageView extends DPImageView {

    private VideoScaleType mVideoScaleType;
    private int rotateDegree;

    public VideoPreviewImageView(Context context) {
        super(context);
        setAnimatedImageLooping(0);
    }

    /**
     * ImageView uses the image matrix only when its scale type is MATRIX, so the type chosen here
     * decides whether calAndApplyMatrix has a visible effect.
     */
    public void setVideoScaleType(VideoScaleType videoScaleType) {
        mVideoScaleType = videoScaleType;
        ImageView.ScaleType scaleType = mVideoScaleType.toImageScaleType();
        setScaleType(scaleType);
    }

    /**
     * A quarter-turn value such as 90 or 270 swaps width and height. It applies on the next layout or drawable change.
     */
    public void setRotateDegree(int rotateDegree) {
        this.rotateDegree = rotateDegree;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        calAndApplyMatrix();
    }

    @Override
    protected void setImageDrawableInternal(Drawable drawable, boolean fadein, boolean ignoreStateChange) {
        super.setImageDrawableInternal(drawable, fadein, ignoreStateChange);
        calAndApplyMatrix();
    }

    /**
     * Works in the padded content area. With no size yet or no drawable, the current matrix is
     * left unchanged.
     */
    private void calAndApplyMatrix() {
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // 控件实际尺寸为正且有图片时才计算
        if (viewWidth > 0 && viewHeight > 0 && getDrawable() != null) {
            Matrix m;
            int mVideoWidth = getDrawable().getIntrinsicWidth();
            int mVideoHeight = getDrawable().getIntrinsicHeight();
            if (isPlaceholder) { // 占位图片情况，居中显示一半尺寸
                m = new Matrix();
                // A 400x300 view with a 400x400 placeholder gives scales 0.5 and 0.375, so scale
                // 0.375: a 150x150 image offset by (125, 75). A 100x100 placeholder stays at scale
                // 1.
                float scalex = viewWidth / 2.f / mVideoWidth;
                float scaley = viewHeight / 2.f / mVideoHeight;
                float scale = Math.min(1.f, Math.min(scalex, scaley));
                m.postScale(scale, scale);
                m.postTranslate((viewWidth - mVideoWidth * scale) / 2f, (viewHeight - mVideoHeight * scale) / 2f);
            } else {
                VideoScaleSize viewSize = new VideoScaleSize(viewWidth, viewHeight);
                VideoScaleSize videoSize;
                // Fitting uses the size as shown after rotation, so at 90 or 270 degrees a
                // 1920x1080 frame is fitted as 1080x1920.
                if(rotateDegree % 180 != 0){
                    videoSize = new VideoScaleSize(mVideoHeight, mVideoWidth);
                }else {
                    videoSize = new VideoScaleSize(mVideoWidth, mVideoHeight);
                }
                VideoScaleManager videoScaleManager = new VideoScaleManager(viewSize, videoSize);
                // mVideoScaleType must already be set here, since the switch in that method throws
                // on null.
                m = videoScaleManager.getImageViewScaleTypeTransMatrix(mVideoScaleType);
                // The pre-calls apply in reverse order: rotate about the origin first, then shift
                // the rotated bounds back to the origin. For 90°, (x, y) maps to (h−y, x), which
                // fills the swapped size used above.
                if(rotateDegree != 0){
                    Matrix r = new Matrix();
                    r.setRotate(rotateDegree);
                    RectF bounds = new RectF(0, 0, mVideoWidth, mVideoHeight);
                    r.mapRect(bounds);
                    m.preTranslate(-bounds.left, -bounds.top);
                    m.preRotate(rotateDegree, 0, 0);
                }
            }
            setImageMatrix(m);
        }
    }
}
