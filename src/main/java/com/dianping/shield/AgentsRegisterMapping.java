/*
 * Holds the process-wide registry that maps AgentRegisterKey entries to ShieldConfigInfo, exposed
 * as a lazily created singleton. Class initialization first gathers ShieldMappingInterface
 * implementations from AgentRegisterMapHolder, then from ServiceLoader. It falls back to
 * reflectively creating a default list when both yield nothing or throw. Callers register agents
 * by class or class path under a key with an optional extraKey and namespace. getAgent resolves a
 * key by asking AgentProvider for a dynamic mapping first, then consults the registered entries
 * and returns a clone.
 */
package com.dianping.shield;

import com.dianping.shield.env.ShieldEnvironment;
import com.dianping.shield.framework.ShieldConfigInfo;
import com.dianping.shield.mapping.AgentProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.ServiceLoader;

/**
 * Agents的注册表
 */
public class AgentsRegisterMapping {

    /**
     * Static, so the static initializer and every caller of addShieldMapping append to this same
     * list.
     */
    private static ArrayList<ShieldMappingInterface> shieldMappingInterfaces = new ArrayList<>();

    private static Object defaultMappingListObj;

    /**
     * An extraKey equal to this tag makes getAgent return null without any lookup.
     */
    private final static String EMPTY_TAG = "NA";

    private HashMap<AgentRegisterKey, ShieldConfigInfo> agentMap;

    private AgentsRegisterMapping() {
        // LinkedHashMap keeps registration order for getGlobalAgentMap; re-registering an equal
        // key replaces the value but keeps its first position.
        agentMap = new LinkedHashMap<>();
    }

    /**
     * 优先从registerMap加载所有的ShieldMappingInterface，否则通过ServiceLoader加载，均失败时加载默认列表
     */
    static {
        ArrayList<Class> registerList = null;
        try {
            registerList = AgentRegisterMapHolder.registerMap.get("com.dianping.shield.ShieldMappingInterface");
            if (registerList != null && registerList.size() > 0) {
                for (Class registerClass : registerList) {
                    // Only classes with a public no-arg constructor work, since getConstructor
                    // finds public constructors only.
                    ShieldMappingInterface shieldMappingInterface = (ShieldMappingInterface) registerClass
                            .getConstructor()
                            .newInstance();
                    shieldMappingInterfaces.add(shieldMappingInterface);
                }
            } else {
                ServiceLoader<ShieldMappingInterface> serviceLoader = ServiceLoader.load(ShieldMappingInterface.class, ShieldMappingInterface.class.getClassLoader());
                Iterator<ShieldMappingInterface> iterator = serviceLoader.iterator();
                while (iterator.hasNext()) {
                    ShieldMappingInterface shieldMappingInterface = iterator.next();
                    shieldMappingInterfaces.add(shieldMappingInterface);
                }
                if (shieldMappingInterfaces.isEmpty()) {
                    ShieldEnvironment.INSTANCE.getShieldLogger().codeLogError(AgentsRegisterMapping.class,"Agent Mapping ServiceLoader return null");
                    loadDefaultMapping();
                }
            }
        } catch (Throwable e) {
            // Because Throwable is caught, a failure partway through leaves the instances already
            // created in the list and still loads the default list.
            ShieldEnvironment.INSTANCE.getShieldLogger().codeLogError(AgentsRegisterMapping.class,"Agent Mapping ServiceLoader has a exception");
            loadDefaultMapping();
        }
    }

    private static void loadDefaultMapping() {
        try {
            Class<?> defaultMappingList = Class.forName("com.dianping.agentmapping.DefaultAgentMappingList");
            defaultMappingListObj = defaultMappingList.getConstructor().newInstance();
        } catch (Exception e) {
            ShieldEnvironment.INSTANCE.getShieldLogger().codeLogError(AgentsRegisterMapping.class,"Agent Mapping Load Default List failed");
        }
    }

    public static final AgentsRegisterMapping getInstance() {
        return LazyHolder.INSTANCE;
    }

    public void addShieldMapping(ShieldMappingInterface shieldMappingInterface) {
        shieldMappingInterfaces.add(shieldMappingInterface);
    }

