// Stand-in for the Shield feature interface: section headers and footers that stick to the bottom.
package com.dianping.shield.feature;

import com.dianping.agentsdk.pagecontainer.SetBottomFunctionInterface;

public interface ExtraCellBottomInterface {

    SetBottomFunctionInterface getHeaderSetBottomFunctionInterface();

    SetBottomFunctionInterface getFooterSetBottomFunctionInterface();

    boolean isHeaderBottomView(int viewType);

    boolean isFooterBottomView(int viewType);
}
