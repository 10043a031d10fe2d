/*
 * Reserves a strip of fixed height below every row of a RecyclerView and fills it with one colour,
 * so rows are separated by a line.
 */
package com.meituan.android.yoda.widget.tool;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A divider line of the given colour and height below each row.
 */
public class YodaRecycleViewItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mHeight;

    public YodaRecycleViewItemDecoration(int color, float height) {
        mPaint.setColor(color);
        // The height is rounded to whole pixels and kept at least 1, so 0.4 gives 1 and 2.6 gives
        // 3.
        mHeight = Math.max(1, Math.round(height));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, mHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Each line starts at the child's bottom edge, inside the space that getItemOffsets
            // added there.
            int top = child.getBottom();
            c.drawRect(left, top, right, top + mHeight, mPaint);
        }
    }
}
