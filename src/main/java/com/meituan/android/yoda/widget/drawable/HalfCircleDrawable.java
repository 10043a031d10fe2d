/*
 * Draws a loading spinner made of two 140° arcs placed point-symmetrically about the center, each
 * starting with a short straight hook, and can spin it. startRotation creates, on first use, a
 * ValueAnimator that sweeps mRotationAngle from 0 to 360 every 700 ms and invalidates on each
 * frame. draw rotates the canvas by that angle before building both paths. Setting bounds stores
 * the full rect for the intrinsic sizes and an inset rect, shrunk by the padding, in which the
 * arcs are drawn. recycle ends the animator and drops it.
 */
package com.meituan.android.yoda.widget.drawable;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.animation.LinearInterpolator;

import com.meituan.android.yoda.interfaces.IFinalizer;
import com.meituan.android.yoda.util.Utils;

public final class HalfCircleDrawable extends Drawable implements IFinalizer {

    private static final String TAG = HalfCircleDrawable.class.getSimpleName();

    /**
     * Current spin angle in degrees, written only by the animator's update listener.
     */
    private float mRotationAngle = 0;

    private RectF mRealRectF = new RectF();

    private RectF mDrawRect = new RectF();

    /**
     * Arc start in canvas degrees, measured clockwise from 3 o'clock, so -5 starts the first arc
     * just above the right edge. With the 140° sweep, the arc ends at 135°.
     */
    @FloatRange(from = -90.0f, to = 0.0f)
    private float mStartAngle = -5;

    private float mSweepAngle = 140;

    private Path mAngle1Path = new Path();
    private Path mAngle2Path = new Path();

    private Paint mPaint;
    private float mStrokeWidth = 1;

    // Drawable内部draw时对外层的padding
    private RectF mDrawablePaddingRect = null;

    // 2条直线，三角形的高宽比
    private static final int Line2WidthPercent = 4;

    // 起始偏移角：25°
    private static final int ANGLE_OFFSET = 25;

    private ValueAnimator mValueAnimator;

    public HalfCircleDrawable() {

        mStrokeWidth = Utils.sp2px(mStrokeWidth);

        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#06c1ae"));

        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        mPaint.setStrokeWidth(mStrokeWidth);

        float padding = Utils.dp2px(1);
        mDrawablePaddingRect = new RectF(padding, padding, padding, padding);
    }

    // dp
    @SuppressWarnings("SameParameterValue")
    @UiThread
    public HalfCircleDrawable strokeWidth(int strokeWidth) {

        // Sets the padding to the new stroke width so the stroke is not clipped. mDrawRect is
        // recomputed only when bounds are set, so the new padding applies from the next bounds
        // change; call this before setting bounds.
        mStrokeWidth = Utils.dp2px(strokeWidth);
        mPaint.setStrokeWidth(mStrokeWidth);

        // 设置绘制的区域padding
        mDrawablePaddingRect = new RectF(mStrokeWidth, mStrokeWidth, mStrokeWidth, mStrokeWidth);
        invalidateSelf();

        return this;
    }

    @UiThread
    public HalfCircleDrawable color(@ColorInt int color) {

        mPaint.setColor(color);
        invalidateSelf();

        return this;
    }

    @UiThread
    public void startRotation(boolean rotation) {

        // Created once and reused. Linear interpolation with infinite restart gives one turn at
        // constant speed every 700 ms.
        if (mValueAnimator == null) {
            mValueAnimator = ValueAnimator.ofFloat(0, 360);
            mValueAnimator.setDuration(700);

            mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mValueAnimator.setRepeatMode(ValueAnimator.RESTART);

            mValueAnimator.setInterpolator(new LinearInterpolator());

            mValueAnimator.addUpdateListener(animation -> {
                mRotationAngle = (Float) animation.getAnimatedValue();
                invalidateSelf();
            });
        }

        if (rotation) {
            mValueAnimator.start();
        } else {
            // Ending keeps the animator so it can be started again; only recycle discards it.
            mValueAnimator.end();
        }
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        setHalfCircleBounds(left, top, right, bottom);
    }

