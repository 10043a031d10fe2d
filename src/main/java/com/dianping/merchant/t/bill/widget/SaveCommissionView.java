/*
 * Draws a horizontal progress scale across the padded width, with its axis at half the view height
 * and one vertical tick for each entry of reductionAmount. Amount labels sit above the ticks, a
 * rounded box above the axis shows yesterday's trade, gear and percent labels are centred between
 * ticks below, and a coloured line with a dot marks progress. init reads style values from XML
 * attributes, falling back to dp/sp defaults, while the data comes from chained setters that
 * return this. onDraw translates the canvas once and calls the draw steps in a fixed order.
 * drawCoordinateSystem has to run first because it computes lineGap, which every later step reads.
 */
package com.dianping.merchant.t.bill.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dianping.android_jla_bill_dppos.R;
import com.dianping.utils.PXUtils;

import java.util.ArrayList;
import java.util.List;

public class SaveCommissionView extends View {

    /**
     * Tick labels, parsed as floats in drawProgress and expected in ascending order for the
     * interpolation there. Entry i of reductionPercent and reductionGear labels the gap between
     * tick i and i+1, so reductionGear needs at least as many entries as reductionPercent.
     */
    List<String> reductionAmount = new ArrayList<>();
    List<String> reductionPercent = new ArrayList<>();
    List<String> reductionGear = new ArrayList<>();
    float lastDayTrade = 0;
    int whichLevel = 0;

    Paint lintPaint = new Paint();
    Paint textPaint = new Paint();
    Paint rectFPaint = new Paint();

    /**
     * Set in onSizeChanged; lineGap is recomputed on every draw.
     */
    float viewWidth;
    float viewHeight;
    float lineGap;

    //坐标轴线高度
    float lineHeight;
    //垂直线宽度
    float lineVerticalStroke;
    //水平线宽度
    float lineHorizontalStroke;
    //进度颜色
    int lineProgressColor;
    //上面的文字的大小
    int topTextSize;
    //上面的文字的颜色
    int topTextColor;
    //中间文字的大小
    int centerTextSize;
    //中间文字的颜色
    int centerTextColor;
    //背景框和文字的左边距
    int centerTextMarginLeft;
    //背景框和文字的上边距
    int centerTextMarginTop;
    //背景框和文字的右边距
    int centerTextMarginRight;
    //背景框和文字的下边距
    int centerTextMarginBottom;
    //底部文字大小
    int bottomTextSize;
    //底部文字颜色
    int bottomTextColor;
    //中间文字背景的颜色
    int rectBackGround;
    //上面的文字距离垂直线的间距
    float topTextMarginVerticalLine;
    //底部文字的上下间距
    float bottomTextMargin;
    //进度点的外圆半径
    int circleOutRadius;
    //进度点的内圆半径
    int circleInnerRadius;


    public SaveCommissionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    public SaveCommissionView(Context context) {
        this(context, null);
    }

    public  SaveCommissionView(Context context, @Nullable AttributeSet attrs) {
         this(context, attrs, 0);
    }


