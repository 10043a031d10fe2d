/*
 * Base for connection plugins. It stores a type code, a context and the connection manager, and
 * keeps a listener list that is guarded by locking on the list itself.
 */
package com.sankuai.xm.login.plugins;

import android.content.Context;

import com.sankuai.xm.login.manager.BaseConnectionListener;
import com.sankuai.xm.login.manager.ConnectionManager;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPlugin<T> extends BaseConnectionListener implements IPlugin {

    protected int mType;
    protected Context mContext;
    protected ConnectionManager mConnectManager;
    /**
     * Guarded by its own monitor: CorpPlugin copies it under this lock before calling listeners.
     */
    protected List<T> mPluginListeners;


    public AbstractPlugin(int type, Context context, ConnectionManager connectManager) {
        this.mType = type;
        this.mContext = context;
        this.mConnectManager = connectManager;
        this.mPluginListeners = new ArrayList<T>();
    }

    /**
     * 注册插件回调监听
     *
     * @param listener
     */
    public void registerListener(T listener) {
        synchronized (mPluginListeners) {
            // Duplicates are skipped, so a listener registered twice is called once and leaves
            // with a single unregister.
            if (!mPluginListeners.contains(listener)) {
                mPluginListeners.add(listener);
            }
        }
    }

    /**
     * 取消插件回调监听
     */
    public void unregisterListener(T listener) {
        synchronized (mPluginListeners) {
            mPluginListeners.remove(listener);
        }
    }

    @Override
    public int getType() {
        return mType;
    }

}
