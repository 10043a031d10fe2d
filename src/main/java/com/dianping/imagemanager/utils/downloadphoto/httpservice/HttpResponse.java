package com.dianping.imagemanager.utils.downloadphoto.httpservice;

import java.util.List;

/**
 * response interface.
 */
public interface HttpResponse {

    /**
     * http status code, or a negative value when the request failed before an answer came.
     */
    int statusCode();

    /**
     * the body: the path of the file it was saved to, or its bytes.
     */
    Object result();

    List<NameValuePair> headers();

    /**
     * what went wrong, null on success.
     */
    Object error();
}
