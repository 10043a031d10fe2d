// Stand-in for the agent SDK's bridge from an agent to its host page (login, title bar).
package com.dianping.agentsdk.framework;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface FeatureBridgeInterface {

    void gotoLogin();

    void hideTitlebar();

    void showTitlebar();

    void setTitleCustomView(View view);

    void addRightViewItem(View view, String tag, View.OnClickListener listener);

    void removeAllRightViewItem();

    void setTitlebarBackground(Drawable drawable);
}
