/*
 * Turns the page's "actions" into sort options shown in a ListFilterDialog, which works only on a
 * NovaTitansFragment host. exec answers right away with an empty callback, and choosing an item
 * later sends {"value": ...} through callback and dismisses the dialog, so the page can receive
 * two answers. The dialog is created and shown once per handler; later calls only replace its
 * items and selection.
 */
package com.dianping.base.web.js;

import com.dianping.archive.DPObject;
import com.dianping.base.web.ui.NovaTitansFragment;
import com.dianping.base.widget.dialogfilter.FilterDialog;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.widget.dialogfilter.ListFilterDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在标题右侧设置一个下拉列表 demo: {name : Native.SetFilterTitleBar, actions
 * :[{text : "推荐排序", value :"1", selected : "1"}, {text : "点评排序", value :"2",
 * selected : "0"}, {text : "离我最近", value : "3", selected :"0"}]}
 */
public class SetFilterTitleBarJsHandler extends BaseJsHandler {

	/**
	 * This empty object is used as the selection when no action has selected equal to 1.
	 */
	private static final DPObject DEFAULT_SORT;

	static {
		DEFAULT_SORT = new DPObject();
	}

	private ListFilterDialog mSortDialog;

	@Override
	public void exec() {
		JSONArray actions = jsBean().argsJson.optJSONArray("actions");
		// Missing or empty actions return without a callback.
		if (actions == null || actions.length() < 1) {
			return;
		}

		DPObject selectedItem = null;
		DPObject[] filters = new DPObject[actions.length()];
		for (int i = 0; i < actions.length(); i++) {
			// Every action needs text, selected and value. If any entry is malformed, the page
			// gets status "false" and nothing is shown.
			try {
				JSONObject json = actions.getJSONObject(i);

				DPObject.Editor editor = new DPObject().edit();
				editor.putString("text", json.getString("text"));
				editor.putInt("selected", json.getInt("selected"));
				editor.putString("value", json.getString("value"));
				filters[i] = editor.generate();

				// If several actions are marked selected, the last one wins.
				if (json.getInt("selected") == 1) {
					selectedItem = filters[i];
				}
			} catch (JSONException e) {
				e.printStackTrace();
				JSONObject jsonStatus = new JSONObject();
				try {
					jsonStatus.put("status", "false");
					jsCallback(jsonStatus);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				return;
			}
		}

		showFilterTitleBar(filters, selectedItem);

		// This empty callback is sent even when the host is not a NovaTitansFragment and no dialog
		// appears.
		jsCallback();
	}
	
	private void showFilterTitleBar(DPObject[] filters, DPObject selectedItem) {
		// The dialog is shown only when it is first created; later calls reuse the existing
		// instance.
		if (mSortDialog == null && jsHost() instanceof NovaTitansFragment) {
			mSortDialog = new ListFilterDialog(((NovaTitansFragment) jsHost()).getActivity(),
					"sort_select");
			mSortDialog
					.setOnFilterListener(new FilterDialog.OnFilterListener() {
						@Override
						public void onFilter(FilterDialog dlg, Object selectedItem) {
							// Items are the DPObjects built in exec, so the chosen item's "value"
							// string is what goes back to the page.
							callback(((DPObject) selectedItem).getString("value"));
							dlg.dismiss();
						}
					});

			mSortDialog.show();
		}

		// the dialog can only be created for a NovaTitansFragment host
		if (mSortDialog == null) {
			return;
		}

		mSortDialog.setItems(filters);
		mSortDialog
				.setSelectedItem(selectedItem == null ? DEFAULT_SORT : selectedItem);
	}

	private void callback(String value) {
		JSONObject json = new JSONObject();
		try {
			json.put("value", value);
			jsCallback(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
