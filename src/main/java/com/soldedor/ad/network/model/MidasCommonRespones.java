/*
 * Concrete MidasResponse that keeps the parsed JSON result and the raw client response in plain
 * fields, returned exactly as the setters stored them.
 */
package com.soldedor.ad.network.model;

import org.json.JSONObject;

public class MidasCommonRespones extends MidasResponse {
    private JSONObject mResult;
    private Object mMApiResponse;

    @Override
    public JSONObject result() {
        return mResult;
    }

    @Override
    public Object getMApiResponse() {
        return mMApiResponse;
    }

    @Override
    public void setMApiResponse(Object mapiResponse) {
        this.mMApiResponse = mapiResponse;
    }

    @Override
    public void setmResult(JSONObject result) {
        this.mResult = result;
    }

}
