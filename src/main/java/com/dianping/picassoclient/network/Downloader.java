package com.dianping.picassoclient.network;

import rx.Observable;

/**
 * Sends script downloads; the observable gives the response once.
 */
public interface Downloader {

    Observable<JsResponse> download(JsRequest jsRequest);
}
