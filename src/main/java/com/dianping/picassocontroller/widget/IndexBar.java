/*
 * Lays out one fixed-height TextView per section of a SectionIndexer in a vertical column and
 * turns touches on the column into section picks. setSectionIndicator builds the items,
 * setIndexColor recolours them, and onTouchEvent finds the touched item by dividing the touch's
 * offset by the same item height the items were laid out with, so the two must stay in step. On
 * each down or move the listener gets the indexer's position for that section; on up or cancel it
 * gets onUnselected.
 */
package com.dianping.picassocontroller.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dianping.picasso.PicassoUtils;

/**
 * A vertical bar of section titles; touching a title reports its section, and letting go reports
 * the end of the selection.
 */
public class IndexBar extends LinearLayout {

    public interface OnSelectedListener {
        void onSelected(int firstCharPosition, int sectionIndex);

        void onUnselected();
    }

    private static final int ITEM_HEIGHT_DP = 16;

    private SectionIndexer sectionIndexer;
    private OnSelectedListener onSelectedListener;
    /**
     * Applied to items as they are made; setIndexColor also recolours the ones already shown.
     */
    private int indexColor = Color.parseColor("#666666");

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public int getItemHeight() {
        return PicassoUtils.dip2px(getContext(), ITEM_HEIGHT_DP);
    }

    public void setSectionIndicator(SectionIndexer sectionIndexer) {
        this.sectionIndexer = sectionIndexer;
        // Old items go first, so a null indexer or one with no sections leaves the bar empty.
        removeAllViews();
        Object[] sections = sectionIndexer == null ? null : sectionIndexer.getSections();
        if (sections == null) {
            return;
        }
        for (Object section : sections) {
            TextView item = new TextView(getContext());
            item.setText(String.valueOf(section));
            item.setGravity(Gravity.CENTER);
            item.setTextColor(indexColor);
            item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            // Each item is exactly getItemHeight tall, so onTouchEvent can find the item by plain
            // division.
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, getItemHeight()));
        }
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.onSelectedListener = listener;
    }

    /** An invalid colour keeps the current one. */
    public void setIndexColor(String color) {
        if (!PicassoUtils.isValidColor(color)) {
            return;
        }
        indexColor = Color.parseColor(color);
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(indexColor);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an indexer, items or a listener, touches are handled as by any LinearLayout.
        if (sectionIndexer == null || getChildCount() == 0 || onSelectedListener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            onSelectedListener.onUnselected();
            return true;
        }
        // Measuring from the first item's top leaves any space above the items out of the count.
        int top = getChildAt(0).getTop();
        // The cast truncates: if the item height comes to 32px and the touch is 100px below the
        // first item, 100 / 32 gives section 3.
        int section = (int) ((event.getY() - top) / getItemHeight());
        // Clamps touches above the first item or below the last, so a negative offset gives
        // section 0.
        section = Math.max(0, Math.min(getChildCount() - 1, section));
        onSelectedListener.onSelected(sectionIndexer.getPositionForSection(section), section);
        // Returning true for the down event is what keeps the following move and up events coming
        // to this view.
        return true;
    }
}
