// Stand-in for the debug panel's data source: the business modules whose domains the debug panel has switched, by domain key.
package com.dianping.debug.entity;

import java.util.HashMap;
import java.util.Map;

public class DebugDataSource {

    private static final Map<String, BizModule> modules = new HashMap<String, BizModule>();

    public static synchronized void putBizModule(BizModule module) {
        modules.put(module.getDomainKey(), module);
    }

    /** The module registered under the key, or null when the domain was never switched. */
    public static synchronized BizModule getBizModuleByDomainKey(String domainKey) {
        return modules.get(domainKey);
    }
}
