/*
 * Adapts an nvnetwork Response, together with the Request that produced it, to the RawResponse
 * interface. The headers are copied once, in the constructor, into a list of Header. The URL comes
 * from the request and the status code from the response, and the reason is always null. body()
 * builds a fresh view each time, reading type and length from the response's header map and the
 * content from its result bytes.
 */
package com.sankuai.meituan.retrofit2.callfactory.nvnetwork;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * convert dp response to retrofit response
 */
class RetrofitResponseWrapper implements RawResponse{

    private Request request;
    private Response response;
    /**
     * Stays null when the response has a null or empty header map, so headers() then returns null
     * rather than an empty list.
     */
    private List<Header> headersList ;

    public RetrofitResponseWrapper(Response response, Request request){
        this.request = request;
        this.response = response;
        HashMap<String, String> headers = response.headers();
        if (headers != null && headers.size() > 0){
            headersList = new ArrayList<>(headers.size());
            // The order follows the HashMap's iteration order, not the order in which the server
            // sent the headers.
            for(Map.Entry<String, String> entry : headers.entrySet()){
                headersList.add(new Header(entry.getKey(), entry.getValue()));
            }
        }
    }

    @Override
    public String url() {
        return request.url();
    }

    @Override
    public int code() {
        return response.statusCode();
    }

    @Override
    public String reason() {
        return null;
    }

    @Override
    public List<Header> headers() {
        return headersList;
    }

    @Override
    public ResponseBody body() {
        // A new body object is made on each call, and each source() opens a new
        // ByteArrayInputStream over result(). The bytes can therefore be read again from the
        // start.
        return new ResponseBody() {
            @Override
            public String contentType() {
                return HttpHeaders.getHeader(response.headers(), "Content-Type");
            }

            @Override
            public long contentLength() {
                // The length comes from the headers through HttpHeaders, not from counting the
                // result bytes.
                return HttpHeaders.contentLength(response.headers());
            }

            @Override
            public InputStream source() {
                return new ByteArrayInputStream(response.result());
            }
        };
    }
}
