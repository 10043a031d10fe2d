package com.dianping.mvp;

/**
 * The answer of a model's request: the result, or the server's message.
 */
public interface MvpCallBack<T> {

    void onRequestFinish(T result);

    void onRequestFailed(String msg);
}
