/*
 * Hosts a web bill page whose address depends on the selected account type. On creation it
 * restores the last selected account record from a local cache. Once the activity exists, it
 * requests the account list and adds it to an adapter. It then selects the cached account if its
 * type is in the list, or else the first entry, and loads one of three pages with the account's
 * credentials as query parameters. With more than one account, the title becomes a tappable bar
 * that opens a popup list for switching accounts. On destroy the current selection is written back
 * to the cache.
 */
package com.dianping.merchant.t.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.fragment.LoadingFragment;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.widget.BillTitleBar;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.utils.CollectionUtils;
import com.dianping.utils.DPObjectCacheUtils;
import com.dianping.web.zeus.component.MerchantZeusFragment;
import com.dianping.widget.DSPopupWindow;
import com.dianping.widget.view.BasicAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class ZeusBillFragment extends MerchantZeusFragment implements RequestHandler<MApiRequest, MApiResponse>{

	/**
	 * setSelectAccountInfo picks one of these three pages by AccountType 0, 1 or 2.
	 */
	private final String BILLINDEX = "http://h5.merchant.example/merchant-platform/merchant-shopbill/bill-index.html";
	private final String BILLOTHER = "http://h5.merchant.example/merchant-platform/merchant-shopbill/bill-other.html";
	private final String BILLGUARANTEE = "http://h5.merchant.example/merchant-platform/merchant-shopbill/bill-guarantee.html";

	BillTitleBar billTitleBar;
	DPObject dpAccountInfo;
	AccountInfoAdapter accountInfoAdapter;
	MApiRequest accountInfoListReq;
	DefaultAccountService accountService;

	/**
	 * Cache key under which the selected account record is saved on destroy and read back on
	 * create.
	 */
	public final String ACCOUNT_CACHE_NAME = "yyf83afdsbaf242nvmn";
	
	// popup
	DSPopupWindow accountDlg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		billTitleBar = new BillTitleBar(getActivity());
		billTitleBar.setBackgroundColor(getResources().getColor(R.color.white));
		// This stays null when nothing has been cached yet.
		dpAccountInfo = DPObjectCacheUtils.getInstance(getActivity()).get(ACCOUNT_CACHE_NAME);
		accountInfoAdapter = new AccountInfoAdapter();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The hosting activity must be a MerchantActivity. accountService has to be set here
		// before getAccoutInfoList and setSelectAccountInfo read it.
		accountService = ((MerchantActivity)getActivity()).accountService();
		getAccoutInfoList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(dpAccountInfo != null) {
			// Only a non-null selection is written, so an earlier cached entry is kept when
			// nothing was ever selected.
			DPObjectCacheUtils.getInstance(getActivity()).put(dpAccountInfo, ACCOUNT_CACHE_NAME);
		}
	};
	
	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		getTitleBarHost().setLLButton(null, R.drawable.backandriod, false, null);
	};

	public void showTitle() {
		// With no account selected, the title falls back to a fixed text.
		setTitle(dpAccountInfo == null ? "账单" : dpAccountInfo.getString("AccountTypeName"));
		// The clickable title bar is installed only when there are at least two accounts; with one
		// account the title stays plain.
		if (accountInfoAdapter.getCount() > 1){
			LinearLayout bar = (LinearLayout)billTitleBar.mTitleContent;
			bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAccountTypeDialog(getTitleBarHost());
				}
			});
			replaceTitleBar(billTitleBar);
		}
	}

	public void setSelectAccountInfo(DPObject dpAccountInfo) {
		this.dpAccountInfo = dpAccountInfo;
		// Example: AccountType 1 loads the second page with customerid, edper, usertype and
		// accounttype=1 appended. Any other value loads nothing, but the record is still stored.
		int accountType = dpAccountInfo.getInt("AccountType");
		if(getActivity() != null) {
			if (accountType == 0) {
				loadUrl(BILLINDEX + "?customerid=" + accountService.customerId()
						+ "&edper=" + accountService.edper()
						+ "&usertype=" + accountService.userType()
						+ "&accounttype=" + accountType);
			} else if (accountType == 1) {
				loadUrl(BILLOTHER + "?customerid=" + accountService.customerId()
						+ "&edper=" + accountService.edper()
						+ "&usertype=" + accountService.userType()
						+ "&accounttype=" + accountType);
			} else if (accountType == 2) {
				loadUrl(BILLGUARANTEE + "?customerid=" + accountService.customerId()
						+ "&edper=" + accountService.edper()
						+ "&usertype=" + accountService.userType()
						+ "&accounttype=" + accountType);
			}
		}
	}

	void getAccoutInfoList () {
		// Sent with CacheType.CRITICAL, using the credentials from accountService.
		accountInfoListReq = ((MerchantActivity) getActivity()).mapiPost("http://api.merchant.example/tuangou/app/querytsaccountinfos.mp", this,
				CacheType.CRITICAL, "edper", accountService.edper(),"usertype", accountService.userType()+"", "customerid",  accountService.customerId()+"");
		((MerchantActivity) getActivity()).mapiService().exec(accountInfoListReq, this);
	}

	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		// The loading fragment tagged "bill_fragment" is hidden on both the success and failure
		// paths.
		LoadingFragment.hideFragment(getActivity(), "bill_fragment");

		// This local shadows the field; this.dpAccountInfo below still refers to the cached
		// selection.
		DPObject dpAccountInfo = (DPObject) response.result();
		DPObject[] dpAccountInfos = dpAccountInfo.getArray("List");
		// An empty or missing list leaves the selection and the title unchanged.
		if(!CollectionUtils.isEmpty(dpAccountInfos)) {
			accountInfoAdapter.addData(dpAccountInfos);
			// The cached account is kept only if an account of the same AccountType is in the new
			// list.
			if (accountInfoAdapter.contain(this.dpAccountInfo)) {
				setSelectAccountInfo(this.dpAccountInfo);
			} else {
				setSelectAccountInfo(dpAccountInfos[0]);
			}
			showTitle ();
		}
	}

	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		LoadingFragment.hideFragment(getActivity(), "bill_fragment");
		// On failure the cached account, if there is one, is still loaded, so the page opens
		// without a fresh list.
		if (dpAccountInfo != null) {
			setSelectAccountInfo(dpAccountInfo);
		}
		showTitle();
	}
	@Override
	public void onRequestStart(MApiRequest request) {}
	@Override
	public void onRequestProgress(MApiRequest request, int process, int total) {}
	
	void showAccountTypeDialog(View anchor) {
		// The popup is built once and reuses the shared adapter, so it always lists the current
		// accounts.
		if (accountDlg == null) {
			ListView listView = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.common_list_view, null);
			listView.setAdapter(accountInfoAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					accountDlg.dismiss();
					setSelectAccountInfo(accountInfoAdapter.getItem(position));
					// setSelectAccountInfo has already replaced the field, so the title shows the
					// newly chosen account.
					setTitle(dpAccountInfo.getString("AccountTypeName"));
				}
			});
			accountDlg = new DSPopupWindow(getActivity());
			accountDlg.setFloatView(listView);
		}
		accountDlg.show(anchor, false);
	}
	
	class AccountInfoAdapter extends BasicAdapter {
		ArrayList<DPObject> dpAccountInfoList = new ArrayList<DPObject>();
		
		@Override
		public int getCount() {
			return dpAccountInfoList.size();
		}
		
		public void addData(DPObject[] data) {
			if (data != null) {
				Collections.addAll(dpAccountInfoList, data);
				notifyDataSetChanged();
			}
		}
		
		public boolean contain (DPObject dpAccountInfo) {
			if (dpAccountInfo != null) {
				for (DPObject dpObject : dpAccountInfoList) {
					// Accounts are matched by AccountType alone; a null argument returns false.
					if (dpAccountInfo.getInt("AccountType") == dpObject.getInt("AccountType")) {
						return true;
					}
				}
			}
			return false;
		}
		
		@Override
		public DPObject getItem(int position) {
			return dpAccountInfoList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public String getTypeName(int position) {
			return dpAccountInfoList.get(position).getString("AccountTypeName");
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated for each row and convertView is not reused.
			TextView textView = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.tuan_bill_account_type_textview, parent, false);
			textView.setText(getTypeName(position));
			return textView;
		}
	}
}
