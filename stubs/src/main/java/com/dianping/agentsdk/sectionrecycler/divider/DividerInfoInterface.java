// Stand-in for the agent SDK's per-row divider contract.
package com.dianping.agentsdk.sectionrecycler.divider;

import com.dianping.agentsdk.framework.DividerInfo;

public interface DividerInfoInterface {

    DividerInfo getDividerInfo(int section, int row);
}
