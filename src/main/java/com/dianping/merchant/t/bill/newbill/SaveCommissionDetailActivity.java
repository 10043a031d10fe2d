/*
 * Shows a paged, pull-to-refresh list of commission savings for each shop. BaseDPAdapter drives
 * the paging: its loadNextData hook calls gainData with a start index. gainData posts the customer
 * id and three shop ids from the launching intent. The CommissionDetails array from the response
 * is appended, or the error message on failure, and the refresh spinner is then closed. Each row
 * shows the shop name, the amount saved, an optional detail link, the current reduction tier and a
 * progress view built from the tier configuration.
 */
package com.dianping.merchant.t.bill.newbill;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.android_jla_bill_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.merchant.t.bill.widget.SaveCommissionView;
import com.dianping.utils.TitansIntentUtils;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshListView;
import com.dianping.widget.view.BaseDPAdapter;

import java.util.ArrayList;
import java.util.List;

public class SaveCommissionDetailActivity extends MerchantActivity implements PullToRefreshBase.OnRefreshListener {

    /**
     * Holds the request in flight and serves as the token for matching responses; it is cleared
     * when the response arrives.
     */
    private MApiRequest saveCommissionRequest;
    private final static String URL = "https://bill-api.example/billapp/commissiondetail.mp";
    PullToRefreshListView saveCommissionList;
    SaveCommisionAdapter saveCommisionAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activiy_save_commission_detail);
        init();
    }

    private void init() {
        saveCommissionList = (PullToRefreshListView) findViewById(R.id.save_commission_list);
        saveCommissionList.setOnRefreshListener(this);
        saveCommissionList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        saveCommisionAdapter = new SaveCommisionAdapter();
        saveCommissionList.setAdapter(saveCommisionAdapter);
    }

    /**
     * Only resets the adapter; this class requests data nowhere except through loadNextData.
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        saveCommisionAdapter.reset();

    }

    private void gainData(int nextStartIndex) {

        // The int parameters from the intent are sent as strings, and start is the paging offset
        // that the adapter passes in.
        saveCommissionRequest = mapiPost(this, URL, "customerid", getIntParam("customerid") + "", "ktvshopId", getIntParam("ktvshopId") + "", "bkshopId", getIntParam("bkshopId") + "", "tgshopId", getIntParam("tgshopId") + "", "start", nextStartIndex + "");
        mapiService().exec(saveCommissionRequest, this);
    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if (mApiRequest == saveCommissionRequest) {
            saveCommissionRequest = null;
            DPObject result = (DPObject) mApiResponse.result();
            // The third argument is passed as null. The adapter receives the raw result, which may
            // itself be null.
            saveCommisionAdapter.appendList(result, "CommissionDetails", null);
            if (saveCommissionList != null)
                saveCommissionList.onRefreshComplete();

        }
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if (mApiRequest == saveCommissionRequest) {
            saveCommissionRequest = null;
            // On failure the server message goes to the adapter with no data, so the adapter can
            // show it instead of rows.
            saveCommisionAdapter.appendList(null, mApiResponse.message().content());
            if (saveCommissionList != null)
                saveCommissionList.onRefreshComplete();

        }
    }

    class SaveCommisionAdapter extends BaseDPAdapter {


        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {

            final DPObject dpItem = (DPObject) getItem(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(SaveCommissionDetailActivity.this).inflate(R.layout.save_commission_detail_item, null);
                viewHolder.shopName = (TextView) convertView.findViewById(R.id.shop_name);
                viewHolder.saveCommissionMonth = (TextView) convertView.findViewById(R.id.save_commission_month);
                viewHolder.detaileDeclare = (LinearLayout) convertView.findViewById(R.id.detaile_declare);
                viewHolder.tvDetailDeclare = (TextView) convertView.findViewById(R.id.tv_detail_declare);
                viewHolder.currentSaveLevel = (TextView) convertView.findViewById(R.id.current_save_level);
                viewHolder.saveCommissionProgress = (SaveCommissionView) convertView.findViewById(R.id.save_commission_progress);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            settingView(viewHolder, dpItem);
            return convertView;
        }


        @Override
        public void loadNextData(int nextStartIndex) {
            gainData(nextStartIndex);
        }


        /**
         * Rows are recycled, so every branch sets both the visibility of the detail label and the
         * click listener. Otherwise a row would keep the link of the previous item. The link
         * appears only when isShow is true and actionUrl is non-empty.
         */
        private void settingView(ViewHolder viewHolder, final DPObject dpItem) {

            if (dpItem != null) {
                if (!dpItem.getBoolean("isShow")) {
                    viewHolder.tvDetailDeclare.setVisibility(View.GONE);
                    viewHolder.detaileDeclare.setOnClickListener(null);
                } else if (dpItem.getString("actionUrl") != null && dpItem.getString("actionUrl").length() > 0) {
                    viewHolder.tvDetailDeclare.setVisibility(View.VISIBLE);
                    viewHolder.detaileDeclare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TitansIntentUtils.startActivity(SaveCommissionDetailActivity.this, dpItem.getString("actionUrl"));
                        }
                    });
                } else {
                    viewHolder.tvDetailDeclare.setVisibility(View.GONE);
                    viewHolder.detaileDeclare.setOnClickListener(null);
                }

                viewHolder.shopName.setText(dpItem.getString("shopName"));
                viewHolder.saveCommissionMonth.setText((dpItem.getString("savedCommission")));
                // The tier text is cleared and the progress view hidden first, so a recycled row
                // without commiReduceStair shows nothing from the previous item.
                viewHolder.currentSaveLevel.setText("");
                viewHolder.saveCommissionProgress.setVisibility(View.INVISIBLE);
                DPObject commiReduceStair = dpItem.getObject("commiReduceStair");
                if (commiReduceStair != null) {
                    viewHolder.currentSaveLevel.setText("当前减免档位:" + commiReduceStair.getString("gearandreducedcommission"));
                    DPObject[] gearconfigdtos = commiReduceStair.getArray("gearconfigdtos");
                    if (gearconfigdtos != null) {
                        List<String> reductionAmount = new ArrayList<>();
                        List<String> reductionPercent = new ArrayList<>();
                        List<String> reductionGear = new ArrayList<>();
                        // The amount list gets each tier's beginamount plus the endamount of the
                        // last tier. For example, 3 tiers give 4 amounts but 3 percentages and 3
                        // gears, so the amounts mark the boundaries around the tiers. Each
                        // percentage is prefixed with "减".
                        for (int i = 0; i < gearconfigdtos.length; i++) {
                            reductionAmount.add(gearconfigdtos[i].getString("beginamount"));
                            if (i == gearconfigdtos.length - 1) {
                                reductionAmount.add(gearconfigdtos[i].getString("endamount"));
                            }
                            reductionPercent.add("减" + gearconfigdtos[i].getString("savedcommission"));
                            reductionGear.add(gearconfigdtos[i].getString("gear"));
                        }
                        // If currentradeamount is null or not a float, the exception is swallowed
                        // before any setter runs. The progress view then stays hidden.
                        try {
                            viewHolder.saveCommissionProgress.setLastDayTrade(Float.valueOf(commiReduceStair.getString("currentradeamount"))).setReductionAmount(reductionAmount).setReductionPercent(reductionPercent).setReductionGear(reductionGear).invalidate();
                            viewHolder.saveCommissionProgress.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                        }
                    }
                }
            }

        }

        /**
         * Ignores the message passed in and always shows a fixed text for an empty month.
         */
        @Override
        protected View getEmptyView(String msg, String defaultMsg, ViewGroup parent, View convertView) {
            return super.getEmptyView("你的门店本月没有参加佣金减免活动", defaultMsg, parent, convertView);
        }

        class ViewHolder {

            TextView shopName;
            TextView saveCommissionMonth;
            LinearLayout detaileDeclare;
            TextView tvDetailDeclare;
            TextView currentSaveLevel;
            SaveCommissionView saveCommissionProgress;

        }
    }
}
