/*
 * Exposes a key-to-JSON cache to scripts under the "moduleCache" bridge name. Every operation
 * delegates to the shared PMCacheManager singleton, so a value stored by one call is visible to
 * later calls from any host. The set and uniqueIdentifier methods return their result directly,
 * while get and remove reply through the callback.
 */
package com.dianping.picassomodule.module;

import android.text.TextUtils;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassomodule.utils.PMCacheManager;

import org.json.JSONException;
import org.json.JSONObject;

@PCSBModule(name = "moduleCache", stringify = true)
public class PMCacheModule {

    @PCSBMethod
    public void get(PCSHost host, JSONObject jsonObject, PCSCallback callback){
        // A missing "key" is read by optString as an empty string and looked up like any other
        // key.
        String key = jsonObject.optString("key");
        JSONObject result = PMCacheManager.getInstance().get(key);
        // When nothing is stored under the key, an empty object is sent as the reply.
        if(result!=null) {
            callback.sendSuccess(result);
        } else {
            callback.sendSuccess(new JSONObject());
        }
    }

    @PCSBMethod
    public String set(PCSHost host, JSONObject jsonObject, PCSCallback callback){
        JSONObject objResult = new JSONObject();
        String key = jsonObject.optString("key");
        // A missing or empty key is replaced by a freshly generated identifier, and the key
        // actually used is returned, so a caller can store without choosing a key and read the
        // value back later.
        if(TextUtils.isEmpty(key)){
            key = PMCacheManager.getInstance().uniqueIdentifier();
        }
        // A missing or non-object "value" becomes null and is stored as such.
        JSONObject value = jsonObject.optJSONObject("value");
        PMCacheManager.getInstance().set(key,value);
        try {
            objResult.put(key,value);
        }catch (JSONException e){

        }
        return key;
    }

    @PCSBMethod
    public void remove(PCSHost host, JSONObject jsonObject, PCSCallback callback){
        String key = jsonObject.optString("key");
        PMCacheManager.getInstance().remove(key);
        callback.sendSuccess(new JSONObject());
    }

    @PCSBMethod
    public String uniqueIdentifier(PCSHost host, JSONObject jsonObject, PCSCallback callback){
        return PMCacheManager.getInstance().uniqueIdentifier();
    }

}
