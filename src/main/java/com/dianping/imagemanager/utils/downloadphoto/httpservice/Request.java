package com.dianping.imagemanager.utils.downloadphoto.httpservice;

/**
 * request interface.
 */
public interface Request {

    /**
     * get request url.
     * @return url.
     */
    String url();
}
