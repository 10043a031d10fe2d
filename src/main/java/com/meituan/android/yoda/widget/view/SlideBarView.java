/*
 * A vertical index bar that draws a list of strings stacked at the bottom of the view and reports
 * the string under the finger. setData stores the list and computes the content size that
 * onMeasure uses. onDraw and getItemPosition both place items from the same origin, getHeight() -
 * mViewHeight - mPaddingBottom, so the touch bands match the drawn text. On down or move,
 * onTouchEvent binary-searches those bands for the touched y and notifies the listener only when
 * the string changes. Any other action clears the focus and the pressed background.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;

import java.util.List;

public class SlideBarView extends View {

    private List<String> mDataList;
    private IEventParamCallback<String> mOnTouchListener;
    private String mCurrentFocusedStr;
    private TextPaint mTextPaint;
    /**
     * Pixel height of one row, taken from the text height of "A" at the paint's size.
     */
    private float mItemHeight;
    private float[] mItemPosition = new float[2];

    //two fields below are the size of the view
    private int mViewWidth = 0;
    private int mViewHeight = 0;

    /**
     * Starts as a dp value and is turned into pixels once in init.
     */
    private float mItemVerticalSpaceHeight = 9;

    private boolean mDrawBackground = false;

    private static final int COLOR_PRESSED = Color.parseColor("#FFDDDDDD");
    /**
     * Empty space kept between the last item and the view's bottom edge.
     */
    private static final int mPaddingBottom = Utils.dpUpper2px(40);

    public SlideBarView(Context context) {
        super(context);
        init();
    }

    public SlideBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(Utils.sp2px(12));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(UIConfigEntrance.get().getPrimaryColor());
        mItemHeight = ViewUtil.getTextHeight(mTextPaint, "A");
        mItemVerticalSpaceHeight = Utils.dp2px(mItemVerticalSpaceHeight);

        //将此View置于所有View最上方
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(50);
        }

        //触摸事件
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @UiThread
    public void setData(@NonNull List<String> data) {
        mDataList = data;
        // n rows with n-1 gaps between them. For example, 3 items with a row height of 12px and a
        // gap of 18px give 36 + 36 = 72px.
        mViewHeight = (int) (mDataList.size() * mItemHeight + (mDataList.size() - 1) * (mItemVerticalSpaceHeight));
        for (String str : mDataList) {
            // The width is only ever raised here and is never reset, so a later list of shorter
            // strings keeps the earlier width.
            float width = (mTextPaint.measureText(str) + mItemVerticalSpaceHeight / 2);
            if (width > mViewWidth) {
                mViewWidth = (int) width;
            }
        }
        requestLayout();
    }

    public SlideBarView setOnTouchListener(IEventParamCallback<String> touchListener) {
        mOnTouchListener = touchListener;
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? mViewWidth
                : MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? mViewHeight
                : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDataList == null) {
            return;
        }
        if (mDrawBackground) {
            canvas.drawColor(COLOR_PRESSED);
        }

        // Starts at the top of the content block. A gap is added before the first row, then each
        // row advances by its height to its baseline and by a gap after it. For example, with a
        // view height of 500, content of 72 and padding of 80, the start is 348 and the baselines
        // are 378, 408 and 438.
        float baseLine = getHeight() - mViewHeight - mPaddingBottom;
        for (int i = 0; i < mDataList.size(); i++) {
            if (i == 0) {
                baseLine += mItemVerticalSpaceHeight;
            }
            baseLine += mItemHeight;
            // The paint is center-aligned, so x is the middle of the content width, computed with
            // integer division.
            canvas.drawText(mDataList.get(i), (mViewWidth / 2), baseLine, mTextPaint);
            baseLine += mItemVerticalSpaceHeight;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mOnTouchListener == null) {
            // With no listener the view keeps View's default touch handling.
            return super.onTouchEvent(event);
        } else {
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mDrawBackground = true;
                    this.postInvalidate();
                }
                String eventStr = startBinarySearch(event.getY());
                // Repeated moves inside the same row are ignored, so the listener fires once per
                // row entered.
                if (eventStr != null && !eventStr.equals(mCurrentFocusedStr)) {
                    mCurrentFocusedStr = eventStr;
                    mOnTouchListener.onEvent(eventStr);
                }
            } else {
                // Up, cancel and other actions reset the focus, so the next press reports its row
                // again even if it is the same one.
                mCurrentFocusedStr = null;
                mDrawBackground = false;
                this.postInvalidate();
            }
            // Every event is consumed so that the later move and up events keep arriving here.
            return true;
        }
    }

    private String startBinarySearch(float eventY) {
        return binarySearch(eventY, 0, mDataList.size() - 1);
    }

    /**
     * This relies on the bands from getItemPosition rising with the index and touching each other,
     * so a y that falls in no band only narrows the range until it is empty.
     */
    private String binarySearch(float eventY, int start, int end) {
        if (end < start) {
            return null;
        }

        int middle = (start + end) / 2;

        float[] currentItemPosition = getItemPosition(middle);

        if (eventY < currentItemPosition[0]) {
            return binarySearch(eventY, start, middle - 1);
        } else if (eventY > currentItemPosition[1]) {
            return binarySearch(eventY, middle + 1, end);
        } else {
            return mDataList.get(middle);
        }
    }

    /**
     * The array is shared and overwritten on each call, so callers must read it before calling
     * again.
     */
    private float[] getItemPosition(int index) {
        if (index == 0) {
            mItemPosition[0] = 0;
            // The first band reaches up to y = 0 and the last reaches the view's bottom, so
            // touches above or below the list pick the end items. Inner bands start half a gap
            // above each row. With an origin of 348, a row of 12 and a gap of 18, band 0 ends at
            // 387, band 1 covers 387 to 417 and band 2 starts at 417.
            mItemPosition[1] = getHeight() - mViewHeight - mPaddingBottom + mItemHeight + (int) (1.5 * mItemVerticalSpaceHeight);
        } else {
            mItemPosition[0] = getHeight() - mViewHeight - mPaddingBottom + index * mItemHeight + (int) ((index + 0.5) * mItemVerticalSpaceHeight);
            if (index == mDataList.size() - 1) {
                mItemPosition[1] = getHeight();
            } else {
                mItemPosition[1] = mItemPosition[0] + mItemHeight + mItemVerticalSpaceHeight;
            }
        }
        return mItemPosition;
    }
}
