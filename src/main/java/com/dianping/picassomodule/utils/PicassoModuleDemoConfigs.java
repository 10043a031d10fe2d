/*
 * Fixed table that maps demo page config names to the agents each page shows, built once when an
 * instance is constructed. Each page maps to a list of sections, and each section is an ArrayList
 * of agent path strings. In this table every section holds exactly one agent. getAgentInfoList
 * looks a page up by name and returns null for a null or unregistered name.
 */
package com.dianping.picassomodule.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 列表模块agentlist管理类
 */

public class PicassoModuleDemoConfigs {
    /**
     * The shared instance is created lazily on first access. The constructor is public, so further
     * instances can also be built, each with its own table.
     */
    private static PicassoModuleDemoConfigs instance;

    /**
     * The key is the page config name. The value holds one ArrayList per section, listed in
     * display order.
     */
    Map<String, List<ArrayList<String>>> mapConfigAgentList;

    /**
     * The table is filled here, so a new instance is fully populated before any lookup.
     */
    public PicassoModuleDemoConfigs() {
        initConfig();
    }

    public static PicassoModuleDemoConfigs getInstance() {
        if (instance == null) {
            instance = new PicassoModuleDemoConfigs();
        }
        return instance;
    }

    /**
     * 在此初始化 所有模块config 对应的agentlist 根据page固定写死agent内容
     */
    private void initConfig() {
        // A fresh map is created on every call, so re-running initialisation replaces all entries
        // rather than merging them.
        mapConfigAgentList = new HashMap<>();

        // Each inner array is one section, so this page has a single section holding one agent.
        registerPage("picassomodule_demo_main", new String[][]{
                {"PicassoModuleDemo/picasso_module_demo_intro_module"},
        });

        // Four sections, in the order the status demos appear: loading, loading failure, loading
        // more, and empty.
        registerPage("picassomodule_demo_status", new String[][]{
                {"PicassoModuleDemo/picasso_module_demo_status_loading_module"},
                {"PicassoModuleDemo/picasso_module_demo_status_loading_fail_module"},
                {"PicassoModuleDemo/picasso_module_demo_status_loading_more_module"},
                {"PicassoModuleDemo/picasso_module_demo_status_empty_module"},
        });

        registerPage("picassomodule_demo_section", new String[][]{
                {"PicassoModuleDemo/picasso_module_demo_section_link_type_module"},
                {"PicassoModuleDemo/picasso_module_demo_section_separator_line_module"},
        });

        registerPage("picassomodule_demo_cell", new String[][]{
                {"PicassoModuleDemo/picasso_module_demo_cell_background_color_module"},
                {"PicassoModuleDemo/picasso_module_demo_cell_select_module"},
                {"PicassoModuleDemo/picasso_module_demo_cell_separator_line_style_module"},
                {"PicassoModuleDemo/picasso_module_demo_cell_margin_module"},
        });

        registerPage("picassomodule_demo_grid", new String[][]{
                {"PicassoModuleDemo/picasso_module_demo_grid_base_module"},
                {"PicassoModuleDemo/picasso_module_demo_grid_margin_module"},
                {"PicassoModuleDemo/picasso_module_demo_grid_separator_line_module"},
                {"PicassoModuleDemo/picasso_module_demo_grid_select_module"},
        });

        // Six sections cover the scroll variants. Their order here is the order of the returned
        // list.
        registerPage("picassomodule_demo_scroll", new String[][]{
                {"PicassoModuleDemo/picasso_module_demo_scroll_normal_module"},
                {"PicassoModuleDemo/picasso_module_demo_scroll_page_module"},
                {"PicassoModuleDemo/picasso_module_demo_scroll_looppage_module"},
                {"PicassoModuleDemo/picasso_module_demo_scroll_gallerypage_module"},
                {"PicassoModuleDemo/picasso_module_demo_scroll_vertical_module"},
                {"PicassoModuleDemo/picasso_module_demo_scroll_select_module"},
        });


        registerPage("picassomodule_demo_hover", new String[][]{
                {"PicassoModuleDemo/picasso_module_demo_hover_top_module"},
                {"PicassoModuleDemo/picasso_module_demo_hover_autostophover_module"},
                {"PicassoModuleDemo/picasso_module_demo_hover_offset_margin_module"},
                {"PicassoModuleDemo/picasso_module_demo_hover_view_module"},
                {"PicassoModuleDemo/picasso_module_demo_hover_bottom_module"},
        });

        registerPage("picassomodule_demo_tab", new String[][]{
                {"PicassoModuleDemo/picasso_module_demo_tab_normal_module"},
                {"PicassoModuleDemo/picasso_module_demo_tab_scroll_module"},
                {"PicassoModuleDemo/picasso_module_demo_tab_select_module"},
                {"PicassoModuleDemo/picasso_module_demo_tab_custom_module"},
                {"PicassoModuleDemo/picasso_module_demo_tab_anchor_module"},
        });

        registerPage("picassomodule_demo_pop", new String[][]{
                {"PicassoModuleDemo/picasso_module_demo_pop_normal_module"},
                {"PicassoModuleDemo/picasso_module_demo_pop_bottom_module"},
        });

        registerPage("picassomodule_demo_list", new String[][]{
                {"PicassoModuleDemo/picasso_module_demo_list_tab_module"},
                {"PicassoModuleDemo/picasso_module_demo_list_cell_module"},
                {"PicassoModuleDemo/picasso_module_demo_list_section_module"},
                {"PicassoModuleDemo/picasso_module_demo_list_grid_module"},
        });

        // The agent names on this page start with "picassotab_" and "picassoscrolltab_", not
        // "picasso_module".
        registerPage("picassomodule_demo_tabmodule", new String[][]{
                {"PicassoModuleDemo/picassotab_module_demo_vertical_module"},
                {"PicassoModuleDemo/picassoscrolltab_module_demo_horizontal_module"},
        });

        registerPage("picassomodule_demo_vcview", new String[][]{
                {"PicassoModuleDemo/picasso_module_demo_vcview_countdown_module"},
        });

        registerPage("picassomodule_demo_knb", new String[][]{
                {"PicassoModuleDemo/picasso_module_demo_knb_module"},
        });
    }

    /**
     * Copies each inner array into a fresh ArrayList and keeps the row order. Registering the same
     * config name again replaces the earlier list. Example: rows {"a"} and {"b"} become [[a],[b]].
     */
    private void registerPage(String config, String[][] agents) {
        List<ArrayList<String>> agentList = new ArrayList<>();
        for (int i = 0; i < agents.length; ++i) {
            String[] sectionAgents = agents[i];
            ArrayList<String> sectionAgentList = new ArrayList<>();
            for (int j = 0; j < sectionAgents.length; ++j) {
                sectionAgentList.add(sectionAgents[j]);
            }
            agentList.add(sectionAgentList);
        }
        mapConfigAgentList.put(config, agentList);
    }

    /**
     * 获取列表模块对应的agentinfo
     *
     * @param picassoModulesConfig 配置名
     * @return
     */
    public List<ArrayList<String>> getAgentInfoList(String picassoModulesConfig) {
        // The stored list itself is returned, not a copy, so a caller that changes it changes the
        // table for later lookups.
        if (picassoModulesConfig != null) {
            return mapConfigAgentList.get(picassoModulesConfig);
        }
        return null;
    }
}
