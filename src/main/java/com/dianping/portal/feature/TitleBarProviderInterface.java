/*
 * Contract a host implements so callers can restyle, retitle, show or hide its title bar and
 * manage its right-side items.
 */
package com.dianping.portal.feature;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface TitleBarProviderInterface {
    void setTitlebarBackground(Drawable background);

    void setBarTitle(CharSequence title);

    void setBarSubtitle(CharSequence subtitle);

    void setTitleCustomView(View customView);

    /**
     * removeRightViewItem and findRightViewItemByTag take this same tag string to refer back to an
     * added item.
     */
    void addRightViewItem(View view, String tag, View.OnClickListener l);

    void removeAllRightViewItem();

    void removeRightViewItem(String tag);

    View findRightViewItemByTag(String tag);

    void hideTitlebar();

    void showTitlebar();
}
