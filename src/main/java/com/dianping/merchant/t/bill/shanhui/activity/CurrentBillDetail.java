package com.dianping.merchant.t.bill.shanhui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dianping.android_jla_bill_dppos.R;
import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.widget.BasicSingleItem;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.merchant.t.bill.shanhui.widget.ShanhuiBillDetailItem;
import com.dianping.utils.TitansIntentUtils;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshScrollView;

public class CurrentBillDetail extends MerchantActivity implements View.OnClickListener{
    private ShanhuiBillDetailItem payee, bank_account, bank_name, pay_time, status, settlement;
    private PullToRefreshScrollView scrollView;
    private RelativeLayout payment_layout;
    private TextView payment, zhifu_textview;
    /**
     * All three are sent as query parameters, so isOld and payPlanId are kept as strings built
     * from the plan object's ints.
     */
    private String accountId, isOld, payPlanId;
    /**
     * Product code from the caller, 0 when the extra is absent; it picks the income row title,
     * hides the return row for 11, and picks the screens onClick opens.
     */
    private int type;
    private BasicSingleItem tuangou_income, refund, return_baodi, financial_adjustment, dikouwangqi;
    /**
     * Request in flight, or null when none is pending; callbacks compare against it by identity.
     */
    private MApiRequest getCurrentBillDetailReq;
    /**
     * Plan object forwarded as "PayPlanDo" to every screen onClick opens; it stays null in scheme
     * test mode.
     */
    private DPObject payDPObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixed sample values when opened in scheme test mode
        if (getIntParam("schemetest") == 1) {
            accountId = "210000408756";
            isOld = "0";
            payPlanId = "17477249";
            type = 1;
        } else {
            payDPObject = getIntent().getParcelableExtra("PayPlanDo");
            if (payDPObject == null) {
                return;
            }

            accountId = payDPObject.getString("AccountId");
            // Concatenating with "" turns an int such as 0 into "0" for the query string.
            isOld = "" + payDPObject.getInt("IsOld");
            payPlanId = "" + payDPObject.getInt("PayPlanId");

            type = getIntent().getIntExtra("type", 0);
            setTitle(payDPObject.getString("SettleTimeRangeStr"));
        }
        // The layout must be inflated before initView, since every findViewById there depends on
        // it.
        setContentView(R.layout.shanhui_current_bill_detail_activity);

