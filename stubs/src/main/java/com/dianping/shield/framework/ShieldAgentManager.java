// Stand-in for the Shield framework's agent manager: builds a page's agents from its configs, hands
// them to the cell manager and passes the page's lifecycle on to them.
package com.dianping.shield.framework;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.AgentListConfig;
import com.dianping.agentsdk.framework.CellManagerInterface;
import com.dianping.agentsdk.framework.FeatureBridgeInterface;
import com.dianping.agentsdk.framework.PageContainerInterface;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class ShieldAgentManager {

    private static final String TAG = "ShieldAgentManager";

    private final Fragment fragment;
    private final FeatureBridgeInterface bridge;
    private final PageContainerInterface pageContainer;
    private final ArrayList<HoloAgent> agents = new ArrayList<>();

    public ShieldAgentManager(Fragment fragment, FeatureBridgeInterface bridge, PageContainerInterface pageContainer) {
        this.fragment = fragment;
        this.bridge = bridge;
        this.pageContainer = pageContainer;
    }

    /** Agents of the first config that shows, in group order. */
    public static List<HoloAgent> createAgents(List<AgentListConfig> configs, Fragment fragment,
                                               FeatureBridgeInterface bridge, PageContainerInterface pageContainer) {
        ArrayList<HoloAgent> result = new ArrayList<>();
        if (configs == null) {
            return result;
        }
        for (AgentListConfig config : configs) {
            if (config == null || !config.shouldShow()) {
                continue;
            }
            if (config instanceof ShieldConfig) {
                result.addAll(createAgents(((ShieldConfig) config).getAgentGroupConfig(), fragment, bridge, pageContainer));
            }
            break;
        }
        return result;
    }

    public static List<HoloAgent> createAgents(ArrayList<ArrayList<ShieldConfigInfo>> groups, Fragment fragment,
                                               FeatureBridgeInterface bridge, PageContainerInterface pageContainer) {
        ArrayList<HoloAgent> result = new ArrayList<>();
        if (groups == null) {
            return result;
        }
        for (ArrayList<ShieldConfigInfo> group : groups) {
            if (group == null) {
                continue;
            }
            for (ShieldConfigInfo info : group) {
                HoloAgent agent = createAgent(info, fragment, bridge, pageContainer);
                if (agent != null) {
                    result.add(agent);
                }
            }
        }
        return result;
    }

    public static HoloAgent createAgent(ShieldConfigInfo info, Fragment fragment, FeatureBridgeInterface bridge,
                                        PageContainerInterface pageContainer) {
        Class cls = info == null ? null : info.getAgentClass();
        if (cls == null) {
            return null;
        }
        try {
            Constructor constructor = cls.getConstructor(Fragment.class, FeatureBridgeInterface.class, PageContainerInterface.class);
            HoloAgent agent = (HoloAgent) constructor.newInstance(fragment, bridge, pageContainer);
            agent.setHostName(info.hostName);
            agent.setArguments(info.arguments);
            return agent;
        } catch (Exception e) {
            Log.e(TAG, "can't create agent " + info.hostName, e);
            return null;
        }
    }

    public List<HoloAgent> getAgents() {
        return agents;
    }

    /** Replaces the agents with those of the groups, creates them and lays them out. */
    public void setupAgents(ArrayList<ArrayList<ShieldConfigInfo>> groups, CellManagerInterface cellManager,
                            Bundle savedInstanceState) {
        destroyAgents();
        agents.addAll(createAgents(groups, fragment, bridge, pageContainer));
        for (HoloAgent agent : agents) {
            agent.onCreate(savedInstanceState);
        }
        if (cellManager != null) {
            cellManager.resetAgents(agents);
        }
    }

    public void startAgents() {
        for (HoloAgent agent : agents) {
            agent.onStart();
        }
    }

    public void resumeAgents() {
        for (HoloAgent agent : agents) {
            agent.onResume();
        }
    }

    public void pauseAgents() {
        for (HoloAgent agent : agents) {
            agent.onPause();
        }
    }

    public void stopAgents() {
        for (HoloAgent agent : agents) {
            agent.onStop();
        }
    }

    public void destroyAgents() {
        for (HoloAgent agent : agents) {
            agent.onDestroy();
        }
        agents.clear();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (HoloAgent agent : agents) {
            agent.onActivityResult(requestCode, resultCode, data);
        }
    }
}
