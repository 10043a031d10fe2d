/*
 * Provides a two-tab header with a cursor image under the selected title. Construction inflates
 * the layout, sizes the cursor to half the screen width and wires clicks on both titles. A click
 * slides the cursor, recolors the titles and reports the previous and new index to the
 * TabClickCallBack. show and hide fade the cursor strip and toggle the tab row.
 */
package com.dianping.merchant.t.bill.newbill;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.android_jla_bill_dppos.R;
import com.dianping.app.DPApplication;

public class TabIndicator extends LinearLayout implements View.OnClickListener {


    TabClickCallBack callBack;

    /**
     * If no callback is set, tab changes still animate but nobody is notified.
     */
    public void setCallBack(TabClickCallBack callBack) {
        this.callBack = callBack;
    }

    RelativeLayout rlImage;
    LinearLayout llTab;
    ImageView cursorIv;
    TextView tvNotProcessed, tvProcessed;
    /**
     * Starts at 0, the first tab; titles is indexed by this value, with 0 for tvNotProcessed and 1
     * for tvProcessed.
     */
    int currentIndex = 0;
    private TextView[] titles;

    public TabIndicator(Context context) {
        super(context);
        initView();
    }


    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TabIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.bill_manage_tabindicator, this);

        rlImage = (RelativeLayout) findViewById(R.id.rlImage);
        llTab = (LinearLayout) findViewById(R.id.llTab);
        cursorIv = (ImageView) findViewById(R.id.iv_tab_bottom_img);

        initImageView();
        tvNotProcessed = (TextView) findViewById(R.id.tv_not_processed);
        tvNotProcessed.setOnClickListener(this);
        tvProcessed = (TextView) findViewById(R.id.tv_processed);
        tvProcessed.setOnClickListener(this);
        titles = new TextView[]{tvNotProcessed, tvProcessed};
    }

    @Override
    public void onClick(View v) {
        if (v == tvNotProcessed) {
            translateImageView(0);
        } else if (v == tvProcessed) {
            translateImageView(1);
        }
    }


    /**
     * Uses the application's display width, so the cursor is half of the full screen and not half
     * of this view.
     */
    private void initImageView() {
        int screenW = DPApplication.instance().getResources().getDisplayMetrics().widthPixels;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cursorIv.getLayoutParams();
        lp.width = screenW / 2;
        cursorIv.setLayoutParams(lp);
    }


    public void translateImageView(final int position) {
        setCurrentIndex(position, 200);
    }

    /**
     * Selecting the current tab does nothing. With a cursor 540 px wide, moving from 0 to 1
     * animates from 0 to 540. setFillAfter keeps the cursor at the end position, because
     * TranslateAnimation does not move the view's real layout. The old title is turned black
     * before currentIndex changes, and the callback runs after the change, so getCurrentIndex
     * already returns the new tab.
     */
    public void setCurrentIndex(final int position, long time) {
        if (position != currentIndex) {
            int prePosition = currentIndex;
            int one = cursorIv.getWidth();
            float fromX = currentIndex * one;
            float toX = one * position;
            Log.e("TabIndicator", "fromX=" + fromX + "  toX" + toX);
            Animation animation = new TranslateAnimation(fromX, toX, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(time);
            cursorIv.startAnimation(animation);
            titles[position].setTextColor(Color.parseColor("#ff6633"));//设置选中字体颜色
            titles[currentIndex].setTextColor(getResources().getColor(R.color.black));


            currentIndex = position;
            if (callBack != null) {
                callBack.tabChooseChanged(this, prePosition, currentIndex);
            }
        }
    }

    public void show() {
        rlImage.setAlpha(1);
        llTab.setVisibility(View.VISIBLE);
    }

    public void hide() {

        rlImage.setAlpha(0);
        llTab.setVisibility(View.GONE);
    }


}