    /**
     * Attributes are read with getInt, so XML values are taken as plain pixel counts, while the
     * defaults are dp/sp converted to pixels.
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SaveCommissionAttr);
        lineHeight = ta.getInt(R.styleable.SaveCommissionAttr_lineHeight, PXUtils.dip2px(context, 110));
        lineVerticalStroke = ta.getInt(R.styleable.SaveCommissionAttr_lineVerticalStroke, PXUtils.dip2px(context, 1));
        lineHorizontalStroke = ta.getInt(R.styleable.SaveCommissionAttr_lineHorizontalStroke, PXUtils.dip2px(context, 2));
        lineProgressColor = ta.getColor(R.styleable.SaveCommissionAttr_lineProgressColor, 0xffff6633);
        topTextSize = ta.getInt(R.styleable.SaveCommissionAttr_topTextSize, PXUtils.sp2px(context, 12));
        topTextColor = ta.getColor(R.styleable.SaveCommissionAttr_topTextColor, 0xff999999);
        centerTextSize = ta.getInt(R.styleable.SaveCommissionAttr_centerTextSize, PXUtils.sp2px(context, 14));
        centerTextColor = ta.getColor(R.styleable.SaveCommissionAttr_centerTextColor, 0xffff6633);
        centerTextMarginLeft = ta.getInt(R.styleable.SaveCommissionAttr_centerTextMarginLeft, PXUtils.dip2px(context, 16));
        centerTextMarginTop = ta.getInt(R.styleable.SaveCommissionAttr_centerTextMarginTop, PXUtils.dip2px(context, 10));
        centerTextMarginRight= ta.getInt(R.styleable.SaveCommissionAttr_centerTextMarginRight, PXUtils.dip2px(context, 16));
        centerTextMarginBottom = ta.getInt(R.styleable.SaveCommissionAttr_centerTextMarginBottom, PXUtils.dip2px(context, 10));
        bottomTextSize = ta.getInt(R.styleable.SaveCommissionAttr_bottomTextSize, PXUtils.sp2px(context, 14));
        bottomTextColor = ta.getColor(R.styleable.SaveCommissionAttr_bottomTextColor, 0xff999999);
        rectBackGround = ta.getColor(R.styleable.SaveCommissionAttr_rectBackGround, 0xffffddd2);
        topTextMarginVerticalLine = ta.getInt(R.styleable.SaveCommissionAttr_topTextMarginVerticalLine, PXUtils.dip2px(context, 5));
        bottomTextMargin = ta.getInt(R.styleable.SaveCommissionAttr_bottomTextMargin, PXUtils.dip2px(context, 5));
        circleOutRadius = ta.getInt(R.styleable.SaveCommissionAttr_circleOutRadius, PXUtils.dip2px(context, 6));
        circleInnerRadius = ta.getInt(R.styleable.SaveCommissionAttr_circleInnerRadius, PXUtils.dip2px(context, 3));
        ta.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            //移动画布到坐标轴线的位置
            canvas.translate(getPaddingLeft(), viewHeight / 2);
            drawCoordinateSystem(canvas);
            drawTopText(canvas);
            drawCenterText(canvas);
            drawBottomeText(canvas);
            drawProgress(canvas);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void drawCoordinateSystem(Canvas canvas){
        lintPaint.reset();
        lintPaint.setAntiAlias(true);
        lintPaint.setColor(0xffe1e1e1);
        lintPaint.setStrokeWidth(lineVerticalStroke);
        lintPaint.setStyle(Paint.Style.STROKE);
        // Example: width 1000, padding 20 on each side and 5 amounts give 960/4 = 240. A single
        // amount divides by zero and an empty list gives a negative gap, with no ticks drawn.
        lineGap = (viewWidth - getPaddingLeft() - getPaddingRight()) / (reductionAmount.size() - 1);

        Path path = new Path();
        for(int i = 0; i < reductionAmount.size(); i++){
            // Each tick spans lineHeight, centred on the axis.
            path.moveTo(i * lineGap, -(lineHeight / 2));
            path.lineTo(i * lineGap, lineHeight / 2);
        }
        lintPaint.setStrokeWidth(lineVerticalStroke);
        canvas.drawPath(path, lintPaint);

        path.reset();
        path.moveTo(0, 0);
        path.lineTo(lineGap * (reductionAmount.size() - 1), 0);
        lintPaint.setStrokeWidth(lineHorizontalStroke);
        lintPaint.setColor(0xffe5e5e5);
        canvas.drawPath(path, lintPaint);
    }

    private void drawTopText(Canvas canvas){
        textPaint.reset();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(topTextSize);
        textPaint.setColor(topTextColor);
        textPaint.setStyle(Paint.Style.FILL);

        List<Float> position = new ArrayList<>();

        for(int i = 0; i < reductionAmount.size(); i++){
            // Each label is centred on its tick, measured with a plain Paint at the same size.
            position.add(i * lineGap - measureTextlength(reductionAmount.get(i), topTextSize) / 2);
            // The baseline sits topTextMarginVerticalLine above the top of the tick.
            canvas.drawText(reductionAmount.get(i), position.get(i), -(lineHeight / 2) - topTextMarginVerticalLine, textPaint);
        }
    }


    private void drawProgress(Canvas canvas){
        lintPaint.reset();
        lintPaint.setAntiAlias(true);
        lintPaint.setStrokeWidth(lineHorizontalStroke);
        lintPaint.setColor(lineProgressColor);
        lintPaint.setStyle(Paint.Style.STROKE);

        List<Float> amountFloat = new ArrayList<>();
        for(int i = 0; i < reductionAmount.size(); i++){
            String amount = reductionAmount.get(i);
            // Non-numeric text throws NumberFormatException, which onDraw catches. Because this
            // step runs last, only the progress line and dot are lost.
            amountFloat.add(Float.valueOf(amount));
        }

        float progressWidth = 0;
        // Example: amounts 0, 1000, 5000 with gap 240 and trade 3000 match the segment 1000 to
        // 5000, giving 240*2000/4000 + 240 = 360. A positive trade at or below the first amount
        // matches no segment, so progress stays 0.
        if(amountFloat.size() < 1) {
            progressWidth = 0;
        }else if(lastDayTrade <= 0){
            progressWidth = 0;
        }else if(lastDayTrade >= amountFloat.get(amountFloat.size() - 1)){
            progressWidth = viewWidth - getPaddingLeft() - getPaddingRight();
        }else{
            for(int i = 0; i < amountFloat.size() - 1; i++){
                if(amountFloat.get(i) < lastDayTrade && lastDayTrade <= amountFloat.get(i + 1)) {
                    progressWidth = lineGap * (lastDayTrade - amountFloat.get(i) )/ (amountFloat.get(i + 1) - amountFloat.get(i)) + lineGap * i;
                    break;
                }
            }
        }

        canvas.drawLine(0, 0, progressWidth, 0, lintPaint);

        lintPaint.setStyle(Paint.Style.FILL);
        lintPaint.setColor(lineProgressColor);
        // A filled outer circle in the progress colour is drawn first, then a white inner circle
        // over it, leaving a ring.
        canvas.drawCircle(progressWidth, 0, circleOutRadius, lintPaint);

        lintPaint.setColor(0xffffffff);
        canvas.drawCircle(progressWidth, 0, circleInnerRadius, lintPaint);
    }

    private void drawCenterText(Canvas canvas){
        rectFPaint.reset();
        rectFPaint.setAntiAlias(true);
        rectFPaint.setStyle(Paint.Style.FILL);
        rectFPaint.setColor(rectBackGround);

        textPaint.reset();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(centerTextSize);
        textPaint.setColor(centerTextColor);
        textPaint.setStyle(Paint.Style.FILL);

        // Float concatenation prints a decimal part, e.g. 3000 shows as 3000.0.
        String data = "截止到昨日交易额￥"+ lastDayTrade;
        float dataLength = measureTextlength(data, centerTextSize);
        // Half the font's line height.
        float dataHeight = (textPaint.getFontMetricsInt().bottom - textPaint.getFontMetricsInt().top) / 2;

        // The box is centred on the padded width and is as wide as the text plus the left and
        // right margins. Vertically it is centred a quarter of lineHeight above the axis, padded
        // by the top and bottom margins.
        float rectLeft = (viewWidth- getPaddingLeft() - getPaddingRight()) / 2 - dataLength / 2 - centerTextMarginLeft;
        float rectTop = -(lineHeight / 4 + dataHeight / 2 + centerTextMarginTop);
        float rectRight = (viewWidth- getPaddingLeft() - getPaddingRight()) / 2 + dataLength / 2 + centerTextMarginRight;
        float rectBottom = -(lineHeight / 4 - dataHeight / 2 - centerTextMarginBottom);
        RectF rectF = new RectF(rectLeft, rectTop, rectRight, rectBottom);
        canvas.drawRoundRect(rectF, 10, 10, rectFPaint);

        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // This baseline puts the text's font box midway between the box's top and bottom.
        int baseline = (int) ((rectF.bottom + rectF.top - fontMetrics.bottom - fontMetrics.top) / 2);
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(data, rectF.centerX(), baseline, textPaint);
    }

    private void drawBottomeText(Canvas canvas){
        textPaint.reset();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(bottomTextSize);
        textPaint.setColor(bottomTextColor);

        // The loop runs over reductionPercent, so reductionGear is indexed up to the same count.
        for(int i = 0; i < reductionPercent.size(); i++){
            // The first row's baseline is one margin plus one line height below the axis, and the
            // second row's is another margin plus line height lower.
            float Data0Y = bottomTextMargin + measureTextHeight(reductionGear.get(i), textPaint);

            // The x lies midway between tick i and i+1, e.g. with gap 240 that is 120 for i 0 and
            // 360 for i 1.
            canvas.drawText(reductionGear.get(i), lineGap * (i * 2 + 1) / 2 , Data0Y, textPaint);
            canvas.drawText(reductionPercent.get(i), lineGap * (i * 2 + 1) / 2, Data0Y + bottomTextMargin + measureTextHeight(reductionPercent.get(i), textPaint), textPaint);
        }
    }

    /**
     * Reads the textPaint field's font metrics rather than mPaint, so any non-empty string gives
     * the full line height at the current bottom text size.
     */
    private float measureTextHeight(String str, Paint mPaint)
    {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        return fontMetrics.bottom - fontMetrics.top;
    }

