// Stand-in for the agent SDK's host contract: what an agent asks of the page that holds it.
package com.dianping.agentsdk.framework;

public interface AgentHostInterface {

    WhiteBoard getWhiteBoard();

    CellManagerInterface getHostCellManager();

    /** Rebuilds the page's agents from its configs. */
    void resetAgents();
}
