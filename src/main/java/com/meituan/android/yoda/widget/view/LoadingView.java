/*
 * Draws a back arrow as two stroked lines, or a cross while mIsLoading is set. In touch mode it
 * acts as a clickable button with a ripple. Styling comes from XML attributes read once in init. A
 * RippleHelper is created on attach and released on detach, and in between it draws the ripple and
 * sees every touch. When a ripple animation ends or is cancelled, the back listener is called with
 * false through the view's message queue.
 */
package com.meituan.android.yoda.widget.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.util.SafeTypedArray;
import com.meituan.android.yoda.widget.tool.RippleHelper;

public class LoadingView extends View {

    private static final String TAG = LoadingView.class.getSimpleName();

    private Paint mPaint = new Paint();
    private int mLoadingColor = Color.parseColor("#06C1AE");
    private int mNoLoadingColor = Color.parseColor("#696969");

    /**
     * Stroke width in pixels, kept when the attribute is absent.
     */
    private int mPaintWidth = 5;

    private boolean mDrawReverse = false;
    private boolean mTouchMode = false;

    private RippleHelper mRippleHelper = null;

    private boolean mIsLoading = false;

    private int mPaintAlpha = 0xFF;

    private ValueAnimator mStartLoadingAnimator = null;
    private ValueAnimator mStopLoadingAnimator = null;

    IEventParamCallback<Boolean> mBackListener = null;



    public LoadingView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, Paint paint) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context ctx, AttributeSet attrs, int defStyleAttr) {
        SafeTypedArray safeTypedArray = SafeTypedArray.newInstance(ctx, attrs, R.styleable.YodaXmlConfig, defStyleAttr, 0);

        mDrawReverse = safeTypedArray.getBoolean(R.styleable.YodaXmlConfig_yoda_reverse, false);

        mTouchMode = safeTypedArray.getBoolean(R.styleable.YodaXmlConfig_yoda_touchMode, false);

        // The XML colour is only a default that the switch flag below may override.
        mNoLoadingColor = safeTypedArray.getColor(R.styleable.YodaXmlConfig_yoda_paint_color, mNoLoadingColor);

        mPaintWidth = safeTypedArray.getDimensionPixelOffset(R.styleable.YodaXmlConfig_yoda_paint_width, mPaintWidth);

        safeTypedArray.getBoolean(R.styleable.YodaXmlConfig_yoda_animate, false);

        boolean isDefaultStyle = safeTypedArray.getBoolean(R.styleable.YodaXmlConfig_yoda_switch, false);
        if(isDefaultStyle){
            // With the switch flag set, the arrow colour comes from the shared UI config instead
            // of XML.
            mNoLoadingColor = UIConfigEntrance.get().getToolbarBackArrowColor();
        }

        safeTypedArray.recycle();

        // Applies the idle colour, since mIsLoading starts false.
        initPaint(mIsLoading);

        // Clickable makes super.onTouchEvent consume ACTION_DOWN, so the view keeps receiving the
        // rest of the gesture that the ripple follows.
        if (mTouchMode) {
            setClickable(true);
            setFocusable(true);
            setFocusableInTouchMode(true);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mTouchMode) {
            // The helper exists only while attached, so drawing and touch handling in touch mode
            // rely on attach having run first.
            mRippleHelper = new RippleHelper(this).setAnimationListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Posting runs the listener after the animator callback returns; the null
                    // check covers a listener cleared by detach before the post runs.
                    LoadingView.this.post(() -> {
                        if (mBackListener != null) {
                            mBackListener.onEvent(false);
                        }
                    });

                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    LoadingView.this.post(() -> {
                        if (mBackListener != null) {
                            mBackListener.onEvent(false);
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Ripple painted first, so the lines are drawn over it.
        if (mTouchMode) {
            mRippleHelper.onDraw(canvas);
        }

        if(mIsLoading){
            // Loading draws a cross from corner to corner.
            canvas.drawLine(0, 0, getWidth(), getHeight(), mPaint);
            canvas.drawLine(getWidth(), 0, 0, getHeight(), mPaint);
        }else if (mDrawReverse) {
            // Reverse draws a right-pointing chevron: for a 40 by 40 view, from (10,0) to (30,20)
            // to (10,40).
            canvas.drawLine(getWidth() / 4, 0, getWidth() * 3 / 4, getHeight() / 2, mPaint);
            canvas.drawLine(getWidth() * 3 / 4, getHeight() / 2, getWidth() / 4, getHeight(), mPaint);
        } else {
            // The default mirrors it to point left: from (30,0) to (10,20) to (30,40); integer
            // division rounds the quarter points down.
            canvas.drawLine(getWidth() * 3 / 4, 0, getWidth() / 4, getHeight() / 2, mPaint);
            canvas.drawLine(getWidth() / 4, getHeight() / 2, getWidth() * 3 / 4, getHeight(), mPaint);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTouchMode) {
            // Delegate touch event to RippleHelper
            mRippleHelper.onTouchEvent(event);
        }

        // The ripple only watches events; click handling and the return value stay with View.
        return super.onTouchEvent(event);
    }

    private void initPaint(boolean loading) {
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(mPaintWidth);

        if (loading) {
            mPaint.setColor(mLoadingColor);
        } else {
            mPaint.setColor(mNoLoadingColor);
        }

        invalidate();
    }

    public void setBackPressListener(IEventParamCallback<Boolean> callback) {
        mBackListener = callback;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mTouchMode) {
            mRippleHelper.recycle();
            mRippleHelper = null;
        }

        // Dropping the listener stops notifications after the view leaves the window; it must be
        // set again after reattaching.
        mBackListener = null;
    }
}
