/*
 * Describes one send-panel plugin entry: its name, icon resource, type and a factory that creates
 * its interaction fragment. The constructor that takes a fragment treats it as a prototype and
 * wraps it in a factory that builds a new fragment of the same class with the prototype's
 * arguments. getNewPluginFragment calls whichever factory was stored.
 */
package com.sankuai.xm.ui.sendpanel.plugins;

import android.os.Bundle;

import com.sankuai.xm.chatkit.panel.entity.Plugin;

/**
 * PluginItem 信息类
 */
public class PluginDetail extends Plugin {
    public int mPluginType;
    private PluginsInteractFragmentFactory mFragmentFactory;

    public PluginDetail(String pluginName, int pluginIconResId, final AbstractPluginFragment fragment, int pluginType) {
        super(pluginName, pluginIconResId);
        mPluginType = pluginType;
        mFragmentFactory = new PluginsInteractFragmentFactory() {
            @Override
            public AbstractPluginFragment create() {
                // Falls back to the prototype itself if reflection fails, for example when the
                // class has no public no-argument constructor.
                AbstractPluginFragment fragment1 = fragment;
                try {
                    Bundle args = fragment1.getArguments();
                    fragment1 = fragment.getClass().newInstance();
                    // The prototype's arguments bundle is carried over, so each new instance
                    // starts with the same arguments.
                    fragment1.setArguments(args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return fragment1;
            }

            @Override
            public String getTag() {
                // The tag is the plugin type as text; for example type 3 gives "3".
                return String.valueOf(mPluginType);
            }
        };
    }


    public PluginDetail(String pluginName, int pluginIconResId, PluginsInteractFragmentFactory fragmentFactory, int pluginType) {
        super(pluginName, pluginIconResId);
        mFragmentFactory = fragmentFactory;
        mPluginType = pluginType;
    }

    public AbstractPluginFragment getNewPluginFragment() {
        // Each call goes through the factory, so with the prototype constructor it normally
        // returns a new fragment.
        return mFragmentFactory.create();
    }

    public PluginsInteractFragmentFactory getFragmentFactory(){
        return mFragmentFactory;
    }
}
