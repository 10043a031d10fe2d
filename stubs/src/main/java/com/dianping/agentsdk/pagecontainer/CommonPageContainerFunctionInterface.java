// Stand-in for the agent SDK's page container functions agents use: the frame around the list.
package com.dianping.agentsdk.pagecontainer;

import android.view.View;

public interface CommonPageContainerFunctionInterface {

    View getRecyclerViewRootView();
}
