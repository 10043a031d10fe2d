/*
 * Extends the zxing capture screen so that each decoded code is routed by its content. onCreate
 * needs a selected shop or the hideShop extra; otherwise it opens the shop picker and waits for
 * request code 1102. init then reads the from extra and the hasPay flag and sets up the title bar
 * view that getCustomTitleBar inflated. handleDecodeResult handles the scan in one of these ways:
 * it returns the text to a js caller, hands short numeric codes to ConsumeReceiptUtil, or sends
 * payment codes to a payment page. Any other text is parsed, and URIs open other routes, while
 * email-type results start a two-step server lookup (getQrDealList, then getQrReceiptInfo) that
 * shares the qrcode and dpQRReceiptCheckDealInfo fields.
 */
package com.dianping.debug.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.app.Environment;
import com.dianping.app.JLAIntentUtils;
import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiRequestHandler;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.debug.R;
import com.dianping.merchant.t.consumereceipt.util.ConsumeReceiptLoganUtil;
import com.dianping.merchant.t.consumereceipt.util.ConsumeReceiptUtil;
import com.dianping.util.Log;
import com.dianping.util.SchemaHelper;
import com.dianping.utils.CollectionUtils;
import com.dianping.utils.DSLog;
import com.dianping.utils.DialogUtils;
import com.dianping.utils.JlaShowToastUtil;
import com.dianping.utils.MApiRequestUtils;
import com.dianping.utils.MeituanHelper;
import com.dianping.utils.StringConvertUtils;
import com.dianping.utils.TitansIntentUtils;
import com.dianping.widget.view.GAHelper;
import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.URIParsedResult;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QRScanActivity extends CaptureActivity {
    private static final String TAG = "";

    private View titlebarView;
    private TextView titleView;

    /**
     * Set by handleDecodeEmail before getQrDealList runs; the request parameters, the failure logs
     * and goToQRDealList all read it.
     */
    private String qrcode;
    /**
     * Holds the first lookup's response. getQrReceiptInfo reads its UserId, and it is only called
     * from inside that lookup's success handler, after this field is assigned.
     */
    private DPObject dpQRReceiptCheckDealInfo;

    /**
     * Copied from the from extra in init, so it may be null when the extra is absent, which the
     * isEmpty checks cover. The value js means the scan text is handed back to the caller instead
     * of being acted on here.
     */
    private String fromSrc = "";
    /**
     * True only when the launching URI carries hasPay=1. It switches the tip text and enables
     * payment-code routing in handleDecodeResult.
     */
    boolean hasPay = false;

    /**
     * Created in init, so it exists only once a shop is selected or hideShop is set.
     */
    private ConsumeReceiptUtil consumeReceiptUtil;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DPApplication.instance().activityOnCreate(this);

        // shopId -1 means no shop is selected. In that case, and without hideShop, setup waits for
        // onActivityResult with code 1102, which runs init on success and closes the screen
        // otherwise.
        if (getIntent().getBooleanExtra("hideShop", false) || MerBaseApplication.instance().shopConfig().shopId() != -1) {
            init();
        } else {
            // This call goes through the override below, so dealWithIntent and the fallback for a
            // missing activity apply.
            startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://selectshop")), 1102);
        }
    }

    @Override
    protected void onDestroy() {
        DPApplication.instance().activityOnDestory(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SchemaHelper.putUrlSchemaOnShow(getMyUrl());
        DPApplication.instance().activityOnResume(this);
    }

    public String getMyUrl() {
        return getIntent().getDataString() != null ? getIntent().getDataString() : "class://" + this.getClass().getName();
    }

    @Override
    protected void onPause() {
        DPApplication.instance().activityOnPause(this);
        super.onPause();
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        // The intent is adjusted by both helpers before launch. If no activity handles it,
        // MeituanHelper is given the scheme; any other failure is only logged, so callers never
        // see the exception.
        dealWithIntent(intent);
        try {
            super.startActivityFromFragment(fragment, intent, requestCode);
        } catch (ActivityNotFoundException e) {
            MeituanHelper meituanHelper = new MeituanHelper();
            meituanHelper.checkoutScheme(intent.getScheme(), this);
        } catch (Exception e) {
            DSLog.e(e.getMessage());
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        dealWithIntent(intent);
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            MeituanHelper meituanHelper = new MeituanHelper();
            meituanHelper.checkoutScheme(intent.getScheme(), this);
        } catch (Exception e) {
            DSLog.e(e.getMessage());
        }
    }

    private void initStatusView() {
        // The status view may be missing from the layout, hence the null check. This reads hasPay,
        // so it must run after init parses the flag.
        TextView statusView = (TextView) findViewById(R.id.status_view);
        if (statusView != null) {
            if (hasPay) {
                statusView.setText(getString(R.string.qr_code_pay_tips));
            } else {
                statusView.setText(getString(R.string.qr_code_tips));
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        try {
            super.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MeituanHelper meituanHelper = new MeituanHelper();
            meituanHelper.checkoutScheme(intent.getScheme(), this);
        } catch (Exception e) {
            DSLog.e(e.getMessage());
        }
    }

    /**
     * Passes the intent through TitansIntentUtils and then JLAIntentUtils before every fragment
     * launch and every launch that expects a result.
     */
    protected void dealWithIntent(Intent intent) {
        TitansIntentUtils.dealWithIntent(intent);
        JLAIntentUtils.dealWithIntent(intent);
    }

    private void init() {
        consumeReceiptUtil = new ConsumeReceiptUtil(this);

        fromSrc = getIntent().getStringExtra("from");

        Uri uri = getIntent().getData();
        // Only the exact value 1 sets the flag; hasPay=true or any other value leaves it false.
        if (uri != null && uri.getQueryParameter("hasPay") != null) {
            hasPay = uri.getQueryParameter("hasPay").equals("1");
        }
        initStatusView();
        // initActionBar does nothing if titlebarView is still null.
        initActionBar(titlebarView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1102 is the shop pick requested from onCreate and gates setup. 1002 is the pick made
        // from the title bar button, after which only the title is refreshed.
        if (requestCode == 1102) {
            if (resultCode == RESULT_OK) {
                init();
            } else {
                this.finish();
            }

        } else if (requestCode == 1002 && resultCode == RESULT_OK) {
            setSelfTitle(getShopName());
        }
    }

    @Override
    protected View getCustomTitleBar() {
        // Kept in a field so init can wire its buttons and title later.
        titlebarView = LayoutInflater.from(this).inflate(R.layout.layout_qrcode_title, null);
        return titlebarView;
    }

    @Override
    protected void handleDecodeResult(Result rawResult, ResultHandler resultHandler) {

        // A js caller gets the unmodified text, spaces included, as the qrcode extra, and the
        // screen closes.
        if (!TextUtils.isEmpty(fromSrc) && fromSrc.equals("js")) {
            Intent intent = new Intent();
            intent.putExtra("qrcode", rawResult.getText());
            setResult(RESULT_OK, intent);
            this.finish();
        } else {
            // Spaces are stripped only for the checks below; verifyForQrcode still receives the
            // original text.
            String res = rawResult.getText().replace(" ", "");
            // Example: "1234 5678 9012" becomes 123456789012, which has 12 digits, so it goes to
            // ConsumeReceiptUtil whatever hasPay is.
            if (res.length() < 13 && StringConvertUtils.isNumeric(res)) {
                consumeReceiptUtil.verifyForQrcode(rawResult.getText());
                return;
            }
            //支付宝付款码：24~30开头，16~24位数字  微信付款码：10~15开头，18位数字
            if (hasPay && StringConvertUtils.isNumeric(res)) {
                if (isWeChat(res)) {
                    jumpToPay("2", res);
                } else if (isAliPay(res)) {
                    jumpToPay("1", res);
                } else {
                    handleDecodeInternally(rawResult, resultHandler);
                }
            } else {
                handleDecodeInternally(rawResult, resultHandler);
            }
        }
    }

    private void handleDecodeInternally(Result rawResult, ResultHandler resultHandler) {
        // zxing classifies the text, and only the URI and EMAIL_ADDRESS types get their own
        // handling here.
        ParsedResult result = ResultParser.parseResult(rawResult);
        ParsedResultType type = result.getType();
        if (type.equals(ParsedResultType.URI)) {
            URIParsedResult uriResult = (URIParsedResult) result;
            try {
                Uri qruri = Uri.parse(uriResult.getURI());
                if (null != qruri) {
                    handleDecodeUri(qruri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type.equals(ParsedResultType.EMAIL_ADDRESS)) {
            try {
                // The handler's display text, not the raw text, becomes the code sent to the
                // server.
                String qrcode = resultHandler.getDisplayContents().toString();
                handleDecodeEmail(qrcode);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        } else {
            // Debug builds fall back to the library's default result display; other builds show a
            // format error dialog.
            if (Environment.isDebug()) {
                super.handleDecodeResult(rawResult, resultHandler);
            } else {
                goToQRFailed("二维码格式错误,请重新扫描");
            }
        }
    }

    protected void initActionBar(View view) {

        if (view != null) {
            titleView = (TextView) view.findViewById(R.id.scan_bar_title);
            view.findViewById(R.id.scan_left_title_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // A js caller gets no shop switcher and a fixed title. Otherwise a view event is
            // logged, and the button logs a click and opens the shop picker with request code
            // 1002.
            if (!TextUtils.isEmpty(fromSrc) && fromSrc.equals("js")) {
                view.findViewById(R.id.right_text_title_button).setVisibility(View.GONE);
                setSelfTitle("扫一扫");
            } else {
                String page_info_key = AppUtil.generatePageInfoKey(this);
                Statistics.getChannel("cbg").writeModelView(page_info_key, "b_k9x5kj5w", null, "c_r8fthzja");

                view.findViewById(R.id.right_text_title_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String page_info_key = AppUtil.generatePageInfoKey(QRScanActivity.this);
                        Statistics.getChannel("cbg").writeModelClick(page_info_key, "b_tnphbdxg", null, "c_r8fthzja");
                        GAHelper.instance().contextStatisticsEvent(QRScanActivity.this, "tuangou_ShopSelector", null, "tap");
                        Uri uri = Uri.parse("dpmer://selectshop");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivityForResult(intent, 1002);
                    }
                });
                setSelfTitle(getShopName());
            }
        }
    }

    private String getShopName() {

        // When shopId is -1, no shop is selected, so a placeholder prompt replaces the name.
        return MerBaseApplication.instance().shopConfig().shopId() != -1 ? MerBaseApplication.instance().shopConfig().shopFullName() : "请选择分店";
    }

    protected void setSelfTitle(CharSequence title) {
        // titleView is only set in initActionBar, so any title set before that is dropped.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

//    把码值当做email，请求核销系列接口
    private void handleDecodeEmail(String qrcode) {
        this.qrcode = qrcode;
        getQrDealList();
    }

    //验证二维码
    private void getQrDealList() {
        // Only the finish and failure callbacks act; start and progress are empty.
        MApiRequestHandler handler = new MApiRequestHandler() {
            public void onRequestStart(MApiRequest req) {
            }

            public void onRequestProgress(MApiRequest req, int count, int total) {
            }

            public void onRequestFinish(final MApiRequest request, MApiResponse response) {
                DPObject dpResult = (DPObject) response.result();
                dpQRReceiptCheckDealInfo = dpResult;

                boolean isMtExist = dpQRReceiptCheckDealInfo.getBoolean("IsMtExist");
                DPObject deallist = dpQRReceiptCheckDealInfo.getObject("DealList");
                // Exactly one deal in DealList fetches that deal's receipt directly, and several
                // deals open the deal list screen. With no deals and IsMtExist true, the server
                // Message is shown. Otherwise the attempt is logged and a no-coupon error is
                // shown.
                if (deallist != null && !CollectionUtils.isEmpty(deallist.getArray("List"))) {

                    if (deallist.getArray("List").length == 1) {
                        // The single deal's DealId and ProductType become the second request's
                        // dealid and producttype.
                        DPObject simpleDealInfo = deallist.getArray("List")[0].getObject("SimpleDealInfo");
                        getQrReceiptInfo(simpleDealInfo.getInt("DealId"), simpleDealInfo.getInt("ProductType"));
                    } else {
                        //跳转到二维码团购核销列表，总共有N团购券可核销，希望您选择一团购券进行核销
                        goToQRDealList();
                    }
                } else if (isMtExist) {
                    showMeituanInfo(dpResult.getString("Message"));
                } else {

                    // Logs the same parameters that were sent, with start fixed at 0, alongside
                    // the IsMtExist outcome.
                    ConsumeReceiptLoganUtil.logan(request.url(), "usertype:" + MerBaseApplication.instance().accountService().userType() + " shopid:" + MerBaseApplication.instance().shopConfig().shopId() + " customerid:" + MerBaseApplication.instance().accountService().customerId() + " qrcode:" + qrcode + " start:0", "isMtExist: false");
                    goToQRFailed("无可验团购券");
                }
            }

            public void onRequestFailed(MApiRequest req, MApiResponse resp) {

                ConsumeReceiptLoganUtil.logan(req.url(), "usertype:" + MerBaseApplication.instance().accountService().userType() + " shopid:" + MerBaseApplication.instance().shopConfig().shopId() + " customerid:" + MerBaseApplication.instance().accountService().customerId() + " qrcode:" + qrcode + " start:0", resp.message().content());
                // The server message is both logged and shown in the failure dialog.
                goToQRFailed(resp.message().content());
            }
        };

        // Account and shop values are read when the call is made, and start is always 0.
        MApiRequest qrcodecheckReq = MApiRequestUtils.mapiPost("https://api.merchant.example/mtuangou/app/mqrcodecheckismtcode.mp",
                handler,
                "usertype", "" + MerBaseApplication.instance().accountService().userType(),
                "shopid", "" + MerBaseApplication.instance().shopConfig().shopId(),
                "customerid", "" + MerBaseApplication.instance().accountService().customerId(),
                "edper", MerBaseApplication.instance().accountService().edper(),
                "qrcode", qrcode,
                "start", "0");

        MerBaseApplication.instance().mapiService().exec(qrcodecheckReq, handler);

    }

    //根据userid,dealid查询
    private void getQrReceiptInfo(final int dealid, final int type) {
        MApiRequestHandler handler = new MApiRequestHandler() {
            public void onRequestStart(MApiRequest req) {
            }

            public void onRequestProgress(MApiRequest req, int count, int total) {
            }

            public void onRequestFinish(MApiRequest req, MApiResponse response) {
                DPObject dpResult = (DPObject) response.result();
                // On success the full receipt object, its SerialNo and verify type 0 go to the
                // quick verify screen, while this scanner stays open.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://quickverifyreceipt"));
                intent.putExtra("dealreceiptinfo", dpResult);
                intent.putExtra("serialno", dpResult.getString("SerialNo"));
                intent.putExtra("verifytype", 0);
                startActivity(intent);
            }

            public void onRequestFailed(MApiRequest req, MApiResponse resp) {

                // UserId comes from the first lookup's stored result, the same value sent in the
                // request.
                ConsumeReceiptLoganUtil.logan(req.url(), "userid:" + dpQRReceiptCheckDealInfo.getInt("UserId") + " dealid:" + dealid + " producttype:" + type, resp.message().content());
                goToQRFailed(resp.message().content());
            }
        };

        MApiRequest qrcodereceiptReq = MApiRequestUtils.mapiPost("https://api.merchant.example/mtuangou/app/mnewqrcodequeryreceipt.mp",
                handler,
                "userid", "" + dpQRReceiptCheckDealInfo.getInt("UserId"),
                "dealid", "" + dealid,
                "edper", MerBaseApplication.instance().accountService().edper(),
                "producttype", "" + type);

        MerBaseApplication.instance().mapiService().exec(qrcodereceiptReq, handler);

    }

    private void goToQRDealList() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://qrdeallist"));
        // Forwards the scanned code to the deal list screen as the qrcode extra.
        intent.putExtra("qrcode", qrcode);
        startActivity(intent);
    }

    //二维码团购验证失败
    private void goToQRFailed(final String erroMsg) {

        consumeReceiptUtil.showAlertDialog(erroMsg, false);
    }

    //提示美团券信息，确认后跳转团购验证页
    private void showMeituanInfo(String info) {
        // Only the confirm button has an action: it dismisses the dialog, opens the verify route
        // and closes this screen. Cancel has no listener.
        DialogUtils.showAlert(this, "提示", info, "确定", "取消", false,
                (dialog, which) -> {

                    dialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://tuanverify"));
                    startActivity(intent);
                    QRScanActivity.this.finish();
                }, null).show();

    }

    private void jumpToPay(String type, String qrcode) {
        String shopName = MerBaseApplication.instance().shopConfig().shopFullName();
        int shopId = MerBaseApplication.instance().shopConfig().shopId();
        // Without a selected shop or a shop name, a toast is shown and scanning restarts after
        // 1000 ms instead of leaving the screen.
        if (shopId == -1 || TextUtils.isEmpty(shopName)) {
            JlaShowToastUtil.showToast(this, "请选择门店");
            restartPreviewAfterDelay(1000L);
            return;
        }
        String url = "key://MTAPicassoJS/src/receipt-bundle.js?shopName=" + Uri.encode(shopName) + "&shopId=" + shopId + "&paymentChannel=" + type + "&authCode=" + qrcode + "&platform=20040500&paymentMethod=1";
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://mtapicasso?url=" + URLEncoder.encode(url, "utf-8")));
            startActivity(intent);
            // The scanner closes once the payment page has been started.
            finish();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private boolean isAliPay(String res) {
        // "2812345678901234" has 16 digits and starts with 28, so it matches; the same prefix with
        // 25 digits does not.
        return StringConvertUtils.isNumeric(res) && res.length() >= 16 && res.length() <= 24 && (res.startsWith("24") || res.startsWith("25") || res.startsWith("26") || res.startsWith("27") || res.startsWith("28") || res.startsWith("29") || res.startsWith("30"));
    }

    private boolean isWeChat(String res) {
        // "134567890123456789" has 18 digits and starts with 13, so it matches; a 17-digit string
        // never does.
        return StringConvertUtils.isNumeric(res) && res.length() == 18 && (res.startsWith("10") || res.startsWith("11") || res.startsWith("12") || res.startsWith("13") || res.startsWith("14") || res.startsWith("15"));
    }


    private void handleDecodeUri(Uri uri) {
        try {
            // A URI carrying _wx_tpl opens the weex route with that parameter's value and a
            // hot-reload flag, then closes this screen. Any other URI is URL-encoded whole and
            // handed to the parseqrurl route, while the scanner stays open.
            if (uri.getQueryParameterNames().contains("_wx_tpl")){
                //调用 weex
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://weex"));
                intent.putExtra("url", uri.getQueryParameter("_wx_tpl"));
                intent.putExtra("hot-reload_controller","1");
                startActivity(intent);
                finish();
            }else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://parseqrurl"));
                intent.putExtra("qrurl", URLEncoder.encode(uri.toString(), "utf-8"));
                startActivity(intent);
            }
        }catch (UnsupportedEncodingException e){
            DSLog.e("",e.getMessage());
        }

    }

    @Override
    protected boolean isNeedClearScanFrame(){
        return false;
    }
}
