/*
 * Runs a QR scanner screen on top of the zxing capture flow and returns a decoded code to the
 * calling activity. Plain-text and email codes are put in the result intent under "text" with
 * RESULT_OK, and the screen then closes. Lifecycle callbacks report to the application object, and
 * each resume also publishes the page URL through SchemaHelper.
 */
package com.dianping.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dianping.android_wedmer_order.R;
import com.dianping.app.DPApplication;
import com.dianping.util.Log;
import com.dianping.util.SchemaHelper;
import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.TextParsedResult;

/**
 * 二维码扫描
 */
public class WedQRScanActivity extends CaptureActivity {
    private String TAG = WedQRScanActivity.class.getName();
    private View titleBarView;//自定义Title
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DPApplication.instance().activityOnCreate(this);
        // init reads the titleBarView field, so the custom title is wired only if
        // getCustomTitleBar has filled that field before this call; otherwise initActionBar does
        // nothing.
        init();
    }

    @Override
    protected void handleDecodeResult(Result rawResult, ResultHandler resultHandler) {
        // Only the TEXT and EMAIL_ADDRESS types are handled; any other type sets no result and
        // leaves the scanner open.
        ParsedResult parsedResult = ResultParser.parseResult(rawResult);
        ParsedResultType type = parsedResult.getType();
        if (type.equals(ParsedResultType.TEXT)) {
            try {
                Intent resultIntent = new Intent();
                // The cast relies on the TEXT check above; if anything here throws, the stack
                // trace is printed, no result is set and the screen stays open.
                String textCode = ((TextParsedResult) parsedResult).getText();

                resultIntent.putExtra("text", textCode);

                //设置返回数据
                this.setResult(RESULT_OK, resultIntent);
                this.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type.equals(ParsedResultType.EMAIL_ADDRESS)) {
            try {
                // For email codes the handler's display text is returned; a failure is logged with
                // its message and the screen stays open.
                String qrcode = resultHandler.getDisplayContents().toString();
                handleDecodeEmail(qrcode);

            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }

    }

    public String getMyUrl() {
        if (getIntent().getDataString() != null)
            return getIntent().getDataString();
        else
            return "class://" + getClass().getName();
    }

    @Override
    protected void onPause() {
        DPApplication.instance().activityOnPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        DPApplication.instance().activityOnDestory(this);
        super.onDestroy();
    }

    /**
     * Same result contract as the TEXT branch: the string goes back under "text" with RESULT_OK
     * before finishing.
     */
    public void handleDecodeEmail(String qrcode) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("text", qrcode);
        //设置返回数据
        this.setResult(RESULT_OK, resultIntent);
        this.finish();
    }

    @Override
    protected boolean isNeedClearScanFrame() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Publishes the getMyUrl value each time the screen comes to the front.
        SchemaHelper.putUrlSchemaOnShow(this.getMyUrl());
        DPApplication.instance().activityOnResume(this);
    }

    private void initStatusView() {
        TextView statusView = (TextView) findViewById(R.id.status_view);
        if (statusView != null) {
            statusView.setText(getString(com.dianping.debug.R.string.qr_code_tips));
        }
    }

    private void init() {
        initStatusView();
        initActionBar(titleBarView);
    }

    /**
     * 新增自定义Title
     * @return
     */
    @Override
    protected View getCustomTitleBar() {
        // Inflated with no parent and kept in titleBarView so init can wire it later.
        titleBarView = LayoutInflater.from(this).inflate(R.layout.layout_qrcode_title, null);
        return titleBarView;
    }

    /**
     * 初始化title
     * @param titleBarView
     */
    protected void initActionBar(View titleBarView) {
        if(titleBarView != null){
            // After this the field holds the title child view rather than the inflated root.
            this.titleBarView = titleBarView.findViewById(R.id.scan_bar_title);
            //找到左按钮
            View backView = titleBarView.findViewById(R.id.scan_left_title_button);
            backView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            View scanTip = titleBarView.findViewById(R.id.right_text_title_button);
            scanTip.setVisibility(View.GONE);
        }
    }
}
