// Stand-in for the BindingX expression engine: the registry of property update interceptors.
package com.alibaba.android.bindingx.core;

import android.view.View;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BindingXPropertyInterceptor {

    public interface IPropertyUpdateInterceptor {
        boolean updateView(View view, String propertyName, Object propertyValue,
                PlatformManager.IDeviceResolutionTranslator translator, Map<String, Object> config,
                Object... extension);
    }

    private static final BindingXPropertyInterceptor INSTANCE = new BindingXPropertyInterceptor();

    private final List<IPropertyUpdateInterceptor> mInterceptors = new CopyOnWriteArrayList<>();

    public static BindingXPropertyInterceptor getInstance() {
        return INSTANCE;
    }

    public List<IPropertyUpdateInterceptor> getInterceptors() {
        return mInterceptors;
    }
}
