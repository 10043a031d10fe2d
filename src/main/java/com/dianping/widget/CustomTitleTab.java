/*
 * Two-segment tab switcher: the left and right text views are found after inflation, the left one
 * starts selected, and taps or calls to setCurrentTabByIndex move the selection and notify the
 * listener.
 */
package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.android_jla_basic_dppos.R;

public class CustomTitleTab extends LinearLayout implements View.OnClickListener {

    TitleTabChangeListener listener;
    TextView leftTextView;
    TextView rightTextView;
    /**
     * Starts at 0 to match the left tab selected in onFinishInflate, so selecting index 0 before
     * any other change fires no callback.
     */
    int currentIndex;

    public CustomTitleTab(Context context) {
        super(context);
    }

    public CustomTitleTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftTextView = (TextView) findViewById(R.id.segment_left);
        leftTextView.setSelected(true);
        leftTextView.setOnClickListener(this);
        rightTextView = (TextView) findViewById(R.id.segment_right);
        rightTextView.setOnClickListener(this);
    }


    public void setTitleTabChangeListener(TitleTabChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == leftTextView) {
            setCurrentTabByIndex(0);
        } else if (v == rightTextView) {
            setCurrentTabByIndex(1);
        }
    }

    public void setCurrentTabByIndex(int index) {
        // Indices other than 0 and 1 are ignored, leaving the selection and currentIndex
        // unchanged.
        if (index == 0 || index == 1) {
            leftTextView.setSelected(index == 0);

            rightTextView.setSelected(index == 1);

            // currentIndex follows the selection whether or not a listener is set; a listener,
            // when present, is told only of real changes.
            if (currentIndex != index) {
                currentIndex = index;
                if (listener != null) {
                    // Example: with the left tab current, a right-tab tap sets currentIndex to 1
                    // and passes rightTextView with index 1; tapping right again only reapplies
                    // the selected states.
                    listener.onTitleTabChanged(currentIndex == 0 ? leftTextView : rightTextView, index);
                }
            }
        }
    }

    public void setTextByIndex(int index, String text) {
        // Any other index is ignored.
        if (index == 0) {
            leftTextView.setText(text);
        } else if (index == 1) {
            rightTextView.setText(text);
        }
    }

    public interface TitleTabChangeListener {
        public void onTitleTabChanged(View tabView, int index);
    }

}
