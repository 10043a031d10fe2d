// Stand-in for the vendor data-service library: the answer to an http request.
package com.dianping.dataservice.http;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.Response;

import java.util.List;

public interface HttpResponse extends Response {

    /**
     * The http status, or a negative number when no answer came.
     */
    int statusCode();

    List<NameValuePair> headers();
}
