/*
 * Creates a plugin's interaction fragment and gives the tag it is identified by.
 */
package com.sankuai.xm.ui.sendpanel.plugins;

/**
 * Plugin交互Fragment的工厂
 */
public interface PluginsInteractFragmentFactory {
    /**
     * 创建AbstractPluginFragment实现类
     */
    AbstractPluginFragment create();

    String getTag();
}
