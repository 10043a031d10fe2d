/*
 * Clips a view's children to an AbsShape. onLayoutChange sizes the shape from the view's own width
 * and height, and onPreDispatchDraw paints the fill and opens a layer. onPostDispatchDraw restores
 * that layer and adds the border. The pre and post calls must pair around child drawing, and a
 * shape must be set before any of them.
 */
package com.sankuai.xm.chatkit.widget.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.NonNull;

public class PathShapeHelper {

    private AbsShape mShape;

    private final RectF bounds = new RectF();

    /**
     * 使用Path描述形状的时候，需要一个Paint和Paint的模式
     */
    private final Paint maskPaint = new Paint();

    public PathShapeHelper() {
        maskPaint.setAntiAlias(true);
        maskPaint
                .setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    public PathShapeHelper(@NonNull AbsShape shape) {
        this();
        mShape = shape;
    }

    public AbsShape getShape() {
        return mShape;
    }

    public void setShape(@NonNull AbsShape shape) {
        mShape = shape;
    }

    public void onLayoutChange(int left, int top, int right, int bottom) {
        bounds.set(0, 0, right - left, bottom - top);
        mShape.updateShape(bounds);
    }

    public void onPreDispatchDraw(Canvas canvas) {
        mShape.drawShape(canvas);
        // With SRC_ATOP the layer lands only where the fill already has pixels, which cuts the
        // children to the shape.
        canvas.saveLayer(bounds, maskPaint, Canvas.ALL_SAVE_FLAG);
    }

    public void onPostDispatchDraw(Canvas canvas) {
        canvas.restore();
        mShape.drawBorder(canvas);
    }
}
