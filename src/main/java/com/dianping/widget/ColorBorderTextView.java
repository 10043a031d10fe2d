/*
 * Text view that can draw a rounded outline, dip2px(1) pixels wide, over its normal drawing. The
 * border turns on the first time a color differing from the stored one is set, and the string
 * setters parse color text and log, rather than throw, on bad input.
 */
package com.dianping.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.dianping.utils.DSLog;
import com.dianping.utils.PXUtils;

public class ColorBorderTextView extends AutoHideTextView{
    
    private boolean drawBorder;
    private int borderColor;
    
    private Paint mPaint;
    private RectF rectf;
    private final String TAG = ColorBorderTextView.class.getName();

    public ColorBorderTextView(Context context) {
        super(context);
        init();
    }
    
    public ColorBorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    private void init(){
        if(mPaint == null){
            mPaint = new Paint();
        }
        rectf = new RectF();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {	
        super.onDraw(canvas);
        if(drawBorder){
            mPaint.reset();
            mPaint.setColor(borderColor);
            mPaint.setStyle(Paint.Style.STROKE);
            int dim = PXUtils.dip2px(getContext(), 1);
            mPaint.setStrokeWidth(dim);
            // Insetting by half the stroke keeps the whole line inside the view: with dim 3 the
            // rect is (1.5, 1.5, width-1.5, height-1.5), and the corners get radius 6.
            rectf.set(dim/2.0F, dim/2.0F, getWidth() - dim/2.0F, getHeight() - dim/2.0F);
            canvas.drawRoundRect(rectf, dim*2, dim*2, mPaint);
        }
    }
	
	/**
	 * Convenience method to set the border color from a Color int.
	 * @param colorInt Color of the border
	 */
	public void setBorderColor(int colorInt){
	    // borderColor starts at 0, so passing 0 first counts as no change and does not turn the
	    // border on.
	    if(borderColor != colorInt){
	        this.drawBorder = true;
	        this.borderColor = colorInt;
	        postInvalidate();
	    }
	}
	
    public void setBorderColor(String color){
        try {
            // Bad or null color text throws inside parseColor; the exception is logged and the
            // border stays as it was.
            int colorInt = Color.parseColor(color);
            setBorderColor(colorInt);
        } catch (Exception e) {
            DSLog.e(TAG, e.getMessage());
        }
	}
    
    public void setTextColor(String color){
        try {
            int colorInt = Color.parseColor(color);
            this.setTextColor(colorInt);
        } catch (Exception e) {
            DSLog.e(TAG, e.getMessage());
        }
    }
}
