/*
 * Lets the user pick one shop from the account's shop list and returns the choice to the calling
 * activity. The inherited list code calls getShopList, which sends one cached GET request.
 * onRequestFinish puts a made-up ShopId 0 entry at the front of the returned List and gives the
 * rebuilt result to the adapter. A row tap goes through onItemClick to chooseFinish, which puts
 * the display name and id in the result intent with RESULT_OK and finishes. Both callbacks compare
 * against getShopListReq, so they only handle replies to the request this screen sent.
 */
package com.dianping.merchant.t.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.merchant.t.adpter.ShopListAdapter;
import com.dianping.merchant.t.impl.ShopListAdapterImpl;
import com.dianping.merchant.t.widget.BaseShopListActivity;
import com.dianping.tuan_dppos.R;
import com.dianping.utils.DSUtils;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshListView;

public class SelectShopForAccount extends BaseShopListActivity implements
		ShopListAdapterImpl, AdapterView.OnItemClickListener {

	/**
	 * Set in getShopList and cleared when the request finishes or fails, so a later callback for
	 * the same request is ignored.
	 */
	private MApiRequest getShopListReq;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		setAdapter(new ShopListAdapter(this, -1, this));
		listView.setAdapter(getAdapter());
		initView();
	}

	private void initView() {
		// This local view found by R.id.list is the one that gets the item-click listener.
		PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object obj = parent.getItemAtPosition(position);

		// Only rows whose item is an MPShop DPObject count as a choice; any other row is ignored.
		if (DSUtils.isDPObjectof(obj, "MPShop")) {
			DPObject newShop = (DPObject) obj;
			chooseFinish(newShop);
		}
	}

	private void chooseFinish(DPObject newShop) {
		String shopName = newShop.getString("ShopName");
		String branchName = newShop.getString("BranchName");

		// The branch goes in parentheses: ShopName Foo with BranchName Bar returns Foo(Bar). The
		// made-up first entry has an empty branch, so its name is returned unchanged with shop_id
		// 0.
		if (!TextUtils.isEmpty(branchName)) {
			shopName = shopName + "(" + branchName + ")";
		}

		Intent intent = new Intent();
		intent.putExtra("shop_name", shopName);
		intent.putExtra("shop_id", newShop.getInt("ShopId"));
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void getShopList(int startIndex) {
		Uri.Builder builder = Uri.parse(
				"https://api.merchant.example/mtuangou/app/mgetreceiptshoplist.mp")
				.buildUpon();
		builder.appendQueryParameter("edper", accountService().edper());

		getShopListReq = mapiGet(builder.build().toString(), this,
				CacheType.CRITICAL);
		mapiService().exec(getShopListReq, this);
	}

	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		if (request == getShopListReq) {
			DPObject dpShopListResult = (DPObject) response.result();
			DPObject[] dpShopOldList = dpShopListResult.getArray("List");
			// The made-up entry has ShopId 0 and an empty BranchName, and always takes index 0 of
			// the list.
			DPObject obj = new DPObject("MPShop").edit()
					.putString("ShopName", "所有门店").putString("BranchName", "")
					.putInt("ShopId", 0).generate();
			// The server rows move down one slot, so 3 shops become a 4-element array with the
			// made-up entry first.
			DPObject[] dpShopList = new DPObject[dpShopOldList.length + 1];
			dpShopList[0] = obj;
			for (int i = 0; i < dpShopOldList.length; i++) {
				dpShopList[i + 1] = dpShopOldList[i];
			}
			setDpShopList(dpShopList);
			// List is removed and put back so the adapter gets the server result with only its
			// List replaced.
			DPObject dpNewShopListResult = dpShopListResult.edit()
					.remove("List").putArray("List", dpShopList).generate();
			getAdapter().appendList(dpNewShopListResult, null);
			getShopListReq = null;

			listView.onRefreshComplete();
		}
	}

	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		if (request == getShopListReq) {
			getShopListReq = null;
			// A null result together with the server message tells the adapter to show the failure
			// text instead of rows.
			getAdapter().appendList(null, response.message().content());
			listView.onRefreshComplete();
		}
	}
}
