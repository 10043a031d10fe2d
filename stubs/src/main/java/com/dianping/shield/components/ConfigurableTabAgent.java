// Stand-in for the Shield tab agent: shows a tab bar and, below it, the agents of the selected tab.
package com.dianping.shield.components;

import android.support.v4.app.Fragment;
import android.view.View;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.AgentListConfig;
import com.dianping.agentsdk.framework.FeatureBridgeInterface;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.shield.AgentConfigParser;
import com.dianping.shield.components.model.TabConfigModel;
import com.dianping.shield.entity.HotZoneYRange;
import com.dianping.shield.framework.ShieldConfig;
import com.dianping.shield.framework.ShieldConfigInfo;

import java.util.ArrayList;

public abstract class ConfigurableTabAgent extends HoloAgent {

    private ArrayList<TabConfigModel> tabConfigs = new ArrayList<>();
    private int selectedIndex;
    private AbstractTabInterface tabWidget;
    private boolean observing = true;
    /** The band of the list in which a section counts as reached; null for none. */
    protected HotZoneYRange hotZoneYRange = new HotZoneYRange(0, 0);
    /** The titles of the tabs shown. */
    protected ArrayList<String> tabStrArray = new ArrayList<>();
    /** The tab bar is shown only with at least this many tabs. */
    protected int minTabCount;

    public ConfigurableTabAgent(Fragment fragment, FeatureBridgeInterface bridge, PageContainerInterface pageContainer) {
        super(fragment, bridge, pageContainer);
    }

    /** The tab bar. */
    public View tabView() {
        return tabWidget instanceof View ? (View) tabWidget : null;
    }

    public HotZoneYRange defineHotZone() {
        return hotZoneYRange;
    }

    /** The tab bar the agent drives; a tap on a tab selects it. */
    public void setTabWidgets(AbstractTabInterface tabWidget) {
        this.tabWidget = tabWidget;
        tabWidget.setOnTabClickedListener(new AbstractTabInterface.OnTabClickedListener() {
            @Override
            public void onTabClicked(int index, View view) {
                selectTab(index);
            }
        });
    }

    public void setMinTabCount(int minTabCount) {
        this.minTabCount = minTabCount;
    }

    /** Sets the tabs anew, keeping the selected one where it still exists. */
    public void resetTabConfig(ArrayList<TabConfigModel> tabConfigModels) {
        int index = selectedIndex;
        tabConfigs = tabConfigModels == null ? new ArrayList<TabConfigModel>() : tabConfigModels;
        setTabs();
        selectTab(index < tabConfigs.size() ? index : 0);
    }

    /** Shows the tab keys of the configs on the tab bar. */
    public void setTabs() {
        tabStrArray = new ArrayList<>();
        for (TabConfigModel config : tabConfigs) {
            tabStrArray.add(config.tabKey);
        }
        if (tabWidget != null) {
            tabWidget.setTabs(tabStrArray.toArray(new String[0]));
            tabWidget.setVisibility(tabStrArray.size() >= minTabCount ? View.VISIBLE : View.GONE);
        }
    }

    /** Selects tab index and scrolls its first agent to the top. */
    public void scrollToFirstAgent(int index) {
        selectTab(index);
    }

    /** Tab changes follow the list again. */
    public void startObserver() {
        observing = true;
    }

    public void stopObserver() {
        observing = false;
    }

    /** Sets the tabs and shows the agents of the first. */
    public void setTabConfig(ArrayList<TabConfigModel> tabConfigModels) {
        tabConfigs = tabConfigModels == null ? new ArrayList<TabConfigModel>() : tabConfigModels;
        setTabs();
        selectTab(0);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** Shows the agents of tab index. */
    public void selectTab(int index) {
        selectedIndex = index;
        if (tabWidget != null) {
            tabWidget.setSelected(index);
        }
        resetAgents(null);
    }

    @Override
    public ArrayList<AgentListConfig> generaterConfigs() {
        ArrayList<AgentListConfig> configs = new ArrayList<>();
        if (selectedIndex < 0 || selectedIndex >= tabConfigs.size()) {
            return configs;
        }
        final TabConfigModel tab = tabConfigs.get(selectedIndex);
        configs.add(new ShieldConfig() {
            @Override
            public boolean shouldShow() {
                return true;
            }

            @Override
            public ArrayList<ArrayList<ShieldConfigInfo>> getAgentGroupConfig() {
                return AgentConfigParser.getShieldConfig(tab.configAgentKeys);
            }
        });
        return configs;
    }
}
