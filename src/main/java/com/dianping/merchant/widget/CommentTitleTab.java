/*
 * Horizontal segmented tab strip whose children act as single-select tabs. Tabs are added as
 * views, or as TextViews built from a title and a tag, and adding the first one selects it right
 * away. During layout every child is wired to this class's onClick, which marks only the clicked
 * child selected and reports its index and the previous index to the listener. dispatchDraw gives
 * the first, last and middle children their own background drawables.
 */
package com.dianping.merchant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.android_jla_reputation_dppos.R;
import com.dianping.utils.DSLog;
import com.dianping.utils.PXUtils;

public class CommentTitleTab extends LinearLayout implements View.OnClickListener {
    private OnTabClickListener onTabClickListener;

    /**
     * Stays -1 until the first selection and is passed to the listener as the previous index.
     */
    private int lastIndex = -1;
    private int largePadding;
    private int smallPadding;

    public CommentTitleTab(Context context) {
        this(context, null);
    }

    public CommentTitleTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);

        largePadding = PXUtils.dip2px(getContext(), 16);
        smallPadding = PXUtils.dip2px(getContext(), 6);
    }

    public void setOnTabChangeListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    /**
     * The tag lets callers find this TextView later with findViewWithTag.
     */
    public CommentTitleTab addTab(String title, Object tag){
        TextView textView = new TextView(getContext());
        textView.setTag(tag);
        textView.setText(title);
        textView.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
        textView.setTextColor(getResources().getColorStateList(R.color.ds_custom_title_tab_color));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setGravity(Gravity.CENTER);

        addTab(textView);

        return this;
    }


    /**
     * Top and bottom padding are in pixels; horizontal padding is zero.
     */
    public CommentTitleTab addTab(String title, Object tag , int paddingTop , int paddingBottome){
        TextView textView = new TextView(getContext());
        textView.setTag(tag);
        textView.setText(title);
        textView.setPadding(0, paddingTop, 0, paddingBottome);
        textView.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
        textView.setTextColor(getResources().getColorStateList(R.color.ds_custom_title_tab_color));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setGravity(Gravity.CENTER);

        addTab(textView);

        return this;
    }

    public CommentTitleTab  addTab(View titleView){
        addView(titleView);

        // Only the first child triggers a selection, so a new strip starts on tab 0; a listener
        // already set is told clickedIndex 0 and lastIndex -1.
        if (getChildCount() == 1) {
            onClick(titleView);
        }

        return this;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);


        int childCount = getChildCount();
        // The first child is checked first, so a single tab gets the left drawable and two tabs
        // get left and right.
        for (int i = 0; i < childCount; i++) {
            if (i == 0) {
                getChildAt(i).setBackgroundResource(R.drawable.ds_custom_title_tab_left);
            } else if (i == childCount - 1) {
                getChildAt(i).setBackgroundResource(R.drawable.ds_custom_title_tab_right);
            } else {
                getChildAt(i).setBackgroundResource(R.drawable.ds_custom_title_tab_middle);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Listeners are attached on each layout pass, which also covers children added without
        // addTab.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // A view that is not a child leaves index at -1 and deselects every child.
        int index = -1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (v == child) {
                index = i;
            }
            child.setSelected(v == child);
        }
        if (onTabClickListener != null) {
            // Clicking the tab that is already selected still notifies the listener, with
            // clickedIndex equal to lastIndex.
            onTabClickListener.onTabClick(this, v, index, lastIndex);
        }
        lastIndex = index;
    }

    public void setCurrentTab(int index) {
        // Out-of-range indices only log an error and keep the current selection.
        if (index >= 0 && index < getChildCount()) {
            View view = getChildAt(index);
            onClick(view);
        } else
            DSLog.e("tab index out of bounds");
    }


    public void setTabWidth(int width ,int height ) {
        for (int i = 0; i < getChildCount(); i++) {
            // Only existing children are resized, so tabs added later keep their default params.
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(width , height);
            getChildAt(i).setLayoutParams(layoutParam);

        }
    }

    public interface OnTabClickListener {
        void onTabClick(CommentTitleTab tabLayout, View clickedView, int clickedIndex, int lastIndex);
    }


}
