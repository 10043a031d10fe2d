/*
 * Keeps a request's parameters either as a guarded map or as one JSON object, turns them into the
 * body through getParams, and reads the answer as JSON. parseResponse and parseError first let
 * Request record the outcome, then call the HttpJsonCallback if one is set. A rescode of 0, or
 * none, leads to onSuccess; any other rescode, an error or an answer that cannot be parsed leads
 * to onFailure. Merge and retry settings are only held here, and a MergePolicy supplies the key,
 * the interval and the folding.
 */
package com.sankuai.xm.network.httpurlconnection;

import com.sankuai.xm.network.LogUtil;
import com.sankuai.xm.network.Request;
import com.sankuai.xm.network.Response;
import com.sankuai.xm.network.httpurlconnection.merge.MergePolicy;
import com.sankuai.xm.network.httpurlconnection.retry.NoRetryStrategy;
import com.sankuai.xm.network.httpurlconnection.retry.RetryStrategy;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A request whose body is a JSON object and whose answer is JSON with a "rescode" (0 = success).
 * Parameters are kept as a map (getParam/updateParam) or given as a JSON object; parseParams
 * builds the body from them. Requests with a MergePolicy are folded together by HttpScheduler.
 */
public class HttpJsonRequest extends Request {

    /**
     * Code passed to onFailure when the answer isn't JSON or the callback throws while handling
     * it.
     */
    public static final int ERROR_PARSE = -1000;

    /**
     * Every access is under this map's own lock, so updateParam and parseParams may run on
     * different threads.
     */
    private final Map<String, Object> mParamMap = new HashMap<>();
    private JSONObject mJsonParams;
    private long mDelay;
    private MergePolicy mMergePolicy;
    private RetryStrategy mRetryStrategy = new NoRetryStrategy();

    public HttpJsonRequest(String url) {
        super(url);
    }

    public HttpJsonRequest(String url, HttpJsonCallback callback) {
        super(url);
        setCallback(callback);
    }

    public HttpJsonRequest setCallBack(HttpJsonCallback callback) {
        setCallback(callback);
        return this;
    }

    @Override
    public HttpJsonRequest addHeader(String key, String value) {
        super.addHeader(key, value);
        return this;
    }

    public HttpJsonRequest setParams(Map<String, ?> params) {
        synchronized (mParamMap) {
            mParamMap.clear();
            if (params != null) {
                mParamMap.putAll(params);
            }
        }
        // Setting a map drops any JSON object set before, so the map is used again.
        mJsonParams = null;
        return this;
    }

    public HttpJsonRequest setParams(JSONObject params) {
        // The map is kept but ignored by parseParams while this object is set; updateParam then
        // has no effect on the body.
        mJsonParams = params;
        return this;
    }

    public Object getParam(String key) {
        synchronized (mParamMap) {
            return mParamMap.get(key);
        }
    }

    public void updateParam(String key, Object value) {
        synchronized (mParamMap) {
            mParamMap.put(key, value);
        }
    }

    /**
     * The body: the JSON object given to setParams, else the parameter map; null when neither
     * holds anything.
     */
    protected JSONObject parseParams() throws JSONException {
        if (mJsonParams != null) {
            return mJsonParams;
        }
        synchronized (mParamMap) {
            if (mParamMap.isEmpty()) {
                return null;
            }
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Object> entry : mParamMap.entrySet()) {
                // org.json drops a key whose value is null, so such entries don't appear in the
                // body.
                json.put(entry.getKey(), entry.getValue());
            }
            return json;
        }
    }

    @Override
    public JSONObject getParams() {
        try {
            return parseParams();
        } catch (JSONException e) {
            LogUtil.e(e, "HttpJsonRequest::getParams => url = " + getUrl());
            // A JSONException leaves the request without params; AbstractHttpScheduler then keeps
            // any body set before.
            return null;
        }
    }

    public long getDelay() {
        return mDelay;
    }

    public void setDelay(long delay) {
        mDelay = delay;
    }

    public RetryStrategy getRetryStrategy() {
        return mRetryStrategy;
    }

    public void setRetryStrategy(RetryStrategy retryStrategy) {
        // null is replaced by NoRetryStrategy, so getRetryStrategy never returns null.
        mRetryStrategy = retryStrategy == null ? new NoRetryStrategy() : retryStrategy;
    }

    public void setMergeRequest(MergePolicy mergePolicy) {
        mMergePolicy = mergePolicy;
    }

    public boolean isMergeRequest() {
        return mMergePolicy != null;
    }

    public String mergeKey() {
        // Without a policy there is no key and the interval is 0.
        return mMergePolicy == null ? null : mMergePolicy.mergeKey();
    }

    public long mergeInterval() {
        return mMergePolicy == null ? 0 : mMergePolicy.mergeInterval();
    }

    /**
     * Folds other (a later request with the same merge key) into this pending one.
     */
    public void merge(HttpJsonRequest other) {
        if (mMergePolicy != null) {
            // The policy gets the later request first and this one second; without a policy
            // nothing is folded.
            mMergePolicy.merge(other, this);
        }
    }

    private HttpJsonCallback jsonCallback() {
        // A callback of another type gets no JSON handling here, only what Request does.
        return getCallback() instanceof HttpJsonCallback ? (HttpJsonCallback) getCallback() : null;
    }

    @Override
    public void parseResponse(Response response) {
        super.parseResponse(response);
        HttpJsonCallback callback = jsonCallback();
        if (callback == null) {
            return;
        }
        try {
            // The body must be a JSON object. A missing rescode counts as 0, so {"data":1} is a
            // success.
            JSONObject result = new JSONObject(response.getData());
            int rescode = result.optInt("rescode", 0);
            if (rescode == 0) {
                callback.onSuccess(result);
            } else {
                callback.onFailure(rescode, result.optString("message", ""));
            }
        } catch (Exception e) {
            // An exception thrown by onSuccess also ends here, so one answer can reach both
            // onSuccess and onFailure.
            LogUtil.e(e, "HttpJsonRequest::parseResponse => url = " + getUrl());
            try {
                callback.onFailure(ERROR_PARSE, e.toString());
            } catch (Exception ignore) {
                LogUtil.e(ignore, "HttpJsonRequest::parseResponse => onFailure");
            }
        }
    }

    @Override
    public void parseError(Error error) {
        super.parseError(error);
        HttpJsonCallback callback = jsonCallback();
        if (callback != null) {
            try {
                // Failures reach the callback with the error's code, e.g. from
                // AbstractHttpScheduler -1005 for a timeout or 404 for that status.
                callback.onFailure(error.getCode(), error.getMessage());
            } catch (Exception e) {
                LogUtil.e(e, "HttpJsonRequest::parseError => url = " + getUrl());
            }
        }
    }
}
