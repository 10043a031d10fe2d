package com.meituan.uuid;

import android.content.Context;

/**
 * Small helpers of the uuid module.
 */
class UUIDUtils {

    static Context getAppContext(Context context) {
        if (context == null) return null;
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
