/*
 * Draws the camera overlay: a translucent dark mask over everything outside a highlight rectangle,
 * a thin white outline of the rectangle, and red L-shaped marks at its corners. The screen size
 * and the rectangle come from setHighLightScreen; until it is called, all bounds are 0 and nothing
 * visible is drawn. The getters return the stored rectangle edges.
 */
package com.dianping.photo.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CameraTopRectView extends View {

    private int mScreenW;

    private int mScreenH;

    /**
     * Fill paint for the mask: black at alpha 0xa0, so the preview stays visible beneath it.
     */
    private Paint maskLayer;

    /**
     * Red 8 px stroke for the corner marks.
     */
    private Paint mPaintLine;

    private int mHighLightWidth;

    private int mHighLightHeigt;

    /**
     * White 1 px stroke for the rectangle outline.
     */
    private Paint mInnerLinePaint;

    private int rectLeft;

    private int rectTop;

    private int rectRight;

    private int rectBottom;

    public CameraTopRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        maskLayer = new Paint();
        maskLayer.setAntiAlias(true);
        maskLayer = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskLayer.setStrokeWidth(3);
        maskLayer.setTextSize(35);
        maskLayer.setColor(0xa0000000);
        mPaintLine = new Paint();
        mPaintLine.setColor(0xFFFF444C);
        mPaintLine.setAntiAlias(true);
        mPaintLine.setStyle(Paint.Style.STROKE);
        mPaintLine.setStrokeWidth(8);
        mInnerLinePaint = new Paint();
        mInnerLinePaint.setColor(0xFFFFFFFF);
        mInnerLinePaint.setStrokeWidth(1);
        mInnerLinePaint.setStyle(Paint.Style.STROKE);

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.TRANSPARENT);
        // The four strips tile the area outside the rectangle without overlap: full-width bands
        // above and below, then left and right strips limited to the rectangle's height. With left
        // 240, top 320, right 840 and bottom 1600 on 1080x1920, the top band spans y 0..320 and
        // the left strip spans x 0..240. When the rectangle covers the whole screen, every strip
        // is empty.
        RectF backgrandrectF = new RectF(0, 0, mScreenW, rectTop);
        canvas.drawRect(backgrandrectF, maskLayer);
        RectF backgrandrectF1 = new RectF(0, rectBottom, mScreenW, mScreenH);
        canvas.drawRect(backgrandrectF1, maskLayer);
        RectF backgrandrectF2 = new RectF(0, rectTop, rectLeft, rectBottom);
        canvas.drawRect(backgrandrectF2, maskLayer);
        RectF backgrandrectF3 = new RectF(rectRight, rectTop, mScreenW, rectBottom);
        canvas.drawRect(backgrandrectF3, maskLayer);
        // Closed outline along the four edges of the rectangle.
        Path path5 = new Path();
        path5.moveTo(rectLeft, rectTop);
        path5.lineTo(rectRight, rectTop);
        path5.lineTo(rectRight, rectBottom);
        path5.lineTo(rectLeft, rectBottom);
        path5.lineTo(rectLeft, rectTop);
        canvas.drawPath(path5, mInnerLinePaint);

        // Each corner mark is two 50 px legs meeting at the corner.
        Path path1 = new Path();
        path1.moveTo(rectLeft + 50, rectTop);
        path1.lineTo(rectLeft, rectTop);
        path1.lineTo(rectLeft, rectTop + 50);
        canvas.drawPath(path1, mPaintLine);
        Path path2 = new Path();
        path2.moveTo(rectRight - 50, rectTop);
        path2.lineTo(rectRight, rectTop);
        path2.lineTo(rectRight, rectTop + 50);
        canvas.drawPath(path2, mPaintLine);
        Path path3 = new Path();
        // The bottom marks sit at mScreenH - rectTop instead of rectBottom, mirroring the top edge
        // about the screen's middle. This equals rectBottom when the rectangle is vertically
        // centred, within one pixel of integer halving: 1920 - 320 = 1600.
        path3.moveTo(rectLeft, mScreenH - rectTop - 50);
        path3.lineTo(rectLeft, mScreenH - rectTop);
        path3.lineTo(rectLeft + 50, mScreenH - rectTop);
        canvas.drawPath(path3, mPaintLine);
        Path path4 = new Path();
        path4.moveTo(rectRight - 50, mScreenH - rectTop);
        path4.lineTo(rectRight, mScreenH - rectTop);
        path4.lineTo(rectRight, mScreenH - rectTop - 50);
        canvas.drawPath(path4, mPaintLine);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Only stores the values and does not request a redraw; the screen height comes before the
     * width.
     */
    public void setHighLightScreen(int left, int top, int right, int bottom, int screenH,
            int screenW) {
        mScreenW = screenW;
        mScreenH = screenH;
        rectLeft = left;
        rectTop = top;
        rectRight = right;
        rectBottom = bottom;
    }

    public int getRectTop() {
        return rectTop;
    }

    public int getRectLeft() {
        return rectLeft;
    }

    public int getRectRight() {
        return rectRight;
    }

    public int getRectBottom() {
        return rectBottom;
    }

}
