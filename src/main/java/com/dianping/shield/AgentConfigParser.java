package com.dianping.shield;

import android.text.TextUtils;

import com.dianping.shield.framework.ShieldConfigInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns groups of agent keys into the groups of agent configs a Shield page is built from. Keys
 * are looked up in AgentsRegisterMapping; unknown keys are left out, and so are groups left empty.
 */
public class AgentConfigParser {

    public static ArrayList<ArrayList<ShieldConfigInfo>> getShieldConfig(List<ArrayList<String>> keyGroups) {
        if (keyGroups == null) {
            return null;
        }
        ArrayList<ArrayList<ShieldConfigInfo>> configs = new ArrayList<>();
        for (List<String> keys : keyGroups) {
            if (keys == null) {
                continue;
            }
            ArrayList<ShieldConfigInfo> group = new ArrayList<>();
            for (String key : keys) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                ShieldConfigInfo info = AgentsRegisterMapping.getInstance().getAgent(key);
                if (info != null) {
                    group.add(info);
                }
            }
            if (!group.isEmpty()) {
                configs.add(group);
            }
        }
        return configs;
    }
}
