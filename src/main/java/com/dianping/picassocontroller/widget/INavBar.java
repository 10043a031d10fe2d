package com.dianping.picassocontroller.widget;

import android.view.View;

import com.dianping.picassocontroller.module.NavigatorModule;

/**
 * The navigation bar of a Picasso page, which the navigator module sets up for the script.
 */
public interface INavBar {

    boolean isHidden();

    void setHidden(boolean hidden);

    void setTitle(NavigatorModule.NavItemArgument title, View.OnClickListener listener);

    void setLeftItems(NavigatorModule.NavItemArgument[] items, View.OnClickListener listener);

    void setRightItems(NavigatorModule.NavItemArgument[] items, View.OnClickListener listener);

    void setBackgroundColor(int color);

    /** A bar without a shadow ignores this. */
    default void setShadowColor(int color) {
    }
}
