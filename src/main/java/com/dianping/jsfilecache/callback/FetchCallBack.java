/*
 * Receives the outcome of an asynchronous JavaScript fetch: the content on success, or an error
 * message.
 */
package com.dianping.jsfilecache.callback;

public interface FetchCallBack {
    void fetch(String result);

    void error(String error);
}