    @Override
    public void setBounds(@NonNull Rect bounds) {
        super.setBounds(bounds);
        setHalfCircleBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    private void setHalfCircleBounds(int left, int top, int right, int bottom) {
        // drawable本身大小，用于getIntrinsicWidth
        mRealRectF.set(left, top, right, bottom);

        // Drawable内部小于本身大小，为了防止边上裁剪，要做收缩
        mDrawRect.set(left + mDrawablePaddingRect.left,
                top + mDrawablePaddingRect.top,
                right - mDrawablePaddingRect.right,
                bottom - mDrawablePaddingRect.bottom);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {

        // Saved and restored so the rotation does not carry over to later drawing on the same
        // canvas.
        canvas.save();
        // 旋转必须先于canvas.drawXXX
        canvas.rotate(mRotationAngle, (getIntrinsicWidth() / 2.0f), (getIntrinsicHeight() / 2.0f));

        // 当前起始角到圆弧终点的偏移量
        float endPoint2CircleOffsetX = (float) (mDrawRect.width() * (1 - Math.cos(Math.abs(mStartAngle) * Math.PI / 180)) / 2);
        // Together with the X offset, this places (centerX, centerY) at the first arc's start
        // point on a circle of radius width/2. For example, width 100 puts it about 0.19 px left
        // of the right edge and 4.36 px above center.
        float endPoint2CircleOffsetY = (float) (mDrawRect.width() * Math.sin(Math.abs(mStartAngle) * Math.PI / 180) / 2);

        // 圆弧终点到两个直线端点的偏移量
        float startPoint2EndPointOffsetX = (float) (mDrawRect.width() * Math.cos((2 * Math.abs(mStartAngle) + ANGLE_OFFSET) * Math.PI / 180) / Line2WidthPercent);
        // The hook is width / Line2WidthPercent long, at 2·|startAngle| + ANGLE_OFFSET = 35°. For
        // width 100 that is 25 px, split into about 20.5 px across and 14.3 px down.
        float startPoint2EndPointOffsetY = (float) (mDrawRect.width() * Math.sin((2 * Math.abs(mStartAngle) + ANGLE_OFFSET) * Math.PI / 180) / Line2WidthPercent);

        float centerX = mDrawRect.right - endPoint2CircleOffsetX;
        float centerY = mDrawRect.centerY() - endPoint2CircleOffsetY;

        // The hook starts inside the circle, down and to the left of the arc's start, and ends at
        // that start point, so the arc begins where the line ends.
        float startPointX = centerX - startPoint2EndPointOffsetX;
        float startPointY = centerY + startPoint2EndPointOffsetY;

        mAngle1Path.reset();
        mAngle1Path.moveTo(startPointX, startPointY);
        mAngle1Path.lineTo(centerX, centerY);
        mAngle1Path.addArc(mDrawRect, mStartAngle, mSweepAngle);
        canvas.drawPath(mAngle1Path, mPaint);

        mAngle2Path.reset();
        // 以绘制区域中心为对称中心的对称点
        Point newStartPoint = Point.mirrorBasedOnCenter(startPointX, startPointY, mDrawRect.centerX(), mDrawRect.centerY());
        // Point returns one shared instance, so the mirrored start must be read here before the
        // next mirrorBasedOnCenter call overwrites it.
        mAngle2Path.moveTo(newStartPoint.x, newStartPoint.y);
        // 起始点中心对称过去，终点会变
        Point newEndPoint = Point.mirrorBasedOnCenter(centerX, centerY, mDrawRect.centerX(), mDrawRect.centerY());
        mAngle2Path.lineTo(newEndPoint.x, newEndPoint.y);
        // The second arc starts 180° after the first, at 175°, which completes the point-symmetric
        // pair.
        mAngle2Path.addArc(mDrawRect, 180 + mStartAngle, mSweepAngle);
        canvas.drawPath(mAngle2Path, mPaint);

        canvas.restore();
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

        // Uses the raw bounds, not the padded draw rect. Before bounds are set, the base Drawable
        // value of -1 is returned.
        return mRealRectF.width() == 0 ? super.getIntrinsicWidth() : (int) mRealRectF.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return mRealRectF.height() == 0 ? super.getIntrinsicHeight() : (int) mRealRectF.height();
    }

    @Override
    @UiThread
    public void recycle() {
        if (mValueAnimator != null) {
            mValueAnimator.end();
            mValueAnimator = null;
        }
    }

    /**
     * Reflection helper backed by a single static instance. Every call returns the same object, so
     * each result must be read before the next call; it is used only from draw.
     */
    private static class Point {

        private static Point point = new Point();

        float x;
        float y;

        Point set(float x, float y) {
            this.x = x;
            this.y = y;
            return this;
        }

        static Point mirrorBasedOnCenter(float aX, float aY, float centerX, float centerY) {
            // Reflects a point through the center: for example, (90, 40) about (50, 50) becomes
            // (10, 60).
            return point.set(2 * centerX - aX, 2 * centerY - aY);
        }
    }
}
