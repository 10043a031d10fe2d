// Stand-in for the Shield framework's agent config entry: the host name of one agent and its class.
package com.dianping.shield.framework;

import java.util.HashMap;

public class ShieldConfigInfo implements Cloneable {

    public String hostName;
    public Class agentClass;
    public String agentPath;
    public HashMap<String, Object> arguments;

    public ShieldConfigInfo(String hostName, Class agentClass) {
        this.hostName = hostName;
        this.agentClass = agentClass;
    }

    public ShieldConfigInfo(String hostName, String agentPath) {
        this.hostName = hostName;
        this.agentPath = agentPath;
    }

    /** The agent class, loaded from agentPath when only the name is known; null if it can't be. */
    public Class getAgentClass() {
        if (agentClass == null && agentPath != null) {
            try {
                agentClass = Class.forName(agentPath);
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
        return agentClass;
    }

    @Override
    public Object clone() {
        ShieldConfigInfo info;
        try {
            info = (ShieldConfigInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        if (arguments != null) {
            info.arguments = new HashMap<>(arguments);
        }
        return info;
    }
}
