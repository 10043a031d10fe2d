/*
 * Lays out up to nine image urls as rows of three fixed-size network images and reports a tap with
 * the image's index. setList rebuilds every row on each call, and the listener is read at tap
 * time, so it can be set before or after setList.
 */
package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dianping.imagemanager.DPNetworkImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a moment, three a row (at most nine); a tap on one tells its position.
 */
public class MutliImageView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private static final int COLUMNS = 3;
    private static final int MAX = 9;

    private final List<String> list = new ArrayList<String>();
    private OnItemClickListener listener;

    public MutliImageView(Context context) {
        this(context, null);
    }

    public MutliImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setList(List<String> urls) {
        list.clear();
        if (urls != null) {
            // Extra urls are dropped, e.g. 12 urls keep the first 9; the elements go into this
            // view's own list, so later changes to urls don't reach it.
            list.addAll(urls.subList(0, Math.min(MAX, urls.size())));
        }
        removeAllViews();
        // 4dp gap and 90dp square side, e.g. 12px and 270px at density 3.
        int gap = (int) (4 * getResources().getDisplayMetrics().density);
        int size = (int) (90 * getResources().getDisplayMetrics().density);
        LinearLayout row = null;
        for (int i = 0; i < list.size(); i++) {
            // A new row starts at indexes 0, 3 and 6; row is never null below because index 0
            // always creates one.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                LayoutParams rowLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // Only rows after the first get a gap above.
                rowLp.topMargin = i == 0 ? 0 : gap;
                addView(row, rowLp);
            }
            // Captured per image so each tap reports its own index, not the loop's final value.
            final int position = i;
            DPNetworkImageView image = new DPNetworkImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImage(list.get(i));
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
            LayoutParams lp = new LayoutParams(size, size);
            // Every image, the last in a row too, gets this right margin.
            lp.rightMargin = gap;
            row.addView(image, lp);
        }
    }
}
