/*
 * Connects the plugin buttons of the send panel to plugin fragments that have no view container.
 * On a fresh start, the constructor creates one fragment for each PluginDetail that has a fragment
 * factory. It adds them all in one transaction under the factory's tag and records them by plugin
 * type. After a state restore it instead looks the same tags up in the FragmentManager. A click
 * finds the fragment by the clicked plugin's type and calls its onPluginClick.
 */
package com.sankuai.xm.ui.sendpanel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.sankuai.xm.chatkit.panel.controller.DefaultPluginsController;
import com.sankuai.xm.chatkit.panel.entity.Plugin;
import com.sankuai.xm.ui.sendpanel.plugins.AbstractPluginFragment;
import com.sankuai.xm.ui.sendpanel.plugins.PluginDetail;
import com.sankuai.xm.ui.session.SessionActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 插件入口
 */
public class IMPluginsController extends DefaultPluginsController implements DefaultPluginsController.Callback {

    private List<Plugin> mPlugins;

    private SessionActivity mActivity;

    private FragmentManager fm;

    public static final String PLUGINS_INTERACT_FRAGMENT_TAG_PREFIX = "PluginsInteract:";

    /**
     * Keyed by plugin type, so two plugins of the same type end up sharing the entry added last.
     */
    private Map<Integer, AbstractPluginFragment> mPluginInteracts = new HashMap<>();

    /**
     * For example, plugin type 3 gives "PluginsInteract:3".
     */
    public static String makeFragmentTag(int pluginType) {
        return PLUGINS_INTERACT_FRAGMENT_TAG_PREFIX + String.valueOf(pluginType);
    }

    /**
     * 插件列表
     *
     * @param plugins  会话界面可用的插件列表
     */
    public IMPluginsController(SessionActivity activity, List<Plugin> plugins, Bundle savedInstanceState) {
        super(activity, plugins);

        mActivity = activity;
        mPlugins = plugins;
        initPluginsInteractFragment(savedInstanceState);
        setCallback(this);
    }

    @Override
    public void onPluginClicked(DefaultPluginsController controller, int position) {
        // Positions index the same list passed to the superclass. Every entry must be a
        // PluginDetail or this cast throws.
        PluginDetail plugin = (PluginDetail) mPlugins.get(position);
        if (plugin != null) {
            // Plugins with no fragment, such as those without a factory, do nothing on click.
            AbstractPluginFragment fragment = mPluginInteracts.get(plugin.mPluginType);
            if (fragment != null) {
                fragment.onPluginClick();
            }
        }
    }

    private void initPluginsInteractFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // After a restore, the FragmentManager has already re-created the fragments, so adding
            // new ones here would duplicate them; they are only looked up.
            restorePluginsInteractFragment();
            return;
        }
        fm = mActivity.getSupportFragmentManager();
        FragmentTransaction ft = null;

        if (mPlugins != null && mPlugins.size() > 0) {
            for (Plugin plugin : mPlugins) {
                if (plugin instanceof PluginDetail) {
                    PluginDetail pluginDetail = (PluginDetail) plugin;
                    if (pluginDetail.getFragmentFactory() != null) {
                        AbstractPluginFragment fragment = pluginDetail.getNewPluginFragment();
                        if (fragment != null) {
                            String tag = pluginDetail.getFragmentFactory().getTag();
                            // The transaction is opened lazily, so nothing is committed when no
                            // plugin yields a fragment.
                            if (ft == null) {
                                ft = fm.beginTransaction();
                            }
                            ft.add(fragment, tag);
                            mPluginInteracts.put(pluginDetail.mPluginType, fragment);
                        }
                    }
                }
            }
        }
        if (ft != null) {
            ft.commit();
            // Runs the commit at once so the fragments are attached by the time the constructor
            // returns, instead of on a later main-loop pass.
            fm.executePendingTransactions();
        }

    }

    private void restorePluginsInteractFragment() {
        fm = mActivity.getSupportFragmentManager();
        if (mPlugins == null) {
            return;
        }
        for (Plugin plugin : mPlugins) {
            if (plugin instanceof PluginDetail) {
                PluginDetail pluginDetail = (PluginDetail) plugin;
                if (pluginDetail.getFragmentFactory() != null) {
                    Fragment fragment = fm.findFragmentByTag(pluginDetail.getFragmentFactory().getTag());
                    // The instanceof check also skips tags that are not found, since
                    // findFragmentByTag then returns null.
                    if (fragment instanceof AbstractPluginFragment) {
                        mPluginInteracts.put(pluginDetail.mPluginType, (AbstractPluginFragment) fragment);
                    }
                }
            }
        }
    }

}
