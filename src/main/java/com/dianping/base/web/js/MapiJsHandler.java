/*
 * Forwards a request from JS to the app's mapi service and returns the outcome to JS. exec reads
 * url, data, method and isPicasso, turns data into key/value pairs, builds a GET or POST request
 * and starts it with this handler as listener. onRequestFinish or onRequestFailed sends the answer
 * and clears mRequest, and onDestroy aborts a request still in flight. The isPicasso flag set in
 * exec decides how onRequestFinish encodes a successful result.
 */
package com.dianping.base.web.js;

import android.net.Uri;
import android.text.TextUtils;

import com.dianping.app.DPActivity;
import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.base.util.model.ModelHelper;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MapiJsHandler extends BaseJsHandler implements RequestHandler<MApiRequest, MApiResponse>{

    /**
     * The request in flight; non-null means onDestroy must abort it.
     */
    private MApiRequest mRequest = null;
    private boolean isPicasso = false;


    @Override
    public void exec() {
        String url = jsBean().argsJson.optString("url");
        JSONObject paramsJson = jsBean().argsJson.optJSONObject("data");
        String method = jsBean().argsJson.optString("method");
        isPicasso = jsBean().argsJson.optBoolean("isPicasso", false);

        if(!TextUtils.isEmpty(url)){
            ArrayList<String> forms = new ArrayList<String>();
            // Parameters are collected only when url has no query string; otherwise data is
            // ignored for both methods. Empty values are dropped, and forms holds alternating keys
            // and values, so {a:1,b:2} gives [a,1,b,2].
            if(paramsJson != null && url.indexOf("?") < 0){
                for(Iterator<?> it = paramsJson.keys(); it.hasNext();){
                    String key =  (String) it.next();
                    String value = paramsJson.optString(key);
                    if(!TextUtils.isEmpty(value)){
                        forms.add(key);
                        forms.add(value);
                    }
                }
            }
            if("get".equals(method)){
                String getUrl = url;
                if(!forms.isEmpty()){
                    Uri.Builder builder = Uri.parse(url).buildUpon();
                    // Steps through the list two at a time; i + 1 < size stops before a lone
                    // trailing key.
                    for(int i = 0; i + 1 < forms.size(); i += 2){
                        builder.appendQueryParameter(forms.get(i), forms.get(i + 1));
                    }
                    getUrl = builder.build().toString();
                }
                // GET requests are sent with caching disabled.
                mRequest = BasicMApiRequest.mapiGet(getUrl, CacheType.DISABLED);
            }else if("post".equals(method)){
                mRequest = BasicMApiRequest.mapiPost(url,
                        forms.toArray(new String[forms.size()]));
            }
            if(mRequest != null){
                mapiService().exec(mRequest, this);
            }
        }
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        Object result = response.result();
        // A result that is not a DPObject is answered like a failure with no message.
        DPObject dpResult = result instanceof DPObject ? (DPObject) result : null;
        if(dpResult != null){
            JSONObject jsonObject = new JSONObject();
            // In Picasso mode the DPObject's data string is parsed and embedded as a JSON object;
            // a parse error replaces the whole answer with a fail result carrying the parser
            // message.
            if (isPicasso) {
                try {
                    JSONObject jsonObjectCallback = new JSONObject(dpResult.getString("data"));
                    jsonObject.put("mapiResult", jsonObjectCallback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    jsonObject = failResult(e.getMessage());
                }
            } else {
                // Otherwise the object is converted to a JSON string and sent as a string value,
                // so JS has to parse it again.
                String json = ModelHelper.dpObj2JSON(dpResult);
                try {
                    jsonObject.put("mapiResult", json);
                } catch (JSONException e) {
                    Log.e(e.toString());
                }
            }
            jsCallback(jsonObject);
        } else {
            jsCallback(failResult(null));
        }
        mRequest = null;
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        // The error text comes from the response's message content.
        jsCallback(failResult(response.message().content()));
        mRequest = null;
    }

    /**
     * The answer for a failed call. A null errMsg leaves that key out.
     */
    private static JSONObject failResult(String errMsg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", "fail");
            jsonObject.put("errMsg", errMsg);
        } catch (JSONException e) {
            Log.e(e.toString());
        }
        return jsonObject;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if(mRequest != null){
                // Exceptions while aborting are only logged, so teardown carries on.
                mapiService().abort(mRequest,this,true);
            }
        } catch (Exception e) {
            Log.e(e.toString());
        }
    }

    /**
     * Uses the host activity's service when the context is a DPActivity, else the application-wide
     * one.
     */
    public MApiService mapiService(){
        return jsHost().getContext() instanceof DPActivity ?
                (MApiService) ((DPActivity) jsHost().getContext()).getService("mapi") :
                (MApiService) DPApplication.instance().getService("mapi");
    }
}
