// Stand-in for the Shield framework's page config: agent groups, one list of agents per section group.
package com.dianping.shield.framework;

import com.dianping.agentsdk.framework.AgentListConfig;

import java.util.ArrayList;

public abstract class ShieldConfig implements AgentListConfig {

    public abstract ArrayList<ArrayList<ShieldConfigInfo>> getAgentGroupConfig();
}
