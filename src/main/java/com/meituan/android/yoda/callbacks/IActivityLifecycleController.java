package com.meituan.android.yoda.callbacks;

import android.support.annotation.NonNull;

import com.meituan.android.yoda.interfaces.IActivityLifecycleCallback;
import com.meituan.android.yoda.interfaces.IActivityMessenger;

import java.util.Set;

/**
 * The verification activity as its fragments see it: they register for its lifecycle and for
 * the messages (country code) it passes on.
 */
public interface IActivityLifecycleController {

    void add(@NonNull IActivityLifecycleCallback activityLifecycleCallback);

    boolean remove(@NonNull IActivityLifecycleCallback callback);

    void addMessenger(@NonNull IActivityMessenger messenger);

    void removeMessenger(@NonNull IActivityMessenger messenger);

    Set<? extends IActivityMessenger> getMessengers();
}
