package com.dianping.shield;

/**
 * A module's list of agents for AgentsRegisterMapping, found through ServiceLoader or the register
 * map; it registers its agents when it is built.
 */
public interface ShieldMappingInterface {
}
