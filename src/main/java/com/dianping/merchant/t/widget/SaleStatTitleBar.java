package com.dianping.merchant.t.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import com.dianping.titans.widget.BaseTitleBar;
import com.dianping.widget.DSCustomTitleTab;

import org.json.JSONObject;

/**
 * Web title bar of the sale statistics page whose title is a row of tabs, one per consume type.
 */
public class SaleStatTitleBar extends BaseTitleBar {

    DefaultDSCustomTitleTab defaultDSCustomTitleTab;

    public SaleStatTitleBar(Context context) {
        super(context);
    }

    public SaleStatTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public DefaultDSCustomTitleTab createTitleContentView() {
        defaultDSCustomTitleTab = new DefaultDSCustomTitleTab(getContext());
        defaultDSCustomTitleTab.setGravity(Gravity.CENTER);
        return defaultDSCustomTitleTab;
    }

    /** The tabs; null until the title bar has created its content. */
    public DefaultDSCustomTitleTab getDefaultDSCustomTitleTab() {
        return defaultDSCustomTitleTab;
    }

    /**
     * The tabs stand in for the title, so title text and params are ignored.
     */
    public class DefaultDSCustomTitleTab extends DSCustomTitleTab implements ITitleContent {

        public DefaultDSCustomTitleTab(Context context) {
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

        @Override
        public int getCalculatedWidth() {
            return getWidth();
        }
    }
}
