/*
 * Hosts the main four-tab screen and keeps its data current. A MerchantMainDataSource loads ads,
 * banner, business and module data. A handler loop re-requests the dashboard while the activity is
 * started. One broadcast receiver turns refresh, connectivity, account-status and red-alert
 * broadcasts into UI refreshes. A number keyboard panel from ConsumeReceiptHelper slides in and
 * out over the tabs. Back first closes that panel; after that, two presses within 2 seconds exit.
 */
package com.dianping.merchant.main.activity.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dianping.accountservice.AccountService;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantTabActivity;
import com.dianping.base.app.MerApplication;
import com.dianping.base.entity.FragmentPage;
import com.dianping.base.entity.TabItem;
import com.dianping.base.widget.TabView;
import com.dianping.configservice.ConfigChangeListener;
import com.dianping.dppos.R;
import com.dianping.merchant.main.entity.MerchantMainDataSource;
import com.dianping.merchant.main.fragment.MainHomeFragment;
import com.dianping.merchant.main.fragment.UserMainFragment;
import com.dianping.merchant.main.utils.ConfigUtils;
import com.dianping.merchant.main.widget.FlingLayout;
import com.dianping.merchant.t.consumereceipt.util.ConsumeReceiptHelper;
import com.dianping.utils.BroadcastUtils;
import com.dianping.utils.DSLog;
import com.dianping.utils.Environment;
import com.dianping.utils.IntentUtils;
import com.dianping.utils.RedAlertManager;
import com.dianping.utils.UpdateHelper;
import com.dianping.web.zeus.component.MerchantZeusFragment;
import com.dianping.widget.view.GAHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MerchantMainActivity extends MerchantTabActivity implements TabView.TabItemClickListener,
		MerchantMainDataSource.DataLoaderListener, ConfigChangeListener {
	private MerchantMainDataSource dataSource;
	/**
	 * This message id drives the self-rescheduling dashboard refresh loop in mainHandler and
	 * refreshDashboard.
	 */
	private static final int MSG_ID_DASHBOARD_REFRESH = 564;
	private Animation showAnim;
	private Animation hideAnim;
	private ConsumeReceiptHelper consumeReceiptHelper;
	private FlingLayout keyboardLayout;
    /**
     * Holds the time of the last back press, in milliseconds, for the double-press exit in
     * onKeyDown. It starts at 0, so the first press shows the toast.
     */
    private long lastQuitTime;

	/**
	 * Registered in onCreate for four actions and unregistered in onDestroy. Each action maps to
	 * one refresh path.
	 */
	private BroadcastReceiver mainReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionUrl = intent.getAction();
			if (actionUrl.equals("com.dianping.dppos.main.MAIN_REFRESH")) {
				refreshActivityUI();
			} else if (actionUrl.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				networkStateChange();
			} else if (actionUrl.equals("com.dianping.merchant.ACCOUNT_STATUS_CHANGE")) {
				MerApplication.instance().accountService().dispatchAccountChanged();
			} else if (actionUrl.equals("com.dianping.merchant.action.RedAlerts")) {
				tabAdapter.notifyDataSetChanged();
			}
		}
	};
	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID_DASHBOARD_REFRESH:
				refreshDashboard();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BroadcastUtils.registerBroadcast(this, mainReceiver, "com.dianping.dppos.main.MAIN_REFRESH", "com.dianping.merchant.ACCOUNT_STATUS_CHANGE", ConnectivityManager.CONNECTIVITY_ACTION,
				"com.dianping.merchant.action.RedAlerts");
		checkLogin();

		// The intent's "currentIndex" extra picks the first tab only when there is no saved state
		// and the index is still 0.
		if (currentIndex == 0 && savedInstanceState == null) {
			currentIndex = getIntParam("currentIndex", 0);
		}

		// A "logout" URI sends the user to login and calls finish, but the rest of onCreate still
		// runs.
		handleIntent();
		// 升级提醒
		UpdateHelper.instance().checkUpdate(this);
		// 增加config监听，以及config更新的时候判断是否需要弹出升级界面
		configService().addListener("versionName", this);

		// The data source must exist before initView and requireData, both of which use it.
		dataSource = new MerchantMainDataSource(this);
		dataSource.setDataLoaderListener(this);
		initView();
		requireData();

		configService().refresh();

        GAHelper.instance().statisticsEvent(this, "home_load", "tap");
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		bundle.putInt("currentIndex", currentIndex);
		super.onSaveInstanceState(bundle);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent is needed because handleIntent reads getIntent(), not the
		// parameter.
		setIntent(intent);
		handleIntent();
		goHome(intent);
	}

	private void goHome(Intent intent) {
		// The default is -1, so a missing extra is ignored, as are out-of-range values and the
		// current tab. With four tabs, 2 selects the third tab and 4 is ignored.
		int index = intent.getIntExtra("currentIndex", -1);
		if (currentIndex != index && index >= 0 && index < getTabSize()) {
			setSelectedTab(index);
		}
	}

	/**
	 * Clears the cached data before re-requesting it. The dashboard and red alerts are reloaded
	 * too.
	 */
	public void refreshActivityUI() {
		dataSource.resetData();
		requireData();
		dataSource.requireDashboard();
		RedAlertManager.getInstance().reloadRedAlertInfo();
	}

	private void handleIntent() {
		Uri uri = super.getIntent().getData();
		if (uri != null) {
			final String mHost = uri.getHost();
			if ("logout".equals(mHost)) {
				IntentUtils.login(this);
				finish();
			}
		}
	}

	private void requireData() {
		dataSource.requireDlgAds();
		dataSource.requireBanner();
		dataSource.requireBusiness();
		dataSource.requireModuleData();
	}

	@Override
	protected void onResume() {
		// The HOME broadcast is sent before super.onResume, and then the tab adapter is redrawn so
		// red-alert badges are current.
		BroadcastUtils.sendBroadcast(this, "com.dianping.dppos.main.HOME", null);
		super.onResume();
		tabAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onStart() {
		// Starts the loop with an immediate refresh, and each refresh schedules the next. onStop
		// removes the pending message, which stops the loop while hidden and stops a second chain
		// from starting on the next onStart.
		mainHandler.sendEmptyMessage(MSG_ID_DASHBOARD_REFRESH);
		super.onStart();
	}

	@Override
	protected void onStop() {
		mainHandler.removeMessages(MSG_ID_DASHBOARD_REFRESH);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		dataSource.destroyAllRequests();
		EventBus.getDefault().unregister(this);
		super.unregisterReceiver(mainReceiver);
		configService().removeListener("versionName", this);
		super.onDestroy();
	}

	@Override
	public void onConfigChange(String key, Object from, Object to) {
		// Any change to the "versionName" key, the only key registered, triggers a new update
		// check.
		UpdateHelper.instance().checkUpdate(this);
	}

	public void refreshDashboard() {
		dataSource.requireDashboard();
		// The next refresh is scheduled only after this one is requested, using the interval from
		// ConfigUtils.
		mainHandler.sendEmptyMessageDelayed(MSG_ID_DASHBOARD_REFRESH, ConfigUtils.getDashboadrRefreshInterval(this));
	}
	

	private void initView() {
		consumeReceiptHelper = new ConsumeReceiptHelper(this);
		consumeReceiptHelper.digitalContainer.setDigitEditTextTextSize(24f);
		// Inflates the keyboard panel into rootLayout. Arrow-down and a downward fling both close
		// it through resetToNormalState; an upward fling does nothing.
		LayoutInflater.from(this).inflate(R.layout.view_main_keyboard, rootLayout, true);
		keyboardLayout = (FlingLayout)findViewById(R.id.keyboardLayout);
		keyboardLayout.addView(consumeReceiptHelper.digitalInput, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		keyboardLayout.findViewById(R.id.arrowdown).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetToNormalState();
			}
		});
		keyboardLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 避免穿透
			}
		});
		keyboardLayout.setFlingListener(new FlingLayout.FlingListener() {
			@Override
			public void flingUp() {
			}
			@Override
			public void flingDown() {
				resetToNormalState();
			}
		});
	}

	public void setKeyboardHeight(int keyboardHeight) {
		// The panel covers the keyboard plus the tab bar, so a 600 px keyboard and a 120 px tab
		// bar give 720 px. The cast requires the panel's parent to be a RelativeLayout.
		int height = keyboardHeight + tabView.getHeight();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)getInputLayout().getLayoutParams();
		layoutParams.height = height;
		getInputLayout().setLayoutParams(layoutParams);
	}

	public ConsumeReceiptHelper getConsumeReceiptHelper() {
		return consumeReceiptHelper;
	}

	public LinearLayout getInputLayout() {
		return keyboardLayout;
	}

	public MerchantMainDataSource getDataSource() {
		return dataSource;
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the panel is visible, back only closes it and skips the superclass handler.
			if (keyboardLayout.isShown()){
				resetToNormalState();
				return false;
			}
			long quitTime = System.currentTimeMillis();
			// Presses at 0 ms and 1500 ms exit. Presses at 0 ms and 2500 ms show the toast again
			// and restart the window. After finish, the press still reaches the superclass.
			if (quitTime - lastQuitTime < 2000) {
				finish();
			} else {
				showShortToast("再按一次退出程序");
				lastQuitTime = quitTime;
				return false;
			}
        }
        return super.onKeyDown(keyCode, event);
    }

	public void resetToNormalState(){
		// Besides hiding the panel, this broadcasts RESET so other listeners return to their
		// normal state too.
		hideKeyboard();
		BroadcastUtils.sendBroadcast(this, "com.dianping.dppos.main.RESET", null);
	}

	public void showKeyboard() {
		if (!keyboardLayout.isShown()) {
			// The animation is loaded once, on first use, and reused. The visibility check stops a
			// second show from restarting it.
			if (showAnim == null) {
				showAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
			}
			keyboardLayout.setVisibility(View.VISIBLE);
			keyboardLayout.startAnimation(showAnim);
		}
	}

	public void hideKeyboard() {
		if (keyboardLayout.isShown()) {
			if (hideAnim == null) {
				// The listener is attached only once, when the animation is first loaded. The
				// panel becomes GONE when the animation ends, so the slide stays visible until
				// then.
				hideAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
				hideAnim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						keyboardLayout.setVisibility(View.GONE);
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
			}
			keyboardLayout.startAnimation(hideAnim);
		}
	}

	/**
	 * @brief 网络状态改变时，检测网络情况，刷新首页
	 */
	public void networkStateChange() {
		try {
			ConnectivityManager manager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = manager.getActiveNetworkInfo();
			// Refreshes only when a network is active and the data source reports stale data. Any
			// exception is logged and not rethrown.
			if (netInfo != null && netInfo.isAvailable() && dataSource != null && dataSource.checkIfDataNeedRefresh()) {
				refreshActivityUI();
				if (Environment.isDebug()) {
					DSLog.i("【The network is changed and data has been updated】");
				}
			}
		} catch (Exception e) {
			DSLog.e(e.getMessage());
		}
	}

	@Override
	public void clickItem(int index) {
		// Red alerts are reloaded on every tab click, after the base class switches tabs.
		super.clickItem(index);
        RedAlertManager.getInstance().reloadRedAlertInfo();
	}

	@Override
	protected ArrayList<FragmentPage> getTabFragmentPages() {
		// The order of the list sets the tab indices 0 to 3 that currentIndex and goHome use. The
		// second and third tabs are web pages loaded from the given URLs with their back button
		// hidden.
		ArrayList<FragmentPage> fragmentList = new ArrayList<FragmentPage>();
		TabItem tabItem = null;
		FragmentPage fragmentPage = null;
		Bundle bundle = null;

		// 首页
		tabItem = new TabItem("首页", false, R.drawable.dpgj_home_toolbar_icon_home_click,
				R.drawable.dpgj_home_toolbar_icon_home);
		tabItem.elementId = "home";
		tabItem.moduleName = "首页";
		bundle = new Bundle();
		fragmentPage = new FragmentPage(MainHomeFragment.class.getName(), tabItem, bundle, "home");
		fragmentList.add(fragmentPage);

		// 生意经
		tabItem = new TabItem("生意经", false, R.drawable.dpgj_home_toolbar_icon_syj_click,
				R.drawable.dpgj_home_toolbar_icon_syj);
		tabItem.elementId = "info";
		tabItem.moduleName = "生意经";
		bundle = new Bundle();
		bundle.putString("url","http://merchant.example/shopclaim/expertise/list");
		bundle.putBoolean("showback",false);
		fragmentPage = new FragmentPage(MerchantZeusFragment.class.getName(), tabItem, bundle, "info");
		fragmentList.add(fragmentPage);

		// 掌柜利器
		tabItem = new TabItem("掌柜利器", false, R.drawable.dpgj_home_toolbar_icon_zglq_click,
				R.drawable.dpgj_home_toolbar_icon_zglq);
		tabItem.elementId = "tool";
		tabItem.moduleName = "掌柜利器";
		bundle = new Bundle();
		bundle.putString("url","http://merchant.example/shopportal/tool");
		bundle.putBoolean("showback",false);
		fragmentPage = new FragmentPage(MerchantZeusFragment.class.getName(), tabItem, bundle, "tool");
		fragmentList.add(fragmentPage);

		// 我的
		tabItem = new TabItem("我的", false, R.drawable.dpgj_home_toolbar_icon_my_click,
				R.drawable.dpgj_home_toolbar_icon_my);
		tabItem.elementId = "my";
		tabItem.moduleName = "我的";
		bundle = new Bundle();
		fragmentPage = new FragmentPage(UserMainFragment.class.getName(), tabItem, bundle, "my");
		fragmentList.add(fragmentPage);

		return fragmentList;
	}

	@Override
	public void loadTabFinished(DPObject[] dps) {
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	@Override
	public void onAccountChanged(AccountService accountService) {
		refreshActivityUI();
	}
}
