// Stand-in for the Shield scroll-tab config: title, agents and arguments of one tab.
package com.dianping.shield.components.scrolltab.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScrollTabConfigModel {

    public String tabKey;
    public String title;
    public List<ArrayList<String>> configKeys;
    public HashMap arguments;

    public ScrollTabConfigModel(String tabKey, String title) {
        this.tabKey = tabKey;
        this.title = title;
    }

    public void setConfigKeys(List<ArrayList<String>> configKeys) {
        this.configKeys = configKeys;
    }

    public void setArguments(HashMap arguments) {
        this.arguments = arguments;
    }
}
