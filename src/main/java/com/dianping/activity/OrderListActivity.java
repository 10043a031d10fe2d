/*
 * Shows a shop's booking orders as a paged pull-to-refresh list, narrowed by a filter bar with
 * order status, booking source and time range. On resume the launching link's query parameters
 * (shop, filters, keyword, source module) are read; when they name a new shop, one request fetches
 * the filter choices and another fetches the first page of orders. Both responses, and their
 * failures, come back through onRequestFinish and onRequestFailed, which tell them apart by
 * comparing the request object with the stored field. Filter dialogs are built once, from the
 * first filter response, and changing a filter in them reloads the list from page one. Opening an
 * order's deal or detail screen and returning with an OK result refreshes the list again.
 */
package com.dianping.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.android_wedmer_order.R;
import com.dianping.archive.DPObject;
import com.dianping.base.widget.TitleBar;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.entity.OrderListItemEntity;
import com.dianping.util.TextUtils;
import com.dianping.wedmer.base.WedMerchantActivity;
import com.dianping.wedmer.service.WedAccountStatusService;
import com.dianping.wedmer.utils.SchemeUtils;
import com.dianping.wedmer.widget.FilterBar;
import com.dianping.wedmer.widget.FilterDialog;
import com.dianping.wedmer.widget.ListFilterDialog;
import com.dianping.wedmer.widget.MultiSelectFilterDialog;
import com.dianping.wedmer.widget.PullToRefreshListBaseAdapter;
import com.dianping.widget.ListAndTimePickFilterDialog;
import com.dianping.widget.OrderListItemLayout;
import com.dianping.widget.ShortMessageCheckDialog;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.NovaButton;
import com.dianping.widget.view.NovaLinearLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.meituan.android.common.statistics.entity.EventName;

import java.util.ArrayList;

