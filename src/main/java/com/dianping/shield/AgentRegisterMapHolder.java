/*
 * Shared static map from interface name to implementation classes, read at mapping startup.
 */
package com.dianping.shield;

import java.util.ArrayList;
import java.util.HashMap;

public class AgentRegisterMapHolder {

    /**
     * 接口全名 -> 实现类列表
     */
    public static HashMap<String, ArrayList<Class>> registerMap = new HashMap<>();
}
