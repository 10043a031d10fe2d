package com.sankuai.xm.chatkit.panel.controller;

import android.content.Context;

import com.sankuai.xm.chatkit.panel.PluginsController;
import com.sankuai.xm.chatkit.panel.entity.Plugin;

import java.util.List;

/**
 * Default plugins controller: holds the plugin list and passes clicks to the Callback.
 */
public class DefaultPluginsController extends PluginsController {
    private List<Plugin> mPlugins;
    private Callback mCallback;

    public interface Callback {
        void onPluginClicked(DefaultPluginsController controller, int position);
    }

    public DefaultPluginsController(Context context, List<Plugin> plugins) {
        super(context);
        mPlugins = plugins;
    }

    public DefaultPluginsController setCallback(Callback callback) {
        mCallback = callback;
        return this;
    }

    @Override
    public List<Plugin> getPluginList() {
        return mPlugins;
    }

    @Override
    public void onPluginClicked(int position) {
        // Blank filler cells of the panel have no icon and are not reported.
        if (mPlugins == null || position < 0 || position >= mPlugins.size() || mPlugins.get(position).mResId == -1) {
            return;
        }
        if (mCallback != null) {
            mCallback.onPluginClicked(this, position);
        }
    }

    @Override
    public boolean onPluginLongClicked(int position) {
        return false;
    }
}