public class OrderListActivity extends WedMerchantActivity implements View.OnClickListener,
        FilterBar.OnItemClickListener, FilterDialog.OnFilterListener, PullToRefreshBase.OnRefreshListener,
        ListAndTimePickFilterDialog.OnDateRangeSureClickListener {

    // 处理哪一种逻辑
    // 订单预约
    public static final int ORDER_LIST_SOURCE_FROM_NEW_ORDER = 1;
    // 我的未接来电
    public static final int ORDER_LIST_SOURCE_FROM_MISSED_CALL = 2;
    // 预订管理
    public static final int ORDER_LIST_SOURCE_FROM_ORDER_MANAGE = 3;
    // 消息中心
    public static final int ORDER_LIST_SOURCE_FROM_MESSAGE_CENTER = 4;

    /**
     * Both codes take the same path in onActivityResult, so the list refreshes after either screen
     * returns OK.
     */
    public final int REQUEST_CODE_ORDER_DEAL = 1;
    public final int REQUEST_CODE_ORDER_DETAIL = 2;

    private final String TAG_SEARCH = "search";
    /**
     * Replaced by the date range from the filter response; the "re-choose" link in the custom-date
     * empty view copies these back into the selected range.
     */
    private String startDate = "";
    private String endDate = "";
    /**
     * Starts empty, so the list query sends empty startdate and enddate until the user confirms a
     * custom range or resets it through the empty view.
     */
    private String selectStartDate = startDate;
    private String selectEndDate = endDate;
    /**
     * Set by a confirmed custom range and cleared by any dialog filter; it decides which empty
     * view the adapter inflates.
     */
    boolean isCustomDate = false;

    protected FilterBar filterBar;
    protected String keyword = "";
    private MApiRequest listRequest;
    private ListAdepter listAdapter = new ListAdepter();
    private MApiRequest filterFetchRequest;
    private MApiRequest itemReloadRequest;
    private PullToRefreshListView pullToRefreshListView;
    private ListFilterDialog orderStatusDialog;
    private MultiSelectFilterDialog bookingTypeDialog;
    private ListAndTimePickFilterDialog bookingTimeScopeDialog;
    private DPObject[] orderStatuses;
    private DPObject[] bookingTypes;
    private DPObject[] bookingTimeScopes;
    private int fromModule;
    private int bookingTimeScope;
    private int orderStatus;
    /**
     * Starts at -1 so that the first link without a shopid parameter, which parses to 0, still
     * differs and triggers a load.
     */
    private int shopId = -1;
    private String bookingType;

    private WedAccountStatusService wedAccountStatusService;
    private ImageView title_arrow;
    /**
     * Index into the adapter's list that the item-reload response replaces or removes.
     */
    private int itemReloadPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The filter bar and the list are looked up in this layout, so it must be set before
        // filterInit and listInit.
        setContentView(R.layout.wedmer_activity_orderlist);
        filterInit();
        listInit();
        initMyTitleBar();
        // Must exist before onResume, because filterReloadIfNeeded reads and writes the stored
        // last-selected shop through it.
        wedAccountStatusService = new WedAccountStatusService(this);
    }

    public void initMyTitleBar() {
        findViewById(R.id.search_order).setOnClickListener(this);
        findViewById(R.id.title_bar_title).setOnClickListener(this);
        findViewById(R.id.down_showshops).setOnClickListener(this);
        findViewById(R.id.left_view).setOnClickListener(this);
    }

    @Override
    protected TitleBar initCustomTitle() {
        return TitleBar.build(this, 2);
    }

    @Override
    public String getPageName() {
        return "app_ddgl";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, but filterReloadIfNeeded returns early when the link's shop equals
        // the current one, so coming back from a child screen keeps the filters and list.
        filterReloadIfNeeded(getIntent().getData());
    }

    private void listInit() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        // Pulling is switched off here, so onRefresh is only reached if the mode is changed
        // elsewhere.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullToRefreshListView.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh(final PullToRefreshBase refreshView) {
        // Posting onRefreshComplete lets the header hide on a later pass instead of inside the
        // refresh callback.
        listAdapter.pullRefresh();
        refreshView.post(new Runnable() {
            @Override
            public void run() {
                refreshView.onRefreshComplete();
            }
        });
    }

    private void filterInit() {
        filterBar = (FilterBar) findViewById(R.id.filterBar);
        filterBar.addItem("status", "订单状态");
        filterBar.addItem("source", "订单来源");
        // The three tags set here are the keys that onClickItem and onFilter use to find and
        // relabel each item.
        filterBar.addItem("time", "最近3个月");
        ((NovaLinearLayout) filterBar.getItem(0)).setGAString("c_ddgl_ddzt");
        ((NovaLinearLayout) filterBar.getItem(1)).setGAString("c_ddgl_ddly");
        ((NovaLinearLayout) filterBar.getItem(2)).setGAString("c_ddgl_sjqh");
        filterBar.setOnItemClickListener(this);
    }

    @Override
    public void onClickItem(Object tag, View view) {
        // The dialogs stay null until the first filter response arrives, so taps before then do
        // nothing.
        if ("status".equals(tag)) {
            if (null != orderStatusDialog)
                orderStatusDialog.show(view);
        } else if ("source".equals(tag)) {
            if (null != bookingTypeDialog)
                bookingTypeDialog.show(view);
        } else if ("time".equals(tag)) {
            if (null != bookingTimeScopeDialog)
                bookingTimeScopeDialog.show(view);
        }
    }

    private void filterLoad() {
        // Sends the current selections so the server can return matching choices; the list is
        // requested at once without waiting for this response.
        filterFetchRequest = mapiGet("https://mapi.dianping.com/mapi/dpwedmer/getbookingfiltercondition.bin?shopid=" + shopId
                + "&bookingtimescope=" + bookingTimeScope + "&bookingtype=" + bookingType + "&orderstatus=" + orderStatus
                , this, CacheType.DISABLED);
        mapiService().exec(filterFetchRequest, this);
        listLoad();
    }

    private void itemReload() {
        // Refreshes every loaded page rather than only the item at itemReloadPosition.
        listAdapter.pullRefresh();
    }

    /**
     * Each dialog is built only while its field is null, so items and listeners are set once, from
     * the first filter response; later responses only change the selection.
     */
    private void filterBuildDialogs() {
        if (null == orderStatusDialog) {
            orderStatusDialog = new ListFilterDialog(this);
            orderStatusDialog.setOnFilterListener(this);
            orderStatusDialog.setFieldTitle("Name");
            orderStatusDialog.setFieldValue("ID");
            orderStatusDialog.setItems(orderStatuses);
            orderStatusDialog.setFilterBar(filterBar);
        }
        if (null == bookingTypeDialog) {
            bookingTypeDialog = new MultiSelectFilterDialog(this);
            bookingTypeDialog.setOnFilterListener(this);
            bookingTypeDialog.setFieldTitle("Name");
            bookingTypeDialog.setFieldValue("ID");
            bookingTypeDialog.setItems(bookingTypes);
            bookingTypeDialog.setFilterBar(filterBar);
        }
        if (null == bookingTimeScopeDialog) {
            bookingTimeScopeDialog = new ListAndTimePickFilterDialog(this);
            bookingTimeScopeDialog.setOnFilterListener(this);
            bookingTimeScopeDialog.setFieldTitle("Name");
            bookingTimeScopeDialog.setFieldValue("ID");
            bookingTimeScopeDialog.setItems(bookingTimeScopes);
            bookingTimeScopeDialog.setFilterBar(filterBar);
            // Replaces the scope taken from the link with the first server scope whose Type is 1;
            // the first list fetch was already sent with the earlier value.
            bookingTimeScope = getDefaulteBookingTimeScope();
            bookingTimeScopeDialog.setSelectedItem(bookingTimeScope + "");
            // Passes the range from the filter response as the starting range of the date picker.
            bookingTimeScopeDialog.initTimePick(startDate, endDate);
            bookingTimeScopeDialog.setOnDateRangeSureClickListener(this);
        }
    }

    protected void listLoad() {
        // Setting the adapter again before pullRefresh makes the list start over from the first
        // page with the current filters.
        pullToRefreshListView.setAdapter(listAdapter);
        listAdapter.pullRefresh();
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        super.onRequestFinish(request, response);

        // Requests are matched by identity and each field is cleared on completion, so a late
        // reply to a replaced request falls through every branch.
        if (filterFetchRequest == request) {
            filterFetchRequest = null;
            DPObject result = (DPObject) response.result();
            orderStatuses = result.getArray("OrderStatuses");
            bookingTimeScopes = result.getArray("BookingTimeScopes");
            bookingTypes = result.getArray("BookingTypes");
            startDate = result.getString("startDate");
            endDate = result.getString("endDate");
            String tab = result.getString("Tab");
            filterBuildDialogs();
            // Runs after filterBuildDialogs, so the three dialogs are non-null here.
            orderStatusDialog.setSelectedItem(orderStatus + "");
            bookingTypeDialog.setSelectedItem(bookingType);
            bookingTimeScopeDialog.setSelectedItem(bookingTimeScope + "");
            // A missing tab title is shown as a bracketed placeholder text.
            if(TextUtils.isEmpty(tab)){
                tab = "[空门店信息]";
            }
            ((TextView)findViewById(R.id.title_bar_title)).setText(tab);
        } else if (listRequest == request) {
            listRequest = null;
            dismissDialog();
            DPObject result = (DPObject) response.result();
            DPObject checkResult = result.getObject("VerificationResult");
            // When the response carries a VerificationResult with Status 3, a short-message check
            // dialog is shown in place of rows and paging stops; the dialog's reload callback
            // refreshes the list.
            if (checkResult != null && checkResult.getInt("Status") == 3) {
                dismissDialog();
                String title = checkResult.getString("Title");
                String content = checkResult.getString("Content");
                int shopId = checkResult.getInt("ShopId");
                Uri uri = getIntent().getData();
                ShortMessageCheckDialog shortMessageCheckDialog = new ShortMessageCheckDialog(this);
                // The dialog shows its "code sent" toast on its owner activity.
                shortMessageCheckDialog.setOwnerActivity(this);
                shortMessageCheckDialog.setShopIdTitleContent(uri, shopId, title, content, new ShortMessageCheckDialog.OnReloadOrderListener() {

                    @Override
                    public void reloadOrder() {

                        listAdapter.refreshList();
                    }
                });
                shortMessageCheckDialog.show();
                listAdapter.finish();
                return;
            }
            // A non-empty page is appended and paging stops when IsEnd is true; a null or empty
            // List only calls finish, which leaves the list with what it already holds.
            DPObject[] objects = result.getArray("List");
            if (null != objects && objects.length != 0) {
                final boolean isEnd = result.getBoolean("IsEnd");
                listAdapter.fetchDone(OrderListItemEntity.from(objects));
                if (isEnd) {
                    listAdapter.finish();
                }
                listAdapter.refreshDone(true);
            } else {
                listAdapter.finish();
            }
        } else if (itemReloadRequest == request) {
            itemReloadRequest = null;
            DPObject result = (DPObject) response.result();
            DPObject order = result.getObject("BookingUser");

            // An orderStatus of 0 keeps the reloaded order in any state; otherwise the order stays
            // only if its new status id matches the filter, else it is dropped from the list.
            if (0 == orderStatus || orderStatus == Integer.valueOf(order.getString("OrderstatusId"))) {
                listAdapter.list.set(itemReloadPosition, OrderListItemEntity.from(order));
            } else {
                listAdapter.list.remove(itemReloadPosition);
            }

            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        super.onRequestFailed(request, response);
        // Failures of the filter and item requests only show the server message; a list failure is
        // handed to the adapter instead.
        if (filterFetchRequest == request) {
            filterFetchRequest = null;
            showShortToast(response.message().content());
        } else if (listRequest == request) {
            listRequest = null;
            listAdapter.fetchFail(response.message().content());
        } else if (itemReloadRequest == request) {
            itemReloadRequest = null;
            showShortToast(response.message().content());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets the following onResume read the new link's parameters.
        setIntent(intent);
    }

    private void filterReloadIfNeeded(Uri uri) {
        // With no link data the current filters and list are left as they are.
        if (null == uri)
            return;

        // shopId
        int shopId = 0;
        String shopIdStr = uri.getQueryParameter("shopid");
        if (shopIdStr != null) {
            // A shopid that is not an integer throws NumberFormatException out of this method, as
            // does a non-numeric bookingtimescope or orderstatus.
            shopId = Integer.valueOf(shopIdStr.trim());
        }
        // The check uses the shop id from the link only, before any stored-shop fallback, and
        // returns before the other parameters are read.
        if (shopId == this.shopId) {
            return;
        }

        // bookingtimescope
        int bookingTimeScope = 0;
        String bookingTimeScopeStr = uri.getQueryParameter("bookingtimescope");
        if (bookingTimeScopeStr != null) {
            bookingTimeScope = Integer.valueOf(bookingTimeScopeStr.trim());
        }

        // bookingtype
        String bookingType = "";
        String bookingTypeStr = uri.getQueryParameter("bookingtype");
        if (bookingTypeStr != null) {
            bookingType = bookingTypeStr;
        }

        // orderstatus
        int orderStatus = 0;
        String orderStatusStr = uri.getQueryParameter("orderstatus");
        if (orderStatusStr != null) {
            orderStatus = Integer.valueOf(orderStatusStr);
        }

        // keyword
        String keyword = uri.getQueryParameter("keyword");
        if (null == keyword) {
            keyword = "";
        }
        // An absent keyword becomes an empty string, so the adapter always has a non-null value to
        // encode.
        keyword = keyword.trim();

        //fromModule; without the parameter the previous value and filters are kept
        String fromModuleStr = uri.getQueryParameter("frommodule");
        if(!TextUtils.isEmpty(fromModuleStr)) {
            try {
                // A non-numeric frommodule becomes 0, which matches no case below, so the
                // parameters from the link are used as read.
                fromModule = Integer.valueOf(fromModuleStr);
            }catch (NumberFormatException e){
                fromModule = 0;
            }

            // A known module replaces the link's status, source and time values with its own fixed
            // set; for example frommodule=2 gives orderStatus 6000, bookingType "14" and time
            // scope 0.
            switch (fromModule) {
                case ORDER_LIST_SOURCE_FROM_NEW_ORDER:
                    orderStatus = 6000;
                    bookingType = "0";
                    bookingTimeScope = 0;
                    break;
                case ORDER_LIST_SOURCE_FROM_MESSAGE_CENTER:
                    orderStatus = 6000;
                    bookingType = "0";
                    bookingTimeScope = 0;
                    break;
                case ORDER_LIST_SOURCE_FROM_MISSED_CALL:
                    orderStatus = 6000;
                    bookingType = "14";
                    bookingTimeScope = 0;
                    break;
                case ORDER_LIST_SOURCE_FROM_ORDER_MANAGE:
                    orderStatus = 0;
                    bookingType = "0";
                    bookingTimeScope = 0;
                    // Only the order-manage module falls back to the stored last-selected shop,
                    // and only when the link gave no shopid.
                    if(shopId == 0){
                        shopId = wedAccountStatusService.get("lastSelectShopId",0);
                    }
                    break;

            }
        }

        // All filter fields are stored before filterLoad, because both the filter request and the
        // list fetch read them from these fields.
        this.shopId = shopId;
        this.keyword = keyword;
        this.orderStatus = orderStatus;
        this.bookingType = bookingType;
        this.bookingTimeScope = bookingTimeScope;
        filterLoad();
        // Stores the shop after loading so a later order-manage link without a shopid can reuse
        // it.
        wedAccountStatusService.set("lastSelectShopId",this.shopId);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.down_showshops || view.getId() == R.id.title_bar_title) {
            // The selected shop id and source module are passed to the shop-selection web page as
            // query parameters.
            SchemeUtils.start(this, "dpmer://web?url=http://m.dianping.com/wed/mobile/merchant/bookingSelectShop?" + "selectedShopId=" + shopId + "&fromModule="+fromModule);
            GAHelper.instance().statisticsEvent(view, Integer.MAX_VALUE, "tap", "c_ddgl_mdqh", EventName.CLICK);
        }
        if (view.getId() == R.id.search_order) {
            SchemeUtils.start(this, R.string.wedmer_scheme_ordersearch);
        }
        if (view.getId() == R.id.left_view)
            onBackPressed();

    }

    /**
     * Returns true only when the comma-separated bookType holds a value missing from bookingType;
     * for example "1,2" against "2,3" finds "3" missing and returns true, while equal strings
     * return false at once.
     */
    private boolean bookTypeCompare(String bookingType, String bookType) {
        boolean result = false;
        if (!bookingType.equals(bookType)) {
            ArrayList<String> bookingTypeList = new ArrayList<>();
            String[] bookingTypeArr = bookingType.split(",");
            String[] bookTypeArr = bookType.split(",");
            for (String temp : bookingTypeArr) {
                bookingTypeList.add(temp);
            }
            for (String temp : bookTypeArr) {
                if (!bookingTypeList.contains(temp)) {
                    result = true;
                    return result;
                }
            }
        }
        return result;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Cancelled or failed child screens leave the list untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_ORDER_DEAL:
            case REQUEST_CODE_ORDER_DETAIL:
                OrderListItemEntity order = (OrderListItemEntity) data.getSerializableExtra("order");
                // A missing position extra defaults to 0.
                itemReloadPosition = data.getIntExtra("position", 0);
                itemReload();
                break;
        }
    }

    @Override
    public void onFilter(FilterDialog dlg, Object selectedItem) {
        // Any dialog choice leaves custom-date mode, so an empty result then shows the plain empty
        // view.
        isCustomDate = false;
        boolean changed = false;
        if (dlg == orderStatusDialog) {
            orderStatusDialog.hide();
            filterBar.setItem("status", orderStatusDialog.getSelectedTitle());
            int old = orderStatus;
            orderStatus = Integer.valueOf(orderStatusDialog.getSelectedValue());
            // Status and time scope reload only when the value really changed; a source choice
            // always counts as changed, since its multi-select value is taken whole.
            changed = (old != orderStatus);
        } else if (dlg == bookingTypeDialog) {
            bookingTypeDialog.hide();
            filterBar.setItem("source", bookingTypeDialog.getSelectedTitle());
            changed = true;
            bookingType = bookingTypeDialog.getSelectedValue();
        } else if (dlg == bookingTimeScopeDialog) {
            bookingTimeScopeDialog.hide();
            filterBar.setItem("time", bookingTimeScopeDialog.getSelectedTitle());
            int old = bookingTimeScope;
            bookingTimeScope = Integer.valueOf(bookingTimeScopeDialog.getSelectedValue());
            changed = (old != bookingTimeScope);
        }
        filterBar.restoreFilterBarColor();
        if (changed)
            listLoad();
    }

    @Override
    public void onDateRangeSure(String startTime, String endTime) {
        isCustomDate = true;
        // compareTo orders the strings by character, which matches time order only when both share
        // one fixed-width format; a start after the end is rejected and the dialog stays open.
        if (startTime.compareTo(endTime) > 0) {
            showToast("结束时间不能早于开始时间");
        } else {
            this.selectStartDate = startTime;
            this.selectEndDate = endTime;
            bookingTimeScopeDialog.hide();
            filterBar.setItem("time", startTime + "-\n" + endTime);
            // A custom range sets the scope code to 0, and the chosen dates travel in startdate
            // and enddate of the list query.
            this.bookingTimeScope = 0;
            filterBar.restoreFilterBarColor();
            listLoad();
        }
    }


    /**
     * Returns the ID of the first scope whose Type is 1, or 0 when the array is null, empty or has
     * no such entry; for example scopes with Type 0 ID "3" and Type 1 ID "5" give 5, and a
     * non-numeric ID throws.
     */
    public int getDefaulteBookingTimeScope(){
        int defaultScope = 0;
        if(bookingTimeScopes != null && bookingTimeScopes.length >0){
            for(DPObject object: bookingTimeScopes){
                if(object.getInt("Type") == 1){
                    defaultScope = Integer.valueOf(object.getString("ID"));
                    return defaultScope;
                }
            }
        }
        return defaultScope;
    }

    /**
     * Each page load goes through fetch; the page's rows come back through onRequestFinish, which
     * calls fetchDone, finish or fetchFail on this adapter.
     */
    private class ListAdepter extends PullToRefreshListBaseAdapter<OrderListItemEntity> {
        @Override
        protected void fetch(int page) {

            StringBuilder url = new StringBuilder();
            // Only the keyword is URL-encoded; the other values go in as they are, and the
            // selected sources are sent in bookingtypes while bookingtype is always 0.
            url.append("https://mapi.dianping.com/mapi/dpwedmer/getorderlist.bin?")
                    .append("page=").append(page)
                    .append("&keyword=").append(Uri.encode(keyword))
                    .append("&bookingtimescopecode=").append(bookingTimeScope)
                    .append("&orderstatus=").append(orderStatus)
                    .append("&bookingtype=").append(0)
                    .append("&bookingtypes=").append(bookingType)
                    .append("&shopid=").append(shopId)
                    .append("&startdate=").append(selectStartDate)
                    .append("&enddate=").append(selectEndDate);

            // The request is kept in listRequest so onRequestFinish can recognise its response.
            listRequest = mapiGet(url.toString(), OrderListActivity.this, CacheType.DISABLED);
            mapiService().exec(listRequest, OrderListActivity.this);
        }

        @Override
        protected View getItemView(int position, OrderListItemEntity item,
                                   ViewGroup parent) {
            OrderListItemLayout view = (OrderListItemLayout) LayoutInflater.from(OrderListActivity.this).inflate(
                    R.layout.wedmer_layout_orderlist_item, parent, false);
            NovaButton dialButton = (NovaButton) view.findViewById(R.id.dial);
            dialButton.setGAString("c_ddgl_bddh");
            // The adapter handles these clicks itself; drawItem tags each button with its row
            // position so onClick can find the order.
            dialButton.setOnClickListener(this);
            NovaButton dealButton = (NovaButton) view.findViewById(R.id.deal);
            dealButton.setGAString("c_ddgl_cldd");
            dealButton.setOnClickListener(this);
            return view;
        }

        @Override
        protected void drawItem(int position, OrderListItemEntity item,
                                View itemView, ViewGroup parent) {
            OrderListItemLayout view = (OrderListItemLayout) itemView;
            // Tags are reset on every draw because a recycled item view may now show a different
            // row.
            view.findViewById(R.id.dial).setTag(position);
            view.findViewById(R.id.deal).setTag(position);
            view.setData(item);
            view.setOnClickListener(this);
        }

        @Override
        protected void onItemClick(int position, View v, OrderListItemEntity item) {
            SchemeUtils.startForResult(OrderListActivity.this,
                    SchemeUtils.scheme() + getString(R.string.wedmer_scheme_orderdetail) + "?orderid=" + item.orderId + "&position=" + position,
                    REQUEST_CODE_ORDER_DETAIL);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // A click on the whole row opens the order detail for the order set on that row by
            // drawItem.
            if (v instanceof OrderListItemLayout) {
                SchemeUtils.startForResult(OrderListActivity.this,
                        SchemeUtils.scheme() + getString(R.string.wedmer_scheme_orderdetail) + "?orderid=" + ((OrderListItemLayout) v).getData().orderId + "&position=1",
                        REQUEST_CODE_ORDER_DETAIL);
            }

            if (v.getId() == R.id.dial) {
                // The phone number is read from the adapter item at the tagged position, and the
                // confirm screen opens without a transition animation.
                intent.putExtra("phone", ((OrderListItemEntity) listAdapter.getItem((Integer) v.getTag())).customerPhone);
                SchemeUtils.start(OrderListActivity.this, R.string.wedmer_scheme_dialconfirm,intent);
                overridePendingTransition(0, 0);
            }
            if (v.getId() == R.id.deal) {
                OrderListItemEntity order = (OrderListItemEntity) listAdapter.getItem((Integer) v.getTag());
                // Position and order go to the deal screen so its OK result can name the row to
                // refresh.
                intent.putExtra("position", ((Integer) v.getTag()).intValue());
                intent.putExtra("order", order);
                SchemeUtils.startForResult(OrderListActivity.this, R.string.wedmer_scheme_orderdeal, intent, REQUEST_CODE_ORDER_DEAL);
                overridePendingTransition(0, 0);
            }
            // Re-choose restores the range from the filter response and the default scope in the
            // dialog, but does not reload the list by itself.
            if (v.getId() == R.id.tx_rechoose) {
                selectStartDate = startDate;
                selectEndDate = endDate;
                bookingTimeScopeDialog.setSelectedItem(getDefaulteBookingTimeScope()+"");
            }
        }

        @Override
        protected View getItemEmptyView(ViewGroup parent,View convertView) {
            FrameLayout emptyView;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // A confirmed custom range gets its own empty view with a re-choose link; any dialog
            // filter shows the plain one.
            if (isCustomDate) {
                emptyView = (FrameLayout) inflater
                        .inflate(R.layout.wedmer_layout_orderlist_item_custom_empty, parent, false);
                TextView rechoose = (TextView) emptyView.findViewById(R.id.tx_rechoose);
                rechoose.setOnClickListener(this);
            } else {
                emptyView = (FrameLayout) inflater
                        .inflate(R.layout.wedmer_layout_orderlist_item_none, parent, false);
            }
            return emptyView;
        }

    }
}
