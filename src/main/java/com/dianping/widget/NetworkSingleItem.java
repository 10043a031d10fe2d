/*
 * Extends NetworkBasicSingleItem with analytics tags: an element name, an optional title and
 * index, and a GAUserInfo, all set through the setGAString overloads and read back by the getters.
 * A "tap" event goes through GAHelper whenever a click is handled.
 */
package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.GAUserInfo;

/**
 * GA打点专用控件
 * 内置ga打点字符串
 */
public class NetworkSingleItem extends NetworkBasicSingleItem {
  private String mGAElementString = null;
  private GAUserInfo mGaUserInfo = new GAUserInfo();
  private String mTitle = null;
  /**
   * Integer.MAX_VALUE is the index used when none is given, as the two-argument setGAString passes
   * it.
   */
  private Integer mIndex = Integer.MAX_VALUE;

  public NetworkSingleItem(Context context) {
    super(context);
  }

  public NetworkSingleItem(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setGAString(String elementName) {
    mGAElementString = elementName;
  }

  public void setGAString(String elementName, String title, int index) {
    mGAElementString = elementName;
    mTitle = title;
    mIndex = index;
  }

  public void setGAString(String elementName, String title) {
    setGAString(elementName, title, Integer.MAX_VALUE);
  }

  public String getGATitle() {
    return mTitle;
  }

  public Integer getGAIndex() {
    return mIndex;
  }

  public void setGAString(String elementName, GAUserInfo gaUserInfo) {
    mGAElementString = elementName;
    mGaUserInfo = gaUserInfo;
  }

  public String getGAString() {
    return this.mGAElementString;
  }

  public GAUserInfo getGAUserInfo() {
    return this.mGaUserInfo;
  }

  @Override
  public boolean performClick() {
    boolean handled = false;
    // The event is sent only when the superclass reports the click as handled.
    if (super.performClick()) {
      handled = true;
      GAHelper.instance().statisticsEvent(this, "tap");
    }
    return handled;
  }
}
