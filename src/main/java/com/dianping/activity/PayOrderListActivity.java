/*
 * Shows a paged list of paid orders for one shop, with server-driven filters and coupon
 * verification by typed code or QR scan. The adapter's LOADING footer row calls
 * sendOrderListRequest for its current page. onRequestFinish passes the result to handleResult,
 * which rebuilds the filter bar from SearchNavs, appends rows and advances the page. Filter
 * choices in filerHashMap and timeDuration become query parameters of the next request, so a
 * change calls resetAdapter, which aborts the pending request and empties the list so the footer
 * row loads again from page 0. Each request field is null when idle and serves both as a guard
 * against duplicate sends and as the key that routes responses.
 */
package com.dianping.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dianping.adapter.BasicAdapter;
import com.dianping.android_wedmer_order.R;
import com.dianping.archive.DPObject;
import com.dianping.base.widget.TitleBar;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.utils.JlaShowToastUtil;
import com.dianping.wedmer.base.WedMerchantActivity;
import com.dianping.wedmer.utils.SchemeUtils;
import com.dianping.wedmer.widget.FilterBar;
import com.dianping.wedmer.widget.FilterDialog;
import com.dianping.wedmer.widget.ListFilterDialog;
import com.dianping.widget.LoadingErrorView;
import com.dianping.widget.PayOrderBottomBar;
import com.dianping.widget.PayOrderTipsDialog;
import com.dianping.widget.PayOrderVertificationDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PayOrderListActivity extends WedMerchantActivity implements View.OnClickListener,FilterBar.OnItemClickListener,FilterDialog.OnFilterListener{

    PullToRefreshListView pullToRefreshListView;
    PayOrderListAdapter payOrderListAdapter;
    FilterBar filterBar;
    TextView titleBarTxt;
    PayOrderVertificationDialog payOrderVertificationDialog;
    PayOrderTipsDialog payOrderTipsDialog ;
    /**
     * Non-null only while an order page request is in flight.
     */
    MApiRequest payOrderRequest;
    /**
     * Non-null only while a coupon verification is in flight; later verifications are dropped, not
     * queued, until it ends.
     */
    MApiRequest payVertifyRequest;
    /**
     * Maps each filter Type to its chosen Value. Every entry is sent as a query parameter of the
     * order request, and removeFilterBar clears it.
     */
    HashMap<String ,Integer> filerHashMap;
    /**
     * Date range from the last chosen filter item that carries a "date" field, sent as
     * timeduration when non-empty. Neither removeFilterBar nor resetAdapter clears it.
     */
    String timeDuration;
    /**
     * Refreshed from DateQueryDuration on every list response and passed to the filter dialog as
     * its day limit.
     */
    int chooseMaxDays = 0;
    /**
     * 0 means no shop: shopid is then left out of both requests.
     */
    int currentShopId = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wedmer_activity_pay_orderlist);
        currentShopId = getIntParam("shopid",0);
        filerHashMap = new HashMap<>();
        initTitleBar();
        initToolBar();
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first, because getIntParam reads the current intent.
        setIntent(intent);
        if(payOrderListAdapter != null) {
            int shopid = getIntParam("shopid",0);
            // Only a different shop resets the screen; the same shop keeps its list and filters.
            if (currentShopId != shopid) {
                currentShopId = shopid;
                // The old shop's filters are dropped; the next response rebuilds them.
                removeFilterBar();
                payOrderListAdapter.resetAdapter();
            }
        }
    }

    @Override
    protected TitleBar initCustomTitle(){
        return TitleBar.build(this,2);
    }

    void initTitleBar(){
        View titleBar = findViewById(R.id.payorder_titlebar);
        // INVISIBLE keeps the search icon's space in the title bar layout while hiding it.
        titleBar.findViewById(R.id.search_order).setVisibility(View.INVISIBLE);
        titleBarTxt = (TextView)titleBar.findViewById(R.id.title_bar_title);
        titleBarTxt.setOnClickListener(this);
        // The title text and the arrow both open the shop picker in onClick.
        titleBar.findViewById(R.id.down_showshops).setOnClickListener(this);
        titleBar.findViewById(R.id.left_view).setOnClickListener(this);
    }

    void initToolBar(){
        PayOrderBottomBar payOrderBottomBar = (PayOrderBottomBar)findViewById(R.id.payorderlist_bottombar);
        payOrderBottomBar.findViewById(R.id.wedmer_paybottombar_input_vertification).setOnClickListener(this);
        payOrderBottomBar.findViewById(R.id.wedmer_paybottombar_scan_vertification).setOnClickListener(this);
    }

    void initViews(){
        pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.payorder_list);
        // Pull-to-refresh is off, so new pages load only through the adapter's footer row.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        payOrderListAdapter = new PayOrderListAdapter(this);
        pullToRefreshListView.setAdapter(payOrderListAdapter);
        // After a reset the list is empty and isEnd is false. getCount is then 1, and drawing that
        // single LOADING row sends the first request.
        payOrderListAdapter.resetAdapter();
        filterBar = (FilterBar)findViewById(R.id.payorder_filterBar);
        filterBar.setOnItemClickListener(this);
        // The bar stays hidden until a response carries SearchNavs.
        removeFilterBar();
    }

    void removeFilterBar(){
        filterBar.removeAllViews();
        filterBar.setVisibility(View.GONE);
        filerHashMap.clear();

    }

    /**
     * A null or empty nav array leaves the current bar and map as they are. Otherwise each nav
     * becomes a tab tagged with its DPObject, and its first item with Selected == 1 seeds the map.
     * Example: nav Type "status" with items (Value 0, Selected 0) and (Value 2, Selected 1) gives
     * status=2. This runs on every page result, so the server's flags replace the local map each
     * time.
     */
    void initFilterBar(DPObject[] searchNavs){
        if (searchNavs == null || searchNavs.length == 0 ){
            return;
        }
        filerHashMap.clear();
        removeFilterBar();
        filterBar.setVisibility(View.VISIBLE);
        for (int i = 0; i < searchNavs.length; i++){
            DPObject filterObject = searchNavs[i];
            filterBar.addItem(filterObject,filterObject.getString("Title"));
            DPObject[] filterList = filterObject.getArray("Data");
            // A nav with no Data array adds a tab but no map entry.
            for (int j = 0; (filterList!= null) && (j < filterList.length); j++) {
                if (filterList[j].getInt("Selected") == 1) {
                    filerHashMap.put(filterObject.getString("Type"), filterList[j].getInt("Value"));
                    break;
                }
            }
        }
    }

    @Override
    public void onClickItem(Object tag, View view) {
        // The tag is the nav DPObject given to filterBar.addItem in initFilterBar.
        DPObject tagItem = (DPObject) tag;
        ListFilterDialog listFilterDialog = new ListFilterDialog(this);
        listFilterDialog.setFilterBar(filterBar);
        DPObject[] dataItems = tagItem.getArray("Data");
        listFilterDialog.setTag(tagItem);
        listFilterDialog.setOnFilterListener(this);
        listFilterDialog.setFieldTitle("Name");
        listFilterDialog.setFieldValue("Name");
        listFilterDialog.setItems(dataItems);
        // Limits the dialog's date selection to the span from the latest response.
        listFilterDialog.setMaxDays(chooseMaxDays);
        // Pre-selects the item the server marked, by its Name, which is also the dialog's title
        // and value field.
        for (int i = 0; (dataItems!= null)&&(i<dataItems.length); i++){
            if(dataItems[i].getInt("Selected") == 1){
                listFilterDialog.setSelectedItem(dataItems[i].getString("Name"));
                break;
            }
        }
        listFilterDialog.show(view);
    }

    @Override
    public void onFilter(FilterDialog dlg, Object item) {
        if (dlg != null){
            dlg.dismiss();
        }
        filterBar.restoreFilterBarColor();
        if(dlg.getTag() instanceof DPObject){
            String type = ((DPObject) dlg.getTag()).getString("Type");
            // Skips the reload when the value is unchanged and the item either has no date or has
            // the same date. Example: map status=2, timeDuration "30": picking Value 2 with date
            // "7" still reloads, because the date differs.
            if((filerHashMap.containsKey(type))&&(filerHashMap.get(type) == ((DPObject)item).getInt("Value"))){
                if((!((DPObject) item).contains("date"))||(((DPObject) item).getString("date").equals(timeDuration))) {
                    return;
                }
            }
            filerHashMap.put(type,((DPObject)item).getInt("Value"));
            // Items without a date leave the earlier timeDuration in place.
            if(((DPObject) item).contains("date")){
                this.timeDuration = ((DPObject) item).getString("date");
            }
            // The reset clears the list, and the footer row then requests page 0 with the new
            // parameters.
            payOrderListAdapter.resetAdapter();
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.wedmer_paybottombar_input_vertification){
            // The verification dialog is built once and reused on later taps.
            if(payOrderVertificationDialog == null){
                payOrderVertificationDialog = new PayOrderVertificationDialog(this);
                payOrderVertificationDialog.setOnVertificationListener(new PayOrderVertificationDialog.OnVertificationListener() {
                    @Override
                    public void onClick(DialogInterface dialog,String vertifyPsw) {
                        // An empty code shows a toast and leaves the dialog open for another try.
                        if(TextUtils.isEmpty(vertifyPsw)){
                            JlaShowToastUtil.showShortToast(PayOrderListActivity.this,"请输入正确的订单券号");
                        }else{
                            sendVertificationRequest(vertifyPsw);
                            if(dialog instanceof PayOrderVertificationDialog){
                                ((PayOrderVertificationDialog) dialog).clearEditText();
                            }
                            dialog.dismiss();
                        }
                    }
                });
            }
            payOrderVertificationDialog.show();
        }else if(view.getId() == R.id.wedmer_paybottombar_scan_vertification){
            // Request code 0 is the one onActivityResult matches to read the scanned code.
            SchemeUtils.startForResult(this,"dpwedmer://wedqrscan",0);
        }else if((view.getId()  == R.id.title_bar_title)||(view.getId() == R.id.down_showshops)){
            // Opens the shop picker with currentShopId as the selected shop. A different shopid
            // that later reaches onNewIntent resets the list.
            SchemeUtils.start(this,"dpmer://web?url=http://m.dianping.com/wed/mobile/merchant/bookingSelectShop?selectedShopId="+currentShopId+"&mUrlStr=dpwedmer://payorderlist");
        }else if(view.getId() == R.id.left_view){
            onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on RESULT_OK with a "text" extra. A missing extra is ignored silently, while
        // an empty one shows a toast.
        if(requestCode == 0){
            if(resultCode == Activity.RESULT_OK){
                if(data != null){
                    if(data.hasExtra("text")){
                        String vertification = data.getStringExtra("text");
                        if(TextUtils.isEmpty(vertification)){
                            JlaShowToastUtil.showShortToast(this,"请扫描正确的订单券号");
                        }else{
                            sendVertificationRequest(vertification);
                        }
                    }
                }
            }
        }
    }

    public void sendVertificationRequest(String vertification){
        if(payVertifyRequest == null){
            // Both onRequestFinish and onRequestFailed dismiss this progress dialog.
            showProgressDialog("正在核销订单券号...");
            Uri.Builder builder = Uri.parse("https://mapi.dianping.com/mapi/dpwedmer/wedseckill/couponconsume.bin").buildUpon();
            if(currentShopId != 0){
                builder.appendQueryParameter("shopid",""+currentShopId) ;
            }
            builder.appendQueryParameter("coupon",vertification);
            // Caching is disabled, so every redemption reaches the server.
            payVertifyRequest = mapiGet(this,builder.toString(), CacheType.DISABLED);
            mapiService().exec(payVertifyRequest,this);
        }

    }

    public void handleVertification(boolean vertificationResult,String title,String tips){
        // One tips dialog is created lazily and reused for every result, success or failure.
        if(payOrderTipsDialog == null){
            payOrderTipsDialog = new PayOrderTipsDialog(this);
        }
        payOrderTipsDialog.setDialogInfo(vertificationResult,title,tips);
        payOrderTipsDialog.show();
    }
    
    /**
     * page is 0-based and comes from the adapter. Example: shop 5, page 1, map {status=2},
     * timeDuration "7" gives shopid=5, pageindex=1, status=2, timeduration=7. HashMap order makes
     * the filter parameter order unspecified.
     */
    public void sendOrderListRequest(int page){
        // getView can redraw the loading row many times; this guard keeps it to one request.
        if(payOrderRequest == null){
            Uri.Builder builder = Uri.parse("https://mapi.dianping.com/mapi/dpwedmer/wedseckill/orders.bin").buildUpon();
            if(currentShopId != 0){
                builder.appendQueryParameter("shopid",""+currentShopId) ;
            }
            builder.appendQueryParameter("pageindex",""+page);
            Iterator iter = filerHashMap.entrySet().iterator();
            while(iter.hasNext()){
                Map.Entry entry = (Map.Entry) iter.next();
                builder.appendQueryParameter((String)entry.getKey(),""+(Integer)entry.getValue());
            }
            if(!TextUtils.isEmpty(timeDuration)){
                builder.appendQueryParameter("timeduration",timeDuration);
            }
            payOrderRequest = mapiGet(this,builder.toString(), CacheType.DISABLED);
            mapiService().exec(payOrderRequest,this);
        }
    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        // Responses are matched by identity. After resetAdapter aborts and nulls the field, a late
        // reply from that request matches neither branch.
        if(mApiRequest == payOrderRequest){
            // Cleared before handleResult, because the redraw it triggers may draw the footer row
            // and must be able to send the next page.
            payOrderRequest = null;
            payOrderListAdapter.handleResult((DPObject)mApiResponse.result());
            // The title changes only when the response has a non-empty ShopName.
            if((titleBarTxt != null)&&(!TextUtils.isEmpty(((DPObject)mApiResponse.result()).getString("ShopName")))){
                titleBarTxt.setText(((DPObject)mApiResponse.result()).getString("ShopName"));
            }
        }else if(mApiRequest == payVertifyRequest){
            dismissDialog();
            payVertifyRequest = null;
            DPObject result = (DPObject)mApiResponse.result();
            int code = result.getInt("Code");
            String message = result.getString("Title");
            String tips = result.getString("Message");
            // Only Code 200 counts as success. It also reloads the list from page 0; any other
            // code shows the failure tips.
            if((code) == 200){
                handleVertification(true,message,tips);
                payOrderListAdapter.resetAdapter();
            }else{
                handleVertification(false,message,tips);
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if(mApiRequest == payOrderRequest){
            payOrderRequest = null;
            // Turns the footer into an error row with a retry.
            payOrderListAdapter.handleError(mApiResponse.message().content());
        }else if(mApiRequest == payVertifyRequest){
            dismissDialog();
            payVertifyRequest = null;
            JlaShowToastUtil.showShortToast(this, mApiResponse.message().content());
        }
    }

    /**
     * Shows loaded orders plus one footer row while more pages remain. Depending on the flags,
     * that row is LOADING (which fetches), ERROR (with retry) or EMPTY. page holds the index of
     * the next page to request.
     */
    public class PayOrderListAdapter extends BasicAdapter implements View.OnClickListener{

        ArrayList<DPObject> orderList;
        boolean isEnd = false;
        boolean isError = false;
        boolean isEmpty = false;
        String errorMsg = "";
        Context context;
        int page = 0;

        public PayOrderListAdapter(Context context){
            this.context = context;
            orderList = new ArrayList<DPObject>();
        }

        public void resetAdapter(){
            // Aborts the pending request so that a reply built with old filters cannot append to
            // the new list.
            if(payOrderRequest != null){
                mapiService().abort(payOrderRequest, PayOrderListActivity.this, true);
                payOrderRequest = null;
            }
            orderList.clear();
            isEnd = false;
            page = 0;
            isError = false;
            errorMsg = "";
            isEmpty = false;
            notifyDataSetChanged();
        }

        /**
         * PageCount 0 sets isEmpty, and every row then reads as EMPTY. Paging example with
         * PageCount 3: page 0 is not the end, so page becomes 1, then 2. At page 2 isEnd is true,
         * page stays put and the footer row disappears.
         */
        public void handleResult(DPObject result){
            isError = false;
            DPObject[] searchnavs = result.getArray("SearchNavs");
            initFilterBar(searchnavs);
            chooseMaxDays = result.getInt("DateQueryDuration");
            int pagecount = result.getInt("PageCount");
            if(pagecount == 0){
                isEmpty = true;
            }
            if(!isEmpty){
                isEnd = (page == (pagecount-1));
                if(!isEnd){
                    page++;
                }
                DPObject[] data = result.getArray("Data");
                if((data != null)&&(data.length > 0)){
                    for(int i = 0; i < data.length; i++){
                        orderList.add(data[i]);
                    }
                }
            }
            notifyDataSetChanged();
        }

        public void handleError(String error){
            isError = true;
            errorMsg = error;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // One extra row for the footer until the last page has arrived.
            return (isEnd? orderList.size():orderList.size()+1);
        }

        @Override
        public Object getItem(int i) {

            // isEmpty overrides everything, including loaded rows. Otherwise, rows beyond the list
            // show ERROR or LOADING.
            return isEmpty? EMPTY: (i<orderList.size())? orderList.get(i) : (isError?ERROR:LOADING);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            Object item = getItem(i);
            if(item == ERROR){
                return getFailedView(errorMsg, new LoadingErrorView.LoadRetry() {
                    @Override
                    public void loadRetry(View view) {
                        // Retry asks for the same page again. isError stays set until a result
                        // arrives or the adapter is reset, so the error row remains meanwhile.
                        sendOrderListRequest(page);
                    }
                },viewGroup,convertView);
            }else if(item == LOADING){
                // Drawing this row is what fetches the next page; the null guard in
                // sendOrderListRequest prevents duplicates.
                sendOrderListRequest(page);
                return getLoadingView(viewGroup,convertView);
            }else if(item == EMPTY){
                return getEmptyView("暂无订单","",viewGroup,convertView);
            }else{
                // A recycled view may be a loading, error or empty view, so a new one is inflated
                // unless its tag is a ViewHolder.
                if((convertView == null)||(!(convertView.getTag() instanceof ViewHolder))){
                    convertView = initViewHolder(viewGroup);
                }
                ViewHolder viewHolder = (ViewHolder)convertView.getTag();
                DPObject dpOrder = (DPObject)item;
                viewHolder.viewButton.setTag(dpOrder);
                viewHolder.viewButton.setOnClickListener(this);
                viewHolder.dialButton.setTag(dpOrder);
                viewHolder.dialButton.setOnClickListener(this);
                // A keyed tag is used because the default tag already holds the ViewHolder;
                // onClick reads this key for taps on the whole row.
                convertView.setTag(R.id.wedmer_payorder_list_item,dpOrder);
                convertView.setOnClickListener(this);
                if(!TextUtils.isEmpty(dpOrder.getString("Title"))){
                    viewHolder.orderName.setText(dpOrder.getString("Title"));
                }else{
                    viewHolder.orderName.setText("");
                }
                if(!TextUtils.isEmpty(dpOrder.getString("OrderType"))){
                    viewHolder.orderType.setText(dpOrder.getString("OrderType"));
                }else{
                    viewHolder.orderType.setText("");
                }
                if(!TextUtils.isEmpty(dpOrder.getString("UserName"))){
                    viewHolder.orderClientInfo.setText(dpOrder.getString("UserName"));
                }else{
                    viewHolder.orderClientInfo.setText("");
                }
                if(!TextUtils.isEmpty(dpOrder.getString("PayAmount"))){
                    viewHolder.orderMoney.setText(dpOrder.getString("PayAmount"));
                }else{
                    viewHolder.orderMoney.setText("");
                }
                if(!TextUtils.isEmpty(dpOrder.getString("OrderStatus"))){
                    viewHolder.orderStatus.setText(dpOrder.getString("OrderStatus"));
                    // The colour is set only when a status is present. An unparsable colour is
                    // logged and the text keeps its current colour.
                    if(!TextUtils.isEmpty(dpOrder.getString("orderStatusColor"))){
                        try{
                            viewHolder.orderStatus.setTextColor(Color.parseColor(dpOrder.getString("orderStatusColor")));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }else{
                    viewHolder.orderStatus.setText("");
                }
                return convertView;
            }
        }

        @Override
        public void onClick(View view) {
            // The dial button sends the order's UserMobile as the "phone" extra to the dial
            // confirmation scheme, with no transition animation.
            if((view.getId() == R.id.payorder_dial)&&(view.getTag() instanceof DPObject)){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.putExtra("phone",((DPObject)view.getTag()).getString("UserMobile"));
                SchemeUtils.start(context,R.string.wedmer_scheme_dialconfirm,intent);
                overridePendingTransition(0, 0);
            }else if((view.getId() == R.id.payorder_view)&&(view.getTag() instanceof DPObject)){
                SchemeUtils.start(context,((DPObject)view.getTag()).getString("OrderDetailUrl"));
            }else if(view.getTag(R.id.wedmer_payorder_list_item) instanceof DPObject){
                SchemeUtils.start(context,((DPObject)view.getTag(R.id.wedmer_payorder_list_item)).getString("OrderDetailUrl"));
            }
        }

        public class ViewHolder{
            TextView orderName;
            TextView orderStatus;
            TextView orderClientInfo;
            TextView orderType;
            TextView orderMoney;
            Button dialButton;
            Button viewButton;
        }

        public View initViewHolder(ViewGroup viewGroup){
            // Inflated without attaching, as the list requires; the ViewHolder becomes the view's
            // default tag.
            View convertView = LayoutInflater.from(context).inflate(R.layout.wedmer_payorder_list_item,viewGroup,false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.orderName = (TextView)convertView.findViewById(R.id.payorder_name);
            viewHolder.orderStatus = (TextView)convertView.findViewById(R.id.order_status);
            viewHolder.orderClientInfo = (TextView)convertView.findViewById(R.id.payorder_client_info);
            viewHolder.orderType = (TextView)convertView.findViewById(R.id.payorder_type);
            viewHolder.orderMoney = (TextView)convertView.findViewById(R.id.payorder_money);
            viewHolder.dialButton = (Button)convertView.findViewById(R.id.payorder_dial);
            viewHolder.viewButton = (Button)convertView.findViewById(R.id.payorder_view);
            convertView.setTag(viewHolder);
            return convertView;
        }
    }
}
