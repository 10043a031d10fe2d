/*
 * Shows sales detail for one group-buy or flash-discount deal: a header with deal facts and a line
 * chart, above a list of history rows. The "detail" extra in the intent sets the type, deal id and
 * online flag and fills the header before any network data. A refresh posts one of two requests,
 * picked by type, and onRequestFinish passes "DealGroupHistoryList" to the adapter, drops the
 * cached chart data and calls updateHeader to rebuild the chart. For group-buy, two radio buttons
 * switch both chart and list between sales counts and consumption counts, reusing cached chart
 * data.
 */
package com.dianping.merchant.t.businesscompass.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.t.utils.StringConvertUtils;
import com.dianping.merchant.t.widget.MyMarkerView;
import com.dianping.widget.view.BaseDPAdapter;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.dianping.widget.PullToRefreshBase;

import java.util.ArrayList;

/**
 * 团购／闪惠单销售详情
 */
public class TuandanDealDetailActivity extends BasePtrListActivity {

    /**
     * Read from the intent extra and sent as string parameters on every detail request; both stay
     * 0 if the extra is missing.
     */
    private int deal_group_id, isOnline;
    /**
     * Latest response result, null until a response arrives or when a response carries no result;
     * the radio listeners pass it to updateHeader.
     */
    private DPObject dpResult;
    private MyAdapter adapter;
    private View header;

    /**
     * Cached chart data: group-buy uses sale and consume, flash discount uses shanhui_consume.
     * updateHeader builds them only while the one for the current type is null, and each response
     * resets all three to null.
     */
    private LineData line_data_sale, line_data_consume, line_data_shanhui_consume;
    private LineChart chart;
    /**
     * Marker shown on highlighted points; updateHeader sets its max count to the number of x
     * labels in the displayed data.
     */
    private MyMarkerView mv;

    /**
     * Kept as a field because onRequestFinish and the adapter read its checked state, not only the
     * listener.
     */
    private RadioButton rb_deal_ammount;

