/*
 * Lazily created singleton, held in a nested class, that maps module names to ModuleData. Adding a
 * name that is already present replaces its entry. ModuleHelper fills it while parsing.
 */
package com.dianping.eunomia;

import java.util.HashMap;
import java.util.Map;

/**
 * module map的持有类
 */
public class ModuleMapHelper {

    /**
     * 静态内部类,实现了单例
     */
    private static class ModuleMapHandler {
        private static ModuleMapHelper instance = new ModuleMapHelper();
    }

    public static ModuleMapHelper getInstance() {
        return ModuleMapHandler.instance;
    }

    private Map<String, ModuleData> moduleMap = new HashMap<>();

    private ModuleMapHelper() {
    }

    public void addModuleData(String key, ModuleData moduleData) {
        moduleMap.put(key, moduleData);
    }

    public ModuleData getModuleData(String key) {
        return moduleMap.get(key);
    }

}
