package com.dianping.parrot.parrotlib.callback;

/**
 * Result of one request: onReceive with the decoded answer, or onReceiveError with the message.
 */
public interface ReceiveCallBack<T> {
    void onReceive(T t);

    void onReceiveError(String msg);
}
