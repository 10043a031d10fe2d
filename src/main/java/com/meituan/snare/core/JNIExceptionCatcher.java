/*
 * Bridges native crash reporting into Java: register stores one listener in a static field shared
 * by all instances and loads the native library, whose code later calls back into onNativeCrashed.
 * That callback joins the native backtrace with a Java stack for the same thread, plus optional
 * memory map text, and hands the result to the listener as a Throwable.
 */
package com.meituan.snare.core;

import android.os.Looper;
import android.support.annotation.Keep;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Set;

//操作native部分,捕获上报异常信息
public class JNIExceptionCatcher implements ExceptionCatcher{

    private static final String TAG = "snare";

    private static ExceptionListener exceptionListener;

    @Override
    public void register(ExceptionListener listener) {
        // Only the first listener is kept, and native setup runs only then; later calls are
        // ignored until unregister clears the field, which it does whatever listener is passed.
        if(exceptionListener == null) {
            exceptionListener = listener;
            //初始化native
            initNative();
        }
    }

    @Override
    public void unregister(ExceptionListener listener) {
        exceptionListener = null;
    }

    private void initNative(){
        try{
            // Any failure loading the library or in initSnare is swallowed, so native crashes then
            // simply go unreported.
            System.loadLibrary("snare_1.0");//加载so库
            initSnare();
        }catch (Throwable ignore){
        }
    }

    /**
     * Each frame goes on its own line, indented by four spaces.
     */
    private String stackToStr(StackTraceElement[] stackTraceElements) {
        StringBuilder stringBuilder = new StringBuilder();
        for (StackTraceElement tmp : stackTraceElements) {
            stringBuilder.append("    " + tmp.toString() + "\n");
        }

        return stringBuilder.toString();
    }

    /**
     * Returns "" when no stack is found: isMainThread 1 reads the main looper's thread, otherwise
     * the first live Java thread whose name equals threadName is used, and an empty name never
     * matches.
     */
    private String getJavaStackString(String threadName,int isMainThread) {
        String javaStack = "";
        if (isMainThread == 1 && Looper.getMainLooper() != null && Looper.getMainLooper().getThread() != null) {
            //获取主线程javaStack
            javaStack = stackToStr(Looper.getMainLooper().getThread().getStackTrace());
        } else {
            try {
                Set<Thread> javaThreads = Thread.getAllStackTraces().keySet();
                if (javaThreads != null) {
                    //按线程名查找对应的java线程
                    for (Thread javaThread : javaThreads) {
                        if (!TextUtils.isEmpty(threadName) && threadName.equals(javaThread.getName())) {
                            javaStack = stackToStr(javaThread.getStackTrace());
                            break;
                        }
                    }
                }
            } catch (Throwable ignore) {

            }
        }

        return javaStack;
    }

    public native void initSnare();

    //收集native异常
    @Keep
    public int onNativeCrashed(String backtrace, String threadName, int isMainThread, String memoryMapFile) {
        // Called from native code by name, hence @Keep. A newline is added after the backtrace
        // only if it lacks one, so "a" or "a\n" followed by stack S both give "a\nS".
        String javaStack = getJavaStackString(threadName,isMainThread);

        StringBuilder stringBuilder = new StringBuilder();
        if (backtrace != null && backtrace.length() > 0) {
            if (backtrace.endsWith("\n")) {
                stringBuilder.append(backtrace).append(javaStack);
            } else {
                stringBuilder.append(backtrace).append("\n").append(javaStack);
            }
        } else {
            stringBuilder.append(javaStack);
        }

        if (memoryMapFile != null) {
            stringBuilder.append("\n").append(memoryMapFile);
        }

        Throwable throwable = new Throwable(stringBuilder.toString());
        throwable.printStackTrace();
        // The thread passed on is whichever thread runs this callback, not the one looked up by
        // threadName.
        if (exceptionListener != null) {
            //传入当前的线程
            exceptionListener.onException(Thread.currentThread(), throwable);
        }

        return 66;
    }
}
