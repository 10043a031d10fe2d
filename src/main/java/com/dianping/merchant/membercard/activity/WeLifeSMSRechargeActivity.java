/*
 * Lets a merchant buy SMS credit. On creation it requests the available recharge amounts and shows
 * them in a grid. A tap on one posts an order-creation request with that amount and the location
 * city id. The returned order id and product code then open a payment deep link. Both requests
 * share one pair of callbacks and are told apart by object identity. A receiver registered in
 * onCreate closes the screen when the paid broadcast arrives. onDestroy aborts any pending request
 * and unregisters that receiver.
 */
package com.dianping.merchant.membercard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.app.DPApplication;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;

import java.util.ArrayList;
import java.util.Arrays;

public class WeLifeSMSRechargeActivity extends MerchantActivity implements AdapterView.OnItemClickListener {
    private AvailableMoneyAdapter mMoneyAdapter;
    private GridView mGridView;
    /**
     * -1 means nothing is highlighted; getView compares each position against this index to choose
     * the red or white background.
     */
    private int mSelectedIndex = -1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.findViews();
        // The same receiver instance must be kept in the field so onDestroy can unregister exactly
        // what was registered here.
        this.mReceiver = new WeLifeSMSRechargeActivity.MyReceiver();
        IntentFilter filter = new IntentFilter("com.dianping.merchant.membercard.startup.paid");
        this.registerReceiver(this.mReceiver, filter);
        this.fetchAvailableRechargeOption();
    }

    protected void onDestroy() {
        if(this.mAvailableMoneyOptionRequest != null) {
            // Cancels the outstanding request for this handler before the activity is torn down,
            // then clears the field.
            this.mapiService().abort(this.mAvailableMoneyOptionRequest, this, true);
            this.mAvailableMoneyOptionRequest = null;
        }

        if(this.mCreateOrderRequest != null) {
            this.mapiService().abort(this.mCreateOrderRequest, this, true);
            this.mCreateOrderRequest = null;
        }

        this.unregisterReceiver(this.mReceiver);
        super.onDestroy();
    }

    private void bindGridViewDataSource(DPObject dpObject) {
        this.mMoneyAdapter = new WeLifeSMSRechargeActivity.AvailableMoneyAdapter(dpObject);
        this.mGridView.setAdapter(this.mMoneyAdapter);
        this.mGridView.setOnItemClickListener(this);
    }

    private void fetchAvailableRechargeOption() {
        Uri u = Uri.parse("https://api.merchant.example/mc/order/showpayamounts.mp");
        Uri.Builder builder = u.buildUpon();
        // Caching is disabled so the amount list is fetched fresh each time this screen loads or
        // the user retries.
        this.mAvailableMoneyOptionRequest = this.mapiGet(builder.toString(), this, CacheType.DISABLED);
        this.mapiService().exec(this.mAvailableMoneyOptionRequest, this);
        this.showProgressDialog("正在加载...");
    }

    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // The result is cast before branching, so both requests are expected to return a DPObject.
        DPObject result = (DPObject) response.result();
        this.dismissProgressDialog();
        // Requests are matched by reference against the stored fields, which is why each field is
        // overwritten whenever its request is re-sent.
        if(request == this.mAvailableMoneyOptionRequest) {
            this.bindGridViewDataSource(result);
        } else if(request == this.mCreateOrderRequest) {
            this.handleOrderInfo(result);
        }

    }

    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        this.dismissProgressDialog();
        // The toast appears for both requests, but only a failed amount list gets the
        // retry-or-quit dialog; a failed order leaves the grid in place so the user can tap again.
        this.showShortToast(response.message().content());
        if(this.mAvailableMoneyOptionRequest == request) {
            this.showAlert("出错了", "请重试", true, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    WeLifeSMSRechargeActivity.this.fetchAvailableRechargeOption();
                }
            }, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    WeLifeSMSRechargeActivity.this.finish();
                }
            });
        }

    }

    private void findViews() {
        this.mGridView = (GridView)this.findViewById(R.id.money_gridview);
    }

    protected void onSetContentView() {
        this.setContentView(R.layout.activity_we_life_smsrecharge);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The index is stored before notifying the adapter so the redraw highlights the tapped
        // cell; payment starts at once, with no confirmation step.
        this.mSelectedIndex = position;
        this.mMoneyAdapter.notifyDataSetChanged();
        this.startToPay((String)this.mMoneyAdapter.getItem(position));
    }

    private void startToPay(String money) {
        String cityId = String.valueOf(DPApplication.instance().cityConfig().locationCity().id());
        Uri u = Uri.parse("https://api.merchant.example/mc/order/createsmsorder.mp");
        Uri.Builder builder = u.buildUpon();
        // Parameters are given as alternating name and value strings: the account token, the
        // tapped amount string exactly as listed, and the location city id.
        this.mCreateOrderRequest = this.mapiPost(builder.toString(), this, new String[]{"edper", this.accountService().edper(), "Amount", money, "cityid", cityId});
        this.mapiService().exec(this.mCreateOrderRequest, this);
        this.showProgressDialog("正在创建订单...");
    }

    private void handleOrderInfo(DPObject dpObject) {
        int dealOrderId = dpObject.getInt("DealOrderId");
        int productCode = dpObject.getInt("ProductCode");
        this.pay(dealOrderId, productCode);
    }

    private void pay(int dealOrderId, int productcode) {
        // Success and failure callback URLs carry flag=1; the order id and product code from the
        // order reply fill the two integer slots.
        String url = String.format("dpmer://minipayorder?orderid=%d&productcode=%d&callbackurl=%s&callbackfailurl=%s", new Object[]{Integer.valueOf(dealOrderId), Integer.valueOf(productcode), "dpmer://welifeorderpaysuccess?flag=1", "dpmer://welifeorderpayfail?flag=1"});
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        this.startActivity(intent);
    }

    private MApiRequest mCreateOrderRequest;
    private MApiRequest mAvailableMoneyOptionRequest;
    private WeLifeSMSRechargeActivity.MyReceiver mReceiver;

    class AvailableMoneyAdapter extends BaseAdapter {
        ArrayList<String> mMoneyList = new ArrayList<String>();
        String mUnit;

        public AvailableMoneyAdapter(DPObject dpObject) {
            // Amounts supplies the grid entries in server order, and the single MoneyType string
            // is shown as the unit beside every amount.
            this.mMoneyList.addAll(Arrays.asList(dpObject.getStringArray("Amounts")));
            this.mUnit = dpObject.getString("MoneyType");
        }

        public int getCount() {
            return this.mMoneyList.size();
        }

        public Object getItem(int position) {
            return this.mMoneyList.get(position);
        }

        public long getItemId(int position) {
            return (long)position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View retView;
            WeLifeSMSRechargeActivity.AvailableMoneyAdapter.BasicViewHolder viewHolder;
            // A new cell is inflated and its text views cached in a holder tag only when no
            // recycled view is offered; recycled views reuse that tag.
            if(convertView == null) {
                retView = WeLifeSMSRechargeActivity.this.getLayoutInflater().inflate(R.layout.welife_recharge_grid_item, parent, false);
                viewHolder = new WeLifeSMSRechargeActivity.AvailableMoneyAdapter.BasicViewHolder();
                viewHolder.moneyTextView = (TextView)retView.findViewById(R.id.money_textview);
                viewHolder.unitTextView = (TextView)retView.findViewById(R.id.unit_textview);
                retView.setTag(viewHolder);
            } else {
                viewHolder = (WeLifeSMSRechargeActivity.AvailableMoneyAdapter.BasicViewHolder)convertView.getTag();
                retView = convertView;
            }

            String money = (String)this.getItem(position);
            viewHolder.moneyTextView.setText(money);
            viewHolder.unitTextView.setText(this.mUnit);
            // The background is set on every call, not only for the selected cell, because a
            // recycled view would otherwise keep an earlier highlight.
            if(position == WeLifeSMSRechargeActivity.this.mSelectedIndex) {
                retView.setBackgroundResource(R.drawable.drawable_rect_red_bg);
            } else {
                retView.setBackgroundResource(R.color.white);
            }

            return retView;
        }

        private class BasicViewHolder {
            public TextView moneyTextView;
            private TextView unitTextView;
        }
    }

    private class MyReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter matches only this action.
            if(intent.getAction().equals("com.dianping.merchant.membercard.startup.paid")) {
                WeLifeSMSRechargeActivity.this.finish();
            }

        }
    }
}
