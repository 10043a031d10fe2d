// Stand-in for the agent SDK's listener of the first list item's scroll position.
package com.dianping.agentsdk.pagecontainer;

public interface FirstItemScrollListener {

    void onScrollChanged(int l, int t, boolean isFirst);
}
