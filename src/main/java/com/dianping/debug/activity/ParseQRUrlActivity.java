/*
 * Reads a "qrurl" intent parameter, URL-decodes it and routes it by content. In a debug
 * environment, a URL whose query starts with the registration marker is first requested through
 * the mapi service; when that finishes, a list dialog asks for a login mock label, then every
 * debug domain of the "mapi_debug" service is pointed at the URL's scheme and authority and saved
 * to preferences. Other URLs either switch statistics into mock mode, get their scheme rewritten
 * and opened, or are opened as they are with ACTION_VIEW. The statistics-mock branch is the only
 * one that leaves the activity open without a pending request.
 */
package com.dianping.debug.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dianping.app.DPActivity;
import com.dianping.app.Environment;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.app.MerMApiDebug;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiRequestHandler;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.utils.DSLog;
import com.dianping.utils.IntentUtils;
import com.meituan.android.common.statistics.Statistics;

import java.net.URLDecoder;

public class ParseQRUrlActivity extends MerchantActivity {

    private final String TAG = ParseQRUrlActivity.class.getName();
    /**
     * Labels shown in the chooser dialog; the tapped index picks the label stored under
     * "loginMock", and "ppe" also starts the old login flow.
     */
    private static final String[] LogInMock = {"product", "beta", "ppe"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
    }

    void handleIntent() {
        try {
            String qrurlStr = getStringParam("qrurl");
            // A null or empty parameter closes the screen at once.
            if (TextUtils.isEmpty(qrurlStr)) {
                finish();
                return;
            }
            String qrurl = URLDecoder.decode(qrurlStr, "utf-8");
            final Uri uri = Uri.parse(qrurl);
            // Registration requires both a debug environment and a query that begins with exactly
            // this prefix; a query with other parameters first falls through to the later
            // branches.
            if (Environment.isDebug() && uri.getQuery() != null && uri.getQuery().startsWith("_=0__0&uid=")) {
                showProgressDialog("正在注册请稍后");
                final String mockUrl = uri.getScheme() + "://" + uri.getEncodedAuthority() + "/";
                // The full decoded URL is itself the request, with caching disabled so each scan
                // reaches the server; the response body is ignored.
                mapiService().exec(BasicMApiRequest.mapiGet(qrurl, CacheType.DISABLED), new MApiRequestHandler() {
                    @Override
                    public void onRequestStart(MApiRequest req) {
                    }

                    @Override
                    public void onRequestProgress(MApiRequest req, int current, int total) {

                    }

                    @Override
                    public void onRequestFinish(MApiRequest req, MApiResponse response) {
                        dismissDialog();
                        onSuccessMock(mockUrl);
                    }

                    @Override
                    public void onRequestFailed(MApiRequest req, MApiResponse response) {
                        dismissDialog();
                        // A failure whose error text is "malformed content" still counts as a
                        // registration, so a reply the client cannot parse does not block the mock
                        // setup.
                        if ("malformed content".equals(response.error())) onSuccessMock(mockUrl);
                        else {
                            showShortToast("注册失败");
                            finish();
                        }
                    }
                });

            } else if (qrurl.contains("validate-ocean.example")) {
                // The statistics mock points at the full scanned URI, path and query included.
                Statistics.enableMock();
                Statistics.setMockUri(uri);
            } else if (qrurl.contains("dianping://playpicasso")) {
                // String.replace swaps every occurrence of the prefix, and the rest of the URL is
                // kept unchanged.
                qrurl = qrurl.replace("dianping://playpicasso", "dpmer://mtapicasso");
                openExternalUrl(qrurl);
            } else {
                openExternalUrl(qrurl);
            }
        } catch (Exception e) {
            // Errors from decoding or parsing are logged and the screen closes, with nothing shown to the user.
            DSLog.e(TAG, e.getMessage());
            finish();
        }
    }

    /**
     * Nothing is changed until the user taps an item in the dialog.
     */
    void onSuccessMock(final String mockUrl) {
        //如果注册成功之后，选择MOCK ENV
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(LogInMock, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dia, int which) {
                // commit writes synchronously, so the label is stored before the domains change.
                DPActivity.preferences().edit().putString("loginMock", LogInMock[which]).commit();
                MerMApiDebug debugAgent = (MerMApiDebug) getService("mapi_debug");
                debugAgent.setSwitchDomain(mockUrl);
                debugAgent.setMapiDomain(mockUrl);
                debugAgent.setOneDebugDomain(mockUrl);
                debugAgent.setThreeDebugDomain(mockUrl);
                debugAgent.setTwoDebugDomain(mockUrl);
                debugAgent.setFourDebugDomain(mockUrl);
                debugAgent.setFiveDebugDomain(mockUrl);
                debugAgent.setSixDebugDomain(mockUrl);
                debugAgent.setConfigDebugDomain(mockUrl);
                debugAgent.setLocateDebugDomain(mockUrl);
                debugAgent.setWbcDebugDomain(mockUrl);
                // The values saved here are read back from the agent's getters rather than taken
                // from mockUrl, so the file holds whatever the agent keeps after the setters; each
                // key repeats its setter's name.
                SharedPreferences sp = getSharedPreferences("com.dianping.mapidebugagent", Context.MODE_PRIVATE);
                sp.edit().putString("setSwitchDomain", debugAgent.switchDomain())
                        .putString("setMapiDomain", debugAgent.mapiDomain())
                        .putString("setOneDebugDomain", debugAgent.oneDebugDomain())
                        .putString("setTwoDebugDomain", debugAgent.twoDebugDomain())
                        .putString("setThreeDebugDomain", debugAgent.threeDebugDomain())
                        .putString("setFourDebugDomain", debugAgent.fourDebugDomain())
                        .putString("setFiveDebugDomain", debugAgent.fiveDebugDomain())
                        .putString("setSixDebugDomain", debugAgent.sixDebugDomain())
                        .putString("setConfigDebugDomain", debugAgent.configDebugDomain())
                        .putString("setLocateDebugDomain", debugAgent.locateDebugDomain())
                        .putString("setWbcDebugDomain", debugAgent.wbcDebugDomain)
                        .commit();
                Statistics.enableDebug();
                Statistics.enableMock();
                Statistics.setMockUri(Uri.parse(mockUrl));
                SharedPreferences environment = getSharedPreferences("environment", Context.MODE_PRIVATE);
                // apply writes asynchronously, unlike the commits above.
                environment.edit().putString("net", "mock").apply();
                showToast("注册成功");
                // RESULT_OK is set before finish so the caller sees success.
                setResult(RESULT_OK);
                if (LogInMock[which].equals("ppe")) {
                    IntentUtils.oldlogin(ParseQRUrlActivity.this);
                }
                finish();
            }
        });
        builder.show();
    }

    @Override
    public void onProgressDialogCancel() {
        super.onProgressDialogCancel();
        finish();
    }

    protected void openExternalUrl(String url) {
        try {
            // If no activity can handle the URI, startActivity throws, a toast shows the URL and
            // no result is set; the screen finishes either way.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
            this.setResult(RESULT_OK);
        } catch (Exception e) {
            showShortToast("open url failed : " + url);
        }
        finish();
    }
}
