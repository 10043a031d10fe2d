/*
 * Lets the merchant choose how many coupons to redeem under one serial number, then posts a verify
 * request and hands off to a result screen. onCreate reads the receipt object and serial from the
 * launch intent, or fixed sample values when the schemetest parameter is 1, and setupView fills
 * the deal labels. The add and sub buttons and the text watcher all change consumeCount and then
 * call updateCount, which keeps the field and button states in step. quickVerify checks the count
 * and asks for confirmation before quickVerifyReq posts. The pending request is held in a field so
 * the finish, failure and cancel callbacks can match it, and both outcomes open another screen and
 * close this one.
 */
package com.dianping.merchant.t.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.merchant.t.consumereceipt.util.ConsumeReceiptLoganUtil;
import com.dianping.merchant.t.consumereceipt.util.ConsumeReceiptPrinterHelper;
import com.dianping.tuan_dppos.R;
import com.dianping.utils.WifiInfoUploadUtils;

public class QuickVerifyReceiptActivity extends MerchantActivity implements View.OnClickListener {

    /**
     * Lower bound on coupons per verification, shared by the sub button's enabled state, the
     * watcher and quickVerify's checks.
     */
    private static final int CONSUME_MIN = 1;

    Button subButton;
    EditText countEditText;
    Button addButton;
    Button consumeButton;

    TextView dealPriceView;
    TextView dealTitleView;
    TextView dealDescView;
    /**
     * Starts at the minimum, so when only one receipt exists and the stepper is never wired, one
     * coupon is submitted.
     */
    private int consumeCount = CONSUME_MIN;
    /**
     * Taken from VerifyReceiptCount; the add button disables at this value and larger typed values
     * are clamped down to it.
     */
    private int consumeMax;
    /**
     * Non-null only while a verify call is in flight; callbacks compare against it by identity,
     * and it is cleared on finish, failure or cancel.
     */
    private MApiRequest quickVerifyReq;
    private DPObject dpDealReceiptInfo;
    private int totalReceiptCount;
    private String serialNo;
    private int verifyType;
    private String dealShortName;
    private String dealPrice;
    private DPObject dpMPSimpleDealInfo;

    /**
     * Keeps the typed count in range as the user edits the field directly.
     */
    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty or non-numeric text leaves tmp at 0, so clearing the field counts as 0 and
            // triggers the minimum toast.
            int tmp = 0;
            try {
                tmp = Integer.valueOf(s.toString());
            } catch (Exception e) {
                //ignore
            }

            // updateCount calls setText, which re-enters this watcher; when the text already
            // equals consumeCount it only moves the cursor and returns, which ends the loop.
            // Typing 3 over 2 sets the count to 3, updateCount writes "3", and the second call
            // sees 3 == 3 and stops.
            if (tmp == consumeCount) {
                countEditText.setSelection(countEditText.getText().length());
                return;
            }

            consumeCount = tmp;
            if (consumeCount < CONSUME_MIN) {
                showShortToast("最少验证" + CONSUME_MIN + "张券");
            } else if (consumeCount > consumeMax) {
                // With consumeMax 5, typing 12 sets the count to 5 and the field is rewritten as
                // "5".
                consumeCount = consumeMax;
                showShortToast("最多验证" + consumeMax + "张券");
            }
            updateCount();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // When the schemetest int parameter is 1, the intent extras are skipped and setDebugData
        // fills sample values instead.
        if (getIntParam("schemetest") == 1) {
            setDebugData();
            return;
        }

        dpDealReceiptInfo = getIntent().getParcelableExtra("dealreceiptinfo");
        // Defaults to -1 when absent and is forwarded unchanged as the verifytype request
        // parameter.
        verifyType = getIntent().getIntExtra("verifytype", -1);

        if (dpDealReceiptInfo == null) {
            showShortToast("系统错误，请联系客服");
            finish();
            return;
        }
        dpMPSimpleDealInfo = dpDealReceiptInfo.getObject("SimpleDealInfo");
        consumeMax = dpDealReceiptInfo.getInt("VerifyReceiptCount");
        totalReceiptCount = dpDealReceiptInfo.getInt("TotalReceiptCount");
        // The serial comes from a separate launch parameter, not from the receipt object.
        serialNo = getStringParam("serialno");

        // Without deal info or a serial there is nothing to verify, so the screen closes after a
        // toast.
        if (dpMPSimpleDealInfo == null || TextUtils.isEmpty(serialNo)) {
            showShortToast("没有可验券号");
            finish();
            return;
        }
        dealPrice = dpMPSimpleDealInfo.getString("DealPrice");
        dealShortName = dpMPSimpleDealInfo.getString("DealShortName");

