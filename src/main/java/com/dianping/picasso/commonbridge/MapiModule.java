/*
 * Bridges "mapi" calls from JS to an MApiService. fetch and fetchV2 build GET requests and post
 * and postV2 build POST requests, and all four pass their request to exec. exec adds a fixed
 * header, sends the request and turns the response into a JSON success or failure on the callback.
 * The V2 variants also copy a "headers" object into request headers, and on success they wrap the
 * raw response text as {"data": text} instead of parsing it. The static mapiService is shared by
 * all instances and is created lazily on the first exec unless setMapiService has set one earlier.
 */
package com.dianping.picasso.commonbridge;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.dianping.dataservice.mapi.impl.MapiProtocol;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
@PCSBModule(name = "mapi", stringify = true)
public class MapiModule {

    /**
     * Shared by every instance; a service set through setMapiService before the first request
     * replaces the default that exec would otherwise create.
     */
    private static MApiService mapiService;

    @PCSBMethod(name = "fetch")
    @Keep
    public void fetch(PCSHost pcsHost, JSONObject argument, final PCSCallback callback) {
        innerFetch(pcsHost, argument, callback, false);
    }

    @PCSBMethod(name = "fetchV2")
    @Keep
    public void fetchV2(PCSHost pcsHost, JSONObject argument, final PCSCallback callback) {
        innerFetch(pcsHost, argument, callback, true);
    }

