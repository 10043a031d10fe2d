package com.sankuai.xm.im;

import com.sankuai.xm.im.db.SessionDBProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * Which chat modules the app supports and how many sessions each keeps. Until a map is set every
 * module is supported and SessionDBProxy.MAX_CACHE_COUNT sessions are kept in total.
 */
public class ModuleConfig {

    public enum Module {
        PEER_CHAT, GROUP_CHAT, PUB_CHAT, KF_CUSTOM, KF_BUSINESS
    }

    public static class Config {
        private int mMaxSessions;

        public Config(int maxSessions) {
            mMaxSessions = maxSessions;
        }

        public int getMaxSessions() {
            return mMaxSessions;
        }
    }

    private static Map<Module, Config> sConfig = null;

    public static synchronized void setSupportModuleConfig(Map<Module, Config> map) {
        sConfig = map == null ? null : new HashMap<>(map);
    }

    /**
     * A module is supported when no map is set or the map names it.
     */
    public static synchronized boolean support(Module module) {
        return sConfig == null || sConfig.containsKey(module);
    }

    /**
     * The sum of the modules' session counts, e.g. 5000 + 5000 + 5000 + 0 = 15000 for the map
     * IMClient sets for app id 1.
     */
    public static synchronized int getSessionKeepTotalCount() {
        if (sConfig == null) {
            return SessionDBProxy.MAX_CACHE_COUNT;
        }
        int total = 0;
        for (Config config : sConfig.values()) {
            if (config != null) {
                total += config.getMaxSessions();
            }
        }
        return total;
    }
}
