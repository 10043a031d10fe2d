/*
 * Lists the merchant accounts bound to a phone number and sends the chosen account's password to
 * that phone. The adapter loads pages on demand through loadNextData, which posts a query with a
 * start index. Each response is appended to the adapter, or on failure its error message is passed
 * to it. Tapping an account row asks for confirmation and then posts the send request with the
 * account id. On success the screen shows the server message, opens the login screen, returns
 * RESULT_OK and finishes.
 */
package com.dianping.merchant.main.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.DSUtils;
import com.dianping.utils.IntentUtils;
import com.dianping.utils.OtherUtils;
import com.dianping.widget.view.BaseDPAdapter;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshListView;

public class RetrieveAccountlistActivity extends BasePtrListActivity implements AdapterView.OnItemClickListener {
	TextView point;
	BaseDPAdapter adapter;

	MApiRequest getAccountlistReq;
	String phone;
	String countryCode;
	MApiRequest retrieveReq;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// Pull-to-refresh is off; data arrives only through the adapter's paging, which calls
		// loadNextData.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter = new AccountListAdapter();
		listView.setAdapter(adapter);

		phone = getIntent().getStringExtra("phone");
		countryCode = getIntent().getStringExtra("countrycode");
		// An invalid phone closes the screen at once; otherwise the prompt names the phone that
		// will receive the password.
		if (!OtherUtils.checkPhoneNo(phone)) {
			this.showShortToast("缺少必要参数");
			finish();
		} else {
			point.setText("请选择账号，新密码将发送至手机" + phone);
		}
	}

	@Override
	protected void onSetContentView() {
		this.setContentView(R.layout.retrieve_accountlist_activity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK from a started screen is passed up so that the caller can close too.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		final Object item = adapterView.getItemAtPosition(position);
		// Only rows holding a ShopAccountShopInfo object open the confirm dialog; any other row is
		// ignored.
		if (DSUtils.isDPObjectof(item, "ShopAccountShopInfo")) {
			chooseFinish((DPObject) item);
		}
	}

	private void initView() {
		point = (TextView) findViewById(R.id.point);
		// The item click listener is attached to the list view looked up here from the layout.
		PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
	}

	private void chooseFinish(final DPObject account) {
		// The negative button only dismisses; the positive one dismisses and then sends the
		// password for the captured account.
		showAlert("提示", "确定要将账号" + account.getString("AccountName") + "的密码发送至手机" + phone + "吗？", "取消",
				"确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						retrieve(account);
					}
				});
	}

	class AccountListAdapter extends BaseDPAdapter {
		@Override
		public View getDPItemView(int position, View convertView, ViewGroup parent) {
			BasicViewHolder viewHolder;
			// A row's views are inflated once and their holder kept in the tag; a reused row
			// fetches the holder back.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.account_list_item, parent, false);
				viewHolder = new BasicViewHolder();
				viewHolder.shopName = (TextView) convertView.findViewById(R.id.shopname_textview);
				viewHolder.accountName = (TextView) convertView.findViewById(R.id.accountname_textview);
				viewHolder.accountType = (TextView) convertView.findViewById(R.id.accounttype_textview);
				viewHolder.accountTypeImageLayout = (LinearLayout) convertView.findViewById(R.id.accounttype_image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (BasicViewHolder) convertView.getTag();
			}
			final DPObject obj = (DPObject) getItem(position);

			String shopName = obj.getString("ShopName");
			String accountName = obj.getString("AccountName");
			String accountType = obj.getString("UserTypeStr");

			// 添加账号模块logo
			int[] accountModule = obj.getIntArray("Modules");
			// The icon container is cleared first because a recycled row still holds the previous
			// account's icons.
			viewHolder.accountTypeImageLayout.removeAllViews();
			for (int i = 0; i < accountModule.length; i++){
				// Each icon is 40 by 40 pixels with 5-pixel margins, since these LayoutParams take
				// raw pixels.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(40,40);
				params.setMargins(5, 5, 5, 5);
				ImageView image = new ImageView(RetrieveAccountlistActivity.this);
				image.setLayoutParams(params);
				// Module 4 adds the tuan icon and module 2 the ding icon. Any other value creates
				// an ImageView but never adds it, so modules {4, 7, 2} show two icons.
				switch (accountModule[i]) {
				
				case 4:
					image.setBackgroundResource(R.drawable.tuan);
					viewHolder.accountTypeImageLayout.addView(image);
					break;
				case 2:
					image.setBackgroundResource(R.drawable.ding);
					viewHolder.accountTypeImageLayout.addView(image);
					break;
				default:
					break;
				}
			}

			viewHolder.shopName.setText(shopName);
			viewHolder.accountName.setText(accountName);
			viewHolder.accountType.setText(accountType);

			return convertView;
		}

		@Override
		public void loadNextData(int nextStartIndex) {
			// The adapter supplies the next start index; this screen only forwards it into the
			// query request.
			getAccountlistReqList(nextStartIndex);
		}

		public class BasicViewHolder {
			public TextView shopName;
			public TextView accountName;
			public TextView accountType;
			private LinearLayout accountTypeImageLayout;
		}
	}

	private void getAccountlistReqList(int startIndex) {
		getAccountlistReq = mapiPost("https://api.e.dianping.com/mapi/queryaccountbymobile.mp", this, "phoneno",
				phone, "intercode", countryCode, "start", startIndex + "");  //countryCode 国家编码参数
		mapiService().exec(getAccountlistReq, this);
	}

	private void retrieve(DPObject account) {
		// The account id is read as a string and sent with the country code and phone.
		retrieveReq = mapiPost("https://api.e.dianping.com/mapi/sendpwdmsg.mp", this, "shopaccountid",
				account.getString("ShopAccountId"), "intercode", countryCode, "phoneno", phone);
		mapiService().exec(retrieveReq, this);
		this.showProgressDialog("正在发送账号密码...");
	}

	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		dismissProgressDialog();
		if (request == getAccountlistReq) {
			DPObject dpFeedbackTypeListResult = (DPObject) response.result();
			// The page result is appended with no error text; a failed page instead passes null
			// with the server message.
			adapter.appendList(dpFeedbackTypeListResult, null);
			getAccountlistReq = null;
		} else if (request == retrieveReq) {
			DPObject dpRetrieveResult = (DPObject) response.result();
			this.showShortToast(dpRetrieveResult.getString("Content"));
			retrieveReq = null;
			// After the password is sent, the login screen opens and RESULT_OK lets the caller
			// close.
			IntentUtils.login(this);
			this.setResult(RESULT_OK);
			this.finish();
		}
	}

	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		dismissProgressDialog();
		if (request == getAccountlistReq) {
			getAccountlistReq = null;
			adapter.appendList(null, response.message().content());
		} else if (request == retrieveReq) {
			retrieveReq = null;
			this.showShortToast(response.message().content());
		}
	}

	@Override
	public void onProgressDialogCancel() {
		// Only retrieve shows a progress dialog; a cancel aborts the first in-flight request
		// found, in this order.
		if (getAccountlistReq != null) {
			mapiService().abort(getAccountlistReq, this, true);
			getAccountlistReq = null;
		} else if (retrieveReq != null) {
			mapiService().abort(retrieveReq, this, true);
			retrieveReq = null;
		}
	}
	
	@Override
	protected boolean needCheckLogin() {
		return false;
	}

}
