// Stand-in for the BindingX expression engine: the platform hooks (view finder, view updater, unit translator).
package com.alibaba.android.bindingx.core;

import android.view.View;

import java.util.Map;

public class PlatformManager {

    public interface IViewFinder {
        View findViewBy(String ref, Object... extension);
    }

    public interface IViewUpdater {
        void synchronouslyUpdateViewOnUIThread(View view, String propertyName, Object propertyValue,
                IDeviceResolutionTranslator translator, Map<String, Object> config, Object... extension);
    }

    public interface IDeviceResolutionTranslator {
        double webToNative(double value, Object... extension);

        double nativeToWeb(double value, Object... extension);
    }

    private String mHostId;
    private IViewFinder mViewFinder;
    private IViewUpdater mViewUpdater;
    private IDeviceResolutionTranslator mTranslator;

    public String getHostId() {
        return mHostId;
    }

    public IViewFinder getViewFinder() {
        return mViewFinder;
    }

    public IViewUpdater getViewUpdater() {
        return mViewUpdater;
    }

    public IDeviceResolutionTranslator getResolutionTranslator() {
        return mTranslator;
    }

    public static class Builder {
        private final PlatformManager mManager = new PlatformManager();

        public Builder withHostId(String hostId) {
            mManager.mHostId = hostId;
            return this;
        }

        public Builder withViewFinder(IViewFinder finder) {
            mManager.mViewFinder = finder;
            return this;
        }

        public Builder withViewUpdater(IViewUpdater updater) {
            mManager.mViewUpdater = updater;
            return this;
        }

        public Builder withDeviceResolutionTranslator(IDeviceResolutionTranslator translator) {
            mManager.mTranslator = translator;
            return this;
        }

        public PlatformManager build() {
            return mManager;
        }
    }
}
