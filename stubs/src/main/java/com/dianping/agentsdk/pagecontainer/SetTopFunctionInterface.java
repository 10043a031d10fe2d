// Stand-in for the agent SDK's sticky-top settings of a cell.
package com.dianping.agentsdk.pagecontainer;

public interface SetTopFunctionInterface {
}
