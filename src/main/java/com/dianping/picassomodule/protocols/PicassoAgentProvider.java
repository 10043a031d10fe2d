package com.dianping.picassomodule.protocols;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.picassocontroller.vc.PCSHostWrapper;

/**
 * Description: picassomodule agentfactory must implement the interface before create
 * PicassoModuleAgent/PicassoContainerAgent
 */
public interface PicassoAgentProvider {
    public PCSHostWrapper getHost();

    /**
     * Receives the HoloAgent created through this provider.
     */
    public void setHoloAgent(HoloAgent holoAgent);
}
