/*
 * Registers the device with a mock server whose address arrives in the launching intent, then lets
 * the user pick a mock environment and points the app's API domains and statistics collection at a
 * fixed mock base URL. onCreate sends an asynchronous GET carrying the device id, and the network
 * callback hops back to the main thread. Only a successful response opens the choice dialog.
 * Picking an item stores the choice, rewrites and persists the debug domains, turns on statistics
 * debug and mock mode, marks the environment as mock and closes the activity.
 */
package com.dianping.debug.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.dianping.app.DPActivity;
import com.dianping.app.DpIdManager;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.app.MerMApiDebug;
import com.meituan.android.common.statistics.Statistics;

import java.io.IOException;
import java.net.URLDecoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class StfMockActivity extends MerchantActivity {
    /**
     * Base URL written into every debug domain and used as the statistics mock URI once an
     * environment is chosen.
     */
    String mockMatch = "https://appmock.example/";
    /**
     * Labels shown in the environment dialog; the clicked position indexes back into this array to
     * get the stored value.
     */
    private static final String[] LogInMock = new String[]{"product", "beta", "ppe"};

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent in = getIntent();
        Uri uri = in.getData();
        final String matchPath;
        // The intent data must carry a url query parameter; its decoded value is the registration
        // endpoint requested below.
        matchPath = URLDecoder.decode(uri.getQueryParameter("url"));

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder().url(matchPath).get().addHeader("pragma-dpid", DpIdManager.getInstance().getDpid()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // OkHttp runs callbacks off the main thread, so the toast is posted to the main
                // looper.
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showShortToast("注册失败");
                    }
                });

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Only the success flag is read before the response is closed, which releases its
                // body, so the posted runnable sees just the boolean; success means a 2xx status.
                final boolean ok = response.isSuccessful();
                response.close();
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ok) {
                            showShortToast("注册失败");
                            return;
                        }
                        onSuccessRegisteMock();
                    }
                });
            }
        });
    }

    /**
     * 注册到mock后，弹出选择框，选择mock环境
     */
    private void onSuccessRegisteMock() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(StfMockActivity.this);
        dialog.setTitle("请选择mock环境");
        dialog.setItems(LogInMock, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Stores the chosen label under loginMock, e.g. position 1 gives beta; commit
                // writes synchronously before the domains change.
                DPActivity.preferences().edit().putString("loginMock", LogInMock[which]).commit();
                MerMApiDebug mapiAgent = (MerMApiDebug) (getService("mapi_debug"));
                // Every domain setter below receives the same mock base URL.
                mapiAgent.setSwitchDomain(mockMatch);
                mapiAgent.setMapiDomain(mockMatch);
                mapiAgent.setOneDebugDomain(mockMatch);
                mapiAgent.setThreeDebugDomain(mockMatch);
                mapiAgent.setTwoDebugDomain(mockMatch);
                mapiAgent.setFourDebugDomain(mockMatch);
                mapiAgent.setFiveDebugDomain(mockMatch);
                mapiAgent.setSixDebugDomain(mockMatch);
                mapiAgent.setConfigDebugDomain(mockMatch);
                mapiAgent.setLocateDebugDomain(mockMatch);
                mapiAgent.setWbcDebugDomain(mockMatch);
                // Values are read back from the agent's getters and saved under keys named after
                // the setters.
                SharedPreferences sharedPreferences = StfMockActivity.this.getSharedPreferences("com.dianping.mapidebugagent", MODE_PRIVATE);
                sharedPreferences.edit().putString("setSwitchDomain", mapiAgent.switchDomain()).putString("setMapiDomain", mapiAgent.mapiDomain()).
                        putString("setOneDebugDomain", mapiAgent.oneDebugDomain()).putString("setTwoDebugDomain", mapiAgent.twoDebugDomain()).
                        putString("setThreeDebugDomain", mapiAgent.threeDebugDomain()).putString("setFourDebugDomain", mapiAgent.fourDebugDomain()).
                        putString("setFiveDebugDomain", mapiAgent.fiveDebugDomain()).putString("setSixDebugDomain", mapiAgent.sixDebugDomain()).
                        putString("setConfigDebugDomain", mapiAgent.configDebugDomain()).putString("setLocateDebugDomain", mapiAgent.locateDebugDomain()).commit();
                //设置打开debug
                Statistics.enableDebug();
                //设置el采集mock模式
                Statistics.enableMock();
                Statistics.setMockUri(Uri.parse(mockMatch));
                SharedPreferences sp = getSharedPreferences("environment", MODE_PRIVATE);
                // Records that the network environment is now mock; apply writes asynchronously.
                sp.edit().putString("net", "mock").apply();
                showToast("成功注册到mock:"+LogInMock[which]+"环境");
                finish();

            }
        });
        // The dialog cannot be dismissed with back or an outside tap, so the user must pick one of
        // the three environments.
        dialog.setCancelable(false);
        dialog.show();
    }
}