        setupView();
    }

    private void setDebugData() {
        consumeMax = 10;
        totalReceiptCount = 30;
        serialNo = "4558675118";
        dealPrice = "200";
        dealShortName = "优惠券";
        setupView();
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.quick_verify_receipt_activity);
    }

    private void initView() {
        countEditText = (EditText) findViewById(R.id.count);
        addButton = (Button) findViewById(R.id.add);
        subButton = (Button) findViewById(R.id.sub);
        consumeButton = (Button) findViewById(R.id.consume);
        dealPriceView = (TextView) findViewById(R.id.deal_price);
        dealTitleView = (TextView) findViewById(R.id.deal_title);
        dealDescView = (TextView) findViewById(R.id.deal_desc);

        addButton.setOnClickListener(this);
        subButton.setOnClickListener(this);
        consumeButton.setOnClickListener(this);
    }

    private void setupView() {
        dealPriceView.setText(dealPrice + "元");
        dealTitleView.setText(dealShortName);
        // With a single receipt the count description is hidden and the watcher is never attached,
        // so consumeCount stays at 1.
        if (totalReceiptCount == 1) {
            findViewById(R.id.num_desc).setVisibility(View.GONE);
        } else {
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder("顾客该套餐共 " + totalReceiptCount + " 张可验证,请选择本次消费的张数");
            // The per-verification limit is appended only when it is below the total, e.g. 30
            // receipts with a maximum of 10 per verification.
            if (totalReceiptCount > consumeMax) {
                spanBuilder.append(",单次验券最多 " + consumeMax + " 张");
            }
            dealDescView.setText(spanBuilder);
            // Writing the first count before adding the watcher keeps that initial setText from
            // passing through it.
            updateCount();
            countEditText.addTextChangedListener(textWatcher);
        }
    }

    private void updateCount() {
        addButton.setEnabled(consumeCount < consumeMax);
        subButton.setEnabled(consumeCount > CONSUME_MIN);
        countEditText.setText("" + consumeCount);
        // Puts the cursor after the last digit, so further typing appends.
        countEditText.setSelection(countEditText.getText().length());
    }

    private void quickVerify() {
        try {
            // Re-reads the field so the submitted count is exactly what is shown; non-numeric text
            // aborts with a toast.
            consumeCount = Integer.parseInt(countEditText.getText().toString());
        } catch (Exception e) {
            showShortToast("请输入正确的张数");
            return;
        }
        if (consumeCount < CONSUME_MIN) {
            showShortToast("最少验证" + CONSUME_MIN + "张券");
            return;
        } else if (consumeCount > consumeMax) {
            showShortToast("最多验证" + consumeMax + "张券");
            return;
        }

        // When at most one coupon can be chosen, the post goes out at once; otherwise a dialog
        // showing the count must be confirmed, and its cancel button does nothing.
        if (consumeMax <= CONSUME_MIN) {
            quickVerifyReq();
        } else {
            showSimpleAlertDialog("提示", "共选择" + consumeCount + "张团购券", "确认消费", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            quickVerifyReq();
                        }
                    }, "取消", null
            );
        }
    }

    private void quickVerifyReq() {
        // Sends the account credentials, shop id, count, serial and verify type, all as strings;
        // the request is kept so the callbacks can recognize it.
        quickVerifyReq = mapiPost("https://apie.example/mtuangou/app/mnewsuperverify.mp", this, "edper", accountService().edper(),
                "customerid", "" + accountService().customerId(), "usertype", "" + accountService().userType(),
                "shopid", "" + shopConfig().shopId(), "verifycount", "" + consumeCount, "serialno", serialNo,
                "verifytype", "" + verifyType
        );
        mapiService().exec(quickVerifyReq, this);
        // Cancelling this dialog leads to onProgressDialogCancel, which aborts the request.
        showProgressDialog("正在验证...");
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == quickVerifyReq) {
            dismissDialog();
            quickVerifyReq = null;
            // The result may be null or may lack a success list, so the list is read only from a
            // non-null object.
            DPObject dpObject = (DPObject) response.result();
            String[] serialNos = dpObject != null ? dpObject.getStringArray("SuccessSerialNumberList") : null;
            // The receipt is printed and wifi info uploaded only when at least one serial came
            // back as successful.
            if (serialNos != null && serialNos.length > 0) {
                //打印成功，上报wifi信息
                ConsumeReceiptPrinterHelper.printConsumeReceipt(
                        dpDealReceiptInfo != null ? dpDealReceiptInfo.getObject("SimpleDealInfo") : null, this,
                        dpObject.getStringArray("SuccessSerialNumberList"), 1);
                WifiInfoUploadUtils.checkAndUploadWifiInfo(this, "{\"couponIDs\": [" + serialNo + "]}");
            }
            // The result screen is opened either way, with the deal id as a string (empty when
            // there is no deal info) and the raw response, which that screen reads back as
            // superverifyresponse.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://quickverifyresult"));
            intent.putExtra("dealid", dpMPSimpleDealInfo != null ? ("" + dpMPSimpleDealInfo.getInt("DealId")) : "");
            intent.putExtra("superverifyresponse", dpObject);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        // Every failure is logged with the request URL, the sent parameters and the server
        // message, before checking which request failed.
        ConsumeReceiptLoganUtil.logan(request.url(), "customerid:" + accountService().customerId() + " usertype:" + accountService().userType() +
                " shopid:" + shopConfig().shopId() + " verifycount:" + consumeCount + " serialno:" + serialNo +
                " verifytype:" + verifyType, response.message().content());
        if (request == quickVerifyReq) {
            dismissDialog();
            quickVerifyReq = null;
            // Opens the error screen, passing the server message under the error extra.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://quickverifyresulterror"));
            intent.putExtra("error", response.message().content());
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == addButton) {
            // updateCount disables each button at its bound, so these steps stay within the
            // minimum and consumeMax.
            consumeCount ++;
            updateCount();
        } else if(v == subButton) {
            consumeCount --;
            updateCount();
        } else if (v == consumeButton) {
            quickVerify();
        }
    }

    @Override
    public void onProgressDialogCancel() {
        // Aborting and clearing the field means any late callback no longer matches quickVerifyReq
        // and is ignored.
        if (quickVerifyReq != null) {
            mapiService().abort(quickVerifyReq, this, true);
            quickVerifyReq = null;
        }
    }
}
