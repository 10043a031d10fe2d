/*
 * Wraps the OkHttp Response from MidasHttpClient.execSync. That method closes the body right after
 * wrapping, so only the status and headers stay usable from the kept reference.
 */
package com.soldedor.ad.network;

import com.soldedor.ad.network.model.MidasResponse;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

public class MidasOkhttpResponse extends MidasResponse {

    private Response mResponse;

    public MidasOkhttpResponse(Response response) {
        this.mResponse = response;
    }

    @Override
    public JSONObject result() {
        return null;
    }

    @Override
    public void setmResult(JSONObject result) {

    }

    @Override
    public String error() {
        return null;
    }

    @Override
    public Object getMApiResponse() {
        return null;
    }

    @Override
    public void setMApiResponse(Object mApiResponse) {

    }
}
