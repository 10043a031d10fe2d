/*
 * Loads and shows the settlement detail of one bill. onCreate reads a summary object and a product
 * code from the intent, and closes the screen when the code is missing. Otherwise it binds the
 * item views and starts a request. getBillDetail picks an endpoint and query parameters by product
 * code and posts them through the mapi service, and it runs again on every pull-to-refresh. The
 * response callbacks match the stored request, stop the refresh spinner, and then either fill the
 * items through setView or show a toast; onDestroy aborts a request that is still pending.
 */
package com.dianping.merchant.t.bill.shanhui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;

import com.dianping.android_jla_bill_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.merchant.t.bill.shanhui.widget.ShanhuiBillDetailItem;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshScrollView;

public class BillDetail extends MerchantActivity {
    /**
     * Summary handed in by the caller; its fields become the query parameters of every detail
     * request.
     */
    private DPObject detailDPObject;
    /**
     * The request in flight, or null when nothing is pending; the callbacks compare against it by
     * identity, and onDestroy aborts it.
     */
    private MApiRequest getBillDetailReq;
    private PullToRefreshScrollView scrollView;
    private ShanhuiBillDetailItem shop;// 店名
    private ShanhuiBillDetailItem dingdan;// 订单号
    private ShanhuiBillDetailItem consume_time;// 消费时间
    private ShanhuiBillDetailItem consume_detail;// 消费详情
    private ShanhuiBillDetailItem customer_consume;// 顾客消费
    private ShanhuiBillDetailItem preferential;// 优惠
    private ShanhuiBillDetailItem pingtai_preferential;// 平台优惠
    private ShanhuiBillDetailItem yongjin;// 佣金
    private ShanhuiBillDetailItem comment;// 评论
    private ShanhuiBillDetailItem yingshou;// 应收
    private ShanhuiBillDetailItem shifu;// 实付

