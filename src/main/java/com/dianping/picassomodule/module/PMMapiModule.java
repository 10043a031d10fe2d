/*
 * Runs network requests and script fetches on behalf of scripts. mapiRequest builds a GET or POST
 * request from "url" and "param", chooses which scripts to fetch with it, and hands both to the
 * PicassoJSCacheManager singleton. When the fetch finishes, the scripts are registered with the
 * host on the UI thread and the response data goes to the callback. getJSArray fetches scripts
 * only. Agents that implement PMPerformanceMonitor.RequestCallback are told of each start, success
 * and failure.
 */
package com.dianping.picassomodule.module;

import android.net.Uri;
import android.text.TextUtils;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.picasso.cache.PicassoJSCacheManager;
import com.dianping.picasso.cache.PicassoJSModel;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PCSHostWrapper;
import com.dianping.picassomodule.protocols.PicassoModuleHostInterface;
import com.dianping.picassomodule.utils.PMPerformanceMonitor;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@PCSBModule(name = "moduleMapi", stringify = true)
public class PMMapiModule {

    /**
     * Any exception while building the request, including a missing "param" object, is
     * logged and a failure is sent to the callback.
     */
    @PCSBMethod
    public void mapiRequest(final PCSHost host, JSONObject jsonObject, final PCSCallback callback){
        if (host instanceof PicassoModuleHostInterface) {
            HoloAgent agent = ((PicassoModuleHostInterface) host).getHoloAgent();
            try {
                final HoloAgent holoAgent = agent;
                final String url = jsonObject.optString("url");
                boolean isPost = jsonObject.optBoolean("isPost");
                String method = "GET";
                if(isPost){
                    method = "POST";
                }

                Uri.Builder builder = Uri.parse(url).buildUpon();
                JSONObject params = jsonObject.getJSONObject("param");
                // GET parameters are appended to the URL query, while POST parameters are
                // flattened into alternating key and value strings passed as the last fetchJS
                // argument. For example, {"a":"1","b":"2"} gives "?a=1&b=2" for GET, or
                // ["a","1","b","2"] for POST.
                ArrayList<String> args = new ArrayList<>();
                for (Iterator<String> it = params.keys(); it.hasNext(); ) {
                    String key = it.next();
                    if (isPost) {
                        args.add(key);
                        args.add(params.optString(key));
                    } else {
                        builder.appendQueryParameter(key, params.optString(key));
                    }
                }
                // Without a non-empty "jsArray", the host's own script name is requested instead;
                // if that is empty too, array stays null.
                String[] array = changeJsonArrayToArray(jsonObject.optJSONArray("jsArray"));
                if (array == null || array.length == 0) {
                    String jsName = ((PicassoModuleHostInterface) host).getPicassoName();
                    if (!TextUtils.isEmpty(jsName)) {
                        array = new String[1];
                        array[0] = jsName;
                    }
                }
                CacheType cacheType = null;
                // "cacheType" is an ordinal into CacheType.values(). A non-numeric or out-of-range
                // value throws before the request, and a failure is sent.
                if (!TextUtils.isEmpty(jsonObject.optString("cacheType"))) {
                    cacheType = CacheType.values()[Integer.parseInt(jsonObject.optString("cacheType"))];
                }
                
                // The start notice comes before the fetch is issued, so the later success or
                // failure notice for the same url follows it.
                if (holoAgent != null && holoAgent instanceof PMPerformanceMonitor.RequestCallback) {
                    ((PMPerformanceMonitor.RequestCallback) holoAgent).onRequestStart(url);
                }

                // For GET the URL carries the query built above; for POST it is the parsed url
                // unchanged.
                PicassoJSCacheManager.instance().fetchJS(builder.build().toString(), method, array, cacheType, new PicassoJSCacheManager.FetchJSCallback() {
                    @Override
                    public void onFinished(String fetchId, final PicassoJSModel picassoJSModel) {
                        ((PCSHostWrapper) host).postOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // Fetched scripts are registered with the host before the data is
                                // handed to the caller, so the reply can depend on them. If the
                                // data is not a JSON object, the error is logged and a failure
                                // is sent.
                                try {
                                    ((PicassoModuleHostInterface) host).updatePicassoJsNameContentDic(picassoJSModel.js);

                                    JSONObject jsonObject = new JSONObject(picassoJSModel.data);
                                    callback.sendSuccess(jsonObject);
                                    if (holoAgent != null && holoAgent instanceof PMPerformanceMonitor.RequestCallback) {
                                        ((PMPerformanceMonitor.RequestCallback) holoAgent).onRequestSuccess(url);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A failure while handling the result goes through onFailed,
                                    // so both the caller and the monitor see the request as
                                    // failed.
                                    onFailed(fetchId, e.getMessage());
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(String fetchId, String err) {
                        // Reached either from the cache manager or from the runnable above; in
                        // both cases the reply carries no detail.
                        callback.sendFail(null);
                        if (holoAgent != null && holoAgent instanceof PMPerformanceMonitor.RequestCallback) {
                            ((PMPerformanceMonitor.RequestCallback) holoAgent).onRequestFail(url);
                        }
                    }
                }, args.toArray(new String[args.size()]));
            }catch (Exception e){
                e.printStackTrace();
                callback.sendFail(null);
            }
        }
    }

    @PCSBMethod
    public void getJSArray(final PCSHost host, JSONObject jsonObject, final PCSCallback callback){
        // Unlike mapiRequest, a null "jsArray" is passed on without falling back to the host's
        // script name, and an exception while starting is only logged, with no reply.
        if (host instanceof PicassoModuleHostInterface) {
            try {
                final HoloAgent holoAgent = ((PicassoModuleHostInterface) host).getHoloAgent();
                if (holoAgent != null && holoAgent instanceof PMPerformanceMonitor.RequestCallback) {
                    ((PMPerformanceMonitor.RequestCallback) holoAgent).onFetchJsStart();
                }
                String[] array = changeJsonArrayToArray(jsonObject.optJSONArray("jsArray"));
                PicassoJSCacheManager.instance().fetchJs(array, new PicassoJSCacheManager.FetchJSCallback() {
                    @Override
                    public void onFinished(String fetchId, final PicassoJSModel picassoJSModel) {
                        ((PCSHostWrapper) host).postOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                ((PicassoModuleHostInterface)host).updatePicassoJsNameContentDic(picassoJSModel.js);
                                // Success carries no data; its point is that the fetched scripts
                                // are now registered with the host.
                                callback.sendSuccess(null);
                                if (holoAgent != null && holoAgent instanceof PMPerformanceMonitor.RequestCallback) {
                                    ((PMPerformanceMonitor.RequestCallback) holoAgent).onFetchJsSuccess();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(String fetchId, String err) {
                        callback.sendFail(null);
                        if (holoAgent != null && holoAgent instanceof PMPerformanceMonitor.RequestCallback) {
                            ((PMPerformanceMonitor.RequestCallback) holoAgent).onFetchJsFail();
                        }
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null for a missing or empty array, and also when getString throws for any element,
     * so callers get either a full list or none.
     */
    private String[] changeJsonArrayToArray(JSONArray array) {
        String[] aarrayString = null;
        if (array != null && array.length() != 0) {
            aarrayString = new String[array.length()];
            try {
                for (int i = 0; i < array.length(); ++i) {
                    aarrayString[i] = array.getString(i);
                }
            } catch (JSONException e) {
                return null;
            }
        }

        return aarrayString;
    }
}
