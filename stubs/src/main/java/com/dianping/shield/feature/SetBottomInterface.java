// Stand-in for the Shield feature interface: rows that stick to the bottom.
package com.dianping.shield.feature;

import com.dianping.agentsdk.pagecontainer.SetBottomFunctionInterface;

public interface SetBottomInterface {

    SetBottomFunctionInterface getSetBottomFunctionInterface();

    boolean isBottomView(int viewType);
}
