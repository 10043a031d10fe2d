// Stand-in for the raw call layer of the maker's Retrofit fork: the transport-neutral call that a call factory makes.
package com.sankuai.meituan.retrofit2.raw;

import com.sankuai.meituan.retrofit2.Request;

import java.io.IOException;

/**
 * One HTTP exchange over some transport. Runs once; clone() gives a fresh call.
 */
public interface RawCall extends Cloneable {

    Request request();

    RawResponse execute() throws IOException;

    boolean isExecuted();

    void cancel();

    boolean isCanceled();

    RawCall clone();

    interface Factory {
        RawCall get(Request request);
    }
}