    /**
     * A missing "url" becomes an empty string. Each "params" entry becomes a query parameter with
     * its value turned into a string, so url "a/b" with params {"id":3} yields "a/b?id=3".
     */
    private void innerFetch(PCSHost pcsHost, JSONObject argument, final PCSCallback callback, final boolean isV2) {
        String url = argument.optString("url");
        // A missing or zero mapi_cacheType disables caching; any other number selects
        // CacheType.NORMAL.
        int cacheType = argument.optInt("mapi_cacheType");
        JSONObject params = argument.optJSONObject("params");
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        if (params != null) {
            Iterator<String> iterator = params.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = params.optString(key);
                uriBuilder.appendQueryParameter(key, value);
            }
        }
        MApiRequest mApiRequest = BasicMApiRequest.mapiGet(
                uriBuilder.toString(), cacheType == 0 ? CacheType.DISABLED : CacheType.NORMAL);
        // Only V2 honours caller headers, and they are added before exec appends its own "picasso"
        // header.
        if (isV2) {
            JSONObject headers = argument.optJSONObject("headers");
            if (headers != null) {
                List<NameValuePair> headersList = new ArrayList<>();
                Iterator<String> iterator = headers.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = headers.optString(key);
                    headersList.add(new BasicNameValuePair(key, value));
                }
                mApiRequest.addHeaders(headersList);
            }
        }
        // The application context is passed because the service that exec may build is stored in a
        // static field and outlives this call.
        exec(pcsHost.getContext().getApplicationContext(), mApiRequest, callback, isV2);
    }

    @PCSBMethod(name = "post")
    @Keep
    public void post(PCSHost pcsHost, JSONObject argument, final PCSCallback callback) {
        innerPost(pcsHost, argument, callback, false);
    }

    @PCSBMethod(name = "postV2")
    @Keep
    public void postV2(PCSHost pcsHost, JSONObject argument, final PCSCallback callback) {
        innerPost(pcsHost, argument, callback, true);
    }

    /**
     * POST keeps "params" in the query string and sends "body" as form pairs; unlike innerFetch it
     * takes no cache type.
     */
    private void innerPost(PCSHost pcsHost, JSONObject argument, final PCSCallback callback, final boolean isV2) {
        String url = argument.optString("url");
        JSONObject params = argument.optJSONObject("params");
        JSONObject body = argument.optJSONObject("body");

        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        if (params != null) {
            Iterator<String> iterator = params.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = params.optString(key);
                uriBuilder.appendQueryParameter(key, value);
            }
        }
        // The body is flattened into alternating key and value strings, so {"a":1,"b":"x"} becomes
        // ["a","1","b","x"], the layout mapiPost receives; nested objects turn into their JSON
        // text.
        ArrayList<String> paramsBody = new ArrayList<>();
        if (body != null) {
            try {
                Iterator it = body.keys();
                while (it.hasNext()) {
                    String key = it.next().toString();
                    String value = body.get(key).toString();
                    paramsBody.add(key);
                    paramsBody.add(value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        MApiRequest mApiRequest =
                BasicMApiRequest.mapiPost(uriBuilder.toString(), paramsBody.toArray(new String[paramsBody.size()]));
        if (isV2) {
            JSONObject headers = argument.optJSONObject("headers");
            if (headers != null) {
                List<NameValuePair> headersList = new ArrayList<>();
                Iterator<String> iterator = headers.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = headers.optString(key);
                    headersList.add(new BasicNameValuePair(key, value));
                }
                mApiRequest.addHeaders(headersList);
            }
        }
        exec(pcsHost.getContext().getApplicationContext(), mApiRequest, callback, isV2);
    }

    /**
     * Every request, V1 or V2, gets the header picasso: no-js before it is sent.
     */
    private void exec(Context context, MApiRequest mApiRequest, final PCSCallback callback, final boolean isV2) {
        if (mapiService == null) {
            mapiService = new DefaultMApiService(context);
        }
        List<NameValuePair> headers = new ArrayList<>();
        headers.add(new BasicNameValuePair("picasso", "no-js"));
        mApiRequest.addHeaders(headers);
        mapiService.exec(mApiRequest, new RequestHandler<MApiRequest, MApiResponse>() {

            @Override
            public void onRequestFinish(MApiRequest request, MApiResponse response) {
                // The success branch runs only when the result is a DPObject. Anything else is
                // reported as a failure, with a generic message when there is no response or no
                // message.
                if (response == null || response.result() == null || !(response.result() instanceof DPObject)) {
                    if (response == null || response.message() == null) {
                        callback.sendFail(new JSONBuilder().put("errMsg", "MApiResponse is null").toJSONObject());
                        return;
                    }
                    callback.sendFail(new JSONBuilder().put("errMsg", response.message().content())
                            .put("errCode", response.message().statusCode()).toJSONObject());
                } else {
                    DPObject data = (DPObject) response.result();
                    // The payload is the "data" string or, when that is empty, the chunk array
                    // joined together.
                    String apiResponse = stringFor64(data.getString("data"), data.getStringArray("fuck64kdatalist"));
                    // V2 returns the text unparsed under "data", and falls back to the "datalist"
                    // string when both earlier sources were empty.
                    if (isV2) {
                        if (TextUtils.isEmpty(apiResponse)) {
                            apiResponse = data.getString("datalist");
                        }
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("data", apiResponse);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.sendSuccess(jsonObject);
                    } else {
                        // V1 parses the text as a JSON object. Empty text yields {}, and invalid
                        // JSON turns the result into a fail that carries the parse error message.
                        try {
                            JSONObject jsonObject = TextUtils.isEmpty(apiResponse) ? new JSONObject()
                                    : new JSONObject(apiResponse);
                            callback.sendSuccess(jsonObject);
                        } catch (JSONException e) {
                            callback.sendFail(new JSONBuilder().put("errMsg", e.getMessage()).toJSONObject());
                        }
                    }
                }
            }


            @Override
            public void onRequestFailed(MApiRequest request, MApiResponse response) {
                // A response that carries a message returns its content, status code, title, flag
                // and data. Without a message, the raw bytes are decrypted and decoded with
                // MapiProtocol to read the error body.
                if (response.message() != null) {
                    callback.sendFail(new JSONBuilder().put("errMsg", response.message().content())
                            .put("errCode", response.message().statusCode()).put("title", response.message().title())
                            .put("flag", response.message().flag()).put("data", response.message().data())
                            .toJSONObject());
                } else if (response.rawData() != null) {
                    try {
                        DPObject dpObject = (DPObject) MapiProtocol.getResult(MapiProtocol.decrypt(response.rawData()));
                        String apiResponse =
                                stringFor64(dpObject.getString("data"), dpObject.getStringArray("fuck64kdatalist"));
                        JSONObject jsonObject = TextUtils.isEmpty(apiResponse) ? new JSONObject()
                                : new JSONObject(apiResponse);
                        // errMsg and errCode come from the body's "content" and "code" fields, and
                        // the whole body goes under "info". Any exception while decoding,
                        // including a failed DPObject cast, becomes a fail with the exception
                        // message.
                        callback.sendFail(new JSONBuilder().put("errMsg", jsonObject.optString("content"))
                                .put("errCode", jsonObject.optInt("code")).put("info", jsonObject).toJSONObject());
                    } catch (Exception e) {
                        callback.sendFail(new JSONBuilder().put("errMsg", e.getMessage()).toJSONObject());
                    }
                } else {
                    callback.sendFail(new JSONBuilder().put("errMsg", "MApiResponse is null").toJSONObject());
                }
            }
        });
    }

    // Falls back to joining the chunked array when the single data string is empty.
    private static String stringFor64(String data, String[] dataArray) {
        // Returns "" and never null when both sources are empty, so callers can test the result
        // with TextUtils.isEmpty. For example, data "" with the array ["{\"a\"", ":1}"] gives
        // "{\"a\":1}".
        if (TextUtils.isEmpty(data)) {
            if (dataArray != null && dataArray.length > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                for (String str : dataArray) {
                    stringBuilder.append(str);
                }
                return stringBuilder.toString();
            }
            return "";
        }
        return data;
    }

    /**
     * Replaces the shared service for all later requests from every instance; passing null makes
     * the next exec build a default again.
     */
    public static void setMapiService(MApiService service) {
        mapiService = service;
    }
}
