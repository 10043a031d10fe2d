/*
 * Shows the outcome of a quick verification: how many coupons succeeded, their serials grouped for
 * reading, and the deal id. updateView prepares the text on a background thread from either the
 * debug serial list or the superverifyresponse extra, then posts a message to a DSHandler whose
 * handleRealMessage applies that text to the views. On success it also caps the height of the
 * description area after layout, and with no successes it swaps in a warning icon instead. One
 * button opens the verification record; the other just closes the screen.
 */
package com.dianping.merchant.t.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.tuan_dppos.R;
import com.dianping.utils.CollectionUtils;
import com.dianping.utils.DSHandler;
import com.dianping.utils.PXUtils;
import com.dianping.utils.ScreenUtils;

public class QuickVerifyResultActivity extends MerchantActivity implements View.OnClickListener {

    Button seeConsumeButton, goVerifyButton;
    TextView resultDescView, codeView, dealIdView;
    View iconView;
    /**
     * Text built off the UI thread and applied later by dsHandler; whether successSerialList is
     * empty decides which layout is used.
     */
    CharSequence resultDescViewText;
    String codeViewText, dealIdViewText;
    DPObject quickVerifyResultRes;
    String[] successSerialList;
    DSHandler dsHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

        // When schemetest is 1, sample serials are used instead of the response extra.
        if (getIntParam("schemetest") == 1) {
            setDebugData();
            return;
        }
        updateView();
    }

    private void setDebugData() {
        successSerialList = new String[] {"4558675118", "4558675119"};
        // The sample deal id goes into the intent so the shared path reads it the same way as on a
        // real launch.
        getIntent().putExtra("dealid", "983547363");
        updateView();
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.quick_verify_result_activity);
    }

    private void initView() {
        seeConsumeButton = (Button) findViewById(R.id.see_consume);
        goVerifyButton = (Button) findViewById(R.id.go_verify);
        resultDescView = (TextView) findViewById(R.id.result_desc);
        codeView = (TextView) findViewById(R.id.result_code);
        dealIdView = (TextView) findViewById(R.id.deal_id);
        iconView = findViewById(R.id.result_icon);

        seeConsumeButton.setOnClickListener(this);
        goVerifyButton.setOnClickListener(this);
    }

    void updateView() {
        // The handler applies the prepared fields; the worker thread fills them all before
        // sendEmptyMessage, so they are set by the time this runs.
        dsHandler = new DSHandler(this) {
            @Override
            public void handleRealMessage(Message msg) {
                dealIdView.setText(dealIdViewText);
                if (!CollectionUtils.isEmpty(successSerialList)) {
                    resultDescView.setText(resultDescViewText);
                    codeView.setText(codeViewText);
                    final View view = findViewById(R.id.desc_content);
                    // Posting to the view waits until it has been laid out, so getHeight returns
                    // its measured height.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            int total = ScreenUtils.getScreenHeightPixels(QuickVerifyResultActivity.this);
                            int base = ScreenUtils.getStatusBarHeight(getWindow()) + PXUtils.dip2px(QuickVerifyResultActivity.this, 185.0F);
                            // If the space left below the content is less than the status bar plus
                            // 185dp, the content height is capped at the screen height minus that
                            // base. With a 1920 px screen, a base of 615 and content of 1500, 420
                            // < 615, so the height becomes 1305.
                            if (total - view.getHeight() < base) {
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, total - base);
                                findViewById(R.id.desc_content).setLayoutParams(layoutParams);
                            }
                        }
                    });
                } else {
                    iconView.setBackgroundResource(R.drawable.purchase_warning);
                    resultDescView.setText(resultDescViewText);
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Skips the extra when setDebugData has already supplied the list.
                if (successSerialList == null) {
                    quickVerifyResultRes = getIntent().getParcelableExtra("superverifyresponse");
                    if (quickVerifyResultRes == null) {
                        showShortToast("缺少必要参数");
                        finish();
                        return;
                    }
                    successSerialList = quickVerifyResultRes.getStringArray("SuccessSerialNumberList");
                }
                dealIdViewText = formatString(getIntent().getStringExtra("dealid"));
                if (!CollectionUtils.isEmpty(successSerialList)) {
                    // One success gives a plain message; several give "共 N" with N in orange.
                    if (successSerialList.length == 1) {
                        resultDescViewText = "团购券消费成功";
                    } else {
                        SpannableStringBuilder span = new SpannableStringBuilder("共 ");
                        SpannableString sp = new SpannableString("" + successSerialList.length);
                        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        span.append(sp);
                        span.append(" 张团购券消费成功");
                        resultDescViewText = span;
                    }

                    SpannableStringBuilder span = new SpannableStringBuilder("");
                    // Serials are joined with a blank line between them and nothing after the last
                    // one.
                    for (int i = 0; i < successSerialList.length; i++) {
                        if (i == successSerialList.length - 1) {
                            span.append(formatString(successSerialList[i]));
                        } else {
                            span.append(formatString(successSerialList[i]) + "\n\n");
                        }
                    }
                    codeViewText = span.toString();
                } else {
                    // Shown when the list is null or empty.
                    resultDescViewText = "共 0 张团购券消费成功";
                }
                dsHandler.sendEmptyMessage(0x1);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        if (v == seeConsumeButton) {
            seeConsumeRecord();
        } else if (v == goVerifyButton) {
            finish();
        }
    }

    /**
     * Closes this screen and opens the verification record.
     */
    private void seeConsumeRecord() {
        finish();
        startActivity("dpmer://verifyrecord");
    }

    /**
     * Adds spaces after the 4th and 8th characters, so "1234567890" becomes "1234 5678 90" and
     * "123456" becomes "1234 56"; null gives an empty string and four or fewer characters stay
     * unchanged.
     */
    String formatString(String num) {
        String s;
        if (num == null) {
            s = "";
        } else {
            StringBuilder sb = new StringBuilder(num);
            if (sb.length() > 4) {
                sb.insert(4, " ");
                if (sb.length() > 9) {
                    sb.insert(9, " ");
                }
            }
            s = sb.toString();
        }
        return s;
    }
}
