/*
 * Describes the launch settings a host hands to the SDK: embed mode, a status watcher and a
 * container id. DefaultLaunchConfig keeps these in protected fields, so a subclass can set them
 * before the getters read them.
 */
package com.meituan.android.yoda.config.launch;

import com.meituan.android.yoda.interfaces.IEventParamCallback;

/**
 * 业务传递给SDK的配置信息
 */
public interface ILaunchConfig {

    /**
     * 嵌入模式
     */
    int embedMode();

    IEventParamCallback<Integer> getStatusWatcher();

    int getContainerId();

    class DefaultLaunchConfig implements ILaunchConfig {

        /**
         * The defaults are embed mode 0, no status watcher (null) and container id -1.
         */
        protected int mEmbedMode = 0;
        protected IEventParamCallback<Integer> mStatusWatcher;
        protected int mContainerId = -1;

        @Override
        public int embedMode() {
            return mEmbedMode;
        }

        @Override
        public IEventParamCallback<Integer> getStatusWatcher() {
            return mStatusWatcher;
        }

        @Override
        public int getContainerId() {
            return mContainerId;
        }
    }


}
