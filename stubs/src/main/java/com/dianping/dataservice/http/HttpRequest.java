// Stand-in for the vendor data-service library: an http request.
package com.dianping.dataservice.http;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.Request;

import java.io.InputStream;
import java.util.List;

public interface HttpRequest extends Request {

    /**
     * "GET" or "POST".
     */
    String method();

    /**
     * The body, or null for none.
     */
    InputStream input();

    /**
     * Extra request headers, or null.
     */
    List<NameValuePair> headers();

    /**
     * In milliseconds; 0 means the service default.
     */
    long timeout();
}
