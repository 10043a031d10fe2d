// Stand-in for the Titans web container's title bar contract: the calls the bridge makes on a page's title bar.
package com.dianping.titans.ui;

import android.view.View;

public interface ITitleBar {

    void setWebTitle(String title);

    String getWebTitle();

    void showProgressBar(boolean show);

    void setLLButton(String text, String icon, boolean disable, View.OnClickListener listener);

    void setLRButton(String text, String icon, boolean disable, View.OnClickListener listener);

    void setRLButton(String text, String icon, boolean disable, View.OnClickListener listener);

    void setRRButton(String text, String icon, boolean disable, View.OnClickListener listener);
}
