/*
 * Title bar whose title area is a centred horizontal row of text followed by an image.
 * getImageView casts mTitleContent to DefaultTextView, so it relies on the base class holding the
 * view built by createTitleContentView.
 */
package com.dianping.base.web.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.titans.widget.BaseTitleBar;
import com.dianping.webbase.R;

import org.json.JSONObject;

public class MenuTitleBar extends BaseTitleBar {

    public MenuTitleBar(Context context) {
        super(context);
    }

    public MenuTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public DefaultTextView createTitleContentView() {
        return new DefaultTextView(getContext());
    }

    public ImageView getImageView(){
        // The cast fails unless mTitleContent is the DefaultTextView created above.
        return ((DefaultTextView)mTitleContent).getImageView();
    }

    private class DefaultTextView extends LinearLayout implements ITitleContent {

        TextView tv;
        ImageView iv;

        public DefaultTextView(Context ctx) {
            super(ctx);
            initView(ctx);
        }

        /**
         * Text is 18sp, and the pull icon sits to the right of the title text.
         */
        void initView(Context ctx) {
            tv = new TextView(ctx);
            iv = new ImageView(ctx);
            tv.setTextSize(18);
            iv.setImageResource(R.drawable.pull);

            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER);
            addView(tv);
            addView(iv);
        }

        public void setIvRes(int resId){
            iv.setImageResource(resId);
        }

        @Override
        public void setTitleText(String text) {
            tv.setText(text);
        }

        @Override
        public String getTitleText() {
            return tv.getText().toString();
        }

        @Override
        public int getCalculatedWidth() {
            // Reports the current laid-out width, which is 0 before layout.
            return getWidth();
        }

        @Override
        public void setTitleContentParams(JSONObject paramJson) {

        }

        public ImageView getImageView(){
            return iv;
        }
    }

}
