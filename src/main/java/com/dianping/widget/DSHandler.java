package com.dianping.widget;

import android.app.Activity;

/**
 * The same handler under the widget package; see com.dianping.utils.DSHandler.
 */
public abstract class DSHandler extends com.dianping.utils.DSHandler {
    public DSHandler(Activity activity) {
        super(activity);
    }
}
