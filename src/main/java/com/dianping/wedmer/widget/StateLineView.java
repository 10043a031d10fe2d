/*
 * Draws a horizontal step indicator: one circle per label, spread across the width, with the label
 * below it and a line between neighbours. Circles, labels and lines up to mStep use the "pre"
 * colors and the rest use the "after" colors, and an optional triangle on the bottom edge points
 * at the current step. Sizes are kept in dp and converted on each draw, and setPointStrings or
 * setStep change the labels or step and redraw.
 */
package com.dianping.wedmer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.dianping.android_wedmer_base.R;
import com.dianping.utils.PXUtils;

import java.util.ArrayList;
import java.util.List;

public class StateLineView extends View {
    private Paint mPaint;
    /** 各节点横坐标 */
    private int[] mXpoints;
    /** 字符 */
    private List<String> mPointTxt;
    /** 当前状态 */
    private int mStep = -1;
    private boolean hasTriangle = true;
    /** 已过了线颜色 */
    private int mPreLineColor = Color.parseColor("#FF6633");
    /** 未过了线颜色 */
    private int mAfterLineColor = Color.parseColor("#CCCCCC");
    /** 已过了园颜色 */
    private int mPreCircleColor = Color.parseColor("#FF6633");
    /** 未过了园颜色 */
    private int mAfterCircleColor = Color.parseColor("#CCCCCC");
    /** 三角颜色*/
    private int mTriangelColor = Color.parseColor("#FEE8E1");
    /** 已过文本颜色 */
    private int mPreTextColor = R.color.wedmer_shopmesage_bg;
    /** 未过文本颜色 */
    private int mAfterTextColot = R.color.keyborad_text_color;

    // region 视图布局相关
    private float radius = 4;
    /**
     * These sizes are in dp; the helpers below convert them to pixels each time they are read.
     */
    private float textsize = 14;
    private float lineWidth = 0.5f;
    private float cicleStrokeWidth = 2;
    private float triangleHeight = 7;
    private boolean circleStroke = true;


    public StateLineView(Context context) {
        this(context, null);
    }

    public StateLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Text colors are stored as color resource ids and resolved here at draw time, so setTextColor
     * takes ids, not color values.
     */
    int mPreTextColor() {
        return getResources().getColor(mPreTextColor);
    }

    int mAfterTextColot() {
        return getResources().getColor(mAfterTextColot);
    }

    int dp2px(float number) {
        return PXUtils.dip2px(getContext(), number);
    }

    int mRadius() {
        return dp2px(radius);
    }

    int mTextSize() {
        return dp2px(textsize);
    }

    int mLineWidth() {
        return dp2px(lineWidth);
    }

    int mStrokeWidth() {
        return dp2px(cicleStrokeWidth);
    }

    int mTriangleHeight() {
        return dp2px(triangleHeight);
    }

    /**
     * Does not invalidate; the new sizes apply on the next draw.
     */
    public void setMoreDetails(float radius, float textsize, float lineWidth, float cicleStrokeWidth, float triangleHeight, boolean circleStroke) {
        this.radius = radius;
        this.textsize = textsize;
        this.lineWidth = lineWidth;
        this.cicleStrokeWidth = cicleStrokeWidth;
        this.triangleHeight = triangleHeight;
        this.circleStroke = circleStroke;
    }

    // endregion

    public void setTextColor(int resBeforeId, int resAfterId) {
        this.mPreTextColor = resBeforeId;
        this.mAfterTextColot = resAfterId;
    }

    /**
     * Starts with three default labels and step 0, so the view can draw before any setter runs.
     */
    private void init() {
        // 设置抗锯齿
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPointTxt = new ArrayList<>();
        mPointTxt.add("注册账号");
        mPointTxt.add("认领门店");
        mPointTxt.add("提交证照");
        mStep = 0;
    }

    /**
     * The list is copied. A step outside 0..size-1 falls back to 0, and an empty or null list
     * clears the labels and sets mStep to -1, which makes onDraw draw nothing.
     */
    public void setPointStrings(@NonNull List<String> pointStringlist, @IntRange(from = 0) int step, boolean hasTriangle) {
        if (pointStringlist != null && !pointStringlist.isEmpty()) {
            mPointTxt = new ArrayList<>(pointStringlist);
            mStep = step < 0 || step >= mPointTxt.size() ? 0 : step;
        } else {
            mPointTxt.clear();
            mStep = -1;
        }
        this.hasTriangle = hasTriangle;
        invalidate();
    }