    /**
     * 注册Class
     */
    public void registerAgent(String key, Class className) {
        // Registering with an equal key overwrites the earlier entry.
        agentMap.put(new AgentRegisterKey(key), new ShieldConfigInfo(key, className));
    }

    /**
     * 注册Class
     */
    public void registerAgent(String key, Class className, String extraKey) {
        agentMap.put(new AgentRegisterKey(key, extraKey), new ShieldConfigInfo(key, className));
    }

    /**
     * 注册Class
     */
    public void registerAgent(String key, Class className, String extraKey, String namespace) {
        agentMap.put(new AgentRegisterKey(key, extraKey, namespace), new ShieldConfigInfo(key, className));
    }

    /**
     * 注册Class路径
     */
    public void registerAgent(String key, String classPath) {
        agentMap.put(new AgentRegisterKey(key), new ShieldConfigInfo(key, classPath));
    }

    /**
     * 注册Class路径
     */
    public void registerAgent(String key, String classPath, String extraKey) {
        agentMap.put(new AgentRegisterKey(key, extraKey), new ShieldConfigInfo(key, classPath));
    }

    /**
     * 注册Class路径
     */
    public void registerAgent(String key, String classPath, String extraKey, String namespace) {
        agentMap.put(new AgentRegisterKey(key, extraKey, namespace), new ShieldConfigInfo(key, classPath));
    }

    /**
     * 注册配置信息
     */
    public void registerAgent(AgentRegisterKey key, ShieldConfigInfo v) {
        agentMap.put(key, v);
    }

    /**
     * 从Map中获得Agent信息,该方法获得的new出来的对象，不用拷贝
     */
    public ShieldConfigInfo getAgent(AgentRegisterKey key) {
        ShieldConfigInfo finalV = null;
        // Proceeds for a null or any non-"NA" extraKey; "NA" skips both the dynamic and the
        // registered lookup and leaves null.
        if (key.extraKey == null || !EMPTY_TAG.equals(key.extraKey)) {
            // A dynamic mapping takes precedence over anything in agentMap and is returned without
            // cloning.
            ShieldConfigInfo configInfo = AgentProvider.mappingDynamicAgent(key);
            if (configInfo != null) {
                finalV = configInfo;
            } else if (key.extraKey != null) {
                ShieldConfigInfo v = agentMap.get(key);
                if (v != null) {
                    // Cloned so callers can modify the result without altering the registered
                    // entry.
                    finalV = (ShieldConfigInfo) v.clone();
                } else {
                    // 回退到不带extraKey的注册项
                    v = agentMap.get(new AgentRegisterKey(key.key, null, key.namespace));
                    if (v != null) {
                        finalV = (ShieldConfigInfo) v.clone();
                    }
                }
            } else {
                ShieldConfigInfo v = agentMap.get(key);
                if (v != null) {
                    finalV = (ShieldConfigInfo) v.clone();
                } else {
                    // v is null here, so the result is null when nothing is registered.
                    finalV = v;
                }
            }
        }
        return finalV;
    }

    public ShieldConfigInfo getAgent(String key) {
        // These convenience overloads build a key and delegate to the key-based lookup.
        return getAgent(new AgentRegisterKey(key));
    }

    public ShieldConfigInfo getAgent(String key, String extrakey) {
        return getAgent(new AgentRegisterKey(key, extrakey));
    }

    public ShieldConfigInfo getAgent(String key, String extrakey, String namespace) {
        return getAgent(new AgentRegisterKey(key, extrakey, namespace));
    }

    /**
     * 获取全局Agent Map
     */
    public HashMap<AgentRegisterKey, ShieldConfigInfo> getGlobalAgentMap() {
        // Returns the live map itself, so changes made through it alter the registry.
        return this.agentMap;
    }

    private static class LazyHolder {
        /**
         * Holder idiom: the instance is built on the first getInstance call, after the outer
         * static initializer has already run.
         */
        private static final AgentsRegisterMapping INSTANCE = new AgentsRegisterMapping();
    }
}
