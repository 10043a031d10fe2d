/*
 * Draws a round background and, inset inside it, a 270° arc that a ValueAnimator rotates; each
 * full turn uses the next colour of the scheme. start builds the animator from the colour count at
 * that moment, and each update invalidates both the drawable and the parent view. stop cancels the
 * animator and drops it.
 */
package com.meituan.android.yoda.widget.tool;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A spinning arc, drawn in turn in each colour of the scheme.
 */
public class FancyProgressDrawable extends Drawable implements Animatable {

    private final View mParent;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private int[] mColors = new int[]{0xFF000000};
    private float mRotation;
    private ValueAnimator mAnimator;

    public FancyProgressDrawable(Context context, View parent) {
        mParent = parent;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mBackgroundPaint.setColor(0x00000000);
    }

    /**
     * A null or empty array keeps the current colours. A running animation keeps the range it was
     * started with until stop and start are called.
     */
    public void setColorSchemeColors(int... colors) {
        if (colors != null && colors.length > 0) {
            mColors = colors;
        }
    }

    public void setBackgroundColor(int color) {
        mBackgroundPaint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        // The arc is inset by twice the stroke width (6 dp) so that the stroke stays inside the
        // background circle.
        float inset = mPaint.getStrokeWidth() * 2;
        mBounds.set(getBounds());
        canvas.drawOval(mBounds, mBackgroundPaint);
        mBounds.inset(inset, inset);
        // One colour per full turn: with three colours and mRotation at 400, the index is 1 and
        // the arc starts at 40°.
        mPaint.setColor(mColors[(int) (mRotation / 360f) % mColors.length]);
        canvas.drawArc(mBounds, mRotation % 360f, 270f, false, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        // The range covers one turn per colour at 1333 ms a turn, so three colours give 0 to 1080
        // over 3999 ms, repeated forever at constant speed.
        mAnimator = ValueAnimator.ofFloat(0f, 360f * mColors.length);
        mAnimator.setDuration(1333L * mColors.length);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mRotation = (float) animation.getAnimatedValue();
            invalidateSelf();
            if (mParent != null) {
                mParent.invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    public void stop() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    public boolean isRunning() {
        return mAnimator != null && mAnimator.isRunning();
    }
}
