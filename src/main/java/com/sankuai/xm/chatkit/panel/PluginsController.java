package com.sankuai.xm.chatkit.panel;

import android.content.Context;

import com.sankuai.xm.chatkit.panel.entity.Plugin;

import java.util.List;

/**
 * Base of the plugins controllers
 */
public abstract class PluginsController extends Controller implements PluginsPanel.OnPluginClickListener, PluginsPanel.OnPluginLongClickListener {

    public PluginsController(Context context) {
        super(context);
    }

    /**
     * The plugins the plugins panel shows.
     */
    public abstract List<Plugin> getPluginList();
}
