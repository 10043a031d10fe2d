// Stand-in for the agent SDK's sticky-bottom settings of a cell.
package com.dianping.agentsdk.pagecontainer;

public interface SetBottomFunctionInterface {
}
