/*
 * Wraps a text view and an arrow icon in a clickable layout that tracks an expanded flag. Each
 * click flips the flag, swaps the arrow between up and down, and sets the same text again to force
 * a new layout. Each layout pass then shows the arrow only when the text runs past four lines.
 */
package com.dianping.merchant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.android_jla_reputation_dppos.R;

public class FoldableLayout extends RelativeLayout implements View.OnClickListener {

    TextView tv;
    ImageView iv;
    private boolean isExpanded = false;

    public boolean isExpanded() {
        return isExpanded;
    }

    /**
     * Returns to the collapsed state without touching the text, so a reused view starts folded.
     */
    public void reset() {
        isExpanded = false;
        iv.setImageResource(R.drawable.foldable_textview_arrow_down);

    }

    public FoldableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.foldable_text_view, this);
        tv = (TextView) findViewById(R.id.tv);
        iv = (ImageView) findViewById(R.id.iv);
        setOnClickListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // INVISIBLE rather than GONE keeps the arrow's space reserved whether or not it is shown.
        if (tv.getLineCount() <= 4) {
            iv.setVisibility(INVISIBLE);
        } else {
            iv.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        isExpanded = !isExpanded;
        setText(tv.getText());
        iv.setImageResource(isExpanded ? R.drawable.foldable_textview_arrow_up : R.drawable.foldable_textview_arrow_down);
    }

    public void setText(CharSequence comment) {
        tv.setText(comment);
        tv.requestLayout();
    }
}
