// Stand-in for the agent SDK's page config: one candidate list of agents and when it applies.
package com.dianping.agentsdk.framework;

public interface AgentListConfig {

    boolean shouldShow();
}