    /**
     * Keeps the current labels and applies the same step range rule as setPointStrings.
     */
    public void setStep(@IntRange(from = 0) int step, boolean hasTriangle) {
        if (mPointTxt != null && !mPointTxt.isEmpty()) {
            mStep = step < 0 || step >= mPointTxt.size() ? 0 : step;
        } else {
            mStep = -1;
        }
        this.hasTriangle = hasTriangle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (mStep < 0 || mPointTxt == null || mPointTxt.isEmpty())
            return;

        // Positions are recomputed on every draw, so they follow the current width, padding and
        // label widths.
        initCalc();
        //第一个圈
        drawCircleAndText(canvas, 0, mPointTxt.get(0), mXpoints[0]);

        //依次画线 和后面的园
        for (int i = 1; i < mPointTxt.size(); i++) {
            // The segment into circle i uses the reached color once mStep is at least i. Example:
            // with 3 labels and mStep 1, the first line is colored and the second is grey.
            drawLine(canvas, mStep >= i, mXpoints[i - 1], mXpoints[i]);
            drawCircleAndText(canvas, i, mPointTxt.get(i), mXpoints[i]);
        }
        if(hasTriangle){
            drawTriangle(canvas);
        }
    }

    private void drawTriangle(Canvas canvas) {
        if (mStep >= mXpoints.length)
            return;
        // The path runs along the bottom edge, up to a peak mTriangleHeight above it at the
        // current step's x, and back down. The edge parts enclose no area, so only a triangle
        // twice the height wide is filled.
        Path path = new Path();
        mPaint.setColor(mTriangelColor);
        path.moveTo(0, getHeight());
        path.lineTo(mXpoints[mStep] - mTriangleHeight(), getHeight());
        path.lineTo(mXpoints[mStep], getHeight() - mTriangleHeight());
        path.lineTo(mXpoints[mStep] + mTriangleHeight(), getHeight());
        path.lineTo(getWidth(), getHeight());
        path.close();
        canvas.drawPath(path, mPaint);
    }

    /**
     * The first and last circles are inset by the larger of half their label width and the radius,
     * plus padding, and the inner circles are spaced evenly between them. Example: width 300 px,
     * no padding, radius 8 px, and 56 px wide end labels give x0 = 28 and xLast = 272; with 3
     * labels dx = 122, so the middle circle sits at 150. A single label is centred.
     */
    private void initCalc() {
        int len = mPointTxt.size();
        int strlen;
        mXpoints = new int[len];
        if (len > 1) {
            strlen = (int) measureTextlength(mPointTxt.get(0)) / 2;
            mXpoints[0] = Math.max(strlen, mRadius()) + getPaddingLeft();
            strlen = (int) measureTextlength(mPointTxt.get(len - 1)) / 2;
            mXpoints[len - 1] = getWidth() - Math.max(strlen, mRadius()) - getPaddingRight();
            // Integer division: any remainder widens only the last gap.
            int dx = (mXpoints[len - 1] - mXpoints[0]) / (len - 1);
            for (int i = 1; i < mXpoints.length - 1; i++) {
                mXpoints[i] = mXpoints[0] + dx * i;
            }
        } else if (len == 1) {
            mXpoints[0] = getWidth() / 2;
        }
    }

    private void drawCircleAndText(Canvas canvas, int drawStep, String text, int xLocation) {
        /** ------------画园---------------- */
        if (mStep >= drawStep) {
            mPaint.setColor(mPreCircleColor);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(xLocation, getPaddingTop() + mRadius(), mRadius(), mPaint);
        } else if (mStep < drawStep) {
            mPaint.setColor(mAfterCircleColor);
            if (circleStroke) {
                mPaint.setStyle(Paint.Style.STROKE);
            } else {
                mPaint.setStyle(Paint.Style.FILL);
            }
            mPaint.setStrokeWidth(mStrokeWidth());
            canvas.drawCircle(xLocation, getPaddingTop() + mRadius(), mRadius() - mStrokeWidth() / 2, mPaint);
        }

        /** ------------画字---------------- */
        // 在画布上写字
        if (mStep >= drawStep) {//将字画到圆下面
            mPaint.setColor(mPreTextColor());
        } else {
            mPaint.setColor(mAfterTextColot());
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(mTextSize());
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Labels are centred on their circle, with the baseline four radii plus the label height
        // below the top padding.
        canvas.drawText(text, xLocation, getPaddingTop() + mRadius() * 4 + measureTextHeight(text), mPaint);

    }

    private void drawLine(Canvas canvas, boolean isStart, int startX, int endX) {
        // 画两个圆之间的连线
        mPaint.setColor(isStart ? mPreLineColor : mAfterLineColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(mLineWidth());
        // The line runs from the right edge of the start circle to the left edge of the end
        // circle, at the height of the circle centres.
        canvas.drawLine(mRadius() + startX, getPaddingTop() + mRadius(), endX - mRadius(), getPaddingTop() + mRadius(), mPaint);
    }


    /**
     * 测量文字的高度
     */
    private float measureTextHeight(String target) {
        // Sets the text size first because the paint is shared with all drawing.
        if (TextUtils.isEmpty(target))
            return 0;
        Rect rect = new Rect();
        mPaint.setTextSize(mTextSize());
        mPaint.getTextBounds(target, 0, target.length(), rect);
        return rect.height();
    }

    /**
     * 测量文字的长度
     */
    private float measureTextlength(String target) {
        if (TextUtils.isEmpty(target))
            return 0;
        mPaint.setTextSize(mTextSize());
        return mPaint.measureText(target);
    }
}