        initView();
        getCurrentBillDetail();
    }

    private void initView() {
        payment = (TextView) findViewById(R.id.payment);
        payment_layout = (RelativeLayout) findViewById(R.id.payment_layout);
        zhifu_textview = (TextView) findViewById(R.id.zhifu_textview);

        payee = (ShanhuiBillDetailItem) findViewById(R.id.payee);
        bank_account = (ShanhuiBillDetailItem) findViewById(R.id.bank_account);
        bank_name = (ShanhuiBillDetailItem) findViewById(R.id.bank_name);
        pay_time = (ShanhuiBillDetailItem) findViewById(R.id.pay_time);
        status = (ShanhuiBillDetailItem) findViewById(R.id.status);
        settlement = (ShanhuiBillDetailItem) findViewById(R.id.settlement);

        tuangou_income = (BasicSingleItem) findViewById(R.id.tuangou_income);
        // Types with no branch here, such as 3, keep the title the layout gives the row.
        if (type == 1) {
            tuangou_income.setTitle("团购收入");
        } else if (type == 7) {
            tuangou_income.setTitle("KTV 收入");
        } else if (type == 11) {
            tuangou_income.setTitle("预定收入");
        } else if (type == 8) {
            tuangou_income.setTitle("收入");
        }
        refund = (BasicSingleItem) findViewById(R.id.refund);
        return_baodi = (BasicSingleItem) findViewById(R.id.return_baodi);
        financial_adjustment = (BasicSingleItem) findViewById(R.id.financial_adjustment);
        dikouwangqi = (BasicSingleItem) findViewById(R.id.dikouwangqi);

        scrollView = (PullToRefreshScrollView) findViewById(R.id.bill_scrollview);
        // A pull reissues the full detail request and overwrites the stored request reference.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getCurrentBillDetail();
            }
        });

        payment_layout.setOnClickListener(this);
        tuangou_income.setOnClickListener(this);
        refund.setOnClickListener(this);
        return_baodi.setOnClickListener(this);
        financial_adjustment.setOnClickListener(this);

        // Builds a help-center URL carrying the shop account id and this plan's id as referId, and
        // opens it through TitansIntentUtils.
        findViewById(R.id.encountered_problem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri.Builder bulider = new Uri.Builder();
                bulider.scheme("https").authority("support.merchant.example").appendPath("csCenter").appendPath("access").appendPath("shop_account_detail_steward_dpapp").appendQueryParameter("userId", "" + DPApplication.instance().accountService().shopAccountId()).appendQueryParameter("referId", "" + payPlanId);
                TitansIntentUtils.startActivity(CurrentBillDetail.this, bulider.toString());
            }
        });
    }

    /**
     * A null response leaves every view as it was. For each row, TextUtils.isEmpty treats null and
     * "" alike, so the row is hidden in both cases while its value is still set.
     */
    private void setView(DPObject dpObject) {
        if (dpObject != null) {
            // A missing amount clears the header text instead of leaving an older value.
            payment.setText(dpObject.getString("PayPlanAmountStr") == null ? "" : dpObject.getString("PayPlanAmountStr"));
            // PayStatus is shown twice: as the header label here and as the status row below.
            zhifu_textview.setVisibility(TextUtils.isEmpty(dpObject.getString("PayStatus")) ? View.GONE : View.VISIBLE);
            zhifu_textview.setText(dpObject.getString("PayStatus"));

            payee.setVisibility(TextUtils.isEmpty(dpObject.getString("BankAccountName")) ? View.GONE : View.VISIBLE);
            payee.setValue(dpObject.getString("BankAccountName"));
            bank_account.setVisibility(TextUtils.isEmpty(dpObject.getString("BankAccountNo")) ? View.GONE : View.VISIBLE);
            bank_account.setValue(dpObject.getString("BankAccountNo"));
            bank_name.setVisibility(TextUtils.isEmpty(dpObject.getString("BankName")) ? View.GONE : View.VISIBLE);
            bank_name.setValue(dpObject.getString("BankName"));
            pay_time.setVisibility(TextUtils.isEmpty(dpObject.getString("PayDateStr")) ? View.GONE : View.VISIBLE);
            pay_time.setValue(dpObject.getString("PayDateStr"));
            status.setVisibility(TextUtils.isEmpty(dpObject.getString("PayStatus")) ? View.GONE : View.VISIBLE);
            status.setValue(dpObject.getString("PayStatus"));
            settlement.setVisibility(TextUtils.isEmpty(dpObject.getString("SettleRange")) ? View.GONE : View.VISIBLE);
            settlement.setValue(dpObject.getString("SettleRange"));

            tuangou_income.setVisibility(TextUtils.isEmpty(dpObject.getString("IncomeAmountStr")) ? View.GONE : View.VISIBLE);
            tuangou_income.setSubTitle(dpObject.getString("IncomeAmountStr"));
            refund.setVisibility(TextUtils.isEmpty(dpObject.getString("DeductAmountStr")) ? View.GONE : View.VISIBLE);
            refund.setSubTitle(dpObject.getString("DeductAmountStr"));
            return_baodi.setVisibility(TextUtils.isEmpty(dpObject.getString("GuaranteeAmountStr")) ? View.GONE : View.VISIBLE);
            return_baodi.setSubTitle(dpObject.getString("GuaranteeAmountStr"));

            // Product 11 always hides the return row, whatever its amount; this must follow the
            // visibility set just above, or that call would show it again.
            if (type == 11) {
                return_baodi.setVisibility(View.GONE);
            }

            financial_adjustment.setVisibility(TextUtils.isEmpty(dpObject.getString("FinancialAdjustmentStr")) ? View.GONE : View.VISIBLE);
            financial_adjustment.setSubTitle(dpObject.getString("FinancialAdjustmentStr"));
            // This row gets no click listener in initView, so it only displays the amount.
            dikouwangqi.setVisibility(TextUtils.isEmpty(dpObject.getString("FormerDeductAmountStr")) ? View.GONE : View.VISIBLE);
            dikouwangqi.setIndicator(0);
            dikouwangqi.setSubTitle(dpObject.getString("FormerDeductAmountStr"));
        }
    }

    @Override
    public void onClick(View v) {
        // The income, refund and return rows share one mapping: type 1 opens summarylist, while
        // types 3, 7, 8 and 11 open shanhuishoplist with product_code added. The row sets the
        // "type" extra: 1 for income, 2 for refund, 3 for return. For example, a refund tap with
        // type 7 opens shanhuishoplist with type 2 and product_code 7. Any other type does
        // nothing.
        int viewID = v.getId();
        if (viewID == R.id.payment_layout) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://paymentprogress"));
            intent.putExtra("PayPlanDo", payDPObject);
            startActivity(intent);
        } else if (viewID == R.id.tuangou_income) {
            if (type == 1) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://summarylist"));
                intent.putExtra("type", 1);
                intent.putExtra("PayPlanDo", payDPObject);
                startActivity(intent);
            } else if (type == 3 || type == 7 || type == 11 || type == 8) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://shanhuishoplist"));
                intent.putExtra("type", 1);
                intent.putExtra("product_code", type);
                intent.putExtra("PayPlanDo", payDPObject);
                startActivity(intent);
            }
        } else if (viewID == R.id.refund) {
            // Two separate ifs instead of else-if; their conditions never overlap, so at most one
            // screen opens.
            if (type == 1) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://summarylist"));
                intent.putExtra("type", 2);
                intent.putExtra("PayPlanDo", payDPObject);
                startActivity(intent);
            }

            if (type == 3 || type == 7 || type == 11 || type == 8) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://shanhuishoplist"));
                intent.putExtra("type", 2);
                intent.putExtra("product_code", type);
                intent.putExtra("PayPlanDo", payDPObject);
                startActivity(intent);
            }

        } else if (viewID == R.id.return_baodi) {
            if (type == 1) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://summarylist"));
                intent.putExtra("type", 3);
                intent.putExtra("PayPlanDo", payDPObject);
                startActivity(intent);
            }

            if (type == 3 || type == 7 || type == 11 || type == 8) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://shanhuishoplist"));
                intent.putExtra("type", 3);
                intent.putExtra("product_code", type);
                intent.putExtra("PayPlanDo", payDPObject);
                startActivity(intent);
            }
        } else if (viewID == R.id.financial_adjustment) {
            // Opens for every product type and forwards the type itself.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://financialadjustment"));
            intent.putExtra("PayPlanDo", payDPObject);
            intent.putExtra("type", type);
            startActivity(intent);
        }
    }

    /**
     * Posts productcode (the type), accountid, isold and payplanid to payplandetail, with this
     * activity as the response handler.
     */
    private void getCurrentBillDetail() {
        Uri.Builder builder = Uri.parse("https://api.merchant.example/billapp/payplandetail.mp").buildUpon();
        builder.appendQueryParameter("productcode", "" + type);
        builder.appendQueryParameter("accountid", accountId);
        builder.appendQueryParameter("isold", isOld);
        builder.appendQueryParameter("payplanid", payPlanId);

        getCurrentBillDetailReq = mapiPost(this, builder.build().toString());
        mapiService().exec(getCurrentBillDetailReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        // The identity check ignores responses to other requests. Clearing the field keeps
        // onDestroy from aborting a request that has already finished.
        if (mApiRequest == getCurrentBillDetailReq) {
            getCurrentBillDetailReq = null;
            DPObject dpObject = (DPObject) mApiResponse.result();
            // The refresh indicator stops before rendering, so it also stops when the result is
            // null.
            scrollView.onRefreshComplete();
            setView(dpObject);
        }
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if (mApiRequest == getCurrentBillDetailReq) {
            // On failure the data already shown stays. The toast asks the user to pull down to
            // retry.
            getCurrentBillDetailReq = null;
            scrollView.onRefreshComplete();
            showShortToast("网络无法访问，请下拉刷新");
        }
    }

    @Override
    public void onRequestProgress(MApiRequest mApiRequest, int current, int total) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Aborts only a request still pending; finished ones were cleared in the callbacks.
        if (getCurrentBillDetailReq != null) {
            mapiService().abort(getCurrentBillDetailReq, this, true);
            getCurrentBillDetailReq = null;
        }
    }
}
