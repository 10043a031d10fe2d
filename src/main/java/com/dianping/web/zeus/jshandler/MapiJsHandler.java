/*
 * Sends a request described by a JavaScript bridge call to the app's mapi service and reports the
 * outcome back through the bridge callback. exec builds a GET or POST from "url", "method" and the
 * "data" object, and registers this handler as the listener. onRequestFinish or onRequestFailed
 * then answers the page and clears mRequest. onDestroy uses mRequest to abort a request still in
 * flight.
 */
package com.dianping.web.zeus.jshandler;

import android.net.Uri;
import android.text.TextUtils;

import com.dianping.archive.DPObject;
import com.dianping.app.DPActivity;
import com.dianping.app.DPApplication;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.util.Log;
import com.dianping.base.util.model.ModelHelper;
import com.dianping.zeus.js.jshandler.BaseJsHandler;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MapiJsHandler extends BaseJsHandler implements RequestHandler<MApiRequest, MApiResponse> {
    /**
     * Request in flight: null before exec, after a finish or failure, and when the method is
     * neither "get" nor "post".
     */
    private MApiRequest mRequest = null;

    @Override
    public void exec() {
        String url = jsBean().argsJson.optString("url");
        JSONObject params = jsBean().argsJson.optJSONObject("data");
        String method = jsBean().argsJson.optString("method");

        if (!TextUtils.isEmpty(url)) {
            ArrayList<String> forms = new ArrayList<String>();

            // Parameters are read only when the URL has no query string yet; with "?" present,
            // data is ignored for both methods. Empty values are skipped, and forms holds
            // alternating key and value entries.
            if (params != null && url.indexOf("?") < 0) {
                Iterator keys = params.keys();
                for (; keys.hasNext(); ) {
                    String key = (String) keys.next();
                    String value = params.optString(key);

                    if (!TextUtils.isEmpty(value)) {
                        forms.add(key);
                        forms.add(value);
                    }
                }
            }

            if ("get".equals(method)) {
                Uri.Builder builder = Uri.parse(url).buildUpon();
                // Reads forms in pairs, so ["a","1","b","2"] appends a=1 and b=2; with no pairs
                // the raw url is used unchanged.
                for (int i = 0; i + 1 < forms.size(); i += 2) {
                    builder.appendQueryParameter(forms.get(i), forms.get(i + 1));
                }
                mRequest = BasicMApiRequest.mapiGet(forms.isEmpty() ? url : builder.build().toString(), CacheType.DISABLED);
            } else if ("post".equals(method)) {
                // The flattened pairs become the form body, and the url is sent as given.
                mRequest = BasicMApiRequest.mapiPost(url, forms.toArray(new String[forms.size()]));
            }

            // Any other method string builds no request, so this call never gets a callback.
            if (mRequest != null) {
                mapiService().exec(mRequest, this);
            }
        }
    }

    @Override
    public void onRequestStart(MApiRequest mApiRequest) {

    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // A result that is not a DPObject counts as failure and is answered without an error
        // message.
        DPObject result = response.result() instanceof DPObject ? (DPObject) response.result() : null;

        if (result != null) {
            // The JSON text is stored as a string value under mapiResult, not as a nested object.
            String json = ModelHelper.dpObj2JSON(result);
            JSONObject object = new JSONObject();
            try {
                object.put("mapiResult", json);
            } catch (JSONException e) {
                Log.e(e.toString());
            }
            jsCallback(object);
        } else {
            jsCallback(failResult(null));
        }

        mRequest = null;
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        jsCallback(failResult(response.message().content()));
        mRequest = null;
    }

    /**
     * The answer for a failed call. A null errMsg leaves that key out.
     */
    private static JSONObject failResult(String errMsg) {
        JSONObject object = new JSONObject();
        try {
            object.put("status", "fail");
            object.put("errMsg", errMsg);
        } catch (JSONException e) {
            Log.e(e.toString());
        }
        return object;
    }

    @Override
    public void onRequestProgress(MApiRequest mApiRequest, int count, int total) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mRequest != null)
                mapiService().abort(mRequest, this, true);
        } catch (Exception e) {
            Log.e(e.toString());
        }
    }

    /**
     * Prefers the hosting DPActivity's service and falls back to the application-wide "mapi"
     * service for other contexts.
     */
    public MApiService mapiService() {
        if (jsHost().getContext() instanceof DPActivity) {
            return ((DPActivity) jsHost().getContext()).mapiService();
        } else {
            return (MApiService) DPApplication.instance().getService("mapi");
        }
    }
}
