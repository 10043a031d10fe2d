/*
 * Contract for a page host: its Android context, an assigned id, a load hook, and calls into its
 * JS controller.
 */
package com.dianping.picassocontroller.vc;

import android.content.Context;

import com.dianping.jscore.Value;

import org.json.JSONObject;

public interface PCSHost {
    Context getContext();

    void onLoad();

    void setHostId(String id);

    String getHostId();

    void callControllerMethod(String method, Object... args);

    Value callback(String handleId, JSONObject data, JSONObject header);
}
