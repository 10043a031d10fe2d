package com.dianping.parrot.parrotlib.callback;

/**
 * Result of a message pull. The reply comes with the isShowEnd and pull type the pull was made
 * with, so the receiver knows where to put the messages.
 */
public interface ReceiveCallBackWithStatus<T> {
    void onReceive(T t, boolean isShowEnd, PullType type);

    void onReceiveError(String msg);

    /**
     * PULL: first load and pull-to-refresh of history; POLLING: the timed pull of new messages.
     */
    enum PullType {
        PULL,
        POLLING
    }
}
