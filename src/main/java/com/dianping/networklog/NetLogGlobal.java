/*
 * Holds a static open flag, plus a deprecated init that forwards to Logan.init and ignores the
 * given callback.
 */
package com.dianping.networklog;

import android.content.Context;

public class NetLogGlobal {
    private static boolean isOpen = true;

    @Deprecated
    public static void init(Context context, UnionidCallback callback) {
        Logan.init(context);
    }

    public static boolean isOpen() {
        return isOpen;
    }

    public static void setOpen(boolean open) {
        isOpen = open;
    }

    public interface UnionidCallback {
        String unionid();
    }
}
