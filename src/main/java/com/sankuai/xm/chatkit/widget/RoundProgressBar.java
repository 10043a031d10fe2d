/*
 * Draws a circular progress ring: a half-transparent white circle as the track, then a white arc
 * that starts at the top, runs clockwise and sweeps in proportion to the progress. Progress is
 * clamped to 0 to 100. setProgress redraws with postInvalidate, so it can be called from any
 * thread.
 */
package com.sankuai.xm.chatkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sankuai.xm.chatkit.util.UiUtils;

/**
 * Ring progress bar, 0 to 100, showing the download of a video message.
 */
public class RoundProgressBar extends View {
    private static final int MAX = 100;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final float mRoundWidth;
    private int mProgress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The stroke is 3dp wide. The radius takes off half of it, so the stroke stays inside the
        // view.
        mRoundWidth = UiUtils.dp2px(context, 3.0F);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRoundWidth);
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Values outside 0 to 100 are clamped.
     */
    public synchronized void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(MAX, progress));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 60px square view at density 2 has a 6px stroke and a radius of 30 - 3 = 27.
        float radius = Math.min(getWidth(), getHeight()) / 2f - mRoundWidth / 2;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;

        mPaint.setColor(Color.argb(128, 255, 255, 255));
        canvas.drawCircle(cx, cy, radius, mPaint);

        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mPaint.setColor(Color.WHITE);
        // The arc starts at -90 degrees, which is the top. A progress of 25 sweeps 360 × 25 / 100
        // = 90 degrees; the float factor keeps the fraction.
        canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mPaint);
    }
}
