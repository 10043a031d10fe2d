/*
 * Defines batching for requests: a shared key, how one request is combined into another, and the
 * wait before sending.
 */
package com.sankuai.xm.network.httpurlconnection.merge;

import com.sankuai.xm.network.httpurlconnection.HttpJsonRequest;

public interface MergePolicy {
    String mergeKey();

    void merge(HttpJsonRequest mergeWith, HttpJsonRequest mergeFrom);

    long mergeInterval();
}
