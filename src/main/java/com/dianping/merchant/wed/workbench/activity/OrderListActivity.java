/*
 * Shows a paged list of wedding-merchant orders, filtered by shop, order status, booking type and
 * booking time scope. Each time the screen resumes, the intent's URI is compared with the current
 * shop. When the shop differs, the filter codes are reset from the query parameters and filterLoad
 * sends a filter-condition request and starts the list fetch. onRequestFinish and onRequestFailed
 * route each response by comparing the request object with the three pending-request fields. The
 * filter dialogs exist only after the first filter-condition response arrives. A RESULT_OK return
 * from the detail or deal screen refreshes the list.
 */
package com.dianping.merchant.wed.workbench.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.widget.DSActionBar;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.wed.common.framework.WedMerchantActivity;
import com.dianping.merchant.wed.common.service.WedAccountStatusService;
import com.dianping.merchant.wed.common.utils.SchemeUtils;
import com.dianping.merchant.wed.common.utils.TextUtils;
import com.dianping.merchant.wed.common.widget.PullToRefreshListBaseAdapter;
import com.dianping.merchant.wed.common.widget.filter.FilterBar;
import com.dianping.merchant.wed.common.widget.filter.FilterDialog;
import com.dianping.merchant.wed.common.widget.filter.ListFilterDialog;
import com.dianping.merchant.wed.workbench.entity.OrderListItemEntity;
import com.dianping.merchant.wed.workbench.widget.OrderListItemLayout;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.NovaButton;
import com.dianping.widget.view.NovaLinearLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 订单列表界面
 * 
 */
public class OrderListActivity extends WedMerchantActivity implements View.OnClickListener, FilterBar.OnItemClickListener, FilterDialog.OnFilterListener, PullToRefreshBase.OnRefreshListener {
	/**
	 * Request codes for screens opened for a result; onActivityResult handles both the same way.
	 */
	public final int REQUEST_CODE_ORDER_DEAL = 1;
	public final int REQUEST_CODE_ORDER_DETAIL = 2;
	
	/**
	 * Values of the "frommodule" URI parameter; filterReloadIfNeeded maps each one to preset
	 * filter codes.
	 */
	public static final int ORDER_LIST_SOURCE_FROM_NEW_ORDER = 1;
	public static final int ORDER_LIST_SOURCE_FROM_MISSED_CALL = 2;
	public static final int ORDER_LIST_SOURCE_FROM_ORDER_MANAGE = 3;
	public static final int ORDER_LIST_SOURCE_FROM_MESSAGE_CENTER = 4;
	
	private final String TAG_SEARCH = "search";
	/**
	 * Starts at -1 so that a URI without a shopid, which is read as 0, still counts as a shop
	 * change on the first resume.
	 */
	private int shopId = -1;
	
	/**
	 * Search term sent with every page fetch after Uri.encode; it is only set from the URI.
	 */
	protected String keyword = "";
	private int bookingTimeScope; // 预订时段代码。全部：0
	private int bookingType; // 预订类型代码。全部：0    
	private int orderStatus; // 订单状态代码。全部：0
	/**
	 * Last parsed "frommodule" value; onClick also passes it to the shop picker.
	 */
	private int fromModule;
	
	/**
	 * Option arrays from the filter-condition response; null until that response arrives.
	 */
	private DPObject[] orderStatuses; // 订单状态选择列表
	private DPObject[] bookingTimeScopes;//预订时段选择列表
	private DPObject[] bookingTypes;//预订类型选择列表
	
	protected FilterBar filterBar;
	private PullToRefreshListView pullToRefreshListView;
	private ListAdepter listAdapter = new ListAdepter();
	
	/**
	 * Pending request handles; each is cleared when its response or failure arrives, and the
	 * callbacks match responses against them by reference.
	 */
	private MApiRequest filterFetchRequest;
	private MApiRequest listRequest;
	private MApiRequest itemReloadRequest;
	/**
	 * Row index taken from the "position" result extra and used by the item-reload branch of
	 * onRequestFinish.
	 */
	private int itemReloadPosition;
	
