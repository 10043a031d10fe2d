/*
 * Gives the bill page's web title bar its own title view: BaseTitleBar calls
 * createTitleContentView and gets a centred horizontal row of an 18sp black single-line text
 * followed by a down arrow. The text is set and read through the ITitleContent methods, while JSON
 * params from the page are dropped.
 */
package com.dianping.merchant.t.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.titans.widget.BaseTitleBar;

import org.json.JSONObject;

/**
 * Web title bar of the bill page: the account type as the title with a down arrow, tapped to pick
 * another account type (the page sets the tap listener on mTitleContent).
 */
public class BillTitleBar extends BaseTitleBar {

    public BillTitleBar(Context context) {
        super(context);
    }

    public BillTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ITitleContent createTitleContentView() {
        return new DropDownTitle(getContext());
    }

    /**
     * getCalculatedWidth returns getWidth(), so it is 0 until the row has been laid out.
     */
    private class DropDownTitle extends LinearLayout implements ITitleContent {
        private final TextView title;

        DropDownTitle(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            title = new TextView(context);
            title.setTextColor(Color.BLACK);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setSingleLine(true);
            addView(title);
            ImageView arrow = new ImageView(context);
            arrow.setImageResource(R.drawable.wedmer_icon_arraw_down);
            // A 6dp gap left of the arrow, converted to pixels by screen density and truncated,
            // e.g. 6 × 2.0 gives 12 px.
            arrow.setPadding((int) (6 * getResources().getDisplayMetrics().density), 0, 0, 0);
            addView(arrow);
        }

        /**
         * Params are ignored, so the row keeps the same look whatever the page sends.
         */
        @Override
        public void setTitleContentParams(JSONObject paramJson) {
        }

        @Override
        public void setTitleText(String text) {
            title.setText(text);
        }

        @Override
        public String getTitleText() {
            return title.getText().toString();
        }

        @Override
        public int getCalculatedWidth() {
            return getWidth();
        }
    }
}
