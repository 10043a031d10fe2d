// Stand-in for the agent SDK's listener of a pinned top view's layout changes.
package com.dianping.agentsdk.pagecontainer;

import android.view.View;
import android.view.ViewGroup;

public interface OnTopViewLayoutChangeListener {

    void onLayoutLocationChangeListener(View topView, int position, int status, ViewGroup.MarginLayoutParams params);
}