	private ListFilterDialog orderStatusDialog;
	private ListFilterDialog bookingTypeDialog;
	private ListFilterDialog bookingTimeScopeDialog;
	
	private WedAccountStatusService wedAccountStatusService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setPageName("app_ddgl");
		super.onCreate(savedInstanceState);
		initActionBar();
		// The content view must be set before filterInit and listInit, which look up views in it;
		// loading data is left to onResume.
		setContentView(R.layout.wedmer_activity_orderlist);
		filterInit();
		listInit();
		wedAccountStatusService = new WedAccountStatusService(this);
	}

	@Override
	public void onCreateActionBar(DSActionBar actionBar) {
		super.onCreateActionBar(actionBar);
		actionBar.addAction(R.drawable.wedmer_icon_search, TAG_SEARCH, this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// getIntent returns the intent stored by onNewIntent, so relaunching with a new URI is
		// picked up here.
		filterReloadIfNeeded(getIntent().getData());
	}
	
	/**
	 * Makes the title a tap target with a down arrow; taps reach the ds_title case of onClick,
	 * which opens the shop picker.
	 */
	private void initActionBar() {
		TextView textView = (TextView) actionBar().getTitleView();
		Drawable drawable = getResources().getDrawable(R.drawable.wedmer_icon_arraw_down);
		// setCompoundDrawables uses the drawable's bounds as they are, so without explicit bounds
		// the arrow would have zero size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		textView.setCompoundDrawables(null, null, drawable, null);
		textView.setPadding(0, 0, 0, 0);
		textView.setCompoundDrawablePadding(10);
		textView.setOnClickListener(this);
		setTitle("全部门店");
	}
	
	private void listInit(){
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);	
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		pullToRefreshListView.setOnRefreshListener(this);
	}
	
	private void filterInit(){
		filterBar = (FilterBar) findViewById(R.id.filterBar);
		// The tags "status", "source" and "time" route taps in onClickItem and labels in onFilter;
		// the getItem indexes below follow this insertion order.
		filterBar.addItem("status", "订单状态");
		filterBar.addItem("source", "订单来源");
		filterBar.addItem("time", "全部时间");
		((NovaLinearLayout) filterBar.getItem(0)).setGAString("c_ddgl_ddzt");
		((NovaLinearLayout) filterBar.getItem(1)).setGAString("c_ddgl_ddly");
		((NovaLinearLayout) filterBar.getItem(2)).setGAString("c_ddgl_sjqh");
		
		filterBar.setOnItemClickListener(this);
	}
	
	/**
	 * Requests filter options for the current shop and codes, with caching off. It then starts the
	 * list fetch at once, so both requests run side by side.
	 */
	private void filterLoad(){
		String url = "http://m.api.dianping.com/dpwedmer/getbookingfiltercondition.bin?shopid=" + shopId
				+ "&bookingtimescope=" + bookingTimeScope
				+ "&bookingtype=" + bookingType
				+ "&orderstatus=" + orderStatus;
		filterFetchRequest = mapiGet(url, this, CacheType.DISABLED);
		
		mapiService().exec(filterFetchRequest, this);
		listLoad();
	}
	
	/**
	 * Reloads the whole list from its first page through the adapter.
	 */
	private void itemReload(int orderId){
		listAdapter.pullRefresh();
	}
	
	/**
	 * Each dialog is built only once, so a later filter response updates only its selection, not
	 * its items. "Name" supplies each option's label and "ID" its value.
	 */
	private void filterBuildDialogs() {
		if (orderStatusDialog == null) {
			orderStatusDialog = new ListFilterDialog(this);
			orderStatusDialog.setOnFilterListener(this);
			orderStatusDialog.setFieldTitle("Name");
			orderStatusDialog.setFieldValue("ID");
			orderStatusDialog.setItems(orderStatuses);
			orderStatusDialog.setFilterBar(filterBar);
		}

		if (bookingTypeDialog == null) {
			bookingTypeDialog = new ListFilterDialog(this);
			bookingTypeDialog.setOnFilterListener(this);
			bookingTypeDialog.setFieldTitle("Name");
			bookingTypeDialog.setFieldValue("ID");
			bookingTypeDialog.setItems(bookingTypes);
			bookingTypeDialog.setFilterBar(filterBar);
		}

		if (bookingTimeScopeDialog == null) {
			bookingTimeScopeDialog = new ListFilterDialog(this);
			bookingTimeScopeDialog.setOnFilterListener(this);
			bookingTimeScopeDialog.setFieldTitle("Name");
			bookingTimeScopeDialog.setFieldValue("ID");
			bookingTimeScopeDialog.setItems(bookingTimeScopes);
			bookingTimeScopeDialog.setFilterBar(filterBar);
		}
	}
	
	protected void listLoad(){
		// Setting the adapter again and calling pullRefresh restarts paging from the first page
		// with the current filter fields.
		pullToRefreshListView.setAdapter(listAdapter);
		listAdapter.pullRefresh();
	}

	/**
	 * 数据请求完成
	 */
	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		if (filterFetchRequest == request) {
			filterFetchRequest = null;
			dismissProgressDialog();
			
			DPObject res = (DPObject) response.result();
			orderStatuses = res.getArray("OrderStatuses");
			bookingTimeScopes = res.getArray("BookingTimeScopes");
			bookingTypes = res.getArray("BookingTypes");
			
			String tab = res.getString("Tab");
			filterBuildDialogs();
			// Selection is matched by the code's string form; for example, orderStatus 6000
			// selects the option whose ID is "6000".
			orderStatusDialog.setSelectedItem(orderStatus + "");
			bookingTypeDialog.setSelectedItem(bookingType + "");
			bookingTimeScopeDialog.setSelectedItem(bookingTimeScope + "");
			// A missing or empty Tab gives a placeholder title instead of an empty one.
			if (TextUtils.isEmpty(tab)) {
				tab = "[空门店信息]";
			}
			setTitle(tab);
			
		} else if (listRequest == request) {
			listRequest = null;
			
			DPObject res = (DPObject) response.result();
			DPObject[] list = res.getArray("List");
			// A null or empty page ends paging without adding rows; otherwise the rows are
			// appended, and IsEnd stops further fetches.
			if (list == null || list.length == 0) {
				listAdapter.finish();
				return;
			}
			
			boolean isEnd = res.getBoolean("IsEnd");
			listAdapter.fetchDone(OrderListItemEntity.from(list));
			if (isEnd) {
				listAdapter.finish();
			}
			
		} else if(itemReloadRequest == request){
			itemReloadRequest = null;
			
			DPObject order = ((DPObject) response.result()).getObject("BookingUser");
			// With a specific status filter (non-zero), a reloaded order whose status ID differs
			// no longer belongs and is removed. For example, filter 6000 and new status 6001 drop
			// the row; with filter 0 or a matching status the row is replaced in place.
			if (orderStatus != 0 && orderStatus != Integer.valueOf(order.getString("OrderstatusId"))) {
				listAdapter.list.remove(itemReloadPosition);
			} else {
				listAdapter.list.set(itemReloadPosition, OrderListItemEntity.from(order));
			}
			
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 数据请求失败
	 */
	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		// A failed first filter request only shows a toast, so the dialogs stay unbuilt and
		// filter-bar taps do nothing.
		if (filterFetchRequest == request) {
			filterFetchRequest = null;
			showShortToast(response.message().content());
			
		} else if (listRequest == request) {
			listRequest = null;
			// The adapter receives the message so that it can show the error state for the page.
			listAdapter.fetchFail(response.message().content());
			
		} else if(itemReloadRequest == request){
			itemReloadRequest = null;
			showShortToast(response.message().content());
		}
	}
		
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without this, onResume would keep reading the old intent's URI.
		setIntent(intent);
	}
	/**
	 * 门店改变后按 uri 中的过滤条件重新请求数据
	 */
	private void filterReloadIfNeeded(Uri uri) {
		// With no URI, the current shop and filters stay as they are.
		if (uri == null) {
			return;
		}

		String shopid = uri.getQueryParameter("shopid");
		// A missing shopid counts as 0; a non-numeric value makes Integer.valueOf throw
		// NumberFormatException.
		int shopId = 0;
		if (shopid != null) {
			shopId = Integer.valueOf(shopid.trim());
		}
		// Filters reset only when the shop changes, so resuming with the same shop keeps the
		// filters the user chose, whatever codes the URI carries.
		if (shopId != this.shopId) {
			int bookingTimeScope = 0;
			String argValue = uri.getQueryParameter("bookingtimescope");
			if (argValue != null) {
				bookingTimeScope = Integer.valueOf(argValue.trim());
			}
			
			int bookingType = 0;
			argValue = uri.getQueryParameter("bookingtype");
			if (argValue != null) {
				bookingType = Integer.valueOf(argValue);
			}
			
			int orderStatus = 0;
			argValue = uri.getQueryParameter("orderstatus");
			if (argValue != null) {
				orderStatus = Integer.valueOf(argValue);
			}
			
			String keyWord = uri.getQueryParameter("keyword");
			if (keyWord == null) {
				keyWord = "";
			}
			keyWord = keyWord.trim();
			
			String argFromModule = uri.getQueryParameter("frommodule");
			// A recognised module preset overrides the URI's filter codes. An unparseable value
			// becomes 0, which matches no case, so the URI values stand; an empty parameter leaves
			// the field's previous value.
			if(!TextUtils.isEmpty(argFromModule)){
				fromModule = 0;
				try{
					fromModule = Integer.valueOf(argFromModule);
				} catch(NumberFormatException e){}
				switch(fromModule){
				case ORDER_LIST_SOURCE_FROM_NEW_ORDER:
					// 未确认订单
					orderStatus = 6000;
					bookingType = 0;				
					bookingTimeScope = 0;
					break;
				case ORDER_LIST_SOURCE_FROM_MISSED_CALL:
					// 待回访订单
					orderStatus = 6000;
					bookingType = 14;				
					bookingTimeScope = 0;
					break;
				case ORDER_LIST_SOURCE_FROM_ORDER_MANAGE:
					// 订单管理模块
					orderStatus = 0;
					bookingType = 0;				
					bookingTimeScope = 0;
					// With no shop in the URI, order management falls back to the last shop id
					// stored at the end of this method.
					if (shopId == 0){
						shopId = (int) wedAccountStatusService.get("lastSelectShopId", 0);
					}
					break;
				case ORDER_LIST_SOURCE_FROM_MESSAGE_CENTER:
					orderStatus = 6000;
					bookingType = 0;				
					bookingTimeScope = 0;
				}
			}
			
			// Fields are assigned before filterLoad because both request URLs read these fields.
			this.shopId = shopId;
			this.bookingTimeScope = bookingTimeScope;
			this.bookingType = bookingType;
			this.orderStatus = orderStatus;
			this.keyword = keyWord;
			filterLoad();
			// Stored for the order-management fallback above.
			wedAccountStatusService.set("lastSelectShopId", this.shopId);
		}
	}
	
	/**
	 * The base adapter calls fetch with a page number; the results come back through fetchDone,
	 * finish and fetchFail from the activity's request callbacks.
	 */
	private class ListAdepter extends PullToRefreshListBaseAdapter<OrderListItemEntity> {
			
		@Override
		protected void fetch(int page) {
			// The keyword is percent-encoded before it is appended. Other values are the integer
			// filter codes, where 0 means all.
			StringBuilder builder = new StringBuilder();
			// The time-scope code is sent here as "bookingtimescopecode", while the filter request
			// calls it "bookingtimescope".
			builder.append("http://m.api.dianping.com/dpwedmer/getorderlist.bin?")
					.append("page=").append(page)
					.append("&keyword=").append(Uri.encode(keyword))
					.append("&bookingtimescopecode=").append(bookingTimeScope)
					.append("&orderstatus=").append(orderStatus)
					.append("&bookingtype=").append(bookingType)
					.append("&shopid=").append(shopId);
			
			// Kept in listRequest so that onRequestFinish can recognise the page response.
			listRequest = mapiGet(builder.toString(), OrderListActivity.this, CacheType.DISABLED);
			mapiService().exec(listRequest, OrderListActivity.this);
		}

		@Override
		protected View getItemView(int position, OrderListItemEntity item, ViewGroup parent) {
			// Each row is inflated fresh, and both buttons send clicks to the adapter's onClick,
			// which finds the item from the button's tag.
			OrderListItemLayout view = (OrderListItemLayout) LayoutInflater.from(OrderListActivity.this).inflate(R.layout.wedmer_layout_orderlist_item, parent, false);
			NovaButton button = (NovaButton) view.findViewById(R.id.dial);
			button.setGAString("c_ddgl_bddh");
			button.setOnClickListener(this);
			button = (NovaButton) view.findViewById(R.id.deal);
			button.setGAString("c_ddgl_cldd");
			button.setOnClickListener(this);
			
			return view;
		}

		@Override
		protected void drawItem(int position, OrderListItemEntity item, View itemView, ViewGroup parent) {
			OrderListItemLayout view = (OrderListItemLayout) itemView;
			View button = view.findViewById(R.id.dial);
			// Tags are reset on every bind, so each button always carries the position of the row
			// it is drawn in.
			button.setTag(position);
			button = view.findViewById(R.id.deal);
			button.setTag(position);
			view.setData(item);
		}

		@Override
		protected void onItemClick(int position, View view, OrderListItemEntity item) {
			// Opens the order detail with the order id and row position; onActivityResult reads
			// "order" and "position" back from the result.
			SchemeUtils.startForResult(OrderListActivity.this, SchemeUtils.scheme() + "://" + getString(R.string.wedmer_scheme_orderdetail) + "?orderid=" + item.orderId + "&position=" + position, REQUEST_CODE_ORDER_DETAIL);
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.dial:
				// The tag set in drawItem gives the row position, and the dial-confirm screen
				// receives the customer's phone.
				intent.putExtra("phone", ((OrderListItemEntity) listAdapter.getItem((Integer) v.getTag())).customerPhone);
				SchemeUtils.start(OrderListActivity.this, R.string.wedmer_scheme_dialconfirm, intent);
				overridePendingTransition(0, 0);
				break;
			case R.id.deal:
				OrderListItemEntity item = (OrderListItemEntity) listAdapter.getItem((Integer) v.getTag());
				// Position and the serializable order go to the deal screen, which returns them
				// for onActivityResult.
				intent.putExtra("position", ((Integer) v.getTag()).intValue());
				intent.putExtra("order", item);
				SchemeUtils.startForResult(OrderListActivity.this, R.string.wedmer_scheme_orderdeal, intent, REQUEST_CODE_ORDER_DEAL);
				overridePendingTransition(0, 0);
				break;
			default:
				super.onClick(v);
				break;
			}
		}
		
		@Override
		protected View getItemEmptyView(ViewGroup parent, View convertView) {
			FrameLayout view = null;
			// A recycled view is reused only when tagged EMPTY, so a normal order row is never
			// cast to FrameLayout.
			if (convertView != null && convertView.getTag() == EMPTY) {
				view = (FrameLayout) convertView;
			}
			
			if (view == null) {
				view = (FrameLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.wedmer_layout_orderlist_item_none, parent, false);
				view.setTag(EMPTY);
			}
			
			return view;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ds_title:
				// The title tap opens the shop-selection page with the current shop and module.
				SchemeUtils.start(OrderListActivity.this, "http://m.dianping.com/wed/mobile/merchant/bookingSelectShop?"
						+ "selectedShopId=" + shopId + "&fromModule=" + fromModule);
				GAHelper.instance().statisticsEvent(v, "c_ddgl_mdqh");
				break;
			default:
				// The search action is identified by the tag given in onCreateActionBar.
				if (TAG_SEARCH.equals(v.getTag())) {
					SchemeUtils.start(this, R.string.wedmer_scheme_ordersearch);
				}
				break;
		}
	}

	@Override
	public void onClickItem(Object itemTag, View itemView) {
		// The dialogs are null until the first filter response, so taps before it are ignored.
		if ("status".equals(itemTag)) {
			if (orderStatusDialog != null) {
				orderStatusDialog.show(itemView);
			}
		} else if ("source".equals(itemTag)) {
			if (bookingTypeDialog != null) {
				bookingTypeDialog.show(itemView);
			}
		} else if ("time".equals(itemTag)) {
			if (bookingTimeScopeDialog != null) {
				bookingTimeScopeDialog.show(itemView);
			}
		}
	}

	@Override
	public void onFilter(FilterDialog dlg, Object selectedItem) {
		// Each branch updates the bar label and parses the selected value. The list reloads only
		// when a code actually changed, so picking the same option again just hides the dialog.
		boolean hasChanged = false;
		
		if (dlg == orderStatusDialog) {
			orderStatusDialog.hide();
			filterBar.setItem("status", orderStatusDialog.getSelectedTitle());
			int newOrderStatus = Integer.valueOf(orderStatusDialog.getSelectedValue());
			if (orderStatus != newOrderStatus) {
				orderStatus = newOrderStatus;
				hasChanged = true;
			}
			
		} else if (dlg == bookingTypeDialog) {
			bookingTypeDialog.hide();
			filterBar.setItem("source", bookingTypeDialog.getSelectedTitle());
			int newBookingType = Integer.valueOf(bookingTypeDialog.getSelectedValue());
			if (bookingType != newBookingType) {
				bookingType = newBookingType;
				hasChanged = true;
			}
			
		} else if (dlg == bookingTimeScopeDialog) {
			bookingTimeScopeDialog.hide();
			filterBar.setItem("time", bookingTimeScopeDialog.getSelectedTitle());
			int newBookingTimeScope = Integer.valueOf(bookingTimeScopeDialog.getSelectedValue());
			if (bookingTimeScope != newBookingTimeScope) {
				bookingTimeScope = newBookingTimeScope;
				hasChanged = true;
			}
		}
		
		if (hasChanged) {
			listLoad();
		}
	}
	
	@Override
	public void onRefresh(final PullToRefreshBase refreshView) {
		listAdapter.pullRefresh();
		// Completion is posted to the view's queue rather than called right away; the adapter
		// tracks its own paging state.
		refreshView.post(new Runnable() {
			
			@Override
			public void run() {
				refreshView.onRefreshComplete();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Both request codes read "order" and "position" from the result and refresh the list; any
		// other result is ignored.
		if (resultCode == RESULT_OK) {
			OrderListItemEntity orderEntity;
			switch (requestCode) {
			case REQUEST_CODE_ORDER_DEAL:
			case REQUEST_CODE_ORDER_DETAIL:
				orderEntity = (OrderListItemEntity) data.getSerializableExtra("order");
				itemReloadPosition = data.getIntExtra("position", 0);
				itemReload(orderEntity.orderId);
				break;
			default:
				break;
			}
		}
	}
}
