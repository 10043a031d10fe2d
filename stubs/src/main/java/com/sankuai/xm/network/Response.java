// Stand-in for the SDK network library's response: the HTTP status and the body text.
package com.sankuai.xm.network;

public class Response {
    private final int mStatusCode;
    private final String mData;

    public Response(int statusCode, String data) {
        mStatusCode = statusCode;
        mData = data;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getData() {
        return mData;
    }
}
