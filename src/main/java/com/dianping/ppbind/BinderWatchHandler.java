/*
 * Event handler that attaches nothing: onCreate and onDisable always return false, and all its
 * other lifecycle hooks are empty.
 */
package com.dianping.ppbind;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.android.bindingx.core.PlatformManager;
import com.alibaba.android.bindingx.core.internal.AbstractEventHandler;

import java.util.Map;

public class BinderWatchHandler extends AbstractEventHandler {

    public BinderWatchHandler(Context context, PlatformManager manager, Object... extension) {
        super(context, manager, extension);
    }

    @Override
    protected void onExit(@NonNull Map<String, Object> scope) {
    }

    @Override
    public boolean onCreate(@NonNull String sourceRef, @NonNull String eventType) {
        // Reports that no listener was attached for this ref.
        return false;
    }

    @Override
    public void onStart(@NonNull String sourceRef, @NonNull String eventType) {

    }

    @Override
    public boolean onDisable(@NonNull String sourceRef, @NonNull String eventType) {
        return false;
    }


    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityResume() {


    }

}
