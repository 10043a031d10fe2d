package com.dianping.dataservice.mapi;

import com.dianping.dataservice.http.HttpResponse;
import com.dianping.model.SimpleMsg;

/**
 * result() is the decoded archive: a DPObject, a DPObject[] or a String.
 */
public interface MApiResponse extends HttpResponse {

    /**
     * The body as it came from the server, before decoding.
     */
    byte[] rawData();

    /**
     * True when the answer came from the cache rather than the server.
     */
    boolean isCache();

    /**
     * When the cached answer was stored, in milliseconds; 0 for a server answer.
     */
    long lastCacheTime();

    /**
     * For a failed request, what to tell the user; never null.
     */
    SimpleMsg message();
}
