/*
 * MidasResponse that holds a raw API response object: setMApiResponse stores the reference and
 * getMApiResponse returns the same one.
 */
package com.soldedor.ad.network;

import com.soldedor.ad.network.model.MidasResponse;

import org.json.JSONObject;

public class MidasMapiResponse extends MidasResponse {

    private JSONObject mJob;
    private String mError;
    /**
     * Typed as Object so any response representation can be stored.
     */
    private Object mDPObject;

    @Override
    public JSONObject result() {
        return mJob;
    }

    @Override
    public void setmResult(JSONObject result) {

    }

    @Override
    public String error() {
        return mError;
    }

    @Override
    public Object getMApiResponse() {
        return mDPObject;
    }

    @Override
    public void setMApiResponse(Object mApiResponse) {
        this.mDPObject = mApiResponse;
    }
}
