// Stand-in for the chat kit's bubble widgets: the message bubble.
package com.dianping.parrot.kit.widget.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Message bubble: a rounded rectangle in the bubble colour (a colour background of the layout, else
 * white) drawn behind the content.
 */
public class BubbleLayout extends LinearLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float radius;
    private int bubbleColor = 0xFFFFFFFF;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 6 * context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        // A colour background given in the layout becomes the bubble colour.
        if (getBackground() instanceof ColorDrawable) {
            bubbleColor = ((ColorDrawable) getBackground()).getColor();
            setBackgroundDrawable(null);
        }
        paint.setColor(bubbleColor);
    }

    public void setBubbleColor(int color) {
        bubbleColor = color;
        paint.setColor(color);
        invalidate();
    }

    public int getBubbleColor() {
        return bubbleColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
        super.onDraw(canvas);
    }
}
