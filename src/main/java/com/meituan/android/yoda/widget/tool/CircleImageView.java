package com.meituan.android.yoda.widget.tool;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v7.widget.AppCompatImageView;

/**
 * The round background of the pull progress: a filled circle holding the progress drawable.
 */
public class CircleImageView extends AppCompatImageView {

    private final ShapeDrawable mCircle = new ShapeDrawable(new OvalShape());

    /**
     * @param radius circle radius in dp
     */
    public CircleImageView(Context context, int color, float radius) {
        super(context);
        int size = (int) (radius * 2 * context.getResources().getDisplayMetrics().density);
        mCircle.setIntrinsicWidth(size);
        mCircle.setIntrinsicHeight(size);
        mCircle.getPaint().setColor(color);
        setBackground(mCircle);
        setMinimumWidth(size);
        setMinimumHeight(size);
    }

    public void setColor(int color) {
        mCircle.getPaint().setColor(color);
        invalidate();
    }
}
