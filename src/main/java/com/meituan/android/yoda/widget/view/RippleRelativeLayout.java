/*
 * Wraps a RelativeLayout so that each press shows a ripple behind the children and, once that
 * ripple finishes, calls the event callback. ACTION_DOWN clears mHasProcessed. Whichever of the
 * ripple's end or cancel arrives first sets the flag again and posts the callback, so each press
 * notifies at most once. The RippleHelper lives from attach to detach, and both drawing and touch
 * handling use it.
 */
package com.meituan.android.yoda.widget.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.meituan.android.yoda.interfaces.IEventCallback;
import com.meituan.android.yoda.widget.tool.RippleHelper;

public class RippleRelativeLayout extends RelativeLayout {

    private static final String TAG = RippleRelativeLayout.class.getSimpleName();

    private RippleHelper mRippleHelper = null;

    IEventCallback mEventCallback;
    /**
     * Starts true, so a ripple ending before any ACTION_DOWN does not call back.
     */
    boolean mHasProcessed = true;

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mEventCallback != null) {
                mEventCallback.onEvent();
            }
        }
    };

    public RippleRelativeLayout(Context context) {
        super(context);
    }

    public RippleRelativeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleRelativeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        mRippleHelper = new RippleHelper(this)
                .animationTime(250)
                .animationStartValue(0.3f)
                .setAnimationListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (mEventCallback != null && !mHasProcessed) {
                            mHasProcessed = true;
                            // Removes any queued mRunnable so the callback is not delivered a
                            // second time through it.
                            RippleRelativeLayout.this.removeCallbacks(mRunnable);
                            // Posting lets the callback run after the animator's own callback has
                            // returned.
                            RippleRelativeLayout.this.post(() -> mEventCallback.onEvent());
                        }

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        if (mEventCallback != null && !mHasProcessed) {
                            mHasProcessed = true;
                            RippleRelativeLayout.this.removeCallbacks(mRunnable);
                            RippleRelativeLayout.this.post(() -> mEventCallback.onEvent());
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn before the children, so they stay on top of the ripple; this needs the helper,
        // which exists only while attached.
        mRippleHelper.onDraw(canvas);

        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Each new press re-arms the one-shot callback.
            mHasProcessed = false;
        }
        // Delegate touch event to RippleHelper
        mRippleHelper.onTouchEvent(event);

        // The ripple only watches the events; the return value comes from RelativeLayout.
        return super.onTouchEvent(event);
    }

    /**
     * Returns this so the call can be chained.
     */
    public RippleRelativeLayout setEventCallback(IEventCallback eventCallback) {
        mEventCallback = eventCallback;
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        mRippleHelper.recycle();
        mRippleHelper = null;
        mEventCallback = null;
    }
}
