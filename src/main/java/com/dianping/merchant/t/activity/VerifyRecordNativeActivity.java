/*
 * Extends the coupon verification record screen with a check on creation: a POST sends the
 * configured shop id and edper. When the reply has IsOpen set, it stores OpenUrl in the inherited
 * web_fragment_url and replaces the title bar with a two-tab control. The first tab switches to
 * fragment 0 and shows the view tagged "iv_search"; the second switches to fragment 1 and hides
 * it. Back presses go straight to finish().
 */
package com.dianping.merchant.t.activity;

import android.os.Bundle;
import android.view.View;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.merchant.t.zeus.component.FlexibleZeusForCouponVerifiedRecordActivity;
import com.dianping.tuan_dppos.R;
import com.dianping.widget.CustomTitleTab;
import com.dianping.widget.CustomTitleTab.TitleTabChangeListener;
import com.dianping.widget.view.GAHelper;

public class VerifyRecordNativeActivity extends FlexibleZeusForCouponVerifiedRecordActivity {

	private MApiRequest checkHuiReq;
	/**
	 * Set from the reply's IsOpen field and false until a reply arrives.
	 */
	boolean showHuiFlag = false;
	CustomTitleTab customTitleTab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkShanHui();
	}

	private void checkShanHui() {
		checkHuiReq = mapiPost(
				"https://api.merchant.example/tuangou/app/getvipconsumerecordurl.mp",
				this, "shopid", "" + shopConfig().shopId(), "edper",
				accountService().edper());
		mapiService().exec(checkHuiReq, this);
	}

	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		if (request == checkHuiReq) {
			checkHuiReq = null;
			DPObject checkResult = ((DPObject) response.result());
			showHuiFlag = checkResult.getBoolean("IsOpen");
			// OpenUrl is stored even when IsOpen is false; only the tab control depends on the
			// flag.
			web_fragment_url = checkResult.getString("OpenUrl");

			if (showHuiFlag) {
				showShanHui();
			}

		}
	}

	@Override
    public void onBackPressed() {
        finish();
    }

	private void showShanHui() {
		customTitleTab = (CustomTitleTab) getLayoutInflater().inflate(
				R.layout.custom_title_tab, null);
		getTitleBar().setCustomContentView(customTitleTab);
		customTitleTab.setTextByIndex(0, "团购");
		customTitleTab.setTextByIndex(1, "尊享券");

		customTitleTab
				.setTitleTabChangeListener(new TitleTabChangeListener() {
					@Override
					public void onTitleTabChanged(View view,int position) {
						// The tap is logged before the fragment changes.
						GAHelper.instance().statisticsEvent(view, "tap");
						if (position == 0) {
							changeFragment(0);
							// The search icon is found by its tag in the window's view tree and is
							// visible only on the first tab.
							getWindow().getDecorView()
							.findViewWithTag("iv_search").setVisibility(View.VISIBLE);
						} else if (position == 1) {
							changeFragment(1);
							getWindow().getDecorView()
							.findViewWithTag("iv_search").setVisibility(View.GONE);
						}
					}
				});

	}

}
