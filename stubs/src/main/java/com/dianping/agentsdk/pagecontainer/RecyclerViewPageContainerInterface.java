// Stand-in for the agent SDK's RecyclerView page container: lets agents listen to the list's scrolls.
package com.dianping.agentsdk.pagecontainer;

import android.support.v7.widget.RecyclerView;

public interface RecyclerViewPageContainerInterface {

    void addScrollListener(RecyclerView.OnScrollListener listener);
}
