/*
 * OkHttp interceptor that collects a request's User-Agent, content type, headers and body and asks
 * CandyUtils, by method, for a signed URI. When a URI comes back, the request is resent to it with
 * any entries then held in the headers map; when none does, the request proceeds unchanged.
 */
package com.meituan.android.common.candy;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class Ok3CandyInterceptor extends BaseCandyInterceptor implements Interceptor{
    private final Context mContext;

    public Ok3CandyInterceptor(Context c){
        mContext = c;
    }

    @Override
    public Response intercept(Chain chain) throws IOException{
        Request request = chain.request();

        // headers is handed to CandyUtils and its entries are later added to the outgoing request.
        // originalHeaders is a name-to-value copy of the request's headers, keeping only the last
        // value for a repeated name.
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, String> originalHeaders = new HashMap<String, String>();
        String userAgent = request.header("User-Agent");
        // The body's media type is preferred; the Content-Type header is read only when the body
        // has none, and may itself be null.
        String contentType = "";
        RequestBody requestBody = request.body();
        if(requestBody != null){
            MediaType requestBodyContentType = requestBody.contentType();
            if(null != requestBodyContentType){
                contentType = requestBodyContentType.toString();
            }
        }
        if(TextUtils.isEmpty(contentType)){
            contentType = request.header("Content-Type");
        }
        initOriginalHeaders(originalHeaders, request);

        URI targetUri = null;
        byte[] postData;

        if (request.method().equalsIgnoreCase("post")) {//post
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            postData = buffer.readByteArray();
            // After the body is read into bytes, the request is rebuilt with a body made from
            // those same bytes, so what is sent matches what was signed.
            targetUri = CandyUtils.candyProcessorPost(mContext, request.url().uri() , postData,
                    userAgent, contentType, headers, originalHeaders, version, filter);
            //Request如果是post, 必须要重新生成
            request = request.newBuilder().post(RequestBody.create(request.body().contentType(), postData)).build();
        } else if (request.method().equalsIgnoreCase("get")) { //get
            targetUri = CandyUtils.candyProcessorGet(mContext, request.url().uri(), userAgent, contentType, headers, version, filter);
        } else {
            postData = null;
            RequestBody body = request.body();
            if(body != null){
                // Only a body with a known positive length is read; a length of -1 (unknown) or 0
                // leaves postData null.
                long headerLen = request.body().contentLength();
                if(headerLen > 0){
                    Buffer buffer = new Buffer();
                    request.body().writeTo(buffer);
                    postData = buffer.readByteArray();
                }
            }
            targetUri = CandyUtils.candyProcessorOther(mContext, request.url().uri() , postData,
                    userAgent, contentType, headers, request.method(), originalHeaders, version, filter);
        }
        Response response;

        if (targetUri == null) {
            response = chain.proceed(request);//如果targetUri是null, 返回原请求
        } else {
            // The signed URI is turned into a URL through its ASCII form. addHeader appends rather
            // than replaces, so a name already on the request gets a second value.
            Request.Builder builder = request.newBuilder().url(URI.create(targetUri.toASCIIString()).toURL());
            for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
                builder.addHeader(headerEntry.getKey(), headerEntry.getValue());
            }
            request = builder.build();

            response = chain.proceed(request);
        }

        return response;
    }

    private void initOriginalHeaders(Map<String, String> originalHeaders, Request request) {
        for (int i = 0, size = request.headers().size(); i < size; i++) {
            originalHeaders.put(request.headers().name(i), request.headers().value(i));
        }
    }
}
