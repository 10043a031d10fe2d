/*
 * Adds analytics data to a list item: an element id, optional title, index and user info, plus a
 * "tap" event sent through GAHelper each time a click is handled.
 */
package com.dianping.widget.view;

import android.content.Context;
import android.util.AttributeSet;

public class NovaBasicSingleItem extends NewBasicSingleItem {

    public NovaBasicSingleItem(Context context) {
        super(context);
    }
    
    public NovaBasicSingleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    private String  mGAElementString = null;
    
    //为item增加GAString, 当performClick成功的时候会自动进行GA统计
    public void setGAString(String element_id) {
        mGAElementString = element_id;
    }
    
    private GAUserInfo mGaUserInfo = new GAUserInfo();
    private String mTitle = null;
    /**
     * MAX_VALUE means "no index"; the two-argument setGAString also uses it.
     */
    private Integer mIndex = Integer.MAX_VALUE;
    
    //为item增加GAString, 当performClick成功的时候会自动进行GA统计, 并会有title和index
    public void setGAString(String element_id, String title, int index) {
        mGAElementString = element_id;
        mTitle = title;
        mIndex = index;
    }
    
    public void setGAString(String element_id, String title) {
        setGAString(element_id, title, Integer.MAX_VALUE);
    }
    
    public String getGATitle() {
        return mTitle;
    }
    
    public Integer getGAIndex() {
        return mIndex;
    }
    
    /**
     * Replaces the user info object itself; passing null makes getGAUserInfo return null.
     */
    public void setGAString(String element_id, GAUserInfo gauserinfo) {
        mGAElementString = element_id;
        mGaUserInfo = gauserinfo;
    }
    
    /**
     * 获取GAString
     */
    public String getGAString() {
        return mGAElementString;
    }
    
    public GAUserInfo getGAUserInfo() {
        return mGaUserInfo;
    }
    
    @Override
    public boolean performClick() {
        boolean result = false;
        // The tap is only recorded when super.performClick returns true, that is, when a click
        // listener handled the click.
        if (super.performClick()) {
            result = true;
            GAHelper.instance().statisticsEvent(this, "tap");
        }
        return result;
    }

}