    private static final int TYPE_TUANGOU = 1;
    private static final int TYPE_SHANHUI = 2;
    /**
     * Overwritten from the intent's "Type"; any value other than 2 gets the group-buy header, but
     * updateHeader and onRequestFinish draw the chart only for exactly 1 or 2.
     */
    private int type = TYPE_TUANGOU;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initListView sets type and deal_group_id and creates the adapter, and
        // onPullToRefresh needs both to reset the adapter and build the request.
        initListView();
        initChart();
        onPullToRefresh();
    }

    private void initListView(){
        ListView lv = listView.getRefreshableView();
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setBackgroundColor(Color.TRANSPARENT);
        lv.setBackgroundColor(Color.TRANSPARENT);

        // Inflated without a parent; it becomes a list header below, so it scrolls with the rows.
        header = LayoutInflater.from(this).inflate(R.layout.lv_tuandan_sale_detail_header, null);

        //填充header
        DPObject dpObject = getIntent().getParcelableExtra("detail");
        // finish() only asks the activity to close; the rest of this setup and the first request
        // still run with default field values.
        if(dpObject != null){
            type = dpObject.getInt("Type");
            isOnline = dpObject.getInt("IsOnline");
            // Flash discount has no sales/consumption switch, page-view count or online time, so
            // those views are hidden and the labels name consumption amount.
            if(type == TYPE_SHANHUI){
                header.findViewById(R.id.vg_radio_group).setVisibility(View.GONE);
                ((TextView)header.findViewById(R.id.tv_chart_name)).setText("近30天消费额（元）");
                ((TextView)header.findViewById(R.id.tv_list_header)).setText("历史消费额（元）");
                setTitle("闪惠售卖详情");
                ((TextView)header.findViewById(R.id.tv_deal_price)).setText(dpObject.getString("DiscountInfo"));
                header.findViewById(R.id.vg_pv).setVisibility(View.GONE);
                header.findViewById(R.id.tv_deal_online_time).setVisibility(View.GONE);
                // Any IsOnline value other than 1 gets the alternate icon.
                if(dpObject.getInt("IsOnline") != 1){
                    ((ImageView)header.findViewById(R.id.iv_deal_icon)).setImageResource(R.drawable.hui_hui);
                }else{
                    ((ImageView)header.findViewById(R.id.iv_deal_icon)).setImageResource(R.drawable.hui);
                }
            }else{
                // Price is parsed as a double, so a non-empty non-numeric string throws
                // NumberFormatException; an empty or null one leaves the layout's text.
                if(!TextUtils.isEmpty(dpObject.getString("Price"))){
                    ((TextView) header.findViewById(R.id.tv_deal_price)).setText("¥ " + StringConvertUtils.setCount(Double.parseDouble(dpObject.getString("Price"))));
                }
                ((TextView)header.findViewById(R.id.tv_pv)).setText(StringConvertUtils.setCount(dpObject.getInt("TotalScanQuantity")));
                ((TextView)header.findViewById(R.id.tv_deal_online_time)).setText("在线时长：" + dpObject.getInt("Comment") + "天");
                if(dpObject.getInt("IsOnline") != 1){
                    ((ImageView)header.findViewById(R.id.iv_deal_icon)).setImageResource(R.drawable.tuan_hui);
                }else{
                    ((ImageView)header.findViewById(R.id.iv_deal_icon)).setImageResource(R.drawable.tuan);
                }
            }
            deal_group_id = dpObject.getInt("DealGroupId");
            ((TextView)header.findViewById(R.id.tv_deal_name)).setText(dpObject.getString("DealGroupName"));
            // Same empty guard and parse as Price; updateHeader later overwrites these from the
            // response's DealGroupSaleDo.
            if(!TextUtils.isEmpty(dpObject.getString("ConsumeAmount"))){
                ((TextView)header.findViewById(R.id.tv_consumption_yesterday)).setText(StringConvertUtils.setCount(Double.parseDouble(dpObject.getString("ConsumeAmount"))));
            }
            if(!TextUtils.isEmpty(dpObject.getString("TotalConsumeAmount"))){
                ((TextView)header.findViewById(R.id.tv_consumption_sum)).setText(StringConvertUtils.setCount(Double.parseDouble(dpObject.getString("TotalConsumeAmount"))));
            }
        }else{
            finish();
        }
        // The header is added before setAdapter, as older Android ListView versions require.
        lv.addHeaderView(header);
        // Single-page adapter; loadNextData is empty, so each response is the whole list.
        adapter = new MyAdapter(true);
        lv.setAdapter(adapter);
        lv.setDivider(null);
        lv.setHeaderDividersEnabled(false);

        rb_deal_ammount = (RadioButton)header.findViewById(R.id.rb_deal_ammount);
        RadioButton rb_consumption = (RadioButton)header.findViewById(R.id.rb_consumption);

        // The listener fires on both check and uncheck, so the isChecked guard runs only the newly
        // selected button. Since the chart data is cached after the first response, updateHeader
        // just swaps data; notifyDataSetChanged makes rows reread rb_deal_ammount and show
        // SalesCount.
        rb_deal_ammount.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    ((TextView)header.findViewById(R.id.tv_list_header)).setText("历史销售量（单）");
                    ((TextView)header.findViewById(R.id.tv_chart_name)).setText("近30天销售量（单）");
                    updateHeader(dpResult, true);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        rb_consumption.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    ((TextView)header.findViewById(R.id.tv_list_header)).setText("历史消费量（单）");
                    ((TextView)header.findViewById(R.id.tv_chart_name)).setText("近30天消费量（单）");
                    // false selects the consumption-count chart; rows switch to ConsumeCount
                    // through the same checked-state read in getDPItemView.
                    updateHeader(dpResult, false);
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }

    private void initChart(){
        chart = (LineChart)findViewById(R.id.chart);
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);
        chart.setDescription("");
        chart.setNoDataText("暂无数据");
        // enable touch gestures
        chart.setHighlightEnabled(true);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        // Only horizontal zoom is allowed, so the y range stays fixed while the user zooms into
        // days.
        chart.setScaleYEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        chart.setPinchZoom(true);
        // Only the left y axis shows values.
        chart.getAxisRight().setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        mv = new MyMarkerView(this, R.layout.custom_marker_view);
        chart.setMarkerView(mv);

        //no legend
        Legend l = chart.getLegend();
        // Each chart holds a single unnamed data set, so a legend would add nothing.
        l.setEnabled(false);
    }

    /**
     * With no result nothing changes. The header text and chart data are rebuilt only when the
     * cache for the current type is empty, otherwise the cached LineData is just put on the chart;
     * showSaleDetai matters only for group-buy.
     */
    private void updateHeader(DPObject dpResult, boolean showSaleDetai){
        if(dpResult != null){
            if((type == TYPE_TUANGOU && line_data_sale == null) ||
                    (type == TYPE_SHANHUI && line_data_shanhui_consume == null)){
                DPObject dealGroupSaleDo = dpResult.getObject("DealGroupSaleDo");
                if(dealGroupSaleDo != null){
                    ((TextView)header.findViewById(R.id.tv_deal_name)).setText(dealGroupSaleDo.getString("DealGroupName"));

                    if(type == TYPE_TUANGOU){
                        ((TextView)header.findViewById(R.id.tv_deal_online_time)).setText("在线时长：" + dealGroupSaleDo.getInt("OnlineDays") + "天");
                        if(!TextUtils.isEmpty(dealGroupSaleDo.getString("Price"))){
                            ((TextView) header.findViewById(R.id.tv_deal_price)).setText("¥ " + StringConvertUtils.setCount(Double.parseDouble(dealGroupSaleDo.getString("Price"))));
                        }
                        ((TextView)header.findViewById(R.id.tv_pv)).setText(StringConvertUtils.setCount(dealGroupSaleDo.getInt("TotalScanQuantity")));
                    }else{
                        ((TextView) header.findViewById(R.id.tv_deal_price)).setText(dealGroupSaleDo.getString("DiscountInfo"));
                    }
                    if(!TextUtils.isEmpty(dealGroupSaleDo.getString("ConsumeAmount"))){
                        ((TextView)header.findViewById(R.id.tv_consumption_yesterday)).setText(StringConvertUtils.setCount(Double.parseDouble(dealGroupSaleDo.getString("ConsumeAmount"))));
                    }
                    if(!TextUtils.isEmpty(dealGroupSaleDo.getString("TotalConsumeAmount"))){
                        ((TextView)header.findViewById(R.id.tv_consumption_sum)).setText(StringConvertUtils.setCount(Double.parseDouble(dealGroupSaleDo.getString("TotalConsumeAmount"))));
                    }
                }

                // Each revenue entry becomes one chart point, its array index used as the x index.
                DPObject[] dealGroupRevenueDo = dpResult.getObject("DealGroupRevenueList").getArray("List");
                if(dealGroupRevenueDo != null){
                    ArrayList<String> chart_x_values = new ArrayList<String>();
                    for(DPObject object : dealGroupRevenueDo){
                        // Date is split on "-" and its second and third parts, joined by "/", form
                        // the x label; a date with fewer than three parts throws
                        // ArrayIndexOutOfBoundsException.
                        String[] time = object.getString("Date").split("-");
                        chart_x_values.add(time[1] + "/" + time[2]);
                    }

                    if(type == TYPE_TUANGOU){
                        ArrayList<Entry> chart_y_sale_values = new ArrayList<Entry>();
                        ArrayList<Entry> chart_y_consume_values = new ArrayList<Entry>();
                        for(int i = 0; i < dealGroupRevenueDo.length; i++){
                            // Entry takes the y value first and the x index second; counts are
                            // ints widened to float.
                            chart_y_sale_values.add(new Entry(dealGroupRevenueDo[i].getInt("SalesCount"), i));
                            chart_y_consume_values.add(new Entry(dealGroupRevenueDo[i].getInt("ConsumeCount"), i));
                        }
                        line_data_sale = handleChartYValues(chart_x_values, chart_y_sale_values);
                        line_data_consume = handleChartYValues(chart_x_values, chart_y_consume_values);
                    }else if(type == TYPE_SHANHUI){
                        ArrayList<Entry> chart_y_shanhui_consume_values = new ArrayList<Entry>();
                        for(int i = 0; i < dealGroupRevenueDo.length; i++){
                            // An empty ConsumeAmount is plotted as 0 so every x label keeps a
                            // point and indices stay aligned.
                            if(TextUtils.isEmpty(dealGroupRevenueDo[i].getString("ConsumeAmount"))){
                                chart_y_shanhui_consume_values.add(new Entry(0, i));
                            }else{
                                chart_y_shanhui_consume_values.add(new Entry(Float.parseFloat(dealGroupRevenueDo[i].getString("ConsumeAmount")), i));
                            }
                        }
                        line_data_shanhui_consume = handleChartYValues(chart_x_values, chart_y_shanhui_consume_values);
                    }

                    // The minimum x scale is points divided by 6, so about six points fill the
                    // view: 30 entries give scale 5. The y scale stays 1.
                    chart.setScaleMinima(chart_x_values.size() / 6f, 1f);

                    chart.setAutoScaleMinMaxEnabled(false);
                    // Scrolls the zoomed view so the last entry is visible first.
                    chart.moveViewToX(chart_x_values.size() - 1);
                }
            }

            if(type == TYPE_TUANGOU){
                if(showSaleDetai){
                    // Cleared before setData so the previous data set is dropped; null data leaves
                    // the chart empty with its no-data text and the marker count 0.
                    chart.clear();
                    mv.setMaxConut(line_data_sale == null ? 0 : line_data_sale.getXValCount());
                    chart.setData(line_data_sale);
                }else{
                    chart.clear();
                    mv.setMaxConut(line_data_consume == null ? 0 : line_data_consume.getXValCount());
                    chart.setData(line_data_consume);
                }
            }else if(type == TYPE_SHANHUI){
                chart.clear();
                mv.setMaxConut(line_data_shanhui_consume == null ? 0 : line_data_shanhui_consume.getXValCount());
                chart.setData(line_data_shanhui_consume);
            }

        }
    }

    /**
     * Wraps one y series and the shared x labels in LineData with the same styling for every
     * chart; the empty label is never shown since the legend is off.
     */
    private LineData handleChartYValues(ArrayList<String> chart_x_values, ArrayList<Entry> chart_y_values){

        LineDataSet data_set = new LineDataSet(chart_y_values, "");
        data_set.setColor(Color.rgb(128, 175, 253));
        data_set.setCircleColor(Color.rgb(128, 175, 253));
        data_set.setLineWidth(1f);
        data_set.setCircleSize(3f);
        data_set.setDrawValues(false);

        //fill
        data_set.setFillAlpha(65);
        data_set.setDrawFilled(true);
        data_set.setFillColor(Color.rgb(74, 130, 251));

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(data_set);

        LineData data = new LineData(chart_x_values, dataSets);

        return data;
    }

    @Override
    protected void onPullToRefresh() {
        // Runs for the pull gesture and from onCreate; the adapter is reset before the new
        // request.
        adapter.reset(true);
        sendDetailRequest();
    }

    private void sendDetailRequest(){
        // Both endpoints take the same two parameters; only the type picks the path.
        if(type == TYPE_SHANHUI){
            getDetailRequest = mapiPost("http://api.bizservice.example/transaction/shanhuirevenuedetail.mp", this,
                    "dealgroupid", "" + deal_group_id,
                    "isonline", "" + isOnline);
        }else{
            getDetailRequest = mapiPost("http://api.bizservice.example/transaction/dealgrouprevenuedetail.mp", this,
                    "dealgroupid", "" + deal_group_id,
                    "isonline", "" + isOnline);
        }
        // The request is kept in getDetailRequest so the callbacks can tell their response from
        // others on this listener.
        mapiService().exec(getDetailRequest, this);
    }

    MApiRequest getDetailRequest;
    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        // Identity check ignores responses to other requests; clearing the field marks that none
        // is pending.
        if(mApiRequest == getDetailRequest){
            getDetailRequest = null;
            dpResult = (DPObject)mApiResponse.result();
            if(dpResult != null){
                adapter.appendList(dpResult.getObject("DealGroupHistoryList"), null);
            }else{
                // A null result still goes to the adapter, with no items and no error message.
                adapter.appendList(null, null);
            }
            listView.onRefreshComplete();
            // The caches must be cleared before updateHeader, otherwise it would redraw stale data
            // and skip the new header values.
            line_data_consume = null;
            line_data_sale = null;
            line_data_shanhui_consume = null;
            if(type == TYPE_TUANGOU){
                // Group-buy keeps whichever tab the user last chose; flash discount has one chart.
                updateHeader(dpResult, rb_deal_ammount.isChecked());
            }else if(type == TYPE_SHANHUI){
                updateHeader(dpResult, true);
            }
        }

    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if(mApiRequest == getDetailRequest){
            getDetailRequest = null;
            // The server message goes both to the adapter and to a long toast.
            adapter.appendList(null, mApiResponse.message().content());
            listView.onRefreshComplete();
            Toast.makeText(this, mApiResponse.message().content(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Binds each history entry to a row with a month, a year shown only at year changes, and a
     * value that depends on type and the selected tab.
     */
    class MyAdapter extends BaseDPAdapter{

        public MyAdapter(boolean isSinglePage) {
            super(isSinglePage);
        }

        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            DPObject dealGroupHistoryDo = (DPObject)getItem(position);
            ViewHolder holder;
            if(convertView == null){
                convertView = LayoutInflater.from(TuandanDealDetailActivity.this).inflate(R.layout.lv_tuandan_sale_detail_item, null);
                holder = new ViewHolder();
                holder.vg_year = convertView.findViewById(R.id.vg_year);
                holder.tv_year = (TextView)convertView.findViewById(R.id.tv_year);
                holder.tv_month = (TextView)convertView.findViewById(R.id.tv_month);
                holder.tv_deal_ammount = (TextView)convertView.findViewById(R.id.tv_deal_amount);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            // Flash-discount rows show the consumption amount, or blank when it is empty.
            if(type == TYPE_SHANHUI){
                String consumeAmount = dealGroupHistoryDo.getString("ConsumeAmount");
                if(!TextUtils.isEmpty(consumeAmount)){
                    holder.tv_deal_ammount.setText(StringConvertUtils.setCount(Double.parseDouble(consumeAmount)));
                }else{
                    holder.tv_deal_ammount.setText("");
                }
            }else{
                // Read at bind time, so toggling the tab plus notifyDataSetChanged changes every
                // visible row.
                if(rb_deal_ammount.isChecked()){
                    holder.tv_deal_ammount.setText("" + dealGroupHistoryDo.getInt("SalesCount"));
                }else{
                    holder.tv_deal_ammount.setText("" + dealGroupHistoryDo.getInt("ConsumeCount"));
                }
            }
            String date = dealGroupHistoryDo.getString("Date");
            String[] time = date.split("-");
            holder.tv_month.setText(time[1] + "月");
            // The year row shows for the first entry and wherever the first four characters of
            // Date differ from the previous entry's, grouping rows by year.
            if(position == 0){
                holder.vg_year.setVisibility(View.VISIBLE);
                holder.tv_year.setText(time[0] + "年");
            }else{
                String lastDate = ((DPObject)getItem(position - 1)).getString("Date");
                if(!lastDate.substring(0, 4).equals(date.substring(0, 4))){
                    holder.vg_year.setVisibility(View.VISIBLE);
                    holder.tv_year.setText(time[0] + "年");
                }else{
                    holder.vg_year.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        @Override
        public void loadNextData(int nextStartIndex) {

        }

        class ViewHolder{
            View vg_year;
            TextView tv_year, tv_month, tv_deal_ammount;
        }
    }
}
