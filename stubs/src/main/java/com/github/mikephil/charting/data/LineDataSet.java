// Stand-in for the MPAndroidChart renderer (not served): one series of points with its line style.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * In this stub's chart only the color and line width change the drawing; circle, value and fill
 * settings are kept but unused, whereas MPAndroidChart draws circles and values by default and the
 * fill when enabled.
 */
public class LineDataSet {
    private final List<Entry> mEntries;
    private final String mLabel;
    private int mColor = 0xff80affd;
    private int mCircleColor = 0xff80affd;
    private float mLineWidth = 1f;
    private float mCircleSize = 3f;
    private boolean mDrawValues = true;
    private int mFillAlpha = 85;
    private boolean mDrawFilled;
    private int mFillColor = 0xff4a82fb;

    public LineDataSet(List<Entry> entries, String label) {
        mEntries = entries == null ? new ArrayList<Entry>() : entries;
        mLabel = label;
    }

    public List<Entry> getYVals() {
        return mEntries;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public int getCircleColor() {
        return mCircleColor;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setCircleSize(float size) {
        mCircleSize = size;
    }

    public float getCircleSize() {
        return mCircleSize;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public void setFillAlpha(int alpha) {
        mFillAlpha = alpha;
    }

    public int getFillAlpha() {
        return mFillAlpha;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public int getFillColor() {
        return mFillColor;
    }
}
