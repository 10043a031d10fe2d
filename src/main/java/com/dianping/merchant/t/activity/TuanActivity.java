/*
 * Builds the tab pages of a merchant tab screen and selects a tab from the host of the URI that
 * launched it. getTabFragmentPages reads the HasHui preference and adds the optional second tab
 * only when it is true, which shifts every later tab by one position. handleIntent runs from
 * onCreate and onNewIntent and maps the URI host to a position through findTabIndexByName, which
 * uses the same hasHui flag. onCreate registers a broadcast receiver that redraws the tabs when
 * the RedAlerts action arrives, and onDestroy unregisters it.
 */
package com.dianping.merchant.t.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dianping.base.activity.MerchantTabActivity;
import com.dianping.base.entity.FragmentPage;
import com.dianping.base.entity.TabItem;
import com.dianping.base.web.ui.NovaTitansFragment;
import com.dianping.merchant.t.consumedetail.fragment.DealGroupListFragment;
import com.dianping.merchant.t.fragment.ConsumeReceiptNewFragment;
import com.dianping.merchant.t.fragment.NewVerifyRecordFragment;
import com.dianping.tuan_dppos.R;
import com.dianping.utils.BroadcastUtils;
import com.dianping.utils.PreferencesUtils;

import java.util.ArrayList;

public class TuanActivity extends MerchantTabActivity {
	/**
	 * Only set in getTabFragmentPages; until then it is false and findTabIndexByName uses the
	 * layout without the optional tab.
	 */
	private boolean hasHui = false;

	private BroadcastReceiver mainReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.dianping.merchant.action.RedAlerts")) {
				tabAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected ArrayList<FragmentPage> getTabFragmentPages() {
		hasHui = PreferencesUtils.getBoolean(this, "HasHui", false);
		ArrayList<FragmentPage> fpList = new ArrayList<FragmentPage>();

		TabItem consumeTabItem = new TabItem("验", false, R.drawable.main_index_tuan_pressed, R.drawable.main_index_tuan_normal);
		consumeTabItem.elementId = "tab1";
		consumeTabItem.moduleName = "验";
		// The last argument is the tab name, the same string findTabIndexByName matches against
		// the URI host.
		fpList.add(new FragmentPage(ConsumeReceiptNewFragment.class.getName(), consumeTabItem, null, "tuanverify"));

		if (hasHui) {
			TabItem huiTabItem = new TabItem("闪惠收银", false, R.drawable.main_index_shanhui_press, R.drawable.main_index_shanhui_normal);
			huiTabItem.elementId = "tab2";
			huiTabItem.moduleName = "闪惠收银";
			Bundle bundle = new Bundle();
			bundle.putInt("index", 2);
			fpList.add(new FragmentPage(NewVerifyRecordFragment.class.getName(), huiTabItem, bundle, "shanhui"));
		}

		TabItem staTabItem = new TabItem("消费统计", false, R.drawable.main_index_data_pressed, R.drawable.main_index_data_normal);
		staTabItem.elementId = "tab3";
		staTabItem.moduleName = "消费统计";
		fpList.add(new FragmentPage(DealGroupListFragment.class.getName(), staTabItem, null, "tuandata"));

		TabItem dealTabItem = new TabItem("团单管理", false, R.drawable.main_index_tuan_manager_pressed, R.drawable.main_index_tuan_manager_normal);
		dealTabItem.elementId = "tab4";
		dealTabItem.moduleName = "团单管理";
		Bundle bundle = new Bundle();
		bundle.putString("url", "https://h5.merchant.example/app/tp-deal-merchant-app-static/pagelist.html");
		fpList.add(new FragmentPage(NovaTitansFragment.class.getName(), dealTabItem, bundle, "tuancheck"));

		return fpList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so the tab refresh only runs while the
		// activity exists.
		BroadcastUtils.registerBroadcast(this, mainReceiver, "com.dianping.merchant.action.RedAlerts");
		checkLogin();
		handleIntent();
	}

	@Override
	protected void onDestroy() {
		super.unregisterReceiver(mainReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent replaces the stored one so that handleIntent, which reads getIntent, sees
		// the new URI.
		setIntent(intent);
		handleIntent();
	}
	
	private void handleIntent() {	
		Uri uri = super.getIntent().getData();
		if (uri != null) {			
			String mHost = uri.getHost();
			// No tab is selected from the URI when isOnRestart returns true.
			if(!isOnRestart()){
				int currentIndexTemp = this.findTabIndexByName(mHost);		
				// Only positions 0 to 3 are accepted; the -1 returned for an unknown host, or for
				// the optional tab when it is absent, leaves the current tab unchanged.
				if (currentIndexTemp >= 0 && currentIndexTemp <= 3) {
					currentIndex = currentIndexTemp;
					setSelectedTab(currentIndex);
				}
			}
		}
	}
		
	private int findTabIndexByName(String name) {
		int i = 0;
		// temp moves the later tabs down one place when the optional tab is absent. With HasHui
		// true, tuandata maps to 2 and tuancheck to 3; without it they map to 1 and 2, and shanhui
		// maps to -1. Case is ignored.
		int temp = hasHui ? 0 : -1;
		return "tuanverify".equalsIgnoreCase(name) ? i : 
				"shanhui".equalsIgnoreCase(name)? (hasHui ? 1 : -1) : 
				"tuandata".equalsIgnoreCase(name)? temp + 2 : 
				"tuancheck".equalsIgnoreCase(name)? temp + 3 : -1;
	}
}
