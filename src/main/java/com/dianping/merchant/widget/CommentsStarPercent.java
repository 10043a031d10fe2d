/*
 * Shows one row of a star-rating breakdown: a star label, a count, and a horizontal bar whose
 * filled part is a percentage of its background's width. Both constructors inflate the same row
 * layout and add it as the only child. The four-argument constructor fills the row at once, while
 * the XML constructor leaves it empty until the setters are called. The bar width is applied only
 * after the background has been laid out, because its measured width is zero before that.
 */
package com.dianping.merchant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.android_jla_reputation_dppos.R;

public class CommentsStarPercent extends LinearLayout{

    TextView starNum;
    View progressBar;
    View progressBarBackground;
    TextView num;
    public CommentsStarPercent(Context context, AttributeSet attrs) {
        super(context,attrs);
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.comments_star_percent_linearlayout, null);
        starNum = (TextView) view.findViewById(R.id.star_num);
        progressBar = view.findViewById(R.id.progress_bar);
        progressBarBackground = view.findViewById(R.id.progress_bar_background);
        num= (TextView) view.findViewById(R.id.progress_num);
        addView(view);
    }

    public CommentsStarPercent(Context context, String starNum, int Num, int progressNum) {
        super(context);
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.comments_star_percent_linearlayout, null);
        this.starNum = (TextView) view.findViewById(R.id.star_num);
        progressBar = view.findViewById(R.id.progress_bar);
        progressBarBackground = view.findViewById(R.id.progress_bar_background);
        num= (TextView) view.findViewById(R.id.progress_num);
        setStarNum(starNum);
        setNum(Num);
        setProgressBar(progressNum);
        addView(view);
    }

    public void setStarNum(String starNum) {
        this.starNum.setText(starNum);
    }

    public void setNum(int num) {
        // Concatenating turns the count into text, since passing a bare int to setText would be
        // read as a string resource id.
        this.num.setText(""+num);
    }

    public void setProgressBar(final int progressNum) {
        final ViewTreeObserver viewTreeObserver = progressBarBackground.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the resize run once, on the first layout pass
                // after this call.
                progressBarBackground.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Multiplying before dividing keeps integer precision: 40 percent of a 300 px
                // background gives 40*300/100 = 120 px. progressNum is not clamped, so values
                // above 100 give a bar wider than the background.
                int width = progressNum*progressBarBackground.getMeasuredWidth()/100;
                FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(width,LayoutParams.MATCH_PARENT);
                progressBar.setLayoutParams(layoutParam);
            }
        });

    }

}
