/*
 * Chart marker that shows the highlighted entry's value and shifts its background and anchor so it
 * stays inside the chart at both ends of the x axis. refreshContent records the entry's x index in
 * position, and getXOffset reads it afterwards, so the offsets follow whichever entry was
 * refreshed last. maxConut must hold the entry count, set by the constructor or by setMaxConut,
 * for the last entry to be recognised. Candle entries only show their high and leave position and
 * the background unchanged.
 */
package com.dianping.merchant.t.widget;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

public class MyMarkerView extends MarkerView {
    private TextView tvContent;
    private RelativeLayout bg;
    private int position;
    /**
     * Entry count used to detect the last x index; it is 0 by default, which turns off the
     * last-entry case.
     */
    private int maxConut;

    public void setMaxConut(int maxConut) {
        this.maxConut = maxConut;
    }

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tvContent);
        bg = (RelativeLayout) findViewById(R.id.background);
    }

    public MyMarkerView(Context context, int layoutResource, int maxConut) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tvContent);
        bg = (RelativeLayout) findViewById(R.id.background);
        this.maxConut = maxConut;
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        if (e instanceof CandleEntry) {

            CandleEntry ce = (CandleEntry) e;
            tvContent.setText("" + ce.getHigh());
        } else {
            // Example with maxConut 7: index 6 gets the 30dp marker3 background, indexes 1 to 5
            // get the 40dp marker2, and index 0 gets the 30dp marker3. With maxConut 1, index 0
            // fails the first test and falls through to the position == 0 branch.
            position = e.getXIndex();
            if (maxConut > 1 && position == maxConut-1) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bg.getLayoutParams();
                params.height = (int) Utils.convertDpToPixel(30);
                bg.setLayoutParams(params);
                bg.setBackgroundResource(R.drawable.marker3);
            }else if (position > 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bg.getLayoutParams();
                params.height = (int) Utils.convertDpToPixel(40);
                bg.setLayoutParams(params);
                bg.setBackgroundResource(R.drawable.marker2);
            } else if (position == 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bg.getLayoutParams();
                params.height = (int) Utils.convertDpToPixel(30);
                bg.setLayoutParams(params);
                bg.setBackgroundResource(R.drawable.marker3);
            }
            tvContent.setText("" + e.getVal());
            // Text longer than six characters, such as "12345.67" from getVal, drops to size 9;
            // "1234.5" keeps size 12.
            if (tvContent.getText().length() > 6) {
                tvContent.setTextSize(9);
            } else {
                tvContent.setTextSize(12);
            }
        }
    }

    @Override
    public int getXOffset() {
        // last entry: marker left of the value; first entry: right of it; otherwise centered
        if (maxConut > 1 && position == maxConut - 1) {
            // For a marker 100 px wide and maxConut 7, index 6 returns -100, index 0 returns 0 and
            // index 3 returns -50, matching the backgrounds chosen in refreshContent.
            return -getWidth();
        } else if (position == 0) {
            return 0;
        } else {
            return -(getWidth() / 2);
        }
    }

    @Override
    public int getYOffset() {
        // this will cause the marker-view to be above the selected value
        if (maxConut > 1 && position == maxConut - 1) {
            return -getHeight();
        } else {
            return -getHeight();
        }
    }
}
