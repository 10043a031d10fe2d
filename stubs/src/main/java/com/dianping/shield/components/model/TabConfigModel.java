// Stand-in for the Shield tab config: the agents of one tab.
package com.dianping.shield.components.model;

import java.util.ArrayList;
import java.util.List;

public class TabConfigModel {

    public String tabKey;
    /** The agent key groups shown while the tab is selected. */
    public List<ArrayList<String>> configAgentKeys;
    /** The groups that belong to the tab's own modules. */
    public List<ArrayList<String>> tabRelatedAgentKeys;

    public TabConfigModel(String tabKey) {
        this.tabKey = tabKey;
    }
}
