/*
 * Draws text at a baseline computed once, so the glyphs sit vertically centered on midY.
 */
package com.meituan.android.yoda.util;

import android.graphics.Canvas;
import android.graphics.Paint;

public class MidDrawPainter {
  private float y;
  private Paint mTextPaint;

  public MidDrawPainter(final Paint textPaint, final float midY) {
    this(textPaint, midY, false);
  }

  public MidDrawPainter(final Paint textPaint, final float midY, boolean isCh) {
    this.mTextPaint = textPaint;
    Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
    y = midY;
    if (isCh) {
      y += -fontMetrics.ascent / 2.0f;
    } else {
      // Centers the full ascent-to-descent box: with ascent -20 and descent 5, y = midY + 12.5 - 5
      // = midY + 7.5, so the text spans midY - 12.5 to midY + 12.5. The isCh branch centers only
      // the ascent.
      y += (-fontMetrics.ascent + fontMetrics.descent) / 2.0f - fontMetrics.descent;
    }
  }

  public void drawText(String text, float x, Canvas canvas) {
    canvas.drawText(text, x, y, mTextPaint);
  }
}
