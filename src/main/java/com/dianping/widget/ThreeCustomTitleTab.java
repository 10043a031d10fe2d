/*
 * Builds a horizontal segmented tab strip that tracks one selected child. Tabs are appended
 * through the addTab methods; the first tab added through addTab(View) is selected at once, and
 * every later click goes through onClick, which sets each child's selected state and reports the
 * new and previous index to the listener. Drawing picks left, middle or right backgrounds by
 * position.
 */
package com.dianping.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.android_jla_basic_dppos.R;
import com.dianping.utils.DSLog;
import com.dianping.utils.PXUtils;

public class ThreeCustomTitleTab extends LinearLayout implements View.OnClickListener {

    /**
     * Pixel paddings from PXUtils.dip2px for 10 and 6: horizontal and vertical.
     */
    private int largePadding;
    private int smallPadding;
    private OnTabClickListener onTabClickListener;

    public ThreeCustomTitleTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        largePadding = PXUtils.dip2px(getContext(), 10.0F);
        smallPadding = PXUtils.dip2px(getContext(), 6.0F);
    }

    public ThreeCustomTitleTab(Context context) {
        this(context, null);
    }

    public void setOnTabChangeListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    /**
     * Size and color are set after setTextAppearance so they override the style's values; adding
     * via addTab(View) lets this tab become the initial selection.
     */
    public ThreeCustomTitleTab addTab(String name, Object tag) {
        TextView tv = new TextView(getContext());
        tv.setTag(tag);
        tv.setText(name);
        tv.setPadding(largePadding, smallPadding, largePadding, smallPadding);
        tv.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
        tv.setTextColor(getResources().getColorStateList(R.color.ds_custom_title_tab_color));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        addTab(tv);
        return this;
    }

    /**
     * Same styling as addTab(String), but added with addView directly, so it is never
     * auto-selected as the first tab.
     */
    public ThreeCustomTitleTab addTabUnClick(String name, Object tag) {
        TextView tv = new TextView(getContext());
        tv.setTag(tag);
        tv.setText(name);
        tv.setPadding(largePadding, smallPadding, largePadding, smallPadding);
        tv.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
        tv.setTextColor(getResources().getColorStateList(R.color.ds_custom_title_tab_color));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        addView(tv);
        return this;
    }


    /**
     * When this is the only child it is selected through onClick, so set the listener beforehand
     * to receive that first callback with lastIndex -1.
     */
    public ThreeCustomTitleTab addTab(View tabView) {
        addView(tabView);
        if(getChildCount()==1){
            onClick(tabView);
        }
        return this;
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                getChildAt(i).setBackgroundResource(R.drawable.ds_custom_title_tab_left);
            } else if (i == count - 1) {
                getChildAt(i).setBackgroundResource(R.drawable.ds_custom_title_tab_right);
            } else {
                getChildAt(i).setBackgroundResource(R.drawable.ds_custom_title_tab_middle);
            }
        }
    }

    /**
     * Listeners are attached here rather than on add, so every child, including ones from
     * addTabUnClick, becomes clickable after the next layout pass.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
    }

    private int lastIndex = -1;

    @Override
    public void onClick(View v) {
        // With three tabs and the second selected, clicking the third gives index 2 and lastIndex
        // 1; a view that is not a child yields -1, deselects all, and -1 becomes lastIndex.
        int index = -1;
        for (int i = 0; i < getChildCount(); i++) {
            View cv = getChildAt(i);
            if (v == cv) {
                index = i;
            }
            cv.setSelected((v == cv));
        }
        if (onTabClickListener != null) {
            onTabClickListener.onTabClick(this, v, index, lastIndex);
        }
        lastIndex = index;
    }

    /**
     * Out-of-range indices are only logged; no selection changes and no callback fires.
     */
    public void setCurrentTab(int index) {
        if (index >= 0 && index < getChildCount()) {
            View tabView = getChildAt(index);
            onClick(tabView);
        } else {
            DSLog.e("tab index out of bounds");
        }
    }


    public interface OnTabClickListener {

        void onTabClick(ThreeCustomTitleTab tabs, View selectedId, int currentIndex, int lastIndex);

    }

}
