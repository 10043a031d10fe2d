/*
 * Answers a JS request for app identity: the package name selects a fixed appName and appScheme
 * pair, and the result also carries the version name and the package name as bundleId.
 */
package com.dianping.base.web.js;

import com.dianping.app.DPApplication;
import com.dianping.app.Environment;
import com.dianping.titans.js.jshandler.BaseJsHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAppInfoJsHandler extends BaseJsHandler {
    @Override
    public void exec() {
        try{
            JSONObject json = new JSONObject();
            String bundleId = DPApplication.instance().getPackageName();
            // Only four package names are recognized; any other leaves out appName and appScheme
            // but still reports appVersion and bundleId.
            if("com.dianping.dppos".equals(bundleId)){
                json.put("appName", "dpmer");
                json.put("appScheme", "dpmer");
            }else if("com.dianping.iris".equals(bundleId)){
                json.put("appName", "dpiris");
                json.put("appScheme", "dpiris");
            }else if("com.dianping.crm".equals(bundleId)){
                json.put("appName", "apollo");
                json.put("appScheme", "dpcrm");
            }else if("com.dianping.dpposwed".equals(bundleId)){
                json.put("appName", "wedmerchant");
                json.put("appScheme", "dpwedmer");
            }
            json.put("appVersion", Environment.versionName());
            json.put("bundleId", bundleId);
            jsCallback(json);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
}
