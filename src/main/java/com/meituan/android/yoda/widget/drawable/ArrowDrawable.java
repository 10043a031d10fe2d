/*
 * Draws a one-stroke chevron inside the largest square centered in the drawable's bounds: '<' by
 * default, or '>' after reverse(). The setters return this so color, stroke width in dp and an
 * explicit height in dp can be chained. They do not invalidate, so changes appear on the next
 * draw. Setting bounds recomputes the square, and draw rebuilds the path on every call from that
 * square and the optional height.
 */
package com.meituan.android.yoda.widget.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meituan.android.yoda.util.Utils;

public final class ArrowDrawable extends Drawable {

    private static final String TAG = ArrowDrawable.class.getSimpleName();

    private RectF mDrawRectF = new RectF();

    private Path mDrawPath = new Path();

    private Paint mPaint;

    /**
     * Chevron height in px. 0 means the arrow spans the square's full height instead.
     */
    private float mDrawableHeight = 0;

    // default false
    // '<' false；'>' true
    private boolean mDrawReverse = false;

    public ArrowDrawable() {

        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#333333"));

        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(Utils.dp2px(2));
    }

    public ArrowDrawable reverse() {

        mDrawReverse = true;

        return this;
    }

    public ArrowDrawable strokeWidth(float strokeWidth) {

        mPaint.setStrokeWidth(Utils.dp2px(strokeWidth));

        return this;
    }

    public ArrowDrawable color(int color) {

        mPaint.setColor(color);

        return this;
    }

    // dp
    public ArrowDrawable height(float height) {

        mDrawableHeight = Utils.dp2px(height);

        return this;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        setRoundDrawable(left, top, right, bottom);
    }

    @Override
    public void setBounds(@NonNull Rect bounds) {
        super.setBounds(bounds);
        setRoundDrawable(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    /**
     * Keeps the arrow's area square: the side is the shorter bound dimension, centered in the
     * bounds. For example, bounds (0,0,100,60) give delta 30 and the square (20,0,80,60).
     */
    private void setRoundDrawable(int left, int top, int right, int bottom) {

        float centerX = (left + right) / 2.0f;
        float centerY = (top + bottom) / 2.0f;
        float delta;
        if (right - left > bottom - top) {
            delta = (bottom - top) / 2.0f;
        } else {
            delta = (right - left) / 2.0f;
        }

        mDrawRectF.set(centerX - delta, centerY - delta, centerX + delta, centerY + delta);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {

        mDrawPath.reset();
        if (mDrawReverse) {
            if (mDrawableHeight <= 0) {
                // With no height set, the chevron runs from the square's top to its bottom, with x
                // positions at one quarter and three quarters of the square's width.
                mDrawPath.moveTo(mDrawRectF.width() / 4.0f, mDrawRectF.top);
                mDrawPath.lineTo(mDrawRectF.width() * 3.0f / 4, mDrawRectF.centerY());
                mDrawPath.lineTo(mDrawRectF.width() / 4, mDrawRectF.bottom);
            } else {
                // With a height h set, the '>' tip sits h/4 right of the square's center and both
                // ends sit h/4 left of it, h/2 above and below. For example, h = 24 px spans x
                // from center-6 to center+6 and y from center-12 to center+12.
                mDrawPath.moveTo(mDrawRectF.centerX() - mDrawableHeight / 4, mDrawRectF.centerY() - mDrawableHeight / 2);
                mDrawPath.lineTo(mDrawRectF.centerX() + mDrawableHeight / 4, mDrawRectF.centerY());
                mDrawPath.lineTo(mDrawRectF.centerX() - mDrawableHeight / 4, mDrawRectF.centerY() + mDrawableHeight / 2);
            }
        } else {
            // Mirrors the reversed case: the tip moves to the left and the ends move to the right.
            if (mDrawableHeight <= 0) {
                mDrawPath.moveTo(mDrawRectF.width() * 3.0f / 4, mDrawRectF.top);
                mDrawPath.lineTo(mDrawRectF.width() / 4, mDrawRectF.centerY());
                mDrawPath.lineTo(mDrawRectF.width() * 3.0f / 4, mDrawRectF.bottom);
            } else {
                mDrawPath.moveTo(mDrawRectF.centerX() + mDrawableHeight / 4, mDrawRectF.centerY() - mDrawableHeight / 2);
                mDrawPath.lineTo(mDrawRectF.centerX() - mDrawableHeight / 4, mDrawRectF.centerY());
                mDrawPath.lineTo(mDrawRectF.centerX() + mDrawableHeight / 4, mDrawRectF.centerY() + mDrawableHeight / 2);
            }
        }
        canvas.drawPath(mDrawPath, mPaint);
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {

        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // Until bounds are set the square is empty, and the base Drawable value of -1 is reported.
        return mDrawRectF.width() == 0 ? super.getIntrinsicWidth() : (int) mDrawRectF.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return mDrawRectF.height() == 0 ? super.getIntrinsicHeight() : (int) mDrawRectF.height();
    }
}
