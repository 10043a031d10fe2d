/*
 * Lists the shops bound to the current account and returns the one the user taps. Pages are
 * requested through getShopList(start), and each response is handed to the ShopListAdapter, which
 * gets the caller's current shop id so it can mark it. Tapping a BindShopInfoDo row puts it in the
 * "shopinfo" extra, sets RESULT_OK and finishes.
 */
package com.dianping.merchant.main.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dianping.android_jla_account_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.merchant.t.adpter.ShopListAdapter;
import com.dianping.merchant.t.impl.ShopListAdapterImpl;
import com.dianping.merchant.t.widget.BaseShopListActivity;
import com.dianping.utils.DSUtils;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshListView;

public class BindShopListActivity extends BaseShopListActivity implements AdapterView.OnItemClickListener, ShopListAdapterImpl{
	private MApiRequest getShopListReq;
	private int selectShopId;
	private String selectShopName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selectShopName=getIntent().getStringExtra("selectshopname");
		// Defaults to -1 when the caller sent no id; getShopList reads the same extra with a
		// default of 0 instead.
		selectShopId=getIntent().getIntExtra("selectshopid", -1);

		// Pull-to-refresh is off; loading goes only through getShopList.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		setAdapter(new ShopListAdapter(this, selectShopId, this));
		listView.setAdapter(getAdapter());
		initView();
	}

	private void initView(){
		((PullToRefreshListView)findViewById(R.id.list)).setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj = parent.getItemAtPosition(position);
		// Items that are not BindShopInfoDo objects are ignored on tap.
		if(DSUtils.isDPObjectof(obj, "BindShopInfoDo")) {
			chooseFinish((DPObject) obj);
		}
	}

	private void chooseFinish(DPObject object){
		Intent data = new Intent();
		data.putExtra("shopinfo", object);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected boolean needCheckLogin() {
		return false;
	}

	@Override
	public void getShopList(int start) {
		// Each call replaces getShopListReq, and the offset is sent as a decimal string, for
		// example start 0 becomes "0".
		getShopListReq = mapiPost("https://api.service.example/mapi/findbindshopidlist.mp", this,
				"edper", accountService().edper(),
				"defaultshopid", getIntent().getIntExtra("selectshopid", 0) + "",
				"start", start + "");
		mapiService().exec(getShopListReq, this);
	}

	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		if (request == getShopListReq) {
			DPObject result = (DPObject) response.result();
			// The "List" array is stored on the activity first; then the whole result object goes
			// to the adapter's appendList.
			DPObject[] shopList = result.getArray("List");
			setDpShopList(shopList);
			getAdapter().appendList(result, null);
			getShopListReq = null;
			listView.onRefreshComplete();
		}
	}

	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		if (request == getShopListReq) {
			getShopListReq = null;
			// A null result together with the server message is passed to the adapter's
			// appendList.
			getAdapter().appendList(null, response.message().content());
			listView.onRefreshComplete();
		}
	}
}
