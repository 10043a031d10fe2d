/*
 * Shows the sales detail of one shop. It reads the shop id from the "detail" object in the
 * launching intent, posts one request for that shop, and turns the response into header texts, a
 * line chart and a combined list. onRequestFinish fills the shared lists through the three
 * get...Model methods, then builds the chart and a fresh adapter; onRequestFailed shows the error
 * layout instead. Pull-to-refresh reruns initList and then getData, so each response starts from
 * empty lists. The inner adapter lists the visible deal rows first and the history rows after
 * them, reading the activity's lists directly.
 */
package com.dianping.merchant.t.businesscompass.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.businesscompass.model.BusinessCompassHistoryModel;
import com.dianping.merchant.t.businesscompass.model.BusinessCompassOnlineDealModel;
import com.dianping.merchant.t.utils.StringConvertUtils;
import com.dianping.merchant.t.widget.MyMarkerView;
import com.dianping.widget.TableView;
import com.dianping.widget.view.BasicAdapter;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShopConsumeDetail extends MerchantActivity {
    TextView shopName;
    TextView onlineDealNumber;
    TextView yesterdayConsume;
    TextView totalConsume;
    TableView historyDealList;
    RelativeLayout net_error;
    LinearLayout detail;

    LineChart chart;
    int shopId;
    /**
     * True while realOnlineModelList holds only the first three of more than three deals; the
     * third deal row then shows the expand control.
     */
    boolean moreList;
    /**
     * The request in flight, or null once it has finished or failed; the callbacks compare against
     * it by identity, so they ignore any other request routed to this activity.
     */
    MApiRequest getShopDealDetail;
    DPObject shopSaleDo;
    List<DPObject> dpShopHistoryDoList, dpShopSaleRevenueDoList, dpDealGroupSaleDoList;
    List<BusinessCompassHistoryModel> historyModelList;
    /**
     * realOnlineModelList is what the adapter shows: either onlineModelList itself or a subList
     * view of its first three items.
     */
    List<BusinessCompassOnlineDealModel> onlineModelList, realOnlineModelList;
    DPObject detailObject;
    /**
     * xValues and yValues are filled in step, one chart label and one point per revenue record,
     * with the point's x index equal to the record's position.
     */
    ArrayList<String> xValues;
    ArrayList<Entry> yValues;
    MyMarkerView mv;
    PullToRefreshScrollView scrollView;
    ListViewAdapter listViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_compass_shopdetail);
        // The intent must carry a "detail" parcelable with an int "ShopId"; a missing extra would
        // fail on the next line.
        detailObject = (DPObject) getIntent().getParcelableExtra("detail");
        shopId = detailObject.getInt("ShopId");
        // The lists must exist before getData, because the response handlers add to them with
        // addAll.
        initList();
        initView();
        getData();
    }

    /**
     * Replaces every collection with a new empty one instead of clearing it. This lets a refresh
     * start clean without altering lists the old adapter or a subList view may still hold.
     */
    public void initList() {
        historyModelList = new ArrayList<BusinessCompassHistoryModel>();
        onlineModelList = new ArrayList<BusinessCompassOnlineDealModel>();
        realOnlineModelList = new ArrayList<BusinessCompassOnlineDealModel>();
        dpShopHistoryDoList = new ArrayList<DPObject>();
        dpShopSaleRevenueDoList = new ArrayList<DPObject>();
        dpDealGroupSaleDoList = new ArrayList<DPObject>();
        xValues = new ArrayList<String>();
        yValues = new ArrayList<Entry>();
    }

    public void initView() {
        shopName = (TextView) findViewById(R.id.businesscompass_shopname);
        onlineDealNumber = (TextView) findViewById(R.id.online_deal_number);
        yesterdayConsume = (TextView) findViewById(R.id.yesterday_consume);
        totalConsume = (TextView) findViewById(R.id.totle_consume);
        historyDealList = (TableView) findViewById(R.id.deal_history_list);
        net_error = (RelativeLayout) findViewById(R.id.net_error);
        detail = (LinearLayout) findViewById(R.id.detail);

        scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Without this reset, the next response would be appended to the previous rows and
                // chart points.
                initList();
                getData();
            }
        });
        chart = (LineChart) findViewById(R.id.deal_chart);
    }

    /**
     * Rebuilds the chart from the current xValues and yValues. The marker view is told the x
     * count, so it is recreated each time the data changes.
     */
    public void setChart() {
        LineData mLineData = ChartUtils.getLineData(xValues, yValues);
        mv = new MyMarkerView(this, R.layout.custom_marker_view, mLineData.getXValCount());
        ChartUtils.showChart(chart, mLineData, -1, mv);
    }

    /**
     * A new adapter is set after each response, so the table picks up the lists that were just
     * rebuilt.
     */
    public void setAdapter() {
        listViewAdapter = new ListViewAdapter();
        historyDealList.setAdapter(listViewAdapter);
    }

    public void getData() {
        getShopDealDetail = mapiPost("http://api.merchant.example/transaction/shoprevenuetotaldetail.mp",
                this, "shopid", "" + shopId);
        mapiService().exec(getShopDealDetail, this);
        // The dialog is dismissed in both onRequestFinish and onRequestFailed for this request.
        showProgressDialog();
    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if (mApiRequest == getShopDealDetail) {

            // A successful response hides the error layout that an earlier failure may have shown.
            net_error.setVisibility(View.GONE);
            detail.setVisibility(View.VISIBLE);
            dismissProgressDialog();
            // Cleared before parsing so that a second callback for the same request is no longer
            // matched.
            getShopDealDetail = null;
            DPObject dpBusinessCompassHistory = (DPObject) mApiResponse.result();

            shopSaleDo = dpBusinessCompassHistory.getObject("ShopSaleDo");
            if (shopSaleDo != null) {
                setShopSaleDo();
            }

            // Each of the three sections is optional; a missing one leaves its list empty, and the
            // chart or table simply shows fewer items.
            if (dpBusinessCompassHistory.getObject("ShopHistoryDoList") != null) {
                dpShopHistoryDoList.addAll(Arrays.asList(dpBusinessCompassHistory.getObject("ShopHistoryDoList").getArray("List")));
                getShopHistoryDoListModel(dpShopHistoryDoList);
            }

            if (dpBusinessCompassHistory.getObject("ShopSaleRevenueDoList") != null) {
                dpShopSaleRevenueDoList.addAll(Arrays.asList(dpBusinessCompassHistory.getObject("ShopSaleRevenueDoList")
                        .getArray("List")));
                getShopSaleRevenueDoListModel(dpShopSaleRevenueDoList);
            }

            if (dpBusinessCompassHistory.getObject("DealGroupSaleDoList") != null) {
                dpDealGroupSaleDoList.addAll(Arrays.asList(dpBusinessCompassHistory.getObject("DealGroupSaleDoList")
                        .getArray("List")));
                getDealGroupSaleDoListModel(dpDealGroupSaleDoList);
            }

            // Chart and adapter are rebuilt only after all the lists are filled, since both read
            // them directly.
            setChart();

            setAdapter();
            scrollView.onRefreshComplete();
        }
    }

    /**
     * Fills the header from ShopSaleDo. Both count labels are skipped when their count is 0, so
     * with both counts zero the builder stays empty and the line is hidden. The two amount fields
     * are numeric strings; Double.parseDouble throws on a null or non-numeric value.
     */
    public void setShopSaleDo() {
        StringBuilder sb = new StringBuilder();
        shopName.setText(shopSaleDo.getString("ShopName"));

        if (shopSaleDo.getInt("OnlineSanHuiCount") != 0) {
            sb.append("在线闪惠：" + StringConvertUtils.setCount(shopSaleDo.getInt("OnlineSanHuiCount")));
            // This spacer is added only after the first count, so it separates the two labels and
            // never trails alone.
            sb.append("     ");
        }
        if (shopSaleDo.getInt("OnlineDealGroupCount") != 0) {
            sb.append("在线团单：" + StringConvertUtils.setCount(shopSaleDo.getInt("OnlineDealGroupCount")));
        }


        if (sb.length() == 0) {
            onlineDealNumber.setVisibility(View.GONE);
        } else {
            onlineDealNumber.setVisibility(View.VISIBLE);
            onlineDealNumber.setText(sb.toString());
        }
        totalConsume.setText(StringConvertUtils.setCount(Double.parseDouble(shopSaleDo.getString("TotalConsumeAmount"))));
        yesterdayConsume.setText(StringConvertUtils.setCount(Double.parseDouble(shopSaleDo.getString("ConsumeAmount"))));
    }

    /**
     * Turns each history record into a model with its raw date and a formatted consume count,
     * appending to historyModelList in response order.
     */
    public void getShopHistoryDoListModel(List<DPObject> dpObjectList) {
        for (DPObject dpObject : dpObjectList) {
            BusinessCompassHistoryModel businessCompassHistoryModel = new BusinessCompassHistoryModel();
            businessCompassHistoryModel.setHistoryDate(dpObject.getString("Date"));
            businessCompassHistoryModel.setHistoryConsume(StringConvertUtils.setCount(dpObject.getInt("ConsumeCount")));
            historyModelList.add(businessCompassHistoryModel);
        }
    }

    /**
     * Builds the chart series. Each label is the last five characters of the record's date; a
     * ten-character date therefore gives the substring from index 5 to 10. The point uses
     * ConsumeCount as its value and the loop index as its x position. A date shorter than five
     * characters makes substring throw.
     */
    public void getShopSaleRevenueDoListModel(List<DPObject> dpObjectList) {
        for (int i = 0; i < dpObjectList.size(); i++) {
            DPObject dpObject = dpObjectList.get(i);
            String date = dpObject.getString("Date");
            int length = date.length();
            xValues.add(date.substring(length - 5, length));
            yValues.add(new Entry(dpObject.getInt("ConsumeCount"), i));
        }
    }

    /**
     * Records whose IsOnline equals 2 are skipped; all others become deal models. A null check
     * with getString decides whether each optional field is read, and absent text fields fall back
     * to "" and absent OnlineDays to 0.
     */
    public void getDealGroupSaleDoListModel(List<DPObject> dpObjectList) {
        for (DPObject dpObject : dpObjectList) {
            if (dpObject.getInt("IsOnline") != 2) {
                BusinessCompassOnlineDealModel businessCompassOnlineDealModel = new BusinessCompassOnlineDealModel();
                businessCompassOnlineDealModel.setOnlineDays(dpObject.getString("OnlineDays") == null ? 0 : dpObject.getInt("OnlineDays"));
                // The amount and price strings are parsed as doubles, so a present but non-numeric
                // value throws NumberFormatException.
                businessCompassOnlineDealModel.setTotalConsumeAmount(dpObject.getString("TotalConsumeAmount") == null ? "" : StringConvertUtils.setCount(Double.parseDouble(dpObject.getString("TotalConsumeAmount"))));
                businessCompassOnlineDealModel.setConsumeAmount(dpObject.getString("ConsumeAmount") == null ? "" : StringConvertUtils.setCount(Double.parseDouble(dpObject.getString("ConsumeAmount"))));
                businessCompassOnlineDealModel.setDealGroupName(dpObject.getString("DealGroupName") == null ? "" : dpObject.getString("DealGroupName"));
                businessCompassOnlineDealModel.setDealPrice(dpObject.getString("Price") == null ? "" : StringConvertUtils.setCount(Double.parseDouble(dpObject.getString("Price"))));
                businessCompassOnlineDealModel.setProduct(1);
                businessCompassOnlineDealModel.setType(dpObject.getInt("Type"));
                businessCompassOnlineDealModel.setDiscountInfo(dpObject.getString("DiscountInfo") == null ? "" : dpObject.getString("DiscountInfo"));
                onlineModelList.add(businessCompassOnlineDealModel);
            }
        }
        // Only the first three deals are shown until the list is expanded
        if (onlineModelList.size() > 3) {
            // subList returns a view backed by onlineModelList, not a copy. For example, five
            // accepted deals give a visible list of three and set moreList.
            realOnlineModelList = onlineModelList.subList(0, 3);
            moreList = true;
        } else {
            realOnlineModelList = onlineModelList;
            moreList = false;
        }
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        // On failure the last loaded content is hidden rather than cleared, and the chart is
        // redrawn from whatever xValues and yValues hold.
        if (mApiRequest == getShopDealDetail) {
            dismissProgressDialog();
            getShopDealDetail = null;
            setChart();

            showShortToast(mApiResponse.message().content());
            net_error.setVisibility(View.VISIBLE);
            detail.setVisibility(View.GONE);
            scrollView.onRefreshComplete();
        }
    }


    /**
     * Serves two row types in one table: positions below realOnlineModelList.size() are deals, the
     * rest are history rows offset by that size. With three visible deals and five history entries
     * the count is 8, and position 4 maps to history index 1.
     */
    class ListViewAdapter extends BasicAdapter {
        private final static int TYPE_DEAL = 0;
        private final static int TYPE_HISTORY = 1;
        private final static int TYPE_COUNT = 2;
        /**
         * Set on each getView call from the position's row type; it holds no state between calls.
         */
        private int currentType;

        public ListViewAdapter() {
        }

        @Override
        public int getCount() {
            return realOnlineModelList.size() + historyModelList.size();
        }

        @Override
        public Object getItem(int position) {
            // Uses the same split as getItemViewType, so the item and the row type always agree
            // for a given position.
            return position < realOnlineModelList.size() ? realOnlineModelList.get(position) : historyModelList.get(position - realOnlineModelList.size());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            return position < realOnlineModelList.size() ? TYPE_DEAL : TYPE_HISTORY;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            currentType = getItemViewType(position);
            if (currentType == TYPE_DEAL) {
                // Deal positions index realOnlineModelList directly, because deals come first in
                // the combined list.
                BusinessCompassOnlineDealModel businessCompassOnlineDealModel = realOnlineModelList.get(position);
                ViewHolder_Deal viewHolder;

                // Each row type inflates its own layout and tags it with its own holder. This
                // relies on getItemViewType so that a recycled view matches the holder cast below.
                if (convertView == null) {
                    viewHolder = new ViewHolder_Deal();
                    convertView = LayoutInflater.from(ShopConsumeDetail.this).inflate(R.layout.business_compass_shop_list_item, null);
                    viewHolder.shoplist_title = (TextView) convertView.findViewById(R.id.shoplist_title);
                    viewHolder.dealGroupName = (TextView) convertView.findViewById(R.id.deal_group_name);
                    viewHolder.dealPrice = (TextView) convertView.findViewById(R.id.deal_price);
                    viewHolder.onlineDays = (TextView) convertView.findViewById(R.id.online_days);
                    viewHolder.consumeAmount = (TextView) convertView.findViewById(R.id.consume_amount);
                    viewHolder.totalConsumeAmount = (TextView) convertView.findViewById(R.id.total_consume_amount);
                    viewHolder.moreDeal = (LinearLayout) convertView.findViewById(R.id.more_deal_view);
                    viewHolder.icon = (ImageView) convertView.findViewById(R.id.product);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder_Deal) convertView.getTag();
                }
                // Only the first deal row turns on the section title.
                if (position == 0) {
                    viewHolder.shoplist_title.setVisibility(View.VISIBLE);
                }

                // The third deal row carries the expand control while the list is cut to three.
                // Clicking it points the visible list at the full onlineModelList, clears the flag
                // and notifies the adapter, so later positions move down and the count grows.
                if (moreList && position == 2) {
                    viewHolder.moreDeal.setVisibility(View.VISIBLE);
                    viewHolder.moreDeal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            realOnlineModelList = onlineModelList;
                            moreList = false;
                            listViewAdapter.notifyDataSetChanged();
                        }
                    });
                }

                // Type 1 shows a price and the online days; type 2 shows the discount text in the
                // price slot and hides the days. Any other type leaves the icon, price and days as
                // the recycled view had them.
                if (businessCompassOnlineDealModel.getType() == 1) {
                    viewHolder.icon.setImageResource(R.drawable.tuan);
                    viewHolder.dealPrice.setText("¥ " + businessCompassOnlineDealModel.getDealPrice());
                    viewHolder.onlineDays.setVisibility(View.VISIBLE);
                    viewHolder.onlineDays.setText("在线时长：" + StringConvertUtils.setCount(businessCompassOnlineDealModel.getOnlineDays()) + "天");
                } else if (businessCompassOnlineDealModel.getType() == 2) {
                    viewHolder.icon.setImageResource(R.drawable.hui);
                    viewHolder.dealPrice.setText("¥ " + businessCompassOnlineDealModel.getDiscountInfo());
                    viewHolder.onlineDays.setVisibility(View.GONE);
                }

                viewHolder.dealGroupName.setText(businessCompassOnlineDealModel.getDealGroupName());
                viewHolder.consumeAmount.setText(businessCompassOnlineDealModel.getConsumeAmount());
                viewHolder.totalConsumeAmount.setText(businessCompassOnlineDealModel.getTotalConsumeAmount());
                return convertView;
            } else if (currentType == TYPE_HISTORY) {

                // Removes the deal rows from the position to get the index into historyModelList.
                int historyPosition = position - realOnlineModelList.size();
                BusinessCompassHistoryModel businessCompassHistoryModel = historyModelList.get(historyPosition);
                ViewHolder_History viewHolder;

                if (convertView == null) {
                    viewHolder = new ViewHolder_History();
                    convertView = LayoutInflater.from(ShopConsumeDetail.this).inflate(R.layout.businesscompass_history_list_item, null);
                    viewHolder.year = (TextView) convertView.findViewById(R.id.history_year);
                    viewHolder.line = convertView.findViewById(R.id.line);
                    viewHolder.title = (TextView) convertView.findViewById(R.id.history_title);
                    viewHolder.consume = (TextView) convertView.findViewById(R.id.history_consume);
                    viewHolder.month = (TextView) convertView.findViewById(R.id.history_month);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder_History) convertView.getTag();
                }

                // The history date is split as a four-character year, a separator at index 4, and
                // the month from index 5 on, so a "yyyy-MM" value gives "yyyy" and "MM".
                String date = businessCompassHistoryModel.getHistoryDate();
                String year = date.substring(0, 4);
                String month = date.substring(5);

                // The first history row always shows the title, the year and the divider line.
                if (historyPosition == 0) {
                    viewHolder.year.setVisibility(View.VISIBLE);
                    viewHolder.title.setVisibility(View.VISIBLE);
                    viewHolder.line.setVisibility(View.VISIBLE);
                    viewHolder.year.setText(year + "年");
                    viewHolder.month.setText(month + "月");
                    viewHolder.consume.setText(businessCompassHistoryModel.getHistoryConsume());
                } else {
                    // Later rows compare their year with the row above, and show the year and line
                    // only when the year changes, grouping the months under each year.
                    String lastYear = historyModelList.get(historyPosition - 1).getHistoryDate().substring(0, 4);
                    if (!year.equals(lastYear)) {
                        viewHolder.year.setVisibility(View.VISIBLE);
                        viewHolder.line.setVisibility(View.VISIBLE);
                        viewHolder.year.setText(year + "年");
                        viewHolder.month.setText(month + "月");
                        viewHolder.consume.setText(businessCompassHistoryModel.getHistoryConsume());
                    } else {
                        viewHolder.month.setText(month + "月");
                        viewHolder.consume.setText(businessCompassHistoryModel.getHistoryConsume());
                    }
                }
            }
            // Both branches fall through to here; the deal branch has already returned its own
            // view.
            return convertView;
        }

        class ViewHolder_Deal {
            TextView shoplist_title;
            TextView dealGroupName;
            TextView dealPrice;
            TextView onlineDays;
            TextView consumeAmount;
            TextView totalConsumeAmount;
            LinearLayout moreDeal;
            ImageView icon;
        }

        class ViewHolder_History {
            TextView year;
            View line;
            TextView month;
            TextView title;
            TextView consume;
        }
    }
}
