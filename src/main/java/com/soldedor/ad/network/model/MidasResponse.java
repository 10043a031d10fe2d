/*
 * Base response type: it holds an error object set by whoever runs the request, while subclasses
 * provide storage for the JSON result and the raw response.
 */
package com.soldedor.ad.network.model;

import org.json.JSONObject;

public abstract class MidasResponse {
    private Object mError;

    public void setError(Object error) {
        mError = error;
    }

    public Object error() {
        return mError;
    }

    public abstract JSONObject result();

    public abstract Object  getMApiResponse();
    public abstract void setMApiResponse(Object mapiResponse);
    public abstract void setmResult(JSONObject result);

}
