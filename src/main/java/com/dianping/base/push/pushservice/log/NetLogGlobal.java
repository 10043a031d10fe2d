package com.dianping.base.push.pushservice.log;

import android.content.Context;

/**
 * The push log's settings: the application context, whether logging is on, and the id the log
 * files and uploads are tagged with (the push token, asked for each time).
 */
public class NetLogGlobal {

    private static Context context;
    private static UnionidCallback unionidCallback;
    private static volatile boolean open = true;

    public static void init(Context ctx, UnionidCallback callback) {
        context = ctx.getApplicationContext();
        unionidCallback = callback;
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isOpen() {
        return open;
    }

    public static void setOpen(boolean isOpen) {
        open = isOpen;
    }

    /**
     * "" before init or while there is no id.
     */
    public static String getUnionId() {
        String unionId = unionidCallback != null ? unionidCallback.unionid() : null;
        return unionId == null ? "" : unionId;
    }

    public interface UnionidCallback {
        String unionid();
    }
}
