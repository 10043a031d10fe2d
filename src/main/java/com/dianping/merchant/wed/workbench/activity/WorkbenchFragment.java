/*
 * Builds the workbench home page from four stacked sections: shop bar, rotating top message, order
 * dashboard and module grid. Each section is inflated into one vertical container and filled by
 * its own API request. While a request is in flight it is kept in a field, and each send method
 * skips the call while that field is set. onRequestFinish and onRequestFailed match the returned
 * request by identity, clear its field and update only that section. The shop bar, top message and
 * module requests go out from onCreateView; the order counts are fetched on every onResume.
 */
package com.dianping.merchant.wed.workbench.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.wed.common.framework.WedMerchantFragment;
import com.dianping.merchant.wed.common.helper.MessageTipHelper;
import com.dianping.merchant.wed.common.utils.SchemeUtils;
import com.dianping.merchant.wed.common.widget.CircleImageView;
import com.dianping.merchant.wed.common.widget.MeasuredGridView;
import com.dianping.merchant.wed.common.widget.ModuleEntity;
import com.dianping.merchant.wed.common.widget.ModuleGridAdapter;
import com.dianping.widget.view.NovaLinearLayout;
import com.dianping.widget.view.NovaRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkbenchFragment extends WedMerchantFragment implements RequestHandler<MApiRequest, MApiResponse>, OnClickListener {
	/**
	 * Pending module-grid request, null when none is in flight; the other request fields follow
	 * the same rule.
	 */
	MApiRequest workbenchReuqest;
	private MeasuredGridView workbenchModuleView;
	private CircleImageView shopBarLogoView;
	private NovaRelativeLayout shopBarLayout;
	private TextView shopBarNameTextView, shopBarTagTextView1, shopBarTagTextView2, shopBarTagTextView3,
			shopBarCountTextView;
	MApiRequest shopBarRequest;
	/**
	 * Last shop bar response, read right after it is stored to fill the name, logo, count and
	 * tags.
	 */
	DPObject shopBarInfo;
	DPObject dashboardDataInfo;
	MApiRequest orderNumberRequest;
	private TextView orderNumberNewView;
	private TextView orderNumberPhoneView;
	private TextView orderNumberNewText;
	private TextView orderNumberPhoneText;

	// 排马屏
	private String topMessageMsgs[] = new String[0];
	/**
	 * Parallel to topMessageMsgs: index i of both arrays belongs to the same message, and both
	 * hold at most three entries.
	 */
	private String messageUrls[] = new String[0];
	/**
	 * Index of the message on screen; topMessageNext wraps it back to 0 at the end of
	 * topMessageMsgs.
	 */
	private int topMessageCurStr;
	private MApiRequest topMessageRequest;
	private DPObject topMessageInfo;
	private View topMessageRoot;
	private TextSwitcher topMessageTextSwitcher;
	/**
	 * Replaced on each top-message response and cancelled in onDestroyView.
	 */
	private Timer topMessageTimer;
	private View shopbarView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A null bundle is replaced so the page name can always be added before the bundle is
		// passed to super.onCreate.
		if (savedInstanceState == null) {
			savedInstanceState = new Bundle();
		}
		savedInstanceState.putString("pageName", "app_gzt");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layoutView = inflater.inflate(R.layout.wedmer_layout_workbench, container, false);
		LinearLayout viewBox = (LinearLayout) layoutView.findViewById(R.id.workbench_fragment_layout);
		// Sections are added in this call order, which sets their order from top to bottom;
		// processDashboard sends no request, because its counts are fetched in onResume.
		processShopBar(inflater, container, viewBox);
		processTopMessage(inflater, container, viewBox);
		processDashboard(inflater, container, viewBox);
		processWorkbench(inflater, container, viewBox);
		return layoutView;
	}

	// 模块：店铺信息
	// 处理掌上店铺bar
	private void processShopBar(LayoutInflater inflater, ViewGroup container, LinearLayout viewBox) {
		View shopbarView = inflater.inflate(R.layout.wedmer_layout_workbench_shopbar, container, false);
		shopBarLayout = (NovaRelativeLayout) shopbarView.findViewById(R.id.wedmer_shopbar);
		shopBarLayout.setGAString("c_gzt_mdlb");
		shopBarNameTextView = (TextView) shopbarView.findViewById(R.id.shop_nameText);
		shopBarTagTextView1 = (TextView) shopbarView.findViewById(R.id.shopTagText1);
		shopBarTagTextView2 = (TextView) shopbarView.findViewById(R.id.shopTagText2);
		shopBarTagTextView3 = (TextView) shopbarView.findViewById(R.id.shopTagText3);

		shopBarCountTextView = (TextView) shopbarView.findViewById(R.id.shopCountText);
		shopBarLogoView = (CircleImageView) shopbarView.findViewById(R.id.shoplogo);

		shopBarCountTextView.setTextColor(Color.argb(102, 255, 255, 255));// 0.4透明

		shopBarLayout.setOnClickListener(this);
		viewBox.addView(shopbarView);
		sendShopBarRequest();
	}

	private void sendShopBarRequest() {
		// Calls made while a shop bar request is pending are ignored; both result callbacks reset
		// the field to null.
		if (shopBarRequest == null) {
			shopBarRequest = mapiGet("http://m.api.dianping.com/dpwedmer/getshopaccountinfo.bin", this,
					CacheType.DISABLED);
			mapiService().exec(shopBarRequest, this);
		}
	}

	// 处理排马屏
	private void processTopMessage(LayoutInflater inflater, ViewGroup container, LinearLayout viewBox) {
		topMessageRoot = inflater.inflate(R.layout.wedmer_layout_workbench_topmessage, container, false);
		((NovaRelativeLayout) topMessageRoot).setGAString("c_gzt_zyts");
		topMessageTextSwitcher = (TextSwitcher) topMessageRoot.findViewById(R.id.topmessage_scroll);
		viewBox.addView(topMessageRoot);
		sendMessageRequest();
	}

	/**
	 * Created when the fragment is constructed, so it runs messages on that thread and not on the
	 * Timer's background thread, and view updates happen there.
	 */
	private Handler topMessageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				topMessageNext();
				topMessageUpdateText();
			default:
				break;
			}
		};
	};

	/**
	 * Wraps to the start: with three messages, index 2 becomes 3 and is reset to 0.
	 */
	private void topMessageNext() {
		topMessageCurStr++;
		if (topMessageCurStr >= topMessageMsgs.length) {
			topMessageCurStr = 0;
		}
	}

	private void topMessageUpdateText() {
		topMessageTextSwitcher.setText(topMessageMsgs[topMessageCurStr]);
		// The listener is set again on each tick and reads topMessageCurStr only when tapped, so
		// it opens the URL of the message on screen at that moment.
		topMessageRoot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SchemeUtils.start(v.getContext(), messageUrls[topMessageCurStr]);
			}
		});
	}

	private void sendMessageRequest() {
		if (topMessageRequest == null) {
			topMessageRequest = mapiGet("http://m.api.dianping.com/dpwedmer/gethorseracelampinfo.bin", this,
					CacheType.DISABLED);
			mapiService().exec(topMessageRequest, this);
		}
	}

	// 处理dash board
	private void processDashboard(LayoutInflater inflater, ViewGroup container, LinearLayout viewBox) {
		View dashboardView = inflater.inflate(R.layout.wedmer_layout_workbench_dashbord, container, false);
		orderNumberNewView = (TextView) dashboardView.findViewById(R.id.order_number_new);
		orderNumberPhoneView = (TextView) dashboardView.findViewById(R.id.order_number_phone);
		orderNumberNewText = (TextView) dashboardView.findViewById(R.id.book_dashboardTitle);
		orderNumberPhoneText = (TextView) dashboardView.findViewById(R.id.phone_dashboardTitle);

		NovaLinearLayout layout1 = (NovaLinearLayout) dashboardView.findViewById(R.id.book_dashboardLayout);
		layout1.setGAString("c_gzt_xyydd");
		layout1.setOnClickListener(this);

		NovaLinearLayout layout2 = (NovaLinearLayout) dashboardView.findViewById(R.id.phone_dashboardLayout);
		layout2.setGAString("c_gzt_wjld");
		layout2.setOnClickListener(this);
		viewBox.addView(dashboardView);

	}

	private void sendOrderNumberRequest() {
		// Called from onResume; while a count request is pending, later resumes send nothing new.
		if (orderNumberRequest == null) {
			orderNumberRequest = mapiGet("http://m.api.dianping.com/dpwedmer/getshopdata.bin", this,
					CacheType.DISABLED);
			mapiService().exec(orderNumberRequest, this);
		}
	}

	// 模块:工作台
	private void processWorkbench(LayoutInflater inflater, ViewGroup container, LinearLayout viewBox) {
		View workbenchViewWrapper = inflater.inflate(R.layout.wedmer_layout_workbench_gridview, container, false);
		workbenchModuleView = (MeasuredGridView) workbenchViewWrapper.findViewById(R.id.module_gridview);
		workbenchModuleView.setFocusable(false);
		viewBox.addView(workbenchViewWrapper);
		sendModuleRequest();
	}

	private void sendModuleRequest() {
		if (workbenchReuqest == null) {
			// Unlike the other three requests, which disable caching, the module list uses the
			// normal cache type.
			workbenchReuqest = mapiGet("http://m.api.dianping.com/dpwedmer/loadmodulesinfo.bin", this, CacheType.NORMAL);
			mapiService().exec(workbenchReuqest, this);
		}
	}

	/**
	 * Parsed as a JSON array in onRequestFailed; with "[]" a failed module request leaves an empty
	 * grid.
	 */
	private String workbenchDefaultModuleData = "[]";// 请求失败时使用的默认模块数据

	private void buildGridview(DPObject workbenchData) {
		List<ModuleEntity> moduleList = new ArrayList<ModuleEntity>();
		// Any exception while reading OpenModules, such as a null response, is swallowed, and the
		// adapter still gets the entries added before it.
		try {
			DPObject[] list = workbenchData.getArray("OpenModules");
			int index = 0;
			for (DPObject m : list) {
				moduleList.add(dpObject2Module(m));
				index++;
			}
			// Pads with blank entities up to a multiple of three, e.g. 7 modules become 9 with two
			// blanks, while 0 or 3 modules get none.
			while (index % 3 != 0) {
				index++;
				moduleList.add(dpObject2Module(null));
			}
		} catch (Exception e) {

		}
		ModuleGridAdapter moduleGridAdapter = new ModuleGridAdapter(getHostActivity(), moduleList);
		workbenchModuleView.setAdapter(moduleGridAdapter);
	}

	/**
	 * The opt getters give 0 or an empty string for missing keys, so a partial JSON object still
	 * becomes an entity.
	 */
	private ModuleEntity JSON2Module(JSONObject moduleObj) {
		ModuleEntity module = new ModuleEntity();
		module.moduleId = moduleObj.optInt("ModuleId");
		module.moduleTitle = moduleObj.optString("ModuleName");
		module.iconUrl = moduleObj.optString("IconUrl");
		module.actionUrl = moduleObj.optString("ActionUrl");
		module.elementId = moduleObj.optString("ElementId");
		return module;
	}

	/**
	 * A null argument yields an entity with no fields set; buildGridview uses these as grid
	 * padding.
	 */
	private ModuleEntity dpObject2Module(DPObject dpmodule) {
		ModuleEntity entity = new ModuleEntity();
		if (dpmodule != null) {
			entity.moduleId = dpmodule.getInt("ModuleId");
			entity.moduleTitle = dpmodule.getString("ModuleName");
			entity.iconUrl = dpmodule.getString("IconUrl");
			entity.actionUrl = dpmodule.getString("ActionUrl");
			entity.gaInfo = dpmodule.getString("GaInfo");
		}

		return entity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// frommodule is 1 for the booking panel and 2 for the phone panel, so the order list
		// receives which panel was tapped.
		case R.id.book_dashboardLayout: // 查看订单
			SchemeUtils.start(getHostActivity(), SchemeUtils.scheme() + "://"
					+ getString(R.string.wedmer_scheme_orderlist) + "?frommodule=1");
			break;
		case R.id.phone_dashboardLayout: // 来电咨询
			SchemeUtils.start(getHostActivity(), SchemeUtils.scheme() + "://"
					+ getString(R.string.wedmer_scheme_orderlist) + "?frommodule=2");
			break;
		case R.id.wedmer_shopbar: // 店铺菜单
			SchemeUtils.start(getHostActivity(), "http://m.dianping.com/wed/mobile/merchant/wedshoplist");
			break;

		default:
			break;
		}
	}

	@Override
	public void onRequestFinish(MApiRequest _API_Request, MApiResponse _API_Response) {
		if (_API_Request == shopBarRequest) {
			shopBarRequest = null;
			shopBarInfo = (DPObject) _API_Response.result();
			shopBarNameTextView.setText(shopBarInfo.getString("ShopName"));
			shopBarLogoView.setImage(shopBarInfo.getString("LogoPath"));

			int shopNum = shopBarInfo.getInt("ShopNum");
			// More than one shop shows the total count; exactly one hides the count view; zero or
			// a negative value leaves the view as the layout set it.
			if (shopNum > 1) {
				shopBarCountTextView.setText("全部" + shopBarInfo.getInt("ShopNum") + "家门店");
			} else if (shopNum == 1) {
				shopBarCountTextView.setVisibility(View.GONE);
			}

			String[] CategoryTags = shopBarInfo.getStringArray("CategoryTags");
			if (CategoryTags != null && CategoryTags.length > 0) {
				// Only 1 to 3 tags are shown. Four or more fall to the last case, which shows the
				// first three.
				switch (CategoryTags.length) {
				case 1:
					shopBarTagTextView1.setVisibility(View.VISIBLE);
					shopBarTagTextView1.setText(CategoryTags[0]);
					break;
				case 2:
					shopBarTagTextView1.setVisibility(View.VISIBLE);
					shopBarTagTextView2.setVisibility(View.VISIBLE);
					shopBarTagTextView1.setText(CategoryTags[0]);
					shopBarTagTextView2.setText(CategoryTags[1]);
					break;
				default:
					shopBarTagTextView1.setVisibility(View.VISIBLE);
					shopBarTagTextView2.setVisibility(View.VISIBLE);
					shopBarTagTextView3.setVisibility(View.VISIBLE);
					shopBarTagTextView1.setText(CategoryTags[0]);
					shopBarTagTextView2.setText(CategoryTags[1]);
					shopBarTagTextView3.setText(CategoryTags[2]);
					break;
				}
			}
		} else if (_API_Request == topMessageRequest) {
			topMessageRequest = null;
			topMessageInfo = (DPObject) _API_Response.result();
			DPObject[] horseracelamps = topMessageInfo.getArray("HorseRaceLampInfos");
			if (horseracelamps != null && horseracelamps.length > 0) { // 排马屏有信息，做滚动处理
				// At most three messages are kept: five entries give arrays of three and two
				// entries give arrays of two, and the loop stops at index length - 1, which is 2.
				int length = 3;
				if (horseracelamps.length >= length) {
					topMessageMsgs = new String[length];
					messageUrls = new String[length];
				} else {
					topMessageMsgs = new String[horseracelamps.length];
					messageUrls = new String[horseracelamps.length];
				}
				for (int i = 0; i < horseracelamps.length && i <= length - 1; i++) {
					topMessageMsgs[i] = horseracelamps[i].getString("Msg");
					messageUrls[i] = horseracelamps[i].getString("Url");
				}

				// Cancelling the previous timer means a repeated response does not leave two
				// rotations running.
				if (topMessageTimer != null) {
					topMessageTimer.cancel();
				}
				topMessageTimer = new Timer();
				// The first tick comes after 1 ms and then one every 3000 ms. Each tick advances
				// the index before showing text, so starting from index 0 with three messages the
				// order shown is 1, 2, 0.
				topMessageTimer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = 1;
						topMessageHandler.sendMessage(msg);
					}
				}, 1, 3000);
			} else {
				// With no messages the whole section is hidden.
				topMessageRoot.setVisibility(View.GONE);
			}
		} else if (_API_Request == orderNumberRequest) {
			orderNumberRequest = null;
			// The first entry fills the booking panel and the second fills the phone panel, each
			// with a title and a count turned into text.
			DPObject[] dataList = ((DPObject) _API_Response.result()).getArray("ShopDataModuleList");
			orderNumberNewText.setText(dataList[0].getString("DataModuleName"));
			orderNumberNewView.setText("" + dataList[0].getInt("Data"));
			orderNumberPhoneText.setText(dataList[1].getString("DataModuleName"));
			orderNumberPhoneView.setText("" + dataList[1].getInt("Data"));
		} else if (_API_Request == workbenchReuqest) {
			workbenchReuqest = null;
			DPObject workbenchData = (DPObject) _API_Response.result();
			buildGridview(workbenchData);
		}

	}

	@Override
	public void onRequestFailed(MApiRequest _API_Request, MApiResponse _API_Response) {
		if (_API_Request == shopBarRequest) {
			shopBarRequest = null;
			shopBarNameTextView.setText("-");
			shopBarLogoView.setImage(null);
			showShortToast("请求失败");
		} else if (_API_Request == topMessageRequest) {
			// A failed top-message request leaves the section as inflated, with no messages and no
			// timer started.
			topMessageRequest = null;
		} else if (_API_Request == orderNumberRequest) {
			orderNumberRequest = null;
			orderNumberNewView.setText("-");
			orderNumberPhoneView.setText("-");
		} else if (_API_Request == workbenchReuqest) {
			workbenchReuqest = null;
			List<ModuleEntity> moduleList = new ArrayList<ModuleEntity>();
			try {
				// The default data is parsed like a server module list; a parse error is
				// swallowed, and the grid gets whatever entries were built before it.
				JSONArray jArray = new JSONArray(workbenchDefaultModuleData);
				for (int index = 0; index < jArray.length(); index++) {
					JSONObject moduleObj = jArray.getJSONObject(index);
					moduleList.add(JSON2Module(moduleObj));
				}
			} catch (Exception e) {
			}
			ModuleGridAdapter moduleGridAdapter = new ModuleGridAdapter(getHostActivity(), moduleList);
			workbenchModuleView.setAdapter(moduleGridAdapter);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the dashboard counts refresh each time the user comes back to
		// this page.
		sendOrderNumberRequest();
		MessageTipHelper.instance(getHostActivity()).update();
	}

	@Override
	public void onDestroyView() {
		if (topMessageTimer != null) {
			topMessageTimer.cancel();
			topMessageTimer = null;
		}
		// Removing queued what=1 messages keeps ticks posted before the cancel from updating views
		// after they are destroyed.
		topMessageHandler.removeMessages(1);
		super.onDestroyView();
	}
}
