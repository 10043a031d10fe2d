// Stand-in for the vendor data-service library: the answer of a data service.
package com.dianping.dataservice;

/**
 * result() is what the service decoded from the answer, error() why it failed (null on success).
 */
public interface Response {

    Object result();

    Object error();
}
