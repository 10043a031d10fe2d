// Stand-in for the Titans web container's look settings: title bar height, padding, background and back icon.
package com.dianping.titans.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class TitansUIManager {
    private Drawable mBackgroundDrawable = new ColorDrawable(Color.WHITE);
    private int mBackIconId = -1;
    private int mTitleHeight = -1;
    private int mPaddingLeft;
    private int mPaddingTop;
    private int mPaddingRight;
    private int mPaddingBottom;

    public void setBackgoundDrawable(Drawable drawable) {
        mBackgroundDrawable = drawable;
    }

    public Drawable getBackgroundDrawable() {
        return mBackgroundDrawable;
    }

    public void setBackIconId(int backIconId) {
        mBackIconId = backIconId;
    }

    public int getBackIconId() {
        return mBackIconId;
    }

    /**
     * Height in pixels; -1 keeps the title bar's own height.
     */
    public void setTitleHeight(int titleHeight) {
        mTitleHeight = titleHeight;
    }

    public int getTitleHeight() {
        return mTitleHeight;
    }

    public void setTitlePadding(int left, int top, int right, int bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
    }

    public int getTitlePaddingLeft() {
        return mPaddingLeft;
    }

    public int getTitlePaddingTop() {
        return mPaddingTop;
    }

    public int getTitlePaddingRight() {
        return mPaddingRight;
    }

    public int getTitlePaddingBottom() {
        return mPaddingBottom;
    }
}