    /**
     * Uses a fresh Paint whose textSize is in pixels and whose typeface is the default.
     */
    private float measureTextlength(String str, int textSize){
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return paint.measureText(str);
    }

    public int getWhichLevel() {
        return whichLevel;
    }

    public SaveCommissionView setWhichLevel(int whichLevel) {
        this.whichLevel = whichLevel;
        return this;
    }

    public List<String> getReductionAmount() {
        return reductionAmount;
    }

    /**
     * A null argument becomes a new empty list, while a non-null list is kept by reference. None
     * of the setters request a redraw.
     */
    public SaveCommissionView setReductionAmount(List<String> reductionAmount) {
        if(null == reductionAmount){
            this.reductionAmount = new ArrayList<>();
        }else {
            this.reductionAmount = reductionAmount;
        }
        return this;
    }

    public List<String> getReductionPercent() {
        return reductionPercent;
    }

    public SaveCommissionView setReductionPercent(List<String> reductionPercent) {
        if(null == reductionPercent){
            this.reductionPercent = new ArrayList<>();
        }else {
            this.reductionPercent = reductionPercent;
        }
        return this;
    }

    public List<String> getReductionGear() {
        return reductionGear;
    }

    public SaveCommissionView setReductionGear(List<String> reductionGear) {
        if(null == reductionGear){
            this.reductionGear = new ArrayList<>();
        }else {
            this.reductionGear = reductionGear;
        }
        return this;
    }

    public float getLastDayTrade() {
        return lastDayTrade;
    }

    public SaveCommissionView setLastDayTrade(float lastDayTrade) {
        this.lastDayTrade = lastDayTrade;
        return this;
    }
}
