/*
 * Builds the launch settings for a verification flow through chained calls on fields inherited
 * from DefaultLaunchConfig. Each embed method writes the mode (0, 1 or 2), the container id and
 * the status watcher together, so whichever one is called last decides all three.
 */
package com.meituan.android.yoda;

import android.support.annotation.Nullable;
import android.view.View;

import com.meituan.android.yoda.config.launch.ILaunchConfig;
import com.meituan.android.yoda.interfaces.IEventParamCallback;
import com.meituan.android.yoda.util.ViewUtil;

/**
 * 验证流程启动时所需要的配置
 * 包括启动模式的配置和启动时的状态监听器
 */
public final class YodaLaunchConfig extends ILaunchConfig.DefaultLaunchConfig {

    private YodaLaunchConfig() {
    }

    /**
     * 业务方直接使用这个方法进行实例化
     */
    public static YodaLaunchConfig newInstance() {
        return new YodaLaunchConfig();
    }

    /**
     * 默认模式，不使用容器，也不设置状态监听器
     */
    public YodaLaunchConfig defaultEmbed() {
        mEmbedMode = 0;
        // -1 means no container id is recorded, matching mode 0, where no container is used.
        mContainerId = -1;
        mStatusWatcher = null;
        return this;
    }

    /**
     * 部分嵌入模式
     *
     * @param container 容纳验证界面的容器
     * @param watcher   验证流程状态监听器
     */
    public YodaLaunchConfig partEmbed(View container, @Nullable IEventParamCallback<Integer> watcher) {
        mEmbedMode = 1;
        // ensureViewId runs first so that the id read on the next line is the one left on the
        // container after that call.
        ViewUtil.ensureViewId(container);
        mContainerId = container.getId();
        mStatusWatcher = watcher;
        return this;
    }

    /**
     * 全部嵌入模式
     *
     * @param container 容纳验证界面的容器
     * @param watcher   验证流程状态监听器
     */
    public YodaLaunchConfig allEmbed(View container, @Nullable IEventParamCallback<Integer> watcher) {
        // Mode 2 is the value DialogFragmentConfirm checks to put a dialog inside the container
        // instead of adding it without one.
        mEmbedMode = 2;
        ViewUtil.ensureViewId(container);
        mContainerId = container.getId();
        mStatusWatcher = watcher;
        return this;
    }

    /**
     * 删除状态通知监听器
     */
    public void removeStatusWatcher() {
        mStatusWatcher = null;
    }

}
