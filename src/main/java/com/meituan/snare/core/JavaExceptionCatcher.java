/*
 * Installs itself as the process-wide default uncaught exception handler, reporting each uncaught
 * Throwable to one static listener and then passing it on to the handler that was the default
 * before. register installs it once; unregister clears the listener and puts the earlier handler
 * back.
 */
package com.meituan.snare.core;

//收集和处理Java Exception
public class JavaExceptionCatcher implements ExceptionCatcher, Thread.UncaughtExceptionHandler {

    private static ExceptionListener exceptionListener;

    private static Thread.UncaughtExceptionHandler olderHandler;

    @Override
    public void register(ExceptionListener listener) {
        // Only the first listener is kept until unregister, which ignores its argument.
        if(exceptionListener == null) {
            exceptionListener = listener;
            init();
        }
    }


    @Override
    public void unregister(ExceptionListener listener) {
        exceptionListener = null;
        unregisterExceptionHandler();
    }

    //程序出现未捕获异常时被调用（即在新的发现异常处理方式），也可以在异常处理过程中，调用旧的异常处理方式
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        //自己的异常回调
        if (exceptionListener != null) {
            exceptionListener.onException(t, e);
        }

        //之前的异常回调
        if (olderHandler != null) {
            //第二个参数是可抛出的致命异常
            olderHandler.uncaughtException(t, e);
        }
    }

    //初始化异常信息
    private void init() {
        Thread.UncaughtExceptionHandler currentExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous default, possibly null, is saved before this instance replaces it.
        if (olderHandler == null) {
            olderHandler = currentExceptionHandler;
            //set一个异常处理器
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    //注销异常处理器
    private void unregisterExceptionHandler() {
        Thread.UncaughtExceptionHandler currentExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The earlier handler is restored only when the current default is a JavaExceptionCatcher,
        // so a handler set later by other code stays in place.
        if (currentExceptionHandler instanceof JavaExceptionCatcher) {

            //恢复之前的处理方式
            Thread.setDefaultUncaughtExceptionHandler(olderHandler);
            olderHandler = null;
        }
    }
}
