package com.dianping.mvp;

/**
 * The answer of a model's request for a list: the items, or the server's message.
 */
public interface MvpArrayCallBack<T> {

    void onRequestFinish(T[] result);

    void onRequestFailed(String msg);
}
