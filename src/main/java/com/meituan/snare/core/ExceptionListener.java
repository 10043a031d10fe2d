package com.meituan.snare.core;

//接收异常信息
public interface ExceptionListener {

    /**
     * 异常回调
     * @param thread  出现异常的thread
     * @param throwable  异常信息
     */
    void onException(Thread thread, Throwable throwable);
}
