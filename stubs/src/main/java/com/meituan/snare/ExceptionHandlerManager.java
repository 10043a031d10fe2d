// Stand-in for the snare crash SDK's manager: catches Java and native crashes, counts them in preferences and hands them to every registered handler.
package com.meituan.snare;

import android.content.Context;

import com.meituan.snare.core.ExceptionListener;
import com.meituan.snare.core.JNIExceptionCatcher;
import com.meituan.snare.core.JavaExceptionCatcher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExceptionHandlerManager {
    private static final String SP_NAME = "snare_crash_count";
    private static final String KEY_TOTAL = "total";
    private static final List<ExceptionHandler> sHandlers = new CopyOnWriteArrayList<ExceptionHandler>();
    private static final JavaExceptionCatcher sJavaCatcher = new JavaExceptionCatcher();
    private static final JNIExceptionCatcher sNativeCatcher = new JNIExceptionCatcher();
    private static boolean sCatching;

    private static final ExceptionListener JAVA_LISTENER = new ExceptionListener() {
        @Override
        public void onException(Thread thread, Throwable throwable) {
            dispatch(1, thread, throwable);
        }
    };

    private static final ExceptionListener NATIVE_LISTENER = new ExceptionListener() {
        @Override
        public void onException(Thread thread, Throwable throwable) {
            dispatch(2, thread, throwable);
        }
    };

    public static synchronized void register(ExceptionHandler handler) {
        if (handler == null) return;
        sHandlers.add(handler);
        if (!sCatching) {
            sCatching = true;
            sJavaCatcher.register(JAVA_LISTENER);
            sNativeCatcher.register(NATIVE_LISTENER);
        }
    }

    public static synchronized void unregister(ExceptionHandler handler) {
        sHandlers.remove(handler);
        if (sHandlers.isEmpty() && sCatching) {
            sCatching = false;
            sJavaCatcher.unregister(JAVA_LISTENER);
            sNativeCatcher.unregister(NATIVE_LISTENER);
        }
    }

    /**
     * Crashes counted since the last resetAll, across restarts.
     */
    public static int getTotalCount(Context context) {
        if (context == null) return 0;
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getInt(KEY_TOTAL, 0);
    }

    public static void resetAll(Context context) {
        if (context == null) return;
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }

    static void dispatch(int type, Thread thread, Throwable throwable) {
        for (ExceptionHandler handler : sHandlers) {
            Context context = handler.getContext();
            if (context != null) {
                int total = getTotalCount(context);
                // commit: the process is about to die
                context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_TOTAL, total + 1).commit();
                break;
            }
        }
        for (ExceptionHandler handler : sHandlers) {
            try {
                handler.handle(type, thread, throwable);
            } catch (Throwable ignored) {
            }
        }
    }
}
