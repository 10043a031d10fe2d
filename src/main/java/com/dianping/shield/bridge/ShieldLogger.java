package com.dianping.shield.bridge;

import android.util.Log;

/**
 * Where the Shield framework writes its logs; an app subclasses it to send them to its own log.
 */
public abstract class ShieldLogger {

    public void codeLogInfo(Class<?> clazz, String message, String subTag) {
        Log.i(clazz == null ? "Shield" : clazz.getSimpleName(), subTag + ": " + message);
    }

    public void codeLogInfo(Class<?> clazz, String message) {
        codeLogInfo(clazz, message, "");
    }

    public void codeLogError(Class<?> clazz, String message) {
        codeLogError(clazz, message, "");
    }

    public void codeLogError(Class<?> clazz, String message, String subTag) {
        Log.e(clazz == null ? "Shield" : clazz.getSimpleName(), subTag + ": " + message);
    }
}
