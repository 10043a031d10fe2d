/*
 * Switches the host MerchantTabActivity to the tab at the page's "index". A missing or negative
 * index, or a host that is not that activity, answers status "fail".
 */
package com.dianping.base.web.js;

import com.dianping.base.activity.MerchantTabActivity;
import com.dianping.titans.js.jshandler.BaseJsHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectTabJsHandler extends BaseJsHandler{
	@Override
	public void exec() {
		JSONObject json = new JSONObject();
		try {
			// The default of -1 makes a missing index fail the check below. The upper bound is not
			// checked here and is left to setSelectedTab.
			int index = jsBean().argsJson.optInt("index",-1);
			if(index < 0){
				json.put("status", "fail");
				jsCallback(json);
				return;
			}
			if(jsHost().getContext() instanceof MerchantTabActivity){
				MerchantTabActivity activity = (MerchantTabActivity) jsHost().getContext();
				activity.setSelectedTab(index);
				jsCallback();
			}else{
				json.put("status", "fail");
				jsCallback(json);
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
