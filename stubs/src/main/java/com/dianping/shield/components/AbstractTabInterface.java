// Stand-in for the Shield tab contract: the tab bar a tab agent shows.
package com.dianping.shield.components;

import android.view.View;

public interface AbstractTabInterface {

    interface OnTabClickedListener {
        void onTabClicked(int index, View view);
    }

    void setTabs(String[] tabKeys);

    void setSelected(int index);

    void setOnTabClickedListener(OnTabClickedListener listener);

    void setVisibility(int visibility);
}
