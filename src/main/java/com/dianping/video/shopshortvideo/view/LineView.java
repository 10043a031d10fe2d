/*
 * Draws one horizontally centred bar filling the view's height, whose width can be set from
 * outside and which falls back to the full view width.
 */
package com.dianping.video.shopshortvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The recording countdown bar: a line of lineWidth pixels centred in the view, which an animator
 * shortens to 0 while recording.
 */
public class LineView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 until set, meaning the full view width.
     */
    private int lineWidth = -1;

    public LineView(Context context) {
        this(context, null);
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xffff6633);
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
        // invalidate() redraws the bar on each change, so an animator can call this on every
        // frame.
        invalidate();
    }

    public int getLineWidth() {
        return lineWidth < 0 ? getWidth() : lineWidth;
    }

    public void setLineColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getLineWidth();
        // Example: a view 300 px wide with a line of 100 px gives left 100 and right 200.
        float left = (getWidth() - width) / 2f;
        canvas.drawRect(left, 0, left + width, getHeight(), paint);
    }
}
