/*
 * Builds the deal management screen: a themed view pager with one page per title in CONTENT, each
 * page an AllDealListFrament for its index, plus a tab indicator. Users whose account type is 2
 * get the pager shown at once and are registered for sticky badge events. Everyone else first gets
 * a privilege request, and the pager is shown only if the response grants it; otherwise a
 * permission layout is added to the content area. Red dots on the tabs are recomputed from a badge
 * string in shared preferences on every resume and on every badge event.
 */
package com.dianping.merchant.t.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dianping.archive.DPObject;
import com.dianping.base.fragment.MerchantFragment;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.viewpagerindicator.TabPageIndicator;
import com.dianping.merchant.t.widget.AuthorityPointLayout;
import com.dianping.utils.DSLog;
import com.dianping.web.zeus.jshandler.SetBadgeJshandler;

import de.greenrobot.event.EventBus;

/**
 * 团单管理
 */
public class DealManageFragment extends MerchantFragment{
	
	/**
	 * The length of this array sets both the page count and the number of tab badges checked in
	 * showRedDot.
	 */
	public static final String[] CONTENT = new String[] {"全部","待上线","已上线","已下线"};
	
	// state
	private MApiRequest privilegeReq;
	// controller
	ViewPager pager;
    TabPageIndicator indicator;
    LinearLayout content;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// get theme
		Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.Theme_PageIndicatorDeal);
		// clone the inflater using the ContextThemeWrapper
		LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
		View view = localInflater.inflate(R.layout.deal_manage_fragment, container, false);
		pager = (ViewPager) view.findViewById(R.id.pager);
		indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
		content = (LinearLayout) view.findViewById(R.id.content);
		// The child fragment manager is used because the pages are fragments nested inside this
		// one.
		FragmentPagerAdapter adapter = new GoogleMusicAdapter(getChildFragmentManager());
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		// Account type 2 skips the privilege check.
		if (accountService().userType() == 2) {
			showDealList();
			try {
				// A sticky registration delivers the last posted BadgeInfo right away; a failure
				// is only logged.
				EventBus.getDefault().registerSticky(this);
			} catch (Exception e) {
				DSLog.e(e.getLocalizedMessage());
			}
		} else {
			checkPrivilege();
		}
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setHasActionBar(true);
		actionBar().setTitle("团单管理");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		showRedDot();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering runs on both branches, including when this fragment never registered.
		EventBus.getDefault().unregister(this);
	}
	
	private void checkPrivilege() {
		// A shop id of -1 is sent as "0"; the other ids are sent as decimal strings.
		privilegeReq = mapiPost("http://api.merchant.example/mapi/checkprivilege.mp", this, "edper",
				accountService().edper(), "shopid", accountService()
						.shopId() == -1 ? "0" : (accountService().shopId()
						+ ""), "customerid", accountService().customerId() + "",
				"privilegeflag", "4");
		mapiService().exec(privilegeReq, this);
	}
	
	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		if (request == privilegeReq) {
			privilegeReq = null;
			DPObject privilegeResult = (DPObject)response.result();
			if (privilegeResult.getBoolean("HasPrivilege")) {
				showDealList();
			} else {
				// The response may arrive after the fragment is detached, so the permission layout
				// is added only while an activity exists.
				if (getActivity() != null) {
					content.addView(new AuthorityPointLayout(getActivity(),
							privilegeResult));
				}
			}
		}
	}

	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		if (request == privilegeReq) {
			// On failure the request is only cleared; showDealList is not called.
			privilegeReq = null;
		}
	}

	class GoogleMusicAdapter extends FragmentPagerAdapter {
        public GoogleMusicAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The array is filled when the fragment is built, so getItem returns those instances;
            // getInstance here runs only if an entry is null.
            return allDealListFrament[position] == null ? AllDealListFrament.getInstance(position) : allDealListFrament[position];
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside CONTENT for any position.
            return CONTENT[position % CONTENT.length].toUpperCase();
        }
        
    }
	
	/**
	 * Four instances are created for indexes 0 to 3 when this fragment is constructed.
	 */
	private AllDealListFrament[] allDealListFrament = new AllDealListFrament[] {
		 AllDealListFrament.getInstance(0),
    	 AllDealListFrament.getInstance(1),
    	 AllDealListFrament.getInstance(2),
    	 AllDealListFrament.getInstance(3)
    };
	
	private void showDealList() {
		indicator.setVisibility(View.VISIBLE);
		pager.setVisibility(View.VISIBLE);
	}
	
	/**
	 * EventBus calls this for BadgeInfo posts while the fragment is registered.
	 */
	public void onEvent(SetBadgeJshandler.BadgeInfo obj) {
		showRedDot();
	}

	private void showRedDot() {
		// 小红点
		String tuandan_badge_info = getActivity()
				.getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("tuandan_badge_info", "");
		for (int i = 0; i < CONTENT.length; i++) {
			// Example: with a stored value of "0,2", tabs 0 and 2 get a dot and tabs 1 and 3 do
			// not. The empty default clears every dot.
			if (tuandan_badge_info.contains(i + "")) {
				indicator.setTitleTip(true, i);
			} else {
				indicator.setTitleTip(false, i);
			}
		}
	}
}
