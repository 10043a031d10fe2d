/*
 * ImageView that clips its drawing to a rounded rectangle covering the whole view when the radius
 * is above 0. setRectAdius stores the radius and triggers a redraw.
 */
package com.sankuai.xm.chatkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片: 按设置的圆角半径裁剪绘制区域, 半径为0时按普通图片绘制
 */
public class RoundImageView extends ImageView {

    private float mRectRadius = 0;
    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置圆角半径(像素)
     */
    public void setRectAdius(float radius) {
        mRectRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of 0 or less draws the view as a plain ImageView.
        if (mRectRadius > 0) {
            // The path is rebuilt on every draw from the current size, so it follows changes in
            // layout. The Path and RectF are reused, so onDraw allocates nothing.
            mRect.set(0, 0, getWidth(), getHeight());
            mClipPath.reset();
            mClipPath.addRoundRect(mRect, mRectRadius, mRectRadius, Path.Direction.CW);
            // save and restore limit the clip to the image drawing, so later drawing on this
            // canvas is not clipped.
            canvas.save();
            canvas.clipPath(mClipPath);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
