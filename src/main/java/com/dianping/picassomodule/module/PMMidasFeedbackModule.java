/*
 * Forwards a feedback report from a script to the Reporter class on the UI thread. The "feedback"
 * string, "act", the "thirdURLs" list and an optional "extra" object are collected, a Reporter is
 * built with the host's context, and a success reply follows the report call.
 */
package com.dianping.picassomodule.module;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PCSHostWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldedor.ad.feedback.Reporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@PCSBModule(name = "moduleMidasFeedback",stringify = true)
public class PMMidasFeedbackModule {

    @PCSBMethod
    public void feedback(final PCSHost host, final JSONObject jsonObject, final PCSCallback callback){
        ((PCSHostWrapper)host).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                int act = jsonObject.optInt("act");
                String feedbackString = jsonObject.optString("feedback");
                JSONArray thirdUrlsArray = jsonObject.optJSONArray("thirdURLs");
                // A missing "thirdURLs" array gives an empty list, not null; each entry is read
                // with optString.
                List<String> thirdUrls = new ArrayList<String>();
                if(thirdUrlsArray != null) {
                    for (int i = 0; i < thirdUrlsArray.length(); i++) {
                        String url = thirdUrlsArray.optString(i);
                        thirdUrls.add(url);
                    }
                }
                // extraData stays null when "extra" is absent; otherwise Gson maps it to a
                // string-to-string map, for example {"k":"v"}.
                Map<String,String> extraData = null;
                if(jsonObject.optJSONObject("extra") != null) {
                    Gson gson = new Gson();
                    extraData = gson.fromJson(jsonObject.optJSONObject("extra").toString(), new TypeToken<Map<String, String>>() {}.getType());
                }
                Reporter gaReporter = new Reporter(host.getContext());
                gaReporter.report(feedbackString,act,thirdUrls,extraData);
                // The success reply is sent once report returns and carries nothing from it.
                callback.sendSuccess(new JSONObject());
            }
        });
    }
}
