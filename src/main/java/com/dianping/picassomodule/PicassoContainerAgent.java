/*
 * Hosts a group of child agents whose layout comes from a JSON description. onCreate builds the
 * execution environment with a factory that wraps each named script in a PMContainerHostWrapper
 * bound to this agent, and onDestroy tears it down. painting() resolves the module key lists,
 * converts them to Shield config groups, stores them in shieldConfig and resets the agents.
 * generaterConfigs exposes that field through one always-visible ShieldConfig that reads it when
 * asked, so each later painting call changes what the framework gets.
 */
package com.dianping.picassomodule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.AgentListConfig;
import com.dianping.agentsdk.framework.FeatureBridgeInterface;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.eunomia.ModuleManager;
import com.dianping.picassocontroller.vc.PCSHostWrapper;
import com.dianping.picassomodule.utils.PMContainerHostWrapper;
import com.dianping.picassomodule.utils.PMExecEnvironment;
import com.dianping.picassomodule.utils.PMUtils;
import com.dianping.picassomodule.utils.PicassoModuleDemoConfigs;
import com.dianping.shield.AgentConfigParser;
import com.dianping.shield.framework.ShieldConfig;
import com.dianping.shield.framework.ShieldConfigInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PicassoContainerAgent extends HoloAgent {

    /**
     * Null until painting runs; getAgentGroupConfig hands it back as is, so before painting the
     * framework sees null groups.
     */
    private ArrayList<ArrayList<ShieldConfigInfo>> shieldConfig;
    /**
     * Built when the agent is constructed, but only usable after onCreate calls create();
     * getContainerHost returns its host field.
     */
    public PMExecEnvironment execEnvironment = new PMExecEnvironment(this);

    public PicassoContainerAgent(Fragment fragment, FeatureBridgeInterface bridge,
                                 PageContainerInterface pageContainer) {
        super(fragment, bridge, pageContainer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        execEnvironment.create(new PMExecEnvironment.HostCreator(){
            @Override
            public PCSHostWrapper create(String jsName) {
                // The factory gets the script name and ties the new wrapper to this agent and its
                // context.
                return new PMContainerHostWrapper(getContext(),PicassoContainerAgent.this, jsName);
            }
        });
    }

    @Override
    public void onDestroy() {
        // The environment is torn down before the superclass, while the agent is still fully
        // alive.
        execEnvironment.destroy();
        super.onDestroy();
    }

    public void painting(JSONObject tabModuleInfo) {
        // Without a context, neither the module lookup nor the agent reset can run, so the call is
        // dropped.
        if (getContext() == null) {
            return;
        }
        String configKey = tabModuleInfo.optString("configKey");
        List<ArrayList<String>> tabModuleKeys = null;
        // Lookup order: the module manager by configKey, then demo configs for the same key, then
        // the inline "moduleKeys" array; the last is also used when configKey is empty.
        if (!TextUtils.isEmpty(configKey)) {
            tabModuleKeys = ModuleManager.getInstance().getAgentList(getContext(), configKey);
            if (tabModuleKeys == null || tabModuleKeys.size() == 0) {
                tabModuleKeys = PicassoModuleDemoConfigs.getInstance().getAgentInfoList(configKey);
            }
        }

        if (tabModuleKeys == null || tabModuleKeys.size() == 0) {
            tabModuleKeys = PMUtils.changeJsonTwoDimensionData(tabModuleInfo, "moduleKeys");
        }

        ArrayList<ArrayList<ShieldConfigInfo>> tabAgentsList = AgentConfigParser.getShieldConfig(tabModuleKeys);
        // A fresh list replaces the previous one each time; a null parse result leaves it empty
        // rather than null.
        shieldConfig = new ArrayList<>();
        if (tabAgentsList != null) {
            shieldConfig.addAll(tabAgentsList);
        }
        // Rebuilds the child agents, which makes the framework read the updated shieldConfig
        // through generaterConfigs.
        resetAgents(null);
    }

    @Override
    public ArrayList<AgentListConfig> generaterConfigs() {
        ArrayList<AgentListConfig> agentListConfigs = new ArrayList<>();
        agentListConfigs.add(new ShieldConfig() {
            @Override
            public boolean shouldShow() {
                return true;
            }

            @Override
            public ArrayList<ArrayList<ShieldConfigInfo>> getAgentGroupConfig() {
                return shieldConfig;
            }
        });
        return agentListConfigs;
    }

    public PCSHostWrapper getContainerHost() {
        return execEnvironment.host;
    }
}
