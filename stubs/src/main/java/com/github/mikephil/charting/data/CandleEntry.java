// Stand-in for the MPAndroidChart renderer (not served): a candle point with its high value.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {
    private float mHigh;

    public CandleEntry(int xIndex, float high, float low, float open, float close) {
        super((high + low) / 2f, xIndex);
        mHigh = high;
    }

    public float getHigh() {
        return mHigh;
    }
}
