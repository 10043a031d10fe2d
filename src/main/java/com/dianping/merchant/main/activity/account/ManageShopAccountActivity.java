/*
 * Lists the sub-accounts of the current account for one shop, loaded page by page. The adapter's
 * loadNextData hook calls getAccountlistReqList with a start index. The reply, or the error
 * message, is appended to the same adapter. Header views start shop selection or account creation,
 * and tapping a row opens that account's details. Whenever one of those child screens returns
 * RESULT_OK, a new adapter replaces the old one, so previously appended rows are dropped. A shop
 * pick also changes the shop id used by later requests.
 */
package com.dianping.merchant.main.activity.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dianping.android_jla_account_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.utils.DSUtils;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.view.BaseDPAdapter;

public class ManageShopAccountActivity extends BasePtrListActivity implements View.OnClickListener{

	/**
	 * Request codes passed to startActivityForResult. onActivityResult uses the same values to
	 * tell which child screen returned.
	 */
	public static int RESULT_SELECTSHOP = 0x3F3F;
	public static int RESULT_ADDACCOUNT = 0x4F4F;
	public static int RESULT_EDITACCOUNT = 0x5F5F;

	private TextView shopNameTextView;

	/**
	 * Sent as "shopid" with every list request. It starts at 0 and changes only when the shop
	 * picker returns; a missing "shop_id" extra resets it to 0.
	 */
	private int shopId;

	private MApiRequest getAccountlistReq;

	/**
	 * Recreated after each successful child result, so it always holds rows fetched since the last
	 * reset.
	 */
	private BaseDPAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();

		shopId = 0;
		// Pull-to-refresh is turned off, so the list reloads only when a new adapter is set.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter = new AccountListAdapter();
		listView.setAdapter(adapter);
	}

	private void initView() {

		shopNameTextView = (TextView) findViewById(R.id.shop_name_textview);

		findViewById(R.id.btn_add).setOnClickListener(this);
		findViewById(R.id.shop_options_view).setOnClickListener(this);

	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.manage_shopaccount_activity);

	}

	@Override
	protected boolean needCheckLogin() {
		return false;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_add) {
			startActivityForResult("dpmer://addshopaccount", RESULT_ADDACCOUNT);
		}else if( view.getId() == R.id.shop_options_view){
			startActivityForResult("dpmer://selectshopforaccount", RESULT_SELECTSHOP);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		if(RESULT_OK == resultCode) {
			if (requestCode == RESULT_ADDACCOUNT) {
				// A fresh adapter discards the old rows, so the newly added account appears once
				// the list loads again.
				adapter = new AccountListAdapter();
				listView.setAdapter(adapter);
			}
			else if (requestCode == RESULT_SELECTSHOP) {
				// The picker's extras supply both the displayed shop name and the id used for the
				// next requests.
				shopNameTextView.setText(data.getStringExtra("shop_name"));
				shopId = data.getIntExtra("shop_id", 0);
				adapter = new AccountListAdapter();
				listView.setAdapter(adapter);
			}else if (requestCode == RESULT_EDITACCOUNT) {
				adapter = new AccountListAdapter();
				listView.setAdapter(adapter);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

		Object obj = parent.getItemAtPosition(position);
		// Only rows whose DPObject is of type "ManagedShopAccountDo" open the detail screen; other
		// items are ignored.
		if (DSUtils.isDPObjectof(obj, "ManagedShopAccountDo")) {
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("dpmer://subaccountinfo"));
			intent.putExtra("managedshopaccountdo", (DPObject)obj);
			startActivityForResult(intent, RESULT_EDITACCOUNT);
		}
	}
	// 联网获取该商店下有关人员列表信息
	private void getAccountlistReqList(int startIndex) {
		getAccountlistReq = mapiPost("https://api.merchant.example/mapi/findmanagedshopaccounts.mp",this,
				"edper", accountService().edper(),
				"start",""+startIndex,
				"shopid",""+shopId
				);
		mapiService().exec(getAccountlistReq, this);
		showProgressDialog("正在获取账号列表...");
	}
	@Override
	public void onRequestFinish(MApiRequest apiRequest, MApiResponse apiResponse) {
		// The progress dialog is dismissed for every finished request, before checking whether it
		// is the list request.
		dismissDialog();
		if(apiRequest == getAccountlistReq){
			final DPObject dpShopAccountListResult = (DPObject) apiResponse.result();
			// A successful page goes to the adapter with a null error. onRequestFailed instead
			// passes a null list with the server message.
			adapter.appendList(dpShopAccountListResult, null);
			getAccountlistReq = null;
		}
	}
	@Override
	public void onRequestFailed(MApiRequest apiRequest, MApiResponse apiResponse) {
		dismissDialog();
		if(apiRequest == getAccountlistReq){
			getAccountlistReq = null;
			adapter.appendList(null, apiResponse.message().content());
		}

	}

	@Override
	public void onProgressDialogCancel() {
		if (getAccountlistReq != null) {
			mapiService().abort(getAccountlistReq, this, true);
			getAccountlistReq = null;
		}

	}
	class AccountListAdapter extends BaseDPAdapter{
		class BasicViewHolder{
			TextView shopName;
			TextView accountName;
			ImageView userIcon;
		}
		@Override
		public View getDPItemView(int position, View convertView, ViewGroup parent) {

			View row = convertView;
			BasicViewHolder viewHolder;
			// A new row is inflated only when there is no recycled view. A recycled row reuses the
			// holder stored in its tag, which avoids repeating the findViewById lookups.
			if (row == null) {
				row = getLayoutInflater().inflate(R.layout.manage_shopaccount_list_item, parent, false);
				viewHolder = new BasicViewHolder();
				viewHolder.shopName = (TextView) row.findViewById(R.id.shopname_textview);
				viewHolder.accountName = (TextView) row.findViewById(R.id.accountname_textview);
				viewHolder.userIcon = (ImageView)row.findViewById(R.id.iv_user_image);
				row.setTag(viewHolder);
			} else {
				viewHolder = (BasicViewHolder)row.getTag();
			}

			DPObject obj = (DPObject) getItem(position);
			String shopName = obj.getString("ShopName");
			String accountName = obj.getString("AccountName");
			String face = obj.getString("UserFace");

			viewHolder.shopName.setText(shopName);
			viewHolder.accountName.setText(accountName);
			// Rows are recycled, so an empty avatar URL still calls Glide with a null model. This
			// clears the image left over from the row's previous use.
			if (!TextUtils.isEmpty(face)) {
				Glide.with(ManageShopAccountActivity.this).load(face).into(viewHolder.userIcon);
			} else {
				Glide.with(ManageShopAccountActivity.this).load((String) null).into(viewHolder.userIcon);
			}

			return row;
		}

		@Override
		public void loadNextData(int nextStartIndex) {
			getAccountlistReqList(nextStartIndex);
		}

	}
}
