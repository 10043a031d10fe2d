/*
 * Draws a touch ripple for a host view that forwards its own draw and touch calls here. A press
 * stores the touch point and starts a ValueAnimator from the start value to 1. Each frame stores
 * the fraction in mProgress and invalidates the host, whose onDraw then paints a circle scaled by
 * that fraction. When the animation ends, mProgress goes back to -1 so nothing is drawn, and the
 * optional listener hears each animator callback. The builder-style setters apply from the next
 * press, and recycle detaches everything.
 */
package com.meituan.android.yoda.widget.tool;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the press ripple of a view: a translucent circle growing from the touch point. The
 * listener hears when a ripple ends.
 */
public class RippleHelper {

    private final View mView;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private Animator.AnimatorListener mListener;
    /**
     * Animator duration in milliseconds, read at each press, so a change applies from the next
     * ripple onward.
     */
    private long mDuration = 300;
    private float mStartValue = 0f;
    /**
     * Current growth fraction between the start value and 1. The value -1 means no ripple is
     * showing, so onDraw paints nothing.
     */
    private float mProgress = -1f;
    private float mX;
    private float mY;

    public RippleHelper(View view) {
        this.mView = view;
        mPaint.setColor(0x22000000);
    }

    public RippleHelper animationTime(long duration) {
        mDuration = duration;
        return this;
    }

    public RippleHelper animationStartValue(float startValue) {
        mStartValue = startValue;
        return this;
    }

    public RippleHelper setAnimationListener(Animator.AnimatorListener listener) {
        mListener = listener;
        return this;
    }

    public void onDraw(Canvas canvas) {
        if (mProgress < 0) {
            return;
        }
        // The radius is a fraction of the view's diagonal, so at 1 the circle covers the whole
        // view from any touch point inside it. For a 300 by 400 view the diagonal is 500, so at
        // progress 0.5 the radius is 250.
        float radius = (float) Math.hypot(mView.getWidth(), mView.getHeight()) * mProgress;
        canvas.drawCircle(mX, mY, radius, mPaint);
    }

    /**
     * A press starts a ripple at the touch point.
     */
    public void onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return;
        }
        mX = event.getX();
        mY = event.getY();
        // A press during a running ripple cancels it first. The cancelled animator's end callback
        // resets progress, and then the new animator's frames take over.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mStartValue, 1f);
        mAnimator.setDuration(mDuration);
        mAnimator.addUpdateListener(animation -> {
            mProgress = (float) animation.getAnimatedValue();
            mView.invalidate();
        });
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mListener != null) {
                    mListener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mProgress = -1f;
                mView.invalidate();
                if (mListener != null) {
                    mListener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (mListener != null) {
                    mListener.onAnimationCancel(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (mListener != null) {
                    mListener.onAnimationRepeat(animation);
                }
            }
        });
        mAnimator.start();
    }

    public void recycle() {
        // Listeners are removed before the cancel, so the cancel reaches neither this helper's end
        // handler nor the caller's listener.
        if (mAnimator != null) {
            mAnimator.removeAllUpdateListeners();
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
        mListener = null;
    }
}
