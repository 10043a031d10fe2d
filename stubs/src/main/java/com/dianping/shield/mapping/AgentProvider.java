// Stand-in for the Shield framework's dynamic agent provider: a key in the form of a Picasso module
// path ("Group/module") is served by the Picasso module agent, which runs that module's script.
package com.dianping.shield.mapping;

import com.dianping.shield.AgentRegisterKey;
import com.dianping.shield.framework.ShieldConfigInfo;

public class AgentProvider {

    private static final String PICASSO_AGENT = "com.dianping.picassomodule.PicassoAgent";

    public static ShieldConfigInfo mappingDynamicAgent(AgentRegisterKey key) {
        if (key == null || key.key == null || key.key.indexOf('/') <= 0) {
            return null;
        }
        return new ShieldConfigInfo(key.key, PICASSO_AGENT);
    }
}
