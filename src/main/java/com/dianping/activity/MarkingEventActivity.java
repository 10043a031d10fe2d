/*
 * Shows a filterable, paged list of marketing events for the merchant's shops. Creation adds a
 * shop entry and a status entry to the filter bar and requests the filter conditions. When they
 * arrive, the entries marked with Type 1 become the initial shopId and eventStatus, the two list
 * dialogs are built and the list is loaded. The inner adapter's fetch sends a list request built
 * from the shared shopId, eventStatus and startPage fields, and onRequestFinish passes the reply
 * back to the adapter and stores the next startPage. Picking a different shop or status in a
 * dialog resets startPage to 0 and reloads the list.
 */
package com.dianping.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.andriod_wedmer_home.R;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.entity.MarkingEventItemEntity;
import com.dianping.utils.DSLog;
import com.dianping.wedmer.base.WedMerchantActivity;
import com.dianping.wedmer.service.WedAccountStatusService;
import com.dianping.wedmer.utils.SchemeUtils;
import com.dianping.wedmer.widget.FilterBar;
import com.dianping.wedmer.widget.FilterDialog;
import com.dianping.wedmer.widget.ListFilterDialog;
import com.dianping.wedmer.widget.PullToRefreshListBaseAdapter;
import com.dianping.widget.MarkingEventItemLayout;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.NovaLinearLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MarkingEventActivity extends WedMerchantActivity implements FilterBar.OnItemClickListener, FilterDialog.OnFilterListener, PullToRefreshBase.OnRefreshListener {

    public static final int MARKING_EVENT_LIST_SOURCE_FROM_MESSAGE_CENTER = 1;
    public static final int MARKING_EVENT_LIST_SOURCE_FROM_SELF = 2;

    public final int REQUEST_CODE_ORDER_DEAL = 1;
    public final int REQUEST_CODE_ORDER_DETAIL = 2;

    protected FilterBar filterBar;
    private PullToRefreshListView pullToRefreshListView;
    private ListFilterDialog shopListDialog;
    private ListFilterDialog eventStatusListDialog;

    private MApiRequest filterFetchRequest;
    private MApiRequest listRequest;

    private WedAccountStatusService wedAccountStatusService;

    private DPObject[] allShopFilterList;
    private DPObject[] shopEventList;
    private DPObject[] eventStatusFilterList;

    /**
     * -1 means no shop is chosen yet; filterLoad adds the shop parameter only when the id is
     * positive, and after the filter reply -1 means no shop entry had Type 1.
     */
    private int shopId = -1;
    private int eventStatus;
    /**
     * Paging cursor sent with each list request; it is replaced by the StartPage value of every
     * list reply and reset to 0 when a filter changes.
     */
    private int startPage = 0;
    /**
     * Set from the Ended flag of the latest list reply; when true, the adapter is told to finish
     * after the page is added.
     */
    private boolean ended;
    private int fromModule;

    private ListAdepter listAdapter = new ListAdepter();

    /**
     * ================================= life cycle
     * =================================
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        GAHelper.instance().setGAPageName("app_yxhd");
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.wedmer_activity_marking_list);
        filterInit();
        listInit();
        wedAccountStatusService = new WedAccountStatusService(this);
    }

    @Override
    public String getPageName() {
        return "app_yxhd";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the intent most recently set by onNewIntent, so a relaunch with a data URI is also
        // seen here.
        filterReloadIfNeeded(getIntent().getData());
    }

    private void initActionBar() {
        setTitle("营销活动").show();
    }

    private void listInit() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        // Pull gestures are disabled, so onRefresh runs only if another mode is set later.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullToRefreshListView.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh(final PullToRefreshBase pullToRefreshBase) {
        // Restarts the adapter, then posts onRefreshComplete so the pull indicator is reset on a
        // later pass of the view's message queue rather than during this callback.
        listAdapter.pullRefresh();
        pullToRefreshBase.post(new Runnable() {
            @Override
            public void run() {
                pullToRefreshBase.onRefreshComplete();
            }
        });
    }

    private void filterInit() {
        filterBar = (FilterBar) findViewById(R.id.filterBar);
        // The tags "status" and "activity" are the keys that onClickItem and onFilter use to find
        // these entries, although "status" holds the shop filter.
        filterBar.addItem("status", "全部门店");
        filterBar.addItem("activity", "全部活动");

        ((NovaLinearLayout) filterBar.getItem(0)).setGAString("c_yxhd_qumd");
        ((NovaLinearLayout) filterBar.getItem(1)).setGAString("c_yxhd_qbhd");

        filterBar.setOnItemClickListener(this);
        filterLoad();
    }

    @Override
    public void onClickItem(Object tag, View view) {
        // Either dialog is null until the filter reply has arrived, so taps made before then do
        // nothing.
        if ("status".equals(tag)) {
            if (shopListDialog == null) return;
            shopListDialog.show(view);
        }

        if ("activity".equals(tag)) {
            if (eventStatusListDialog != null) eventStatusListDialog.show(view);
        }
    }

    /**
     * Asks the server for the shop and status options with caching disabled; the reply is handled
     * by the filterFetchRequest branch of onRequestFinish, which also dismisses the progress
     * dialog shown here.
     */
    private void filterLoad() {
        StringBuilder url = new StringBuilder("https://mapi.example/mapi/dpwedmer/geteventfiltercondition.bin");
        if (eventStatus > 0) url.append("?status=" + eventStatus);
        if (shopId > 0) url.append("?shopid=" + shopId);
        filterFetchRequest = mapiGet(url.toString(), this, CacheType.DISABLED);
        mapiService().exec(filterFetchRequest, this);
        showProgressDialog("加载中");
    }

    private void itemReload() {
        listAdapter.pullRefresh();
    }

    private void filterBuildDialogs() {

        // Each dialog is built only once, so items from a later filter reply do not replace the
        // lists they were first given.
        if (shopListDialog == null) {
            shopListDialog = new ListFilterDialog(this);
            shopListDialog.setOnFilterListener(this);
            shopListDialog.setFieldTitle("Name");
            shopListDialog.setFieldValue("ID");
            shopListDialog.setItems(allShopFilterList);
            shopListDialog.setFilterBar(filterBar);
        }

        if (eventStatusListDialog == null) {
            eventStatusListDialog = new ListFilterDialog(this);
            eventStatusListDialog.setOnFilterListener(this);
            eventStatusListDialog.setFieldTitle("Name");
            eventStatusListDialog.setFieldValue("ID");
            eventStatusListDialog.setItems(eventStatusFilterList);
            eventStatusListDialog.setFilterBar(filterBar);
        }
    }

    /**
     * Setting the adapter again before restarting it makes the list show this adapter after any
     * filter change.
     */
    protected void listLoad() {
        pullToRefreshListView.setAdapter(listAdapter);
        listAdapter.pullRefresh();
    }

    /**
     * Returns the ID, parsed as an int, of the first entry whose Type is 1, or -1 when the array
     * is null, empty or has no such entry; for example, entries (ID "12", Type 0) and (ID "34",
     * Type 1) give 34. A non-numeric ID throws NumberFormatException.
     */
    private int acquireSelectType(DPObject[] objArray) {

        int i = -1;

        if ((objArray != null) && (objArray.length != 0)) {

            for (int index = 0; index < objArray.length; index++) {
                if (objArray[index].getInt("Type") == 1) {
                    return Integer.parseInt(objArray[index].getString("ID"));
                }
            }
            return i;
        }

        return i;
    }

    /**
     * ================================= handle request result =================================
     */
    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        // Replies are matched by request identity, and each request field is cleared so a stale
        // reply cannot be taken as the current one.
        if (filterFetchRequest == mApiRequest) {
            filterFetchRequest = null;
            dismissDialog();

            DPObject result = (DPObject) mApiResponse.result();

            allShopFilterList = result.getArray("Shops");
            eventStatusFilterList = result.getArray("Statuses");

            // Logs each status option; a reply without a Statuses array would make this loop
            // throw.
            for (DPObject temp : eventStatusFilterList) {
                DSLog.i(temp.getString("ID") + " " + temp.getString("Name"));
            }

            // The server marks the default choice with Type 1, and that choice becomes the active
            // filter and the dialog's selected item.
            shopId = acquireSelectType(allShopFilterList);
            eventStatus = acquireSelectType(eventStatusFilterList);

            filterBuildDialogs();

            eventStatusListDialog.setSelectedItem(eventStatus + "");
            shopListDialog.setSelectedItem(shopId + "");

            // The list is loaded only when a default shop was found; with no shop the user is only
            // asked to re-enter.
            if (shopId == -1) {
                showToast("请求失败，请重新进入活动报名");
            } else {
                listLoad();
            }

        } else if (listRequest == mApiRequest) {
            dismissDialog();
            listRequest = null;
            DPObject result = (DPObject) mApiResponse.result();
            // A null result leaves the adapter untouched, so it gets neither more rows nor a
            // finish.
            if (result != null) {
                shopEventList = result.getArray("ShopEvents");
                startPage = result.getInt("StartPage");
                ended = result.getBoolean("Ended");
                String date = result.getString("RequestEventDate");

                // Stores the server's request date under messageShopEventLastPullDate in the
                // account status service for later reads by other code.
                wedAccountStatusService.set("messageShopEventLastPullDate", date);

                // An empty page ends paging at once; a non-empty page is converted to entities and
                // appended, and it ends paging only when the server flags Ended.
                if (shopEventList == null || shopEventList.length == 0) {
                    listAdapter.finish();
                } else {
                    listAdapter.fetchDone(MarkingEventItemEntity.from(shopEventList));
                    if (ended) {
                        listAdapter.finish();
                    }
                }
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if (filterFetchRequest == mApiRequest) {
            filterFetchRequest = null;
            dismissDialog();
            // Filter failures only show the server message, so the dialogs stay unbuilt and the
            // filter bar taps stay inactive.
            showShortToast(mApiResponse.message().content());
        } else if (listRequest == mApiRequest) {
            listRequest = null;
            // List failures are passed to the adapter, which decides how to show the message.
            listAdapter.fetchFail(mApiResponse.message().content());
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so onResume reads the new intent's data instead of the one
        // that first started the activity.
        setIntent(intent);
    }

    private void filterReloadIfNeeded(Uri uri) {
        if (uri != null) {
            // Saves the current shopId as lastSelectShopId only when the intent carries a data
            // URI.
            wedAccountStatusService.set("lastSelectShopId", shopId);
        }
    }

    @Override
    public void onFilter(FilterDialog dlg, Object selectedItem) {

        boolean changed = false;

        if (dlg == shopListDialog) {

            shopListDialog.hide();

            String strShow = shopListDialog.getSelectedTitle();
            // Long shop names are cut to their first 10 characters plus "..."; a 14-character name
            // shows as 10 characters and "...".
            filterBar.setItem("status", strShow.length() > 10 ? strShow.substring(0, 10) + "..." : strShow);
            int old = shopId;

            // An empty or null selected value keeps the previous shopId, so changed stays false
            // and no reload happens.
            if (shopListDialog.getSelectedValue() != null && shopListDialog.getSelectedValue().length() > 0) {
                shopId = Integer.parseInt(shopListDialog.getSelectedValue());
            }

            changed = (old != shopId);
        }

        // Only one dialog matches per call, so this result sets changed for status picks and the
        // earlier branch sets it for shop picks.
        if (dlg == eventStatusListDialog) {

            eventStatusListDialog.hide();
            filterBar.setItem("activity", eventStatusListDialog.getSelectedTitle());
            int old = eventStatus;

            if (eventStatusListDialog.getSelectedValue() != null && eventStatusListDialog.getSelectedValue().length() > 0) {
                eventStatus = Integer.parseInt(eventStatusListDialog.getSelectedValue());
            }

            changed = (old != eventStatus);
        }

        filterBar.restoreFilterBarColor();

        // Reloading from page 0 discards the cursor of the old filter, since a cursor from one
        // filter does not fit another.
        if (changed) {
            startPage = 0;
            listLoad();
        }
    }

    /**
     * ================================= handle returning result =================================
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    /**
     * ================================= list adapter =================================
     */

    private class ListAdepter extends PullToRefreshListBaseAdapter<MarkingEventItemEntity> {

        /**
         * The URL is built from the shopId, eventStatus and startPage fields. startPage is 0 after
         * a filter change and otherwise the value returned with the previous page.
         */
        @Override
        protected void fetch(int page) {
            // Each call starts from the current startPage field, not from the page argument, so
            // paging follows the server's StartPage values.
            StringBuilder url = new StringBuilder();
            url.append("https://mapi.example/mapi/dpwedmer/getshopevents.bin?")
                    .append("shopid=")
                    .append(shopId)
                    .append("&status=")
                    .append(eventStatus)
                    .append("&startpage=")
                    .append(startPage);
            listRequest = mapiGet(url.toString(), MarkingEventActivity.this, CacheType.DISABLED);
            mapiService().exec(listRequest, MarkingEventActivity.this);
        }

        @Override
        protected View getItemView(int position, MarkingEventItemEntity item, ViewGroup parent) {
            // A new row is inflated on every call, and drawItem then binds the entity to it.
            MarkingEventItemLayout convertView = (MarkingEventItemLayout) LayoutInflater.from(MarkingEventActivity.this)
                    .inflate(R.layout.wedmer_layout_markingactivitylist_item, parent, false);
            return convertView;
        }

        @Override
        protected void drawItem(int position, MarkingEventItemEntity item, View itemView, ViewGroup parent) {
            MarkingEventItemLayout itemLayout = (MarkingEventItemLayout) itemView;
            itemLayout.setData(item);
        }

        @Override
        protected void onItemClick(int position, View v, MarkingEventItemEntity item) {
            // Rows without an event URL do nothing when tapped; other URLs are opened through
            // SchemeUtils.
            String url = item.eventUrl;
            if (url != null) {
                SchemeUtils.start(MarkingEventActivity.this, url);
            }
        }

        @Override
        protected View getItemEmptyView(ViewGroup parent, View convertView) {
            FrameLayout emptyView = null;
            // reuse the recycled view only if it is already an empty placeholder
            if (convertView != null && convertView.getTag() == EMPTY) {
                emptyView = (FrameLayout) convertView;
            }
            if (emptyView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                emptyView = (FrameLayout) inflater.inflate(R.layout.wedmer_layout_black_item, parent, false);
                // Marking the placeholder with EMPTY lets a later call recognize and reuse it.
                emptyView.setTag(EMPTY);
            }
            return emptyView;
        }
    }

}
