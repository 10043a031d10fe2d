/*
 * ImageSpan for a smiley drawable, centred on the midpoint between the font's ascent and descent,
 * both when the line height is measured and when the drawable is drawn.
 */
package com.sankuai.xm.chatkit.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Span of a smiley picture, centred vertically on the text line.
 */
public class SmileyImageSpan extends ImageSpan {

    public SmileyImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect rect = getDrawable().getBounds();
        if (fm != null) {
            // Widens the line around the text's centre when the smiley is taller than the text.
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int fontHeight = pfm.descent - pfm.ascent;
            // Example: a font with ascent -30 and descent 10 has height 40 and centre -10. A 60px
            // smiley gives half 30, so the line runs from -40 to 20.
            int half = Math.max(rect.height(), fontHeight) / 2;
            int center = pfm.ascent + fontHeight / 2;
            fm.ascent = fm.top = center - half;
            fm.descent = fm.bottom = center + half;
        }
        // The reported width is the right edge of the drawable's bounds, so the bounds have to be
        // set before the span is laid out.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // y is the baseline. With ascent -30, descent 10, a 60px drawable and y 100, the top is
        // 100 - 10 - 30 = 60, so the drawable's centre sits on the text's centre.
        int transY = y + (fm.descent + fm.ascent) / 2 - drawable.getBounds().height() / 2;
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
