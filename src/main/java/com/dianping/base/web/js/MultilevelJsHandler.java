/*
 * Shows a multilevel picker built from the page's "options" and "values" arrays. On confirm, it
 * returns the dialog's selection to the page as {"value": [...]}; cancel only closes the dialog
 * and sends nothing.
 */
package com.dianping.base.web.js;

import android.view.View;
import android.view.View.OnClickListener;

import com.dianping.base.web.ui.MultilevelDialog;
import com.dianping.titans.js.jshandler.BaseJsHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultilevelJsHandler extends BaseJsHandler {
	
	private MultilevelDialog dialog;

	@Override
	public void exec() {
		JSONArray options = jsBean().argsJson.optJSONArray("options");
		JSONArray values = jsBean().argsJson.optJSONArray("values");
		// If options are missing or empty, the handler returns without showing anything and
		// without a callback.
		if (null == options || options.length() <= 0) {
			return;
		}
		
		dialog = new MultilevelDialog(jsHost().getContext());
		dialog.setPositiveButton("确定", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A JSONException from put is swallowed, so in that case the page gets no answer.
				try {
					dialog.dismiss();
					JSONArray select = dialog.getSelectValue();
					JSONObject retValue = new JSONObject();
					retValue.put("value", select);
					jsCallback(retValue);
				} catch (JSONException e) {
				}
			}
		}).setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		}).setData(options, values);
		dialog.show();
	}
}
