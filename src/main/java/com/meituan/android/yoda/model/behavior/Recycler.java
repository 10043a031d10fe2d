/*
 * Resets the static parts of behaviour collection in a single call. The activity lifecycle hook
 * and the touch dispatcher are released first; then the data keeper singleton and the cached
 * click, input, touch and accelerator entries are cleared.
 */
package com.meituan.android.yoda.model.behavior;

import com.meituan.android.yoda.model.behavior.collection.DataKeeper;
import com.meituan.android.yoda.model.behavior.entry.AcceleratorEntry;
import com.meituan.android.yoda.model.behavior.entry.ClickEntry;
import com.meituan.android.yoda.model.behavior.entry.InputEntry;
import com.meituan.android.yoda.model.behavior.entry.TouchEntry;
import com.meituan.android.yoda.model.behavior.tool.ActivityLifecycleHookTool;
import com.meituan.android.yoda.model.behavior.tool.TouchEventDispatcher;

/**
 * Ends the behaviour collection: unhooks the activities and drops what was recorded.
 */
class Recycler {

    static void recycle() {
        ActivityLifecycleHookTool.recycle();
        TouchEventDispatcher.recycle();
        DataKeeper.getSingleInstance().recycle();
        ClickEntry.clearCache();
        InputEntry.clearCache();
        TouchEntry.clearCache();
        AcceleratorEntry.clearCache();
    }
}
