/*
 * Title bar whose title area is a centered segmented tab strip, created on demand and kept for
 * later access through the getter.
 */
package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import com.dianping.titans.widget.BaseTitleBar;

import org.json.JSONObject;

public class ThreeTabTitleBar extends BaseTitleBar {


    public ThreeTabTitleBar(Context context) {
        super(context);
    }

    public ThreeTabTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public DefaultThreeCustomTitleTab  createTitleContentView() {
        defaultThreeCustomTitleTab = new DefaultThreeCustomTitleTab (getContext());
        defaultThreeCustomTitleTab .setGravity(Gravity.CENTER);
        return defaultThreeCustomTitleTab ;
    }

    /**
     * Null until createTitleContentView runs; each call replaces it with a new strip.
     */
    DefaultThreeCustomTitleTab  defaultThreeCustomTitleTab ;

    public DefaultThreeCustomTitleTab  getDefaultDSCustomTitleTab () {
        return defaultThreeCustomTitleTab ;
    }


    /**
     * Non-static inner class, so each strip holds its enclosing bar. Title text and params are
     * ignored and the text reads as empty.
     */
    public class DefaultThreeCustomTitleTab extends ThreeCustomTitleTab implements ITitleContent {


        public DefaultThreeCustomTitleTab(Context context) {
            super(context);
        }

        @Override
        public void setTitleContentParams(JSONObject paramJson) {
        }

        @Override
        public void setTitleText(String title) {
        }

        @Override
        public String getTitleText() {
            return "";
        }

        /**
         * Reports the current laid-out width, which is 0 before the first layout.
         */
        @Override
        public int getCalculatedWidth() {
            return getWidth();
        }
    }


}
