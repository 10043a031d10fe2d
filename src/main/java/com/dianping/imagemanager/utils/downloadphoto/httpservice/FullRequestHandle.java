/*
 * Receives the course of one request from DefaultHttpService: start, progress as bytes so far
 * against the content length, then finish or fail.
 */
package com.dianping.imagemanager.utils.downloadphoto.httpservice;

/**
 * Callbacks of one http request, progress included.
 */
public interface FullRequestHandle<T extends Request, R> {

    void onRequestStart(T request);

    void onRequestProgress(T request, int count, int total);

    void onRequestFinish(T request, R response);

    void onRequestFailed(T request, R response);
}
