/*
 * Draws a square focus marker whose side is the size given to the constructor, with a short tick
 * pointing inward from the middle of each edge. onMeasure ignores the parent's specs, so the view
 * is always exactly size by size.
 */
package com.dianping.photo.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The square marker drawn where the user tapped to focus.
 */
public class FocusView extends View {

    private final int size;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FocusView(Context context, int size) {
        super(context);
        this.size = size;
        paint.setStyle(Paint.Style.STROKE);
        // The stroke grows with the marker but never drops below 2 px: size 120 gives 3 px, size
        // 40 gives 1 px, which is raised to 2.
        paint.setStrokeWidth(Math.max(2, size / 40f));
        paint.setColor(0xff00ee00);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is inset by half the stroke width so the whole stroke lies inside the view
        // instead of half of it being clipped at the edges.
        float half = paint.getStrokeWidth() / 2;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, paint);
        // Each tick is an eighth of the side, so a 120 px marker gets 15 px ticks measured from
        // the inner edge of the outline.
        float tick = getWidth() / 8f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawLine(cx, half, cx, half + tick, paint);
        canvas.drawLine(cx, getHeight() - half, cx, getHeight() - half - tick, paint);
        canvas.drawLine(half, cy, half + tick, cy, paint);
        canvas.drawLine(getWidth() - half, cy, getWidth() - half - tick, cy, paint);
    }
}
