// Stand-in for the Shield scroll-tab agent: a tab bar over the agents of all tabs, one after another.
package com.dianping.shield.components.scrolltab;

import android.support.v4.app.Fragment;
import android.view.View;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.AgentListConfig;
import com.dianping.agentsdk.framework.FeatureBridgeInterface;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.shield.AgentConfigParser;
import com.dianping.shield.components.AbstractTabInterface;
import com.dianping.shield.components.scrolltab.model.ScrollTabConfigModel;
import com.dianping.shield.framework.ShieldConfig;
import com.dianping.shield.framework.ShieldConfigInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class ConfigurableScrollTabAgent extends HoloAgent {

    private List<ScrollTabConfigModel> tabConfigs = new ArrayList<>();
    private AbstractTabInterface tabWidget;
    private int minTabCount;
    private int currentPage;

    public ConfigurableScrollTabAgent(Fragment fragment, FeatureBridgeInterface bridge, PageContainerInterface pageContainer) {
        super(fragment, bridge, pageContainer);
    }

    /** The tab bar. */
    public abstract View tabView();

    public void setTabWidget(AbstractTabInterface tabWidget) {
        this.tabWidget = tabWidget;
    }

    public void setMinTabCount(int minTabCount) {
        this.minTabCount = minTabCount;
    }

    /** Marks tab index as the current one on the tab bar. */
    public void switchToPage(int index) {
        currentPage = index;
        if (tabWidget != null) {
            tabWidget.setSelected(index);
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Sets the tabs and shows their agents. The white board is shared with the page or, when not,
     * the tab agents get their own; with lazy loading only the first tab is built at once.
     */
    public void setTabConfigs(List<ScrollTabConfigModel> configs, boolean shareWhiteBoard, boolean lazyLoad) {
        tabConfigs = configs == null ? new ArrayList<ScrollTabConfigModel>() : configs;
        if (tabWidget != null) {
            String[] titles = new String[tabConfigs.size()];
            for (int i = 0; i < titles.length; i++) {
                titles[i] = tabConfigs.get(i).title;
            }
            tabWidget.setTabs(titles);
            tabWidget.setVisibility(titles.length >= minTabCount ? View.VISIBLE : View.GONE);
        }
        resetAgents(null);
    }

    @Override
    public ArrayList<AgentListConfig> generaterConfigs() {
        ArrayList<AgentListConfig> configs = new ArrayList<>();
        configs.add(new ShieldConfig() {
            @Override
            public boolean shouldShow() {
                return true;
            }

            @Override
            public ArrayList<ArrayList<ShieldConfigInfo>> getAgentGroupConfig() {
                ArrayList<ArrayList<ShieldConfigInfo>> groups = new ArrayList<>();
                for (ScrollTabConfigModel tab : tabConfigs) {
                    ArrayList<ArrayList<ShieldConfigInfo>> tabGroups = AgentConfigParser.getShieldConfig(tab.configKeys);
                    if (tabGroups != null) {
                        for (ArrayList<ShieldConfigInfo> group : tabGroups) {
                            for (ShieldConfigInfo info : group) {
                                info.arguments = tab.arguments;
                            }
                        }
                        groups.addAll(tabGroups);
                    }
                }
                return groups;
            }
        });
        return configs;
    }
}
