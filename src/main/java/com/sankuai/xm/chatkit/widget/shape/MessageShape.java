/*
 * Builds a chat-bubble outline as a Path: a rounded rectangle inset ARCLEN1 from the right edge,
 * plus a small pointed tail that reaches that edge at height offsetY, optionally mirrored.
 * updateShape rebuilds the path, and drawShape fills it white while drawBorder strokes it, both
 * reusing the last built path. applyStyle and inverseOrientation only set fields, so their effect
 * shows after the next updateShape.
 */
package com.sankuai.xm.chatkit.widget.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class MessageShape extends AbsShape {

    /**
     * ARCLEN1 is the tail's width, and ARCLEN2 is both its drop back to the body and the default
     * corner radius; TRIY is the default tail height.
     */
    final static float ARCLEN1 = 14f;
    final static float ARCLEN2 = 17f;
    final static float TRIY = 40f;

    float cornerRadius = ARCLEN2;
    int offsetY = (int) TRIY;
    boolean verticalInverse = false;
    final Path mPath = new Path();
    final Paint zonePaint = new Paint();
    final Paint borderPaint;

    public MessageShape() {
        zonePaint.setAntiAlias(true);
        zonePaint.setColor(Color.WHITE);
        zonePaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(0xAA888888);
        borderPaint.setStrokeWidth(1f);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void applyStyle(ShapeStyle style) {
        cornerRadius = style.cornerRadius;
        borderPaint.setColor(style.borderColor);
        borderPaint.setStrokeWidth(style.borderWidth);
        offsetY = style.offsetY;
    }

    public void inverseOrientation(boolean vertical) {
        verticalInverse = vertical;
    }

    @Override
    public void drawShape(Canvas canvas) {
        canvas.drawPath(mPath, zonePaint);
    }

    @Override
    public void drawBorder(Canvas canvas) {
        canvas.drawPath(mPath, borderPaint);
    }

    @Override
    public void updateShape(RectF bounds) {
        mPath.reset();
        final float w = bounds.width();
        final float h = bounds.height();

        mPath.moveTo(0, cornerRadius);
        mPath.arcTo(new RectF(0, 0, cornerRadius * 2f, cornerRadius * 2f), 180, 90);
        if (offsetY == 0) {
            mPath.lineTo(w - ARCLEN1, 0);
            // With offsetY 0 the tail starts at the top edge, so this corner oval has zero size
            // and that corner stays square.
            mPath.arcTo(new RectF(w - ARCLEN1, 0, w - ARCLEN1, 0), -90, 90);
        } else {
            mPath.lineTo(w - cornerRadius - ARCLEN1, 0);
            mPath.arcTo(new RectF(w - cornerRadius * 2f - ARCLEN1, 0, w
                            - ARCLEN1, cornerRadius * 2f),
                    -90, 90);
        }
        // Tail example with w 200 and offsetY 40: it runs from (186,40) out to the tip
        // (200,40)-(200,41), then back to (186,57).
        mPath.lineTo(w - ARCLEN1, offsetY);
        mPath.lineTo(w, offsetY);
        mPath.lineTo(w, offsetY + 1);
        mPath.lineTo(w - ARCLEN1, offsetY + ARCLEN2);
        mPath.lineTo(w - ARCLEN1, h - cornerRadius);
        mPath.arcTo(new RectF(w - cornerRadius * 2f - ARCLEN1, h - cornerRadius * 2f, w
                        - ARCLEN1, h),
                0, 90);
        mPath.lineTo(cornerRadius, h);
        mPath.arcTo(new RectF(0, h - cornerRadius * 2f, cornerRadius * 2f, h), 90, 90);
        mPath.close();

        if (verticalInverse) {
            Matrix matrix = new Matrix();
            // Mirrors x about w/2, so the tail moves to the left side.
            matrix.postScale(-1f, 1f, w / 2f, 0);
            mPath.transform(matrix);
        }
    }

    public static class ShapeStyle {
        public float borderWidth = 0;
        public int borderColor = Color.TRANSPARENT;
        public float cornerRadius = 0f;
        public int offsetY = (int) TRIY;
    }
}