    /**
     * Chooses both the endpoint and which fields setView fills; -1 means the extra was absent.
     */
    private int product_code;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shanhui_bill_detail_activity);
        detailDPObject = (DPObject) getIntent().getParcelableExtra("detailDPObject");
        product_code = getIntent().getIntExtra("product_code", -1);
        // Without a product code no endpoint can be chosen, so the screen closes before any view
        // is bound or any request is sent.
        if (product_code == -1) {
            finish();
            return;
        }
        initView();
        getBillDetail();
    }

    private void initView() {
        dingdan = (ShanhuiBillDetailItem)findViewById(R.id.dingdan);
        shop = (ShanhuiBillDetailItem)findViewById(R.id.shop);
        consume_time = (ShanhuiBillDetailItem)findViewById(R.id.consume_time);
        consume_detail = (ShanhuiBillDetailItem)findViewById(R.id.consume_detail);
        customer_consume = (ShanhuiBillDetailItem)findViewById(R.id.customer_consume);
        preferential = (ShanhuiBillDetailItem)findViewById(R.id.preferential);
        pingtai_preferential = (ShanhuiBillDetailItem)findViewById(R.id.pingtai_preferential);
        shifu = (ShanhuiBillDetailItem)findViewById(R.id.shifu);
        yongjin = (ShanhuiBillDetailItem)findViewById(R.id.yongjin);
        yingshou = (ShanhuiBillDetailItem)findViewById(R.id.yingshou);
        comment = (ShanhuiBillDetailItem)findViewById(R.id.comment);
        scrollView = (PullToRefreshScrollView)findViewById(R.id.scrollview);
        // Pulling down sends the same request again; onRefreshComplete in either callback ends the
        // spinner.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getBillDetail();
            }

        });
    }

    /**
     * 获取结算单的详细信息
     */
    private void getBillDetail() {
        // Each branch reads different keys from detailDPObject. Code 3 sends account id, trade
        // type, new order id and account time. Codes 7, 11 and 8 each send voucher id, trade type
        // and shop id to their own endpoint.
        Uri.Builder builder = null;
        if (product_code == 3) {
            builder = Uri.parse("https://api.billing.example/billapp/mopayorderdetail.mp").buildUpon();
            builder.appendQueryParameter("accountid", detailDPObject.getString("AccountId"));
            // Numbers become query strings by concatenation with an empty string, e.g. a trade
            // type of 2 becomes "2".
            builder.appendQueryParameter("tradetype", "" + detailDPObject.getInt("TradeType"));
            builder.appendQueryParameter("orderid", "" + detailDPObject.getLong("NewOrderId"));
            builder.appendQueryParameter("accounttimestr", detailDPObject.getString("AccountTimeStr"));
        } else if (product_code == 7) {
            builder = Uri.parse("https://api.billing.example/billapp/ktvorderdetail.mp").buildUpon();
            builder.appendQueryParameter("voucherid", "" + detailDPObject.getInt("VoucherId"));
            builder.appendQueryParameter("tradetype", "" + detailDPObject.getInt("TradeType"));
            builder.appendQueryParameter("shopid", "" + detailDPObject.getInt("ShopId"));
        } else if (product_code == 11) {
            builder = Uri.parse("https://api.billing.example/billapp/bookorderdetail.mp").buildUpon();
            builder.appendQueryParameter("voucherid", "" + detailDPObject.getInt("VoucherId"));
            builder.appendQueryParameter("tradetype", "" + detailDPObject.getInt("TradeType"));
            builder.appendQueryParameter("shopid", "" + detailDPObject.getInt("ShopId"));
        } else if (product_code == 8) {
            builder = Uri.parse("https://api.billing.example/billapp/hobbitorderdetail.mp").buildUpon();
            builder.appendQueryParameter("voucherid", "" + detailDPObject.getInt("VoucherId"));
            builder.appendQueryParameter("tradetype", "" + detailDPObject.getInt("TradeType"));
            builder.appendQueryParameter("shopid", "" + detailDPObject.getInt("ShopId"));
        }
        // Storing the new request replaces any earlier one, so a response to that earlier request
        // no longer matches in the callbacks.
        getBillDetailReq = mapiPost(this, builder.build().toString());
        mapiService().exec(getBillDetailReq, this);
    }

    /**
     * 设置数据
     */
    private void setView(DPObject dpObject) {
        // A null result leaves every item as it was.
        if (dpObject != null) {
            shop.setValue(dpObject.getString("ShopName"));
            // Code 8 uses its own layout. It shows the order description and platform discount
            // items, takes the order number from OrderId instead of SerialNumber, and retitles the
            // discount item as a merchant discount fed by a different amount field.
            if (product_code == 8) {
                consume_detail.setVisibility(View.VISIBLE);
                consume_detail.setValue(dpObject.getString("OrderDesc"));
                dingdan.setValue(dpObject.getString("OrderId"));
                pingtai_preferential.setVisibility(View.VISIBLE);
                pingtai_preferential.setValue(dpObject.getString("MTDPDeductAmountStr"));
                preferential.setTitle("商家优惠");
                preferential.setValue(dpObject.getString("MerchantDeductAmountStr"));
            } else {
                dingdan.setValue(dpObject.getString("SerialNumber"));
                preferential.setValue(dpObject.getString("HuiAmountStr"));
            }
            consume_time.setValue(dpObject.getString("TradeTimeStr"));
            customer_consume.setValue(dpObject.getString("OriginAmountStr"));
            shifu.setValue(dpObject.getString("UserPayAmountStr"));
            yongjin.setValue(dpObject.getString("CommissionAmountStr"));
            yingshou.setValue(dpObject.getString("SettleAmountStr"));
            // Only for code 8, the receivable amount is drawn in the gray text color from
            // resources.
            if (product_code == 8) {
                yingshou.setValueViewColor(BillDetail.this.getResources().getColor(R.color.text_color_gray));
            }
            // The comment item is hidden when the comment is null or empty, yet its value is still
            // set below so the view mirrors the data.
            if (!TextUtils.isEmpty(dpObject.getString("Comment"))) {
                comment.setVisibility(View.VISIBLE);
            } else {
                comment.setVisibility(View.GONE);
            }
            comment.setValue(dpObject.getString("Comment"));
        }
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // Only the stored request is handled here. Clearing the field first marks that nothing is
        // pending, so onDestroy will not try to abort a request that has already finished.
        if (request == getBillDetailReq) {
            getBillDetailReq = null;
            // The result is cast straight to DPObject; setView accepts a null result without
            // touching the views.
            DPObject dpObject = (DPObject) response.result();
            scrollView.onRefreshComplete();
            setView(dpObject);
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == getBillDetailReq) {
            getBillDetailReq = null;
            scrollView.onRefreshComplete();
            // The message asks the user to pull down to retry, which the refresh listener turns
            // into a new request.
            showShortToast("网络无法访问，请下拉刷新");
        }
    }

    @Override
    public void onRequestProgress(MApiRequest request, int method, int currentSize) {
        // Progress is not shown on this screen.
    }

    @Override
    protected void onDestroy() {
        // A request still pending is aborted before the activity goes away. The field is then
        // cleared, so no later callback matches it.
        if (getBillDetailReq != null) {
            mapiService().abort(getBillDetailReq, this, true);
            getBillDetailReq = null;
        }
        super.onDestroy();
    }
}
