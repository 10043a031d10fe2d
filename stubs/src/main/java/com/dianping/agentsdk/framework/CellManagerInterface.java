// Stand-in for the agent SDK's cell manager contract: it lays the agents' cells into the container.
package com.dianping.agentsdk.framework;

import android.view.ViewGroup;

import com.dianping.agentsdk.agent.HoloAgent;

import java.util.List;

public interface CellManagerInterface<T extends ViewGroup> {

    void setAgentContainerView(T containerView);

    /** Replaces the agents shown, in order. */
    void resetAgents(List<HoloAgent> agents);

    /** Redraws the cells of one agent. */
    void updateAgentCell(HoloAgent agent);

    void notifyCellChanged();
}
