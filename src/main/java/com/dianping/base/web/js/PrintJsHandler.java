/*
 * Sends the page's "content" as a broadcast with the action the page names, bundled under
 * "content". The callback is sent every time, even when the action or the content is empty and
 * nothing is broadcast.
 */
package com.dianping.base.web.js;

import android.os.Bundle;
import android.text.TextUtils;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.utils.BroadcastUtils;

public class PrintJsHandler extends BaseJsHandler{

	@Override
	public void exec() {
		String printContent = jsBean().argsJson.optString("content");
		String broadcastAction = jsBean().argsJson.optString("action");
		if (!TextUtils.isEmpty(broadcastAction) && !TextUtils.isEmpty(printContent)) {
			Bundle bundle = new Bundle();
			bundle.putString("content", printContent);
			BroadcastUtils.sendBroadcast(jsHost().getContext(), broadcastAction,
					bundle);
		}
		jsCallback();
	}

}
