package com.dianping.merchant.main.activity.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.main.utils.ConfigUtils;
import com.dianping.utils.DSLog;
import com.dianping.utils.IntentUtils;
import com.dianping.utils.PreferencesUtils;
import com.dianping.utils.RequestUrlBuilder;
import com.dianping.widget.DSHandler;

import org.json.JSONObject;

public class SplashScreenActivity extends MerchantActivity {

    /**
     * Routes on message 1, which is posted 2000 ms after the edper request ends. A logged-in user
     * goes on to the connected-account check, which finishes this activity later, in its own
     * callbacks. A user who is not logged in is sent on at once and this activity finishes here.
     */
    private final DSHandler handler = new DSHandler(this) {
        @Override
        public void handleRealMessage(final Message msg) {
            if (msg.what == 1) {
                if (isLogined()) {
                    checkIsGrayscale(edper());
                } else {
                    // A non-empty saved account history sends the user to login. An empty or
                    // missing history sends the user to the launch screen instead.
                    String accs = preferences().getString("history_account_", "");
                    if (!TextUtils.isEmpty(accs)) {
                        IntentUtils.login(SplashScreenActivity.this);
                    } else {
                        IntentUtils.launch(SplashScreenActivity.this);
                    }
                    finish();
                }
            }
        }
    };
    /**
     * Each of these request fields holds the most recent request of its kind. The response
     * callbacks compare requests with == against these fields, so each field must be set before
     * its exec call.
     */
    private MApiRequest deperRequest;
    private MApiRequest configRequest;
    private MApiRequest grayscaleRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpwedmer://startup"));
        startActivity(intent);
        finish();
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.splash_screen);
    }

    @Override
    public ActionBarType actionBarType() {
        return ActionBarType.NONE;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Returns true without calling super, so every key event is consumed, including back. The
        // user cannot leave the splash screen with keys.
        return true;
    }

    @Override
    public boolean locationCare() {
        return true;
    }

    /**
     * Reads the "Edper" field of the JSON profile stored in the "account" preferences. If the
     * profile is missing or malformed, the JSON parse throws and the error is logged. An empty
     * result falls back to the account service's edper.
     */
    String getOldEdper() {
        String olderper = "";
        try {
            SharedPreferences pref = getSharedPreferences("account", MODE_PRIVATE);
            DSLog.i(pref.getString("profile", ""));
            olderper = new JSONObject(pref.getString("profile", "")).getString("Edper");
        } catch (Exception e) {
            DSLog.e(e.getLocalizedMessage());
        }

        if (TextUtils.isEmpty(olderper))
            olderper = accountService().edper();
        return olderper;
    }

    protected void updateEdper() {
        deperRequest = mapiPost("https://api.merchant.example/mapi/loginbyedper.mp", this, "edper",
                getOldEdper());
        mapiService().exec(deperRequest, this);
    }

    public void checkIsGrayscale(String edper) {
        grayscaleRequest = mapiPost("https://api.merchant.example/mapi/accountconnectverify.mp", this, "edper",
                edper);
        mapiService().exec(grayscaleRequest, this);
    }

    @Override
    protected boolean needCheckLogin() {
        return false;
    }

    protected void checkConfig() {
        RequestUrlBuilder requestUrlBuilder = RequestUrlBuilder.createBuilder("http://api.merchant.example/");
        requestUrlBuilder.appendPath("merchant/index/config.mp");
        // This is a POST with no body, and caching is disabled, so every call reaches the server.
        configRequest = new BasicMApiRequest(requestUrlBuilder.buildUrl(), "POST", null, CacheType.DISABLED, false, null);
        mapiService().exec(configRequest, this);
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // Updates the account from the login result and then clears the old "account" preferences,
        // so later calls to getOldEdper use the account service. The finally block schedules
        // routing even if the cast or the update throws.
        if (request == deperRequest) {
            try {
                DPObject dpLoginResult = (DPObject) response.result();
                accountService().update(dpLoginResult);
                getSharedPreferences("account", MODE_PRIVATE).edit().clear().commit();
            } catch (Exception e) {
                DSLog.e(e.getLocalizedMessage());
            } finally {
                handler.sendEmptyMessageDelayed(1, 2000);
            }
        }

        // A null result leaves the stored sound setting and config untouched.
        // ConfigUtils.updateConfig runs only after both values are written.
        if (request == configRequest) {
            configRequest = null;
            DPObject result = (DPObject) response.result();
            if (result != null){
                PreferencesUtils.putBoolean(this, "sound_setting_status", result.getBoolean("Status"));
                PreferencesUtils.putString(this, "dp_config", result.getString("Config"));
                ConfigUtils.updateConfig();
            }
        }

        // The flag is written only when a result is present, but home is opened in either case.
        if (request == grayscaleRequest){
            grayscaleRequest = null;
            DPObject result = (DPObject) response.result();
            if (result != null){
                PreferencesUtils.putBoolean(this, "MeiTuanFlag", result.getBoolean("IsConnectedAccount"));
            }
            IntentUtils.goHome(this);
            finish();
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        // A failed edper request still schedules the routing message, so the splash screen moves
        // on.
        if (request == deperRequest) {
            try {
                DSLog.e(response.message().toString());
            } catch (Exception e) {
                DSLog.e(e.getLocalizedMessage());
            } finally {
                handler.sendEmptyMessageDelayed(1, 2000);
            }
        }

        // A failed check stores false for the flag and ends the same way as a success, by opening
        // home and finishing.
        if (request == grayscaleRequest){
            grayscaleRequest = null;
            PreferencesUtils.putBoolean(this, "MeiTuanFlag", false);
            IntentUtils.goHome(this);
            finish();
        }
    }
}
