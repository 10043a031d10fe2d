// Stand-in for the vendor data-service library: the request a data service runs.
package com.dianping.dataservice;

/**
 * A request of any data service (http, mapi, image); the url says what to fetch.
 */
public interface Request {

    String url();
}
