/*
 * Adds the shared parameters to an nvnetwork request before chain.proceed, using the same order as
 * the other helpers: headers, query, body. The query step matches the retrofit2 helper and appends
 * text to the URL without encoding. The body step accepts POST bodies that are form-encoded, JSON
 * or plain text. A JSON body gets the parameters merged into its object. Any other accepted body
 * gets "key=value" pairs appended. The result replaces the request's input stream.
 */
package com.meituan.android.yoda.model.interceptor;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

public class NVInterceptor {
    private Request mRequest;
    private InterceptorHandler.InjectedData mInjectedData;

    NVInterceptor() {
    }

    /**
     * Runs the three steps in order on mRequest. Each step replaces the request with a rebuilt
     * one, and the last version is the one passed on.
     */
    Observable<Response> inject(RxInterceptor.RxChain chain, InterceptorHandler.InjectedData interceptData) {
        mInjectedData = interceptData;
        mRequest = chain.request();
        injectHeaders();
        injectQueryParams();
        injectBody();
        return chain.proceed(mRequest);
    }

    private void injectHeaders() {
        if (mInjectedData.headerParamMap.size() > 0) {
            Request.Builder builder = mRequest.newBuilder();
            for (Map.Entry<String, String> entry : mInjectedData.headerParamMap.entrySet()) {
                // Uses addHeaders on the nvnetwork builder, once per entry of the header map.
                builder.addHeaders(entry.getKey(), entry.getValue());
            }
            mRequest = builder.build();
        }
    }

    private void injectQueryParams() {
        if (mInjectedData.queryParamMap.size() > 0) {
            String url = mRequest.url();
            if (url != null) {
                StringBuilder sb = new StringBuilder(url);
                if (!url.contains("?")) {
                    sb.append("?");
                } else if (sb.lastIndexOf("&") != sb.length() - 1) {
                    sb.append("&");
                }
                for (Map.Entry<String, String> entry : mInjectedData.queryParamMap.entrySet()) {
                    sb.append(entry.getKey()).append('=').append(entry.getValue()).append("&");
                }
                // The loop always ends with "&", and this removes it. The map is non-empty here,
                // so the deleted character is that "&".
                sb.deleteCharAt(sb.length() - 1);
                mRequest = mRequest.newBuilder().url(sb.toString()).build();
            }
        }
    }

    private void injectBody() {
        if (mInjectedData.bodyParamsMap.size() > 0 && canInjectIntoBody(mRequest)) {
            // Reading the body uses up the original input stream. For that reason the input is
            // always replaced below, even when JSON parsing fails and the text is sent unchanged.
            String postBodyString = bodyToString(mRequest);
            if (isJsonBody(mRequest)) {
                // A JSON body takes the params as string members of its object. A body that is not
                // a JSON object is sent as it was.
                try {
                    // An empty body becomes a new object. Given {"a":1} and {b=2}, the result is
                    // {"a":1,"b":"2"}, and an existing key of the same name is overwritten.
                    JSONObject json = postBodyString.isEmpty() ? new JSONObject() : new JSONObject(postBodyString);
                    for (Map.Entry<String, String> entry : mInjectedData.bodyParamsMap.entrySet()) {
                        json.put(entry.getKey(), entry.getValue());
                    }
                    postBodyString = json.toString();
                } catch (JSONException e) {
                }
            } else {
                // Adds "&" only when the body is non-empty and does not already end with one:
                // "a=1" gives "a=1&b=2", "a=1&" gives "a=1&b=2", and "" gives "b=2".
                postBodyString += ((postBodyString.isEmpty() || postBodyString.endsWith("&")) ? "" : '&') + mapToString(mInjectedData.bodyParamsMap);
            }
            // Only the input stream is replaced, so the request's Content-Type header stays the
            // same. The bytes use the platform default charset.
            mRequest = mRequest.newBuilder().input(new ByteArrayInputStream(postBodyString.getBytes())).build();
        }
    }

    /**
     * 如果是post，检测contentType是否为FormUrlEncoded、json或text/plain
     */
    private boolean canInjectIntoBody(Request request) {
        // The method check ignores case. A missing input stream rules injection out before any
        // header is looked at.
        if (request == null) {
            return false;
        }
        if (!"POST".equalsIgnoreCase(request.method())) {
            return false;
        }
        if (request.input() == null) {
            return false;
        }

        if (request.headers() != null) {
            for(Map.Entry<String,String> entry : request.headers().entrySet()){
                if (entry != null && "Content-Type".equalsIgnoreCase(entry.getKey())) {
                    String contentType = entry.getValue();
                    if (contentType != null) {
                        contentType = contentType.toLowerCase();
                        if (contentType.contains("application/x-www-form-urlencoded")
                                || contentType.contains("application/json")
                                || contentType.contains("text/plain")) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Checked only after canInjectIntoBody has passed. A Content-Type that contains
     * "application/json" in any case selects the JSON merge.
     */
    private boolean isJsonBody(Request request) {
        if (request.headers() != null) {
            for (Map.Entry<String, String> entry : request.headers().entrySet()) {
                if (entry != null && "Content-Type".equalsIgnoreCase(entry.getKey()) && entry.getValue() != null
                        && entry.getValue().toLowerCase().contains("application/json")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sizes the buffer from available() and reads once, then decodes with the default charset. An
     * IOException leaves the result as an empty string.
     */
    private String bodyToString(final Request request) {
        String result = "";
        try {
            InputStream inputStream = request.input();
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            result = new String(bytes);
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * Joins the entries as "k=v&" without URL encoding and removes the last "&". An empty map
     * gives an empty string.
     */
    private String mapToString(HashMap<String, String> map) {
        if (map.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append("&");
            }
            return sb.deleteCharAt(sb.length() - 1).toString();
        }
        return "";
    }
}
