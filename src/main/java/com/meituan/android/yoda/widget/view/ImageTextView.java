/*
 * Lays out one line of text with a square bitmap inserted at a character index, centred in the
 * view. Text from setText or setContent is split by apartContent into the part before and the part
 * after that index. onMeasure sizes the content from the text width plus a bitmap as tall as the
 * text. onDraw paints the first part, the bitmap and the rest, all with the class's own TextPaint
 * and without calling the superclass.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.meituan.android.yoda.util.MidDrawPainter;
import com.meituan.android.yoda.util.ViewUtil;

public class ImageTextView extends BaseTextView {

    private static final int PADDING = 2;
    /**
     * Scratch rectangle handed to ViewUtil.getTextHeight on each measure, so no Rect is allocated
     * per pass.
     */
    private final Rect RECT = new Rect();

    private String mText;

    private String mPreTextStr;
    private String mEndTextStr;

    private TextPaint mPaint;
    private MidDrawPainter mMidDrawPainter;

    private int mContentHeight;
    private int mContentWidth;

    private Bitmap mBitmap;

    // mBitmapRect as source, mBitmapDrawRect as target.
    private Rect mBitmapRect = new Rect();
    private RectF mBitmapDrawRect = new RectF();

    /**
     * Index in mText where the bitmap goes; splitting clamps it to the text length, so a large
     * value puts the bitmap after all the text.
     */
    private int mBitmapDrawPosition = 0;

    private int mLeftRightPadding = 0;

    public ImageTextView(Context context) {
        this(context, null);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The whole initial text goes into the after-bitmap part, so until a bitmap is set it
        // draws as one piece.
        mText = getText().toString();
        mEndTextStr = mText;
        initTextPaint();
    }

    public void setContent(final String text, final Bitmap bitmap, final int bitmapDrawPosition, @IntRange(from = 0) final int leftRightPadding) {
        // Text must be set before setBitmap, which re-reads getText() to split at the new
        // position; setText itself splits at the old position first.
        setText(text);
        setBitmap(bitmap, bitmapDrawPosition, leftRightPadding);
        requestLayout();
    }

    private void setBitmap(Bitmap bitmap, int bitmapDrawPosition, final int leftRightPadding) {
        if (bitmap != null) {
            mBitmap = bitmap;
            mLeftRightPadding = leftRightPadding;
            mBitmapRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            apartContent(getText().toString(), bitmapDrawPosition);
        } else {
            mBitmap = null;
            mBitmapRect.set(0, 0, 0, 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height of one fixed glyph; it sets both the content height and the bitmap side.
        mContentHeight = ViewUtil.getTextHeight(mPaint, "我", RECT);
        mContentWidth = 0;

        if (mText != null) {
            mContentWidth += mPaint.measureText(mText);
        }

        if (mBitmap != null) {
            // The bitmap is a square as wide as the text height, plus padding on both sides; text
            // height 20 and padding 4 add 28.
            mContentWidth += mContentHeight + mLeftRightPadding * 2;
        }

        // Extra padding
        mContentHeight += 2 * PADDING;
        mContentWidth += 2 * PADDING;

        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);


        // Wrap-content style modes take the content size even under AT_MOST, while EXACTLY keeps
        // the size from the spec.
        if (widthMode == View.MeasureSpec.AT_MOST || widthMode == View.MeasureSpec.UNSPECIFIED) {
            widthSize = mContentWidth;
        }

        if (heightMode == View.MeasureSpec.AT_MOST || heightMode == View.MeasureSpec.UNSPECIFIED) {
            heightSize = mContentHeight;
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMidDrawPainter == null) {
            mMidDrawPainter = new MidDrawPainter(mPaint, getHeight() / 2f, false);
        }

        // Half of the leftover width centres the content; content wider than the view gives a
        // negative start.
        float offsetX = ((getWidth() - mContentWidth) >> 1);

        // Draw text before the bitmap
        if (!TextUtils.isEmpty(mPreTextStr)) {
            mMidDrawPainter.drawText(mPreTextStr, offsetX, canvas);
            offsetX += mPaint.measureText(mPreTextStr);
        }


        // Draw bitmap
        if (mBitmap != null) {
            offsetX += mLeftRightPadding;
            int side = mContentHeight - 2 * PADDING;
            // Centres the square vertically: for a height of 40 and a side of 20 it spans 10 to
            // 30.
            mBitmapDrawRect.set(offsetX, (getHeight() - side) >> 1, offsetX + side, (getHeight() + side) >> 1);
            canvas.drawBitmap(mBitmap, mBitmapRect, mBitmapDrawRect, null);
            offsetX += side + mLeftRightPadding;
        }

        // Draw remaining text after the bitmap
        if (!TextUtils.isEmpty(mEndTextStr)) {
            mMidDrawPainter.drawText(mEndTextStr, offsetX, canvas);
        }
    }


    private void initTextPaint() {
        // Built once, taking the text size at that moment and drawing in black.
        if (mPaint == null) {
            mPaint = new TextPaint();
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setColor(Color.BLACK);
            mPaint.setDither(true);
            mPaint.setTextAlign(Paint.Align.LEFT);
            mPaint.setTextSize(getTextSize());
        }
    }

    private void apartContent(String text, int bitmapDrawPosition) {
        if (text == null) {
            text = "";
        }

        if (mText != null && bitmapDrawPosition == mBitmapDrawPosition
                && text.equals(mText)) {
            return;
        }

        mBitmapDrawPosition = bitmapDrawPosition;
        mText = text;
        // Clamp keeps substring in range: for "abcdef" a position of 2 gives "ab" and "cdef", and
        // 10 gives "abcdef" and "".
        int textlen = mBitmapDrawPosition;
        if (textlen > mText.length()) {
            textlen = mText.length();
        }
        mPreTextStr = mText.substring(0, textlen);
        mEndTextStr = mText.substring(textlen, mText.length());
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        apartContent(text == null ? "" : text.toString(), mBitmapDrawPosition);
    }
}
