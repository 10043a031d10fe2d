package com.dianping.merchant.t.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.merchant.t.consumereceipt.util.ConsumeReceiptLoganUtil;
import com.dianping.tuan_dppos.R;
import com.dianping.utils.DSUtils;
import com.dianping.widget.BasicSingleItem;
import com.dianping.widget.view.BaseDPAdapter;

public class QRDealListActivity extends BasePtrListActivity {

    /**
     * The pending list request and the pending receipt request. Callbacks compare by identity to
     * tell them apart.
     */
    MApiRequest qrcodecheckReq;
    MApiRequest qrcodereceiptReq;

    int dealId;
    int productType;
    /**
     * The start index of the last list request, kept for the failure log.
     */
    int listStart;

    String qrcode;
    DealListAdapter adapter;
    /**
     * The latest list response. It is replaced on each page, and its UserId is sent with the
     * receipt query.
     */
    DPObject dpQRReceiptCheckDealInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        qrcode = getStringParam("qrcode");
        // Without a qrcode the adapter is never created or attached, and the activity finishes.
        if (TextUtils.isEmpty(qrcode)){
            showShortToast("缺少必要参数");
            finish();
        } else {
            adapter = new DealListAdapter();
            listView.setAdapter(adapter);
        }

    }


    void getqrdeallist(int start){
        // Saved so that onRequestFailed can log the start index.
        listStart = start;
        qrcodecheckReq = mapiPost("https://apie.dianping.com/mtuangou/app/mqrcodecheck.mp",
                this,
                "usertype", accountService().userType() + "",
                "shopid", shopConfig().shopId() + "",
                "customerid", accountService().customerId() + "",
                "edper", accountService().edper(),
                "qrcode", qrcode,
                "start", start+"");
        mapiService().exec(qrcodecheckReq, this);
    }


    void getqrreceiptinfo(int dealid, int type){
        dealId = dealid;
        productType = type;
        qrcodereceiptReq = mapiPost("https://apie.dianping.com/mtuangou/app/mnewqrcodequeryreceipt.mp",
                this,
                "userid", dpQRReceiptCheckDealInfo.getInt("UserId") + "",
                "dealid", dealid+"",
                "edper", accountService().edper(),
                "producttype", type+"");
        mapiService().exec(qrcodereceiptReq, this);
        // The dialog is dismissed in whichever callback runs first.
        showProgressDialog("请稍候...");
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        dismissDialog();
        // The result is cast before the request is identified, so both branches share it.
        DPObject dpResult = (DPObject) response.result();
        if(request == qrcodecheckReq) {
            qrcodecheckReq = null;
            // The whole response is kept so that later receipt queries can read its UserId.
            dpQRReceiptCheckDealInfo = dpResult;
            // Only this page's DealList is appended, with no error message.
            adapter.appendList(dpQRReceiptCheckDealInfo.getObject("DealList"),null);
        } else if(request == qrcodereceiptReq){
            qrcodereceiptReq = null;
            // Opens receipt verification with the receipt object, its SerialNo and verifytype 0.
            // This list then finishes, so returning does not land here.
            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("dpmer://quickverifyreceipt"));
            intent.putExtra("dealreceiptinfo", dpResult);
            intent.putExtra("serialno", dpResult.getString("SerialNo"));
            intent.putExtra("verifytype", 0);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onRequestFailed(MApiRequest req, MApiResponse res) {
        dismissDialog();
        if (req == qrcodecheckReq) {
            qrcodecheckReq = null;
            adapter.appendList(null,res.message().content());
            // The log omits edper but includes every other list parameter and the server message.
            ConsumeReceiptLoganUtil.logan(req.url(),"usertype:" + accountService().userType() + " shopid:" + shopConfig().shopId() + " customerid:" + accountService().customerId() + " qrcode:" + qrcode + " start:" + listStart, res.message().content());
        } else if (req == qrcodereceiptReq){
            qrcodereceiptReq = null;
            showShortToast(res.message().content());
            // Logs the UserId from the stored list response together with the deal and product
            // type of the failed query.
            ConsumeReceiptLoganUtil.logan(req.url(), "userid:" + dpQRReceiptCheckDealInfo.getInt("UserId") + " dealid:" + dealId + " producttype:" + productType,res.message().content());
        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Items that are not QRReceiptCheckDealInfo objects are ignored.
        Object obj = parent.getItemAtPosition(position);
        if (DSUtils.isDPObjectof(obj, "QRReceiptCheckDealInfo")) {
            DPObject simpleDealInfo = ((DPObject)obj).getObject("SimpleDealInfo");
            // DealId and ProductType come from the tapped item's nested SimpleDealInfo.
            getqrreceiptinfo(simpleDealInfo.getInt("DealId"), simpleDealInfo.getInt("ProductType"));
        }
    }

    @Override
    protected void onPullToRefresh() {
        // Resets the adapter with the flag true for pull-to-refresh.
        adapter.reset(true);
    }

    class DealListAdapter extends BaseDPAdapter {
        @Override
        public View getDPItemView(int i, View view, ViewGroup viewGroup) {
            DPObject checkDealInfo = (DPObject) getItem(i);
            if (view == null) {
                // Inflates with the parent for layout params but does not attach, because the
                // adapter returns the view.
                view = LayoutInflater.from(QRDealListActivity.this).inflate(R.layout.common_basic_single_item,viewGroup,false);
            }
            DPObject dealInfo = checkDealInfo.getObject("SimpleDealInfo");
            BasicSingleItem itemView = (BasicSingleItem) view;
            // For example, DealPrice "99" and DealName "A" give the title "￥99 A".
            itemView.setTitle("￥" + dealInfo.getString("DealPrice") + " " + dealInfo.getString("DealName"));
            // The count label is the deal's TotalReceiptCount followed by "张", for example "3张".
            itemView.setCount(checkDealInfo.getInt("TotalReceiptCount") + "张");
            return view;
        }

        @Override
        public void loadNextData(int start) {
            // Each page loads by re-posting the QR check from the given start index.
            getqrdeallist(start);
        }
    }


}
