/*
 * Signs a merchant in, either with a typed name and password or with a single-sign-on token read
 * from preferences, and then leaves the screen. Each login reply is an account object that
 * checkLoginResult routes to one of four outcomes: phone binding, password change, integrity
 * verification, or a block message; any other reply goes to loginSuccess. loginSuccess stores the
 * account and sends one last verify request. Its reply or failure sets a preference flag and calls
 * jump, which opens the intent passed in the "intent" extra, or the home screen, and then
 * finishes. Each request field is non-null only while that request is in flight, and the callbacks
 * tell replies apart by comparing against these fields.
 */
package com.dianping.merchant.main.activity.account;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.AccountHisHelper;
import com.dianping.utils.CollectionUtils;
import com.dianping.utils.Environment;
import com.dianping.utils.IntentUtils;
import com.dianping.utils.PreferencesUtils;
import com.dianping.utils.UpdateHelper;
import com.dianping.widget.CircleImageView;
import com.dianping.widget.view.NovaButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class LoginActivity extends MerchantActivity implements View.OnClickListener {
    public static final int MAX_ACCOUNT_COUNT = 6;
    private boolean isDebug;
    /**
     * onActivityResult treats RESULT_OK from every one of these codes the same way, ending in
     * loginSuccess with the current dpLoginResult. Only CHANGE and INTEGRITY get extra handling
     * first.
     */
    public final int REQUEST_CODE_CHANGE = 0xff01;
    public final int REQUEST_CODE_FORGET = 0xff11;
    public final int REQUEST_CODE_PHONE = 0xff21;
    public final int REQUEST_INTEGRITY_VERFICATION = 0xff31;
    EditText userNameEditText;
    EditText pwdEditText;
    Button loginButton;
    View userHistoryView;
    /**
     * Latest account object. It is overwritten by the password and token login replies, by a
     * CHANGE result that carries one, and by the verify reply in onRequestFinish.
     */
    private DPObject dpLoginResult;
    ArrayList<String> accountList = new ArrayList<String>();

    private MApiRequest loginReq;
    private MApiRequest getUserInfoReq;
    private MApiRequest loginByTokenReq;
    private MApiRequest grayscaleRequest;

    /**
     * Read once from the "sso_token" preference in onCreate and sent by both getUserInfo and
     * loginByToken.
     */
    private String token;
    private String userImageUrl;
    /**
     * Screen to open after a successful login. jump uses it once and then clears it.
     */
    private Intent mExtraIntent;
    private CircleImageView userImage;

    /**
     * Set just before the headset receiver is registered; it starts the 10-second window the
     * receiver checks.
     */
    long startMills;
    // Plugging in a headset within 10 seconds of opening the screen turns on debug mode.
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                // A state of 1 means plugged in. isInitialStickyBroadcast drops the sticky
                // broadcast delivered at registration, so a headset that was already in does not
                // count. A plug at 9,999 ms enables debug mode; one at 10,000 ms does not.
                if (intent.getIntExtra("state", 0) == 1 && !isInitialStickyBroadcast() && System.currentTimeMillis() - startMills < 10000 && !isDebug) {
                    isDebug = true;
                    Toast.makeText(LoginActivity.this, "Debug模式", Toast.LENGTH_LONG).show();
                    Environment.debugable(true);
                }
            }
        }
    };


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Prefills the first stored name with the cursor at its end. The history picker only
        // becomes visible when at least one name exists.
        accountList = AccountHisHelper.intance(this).accountList();
        if (!CollectionUtils.isEmpty(accountList)) {
            userHistoryView.setVisibility(View.VISIBLE);
            userNameEditText.setText(accountList.get(0));
            userNameEditText.setSelection(userNameEditText.getText().length());
        }

        UpdateHelper.instance(configService()).checkUpdate(this);
        SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // The token is removed from preferences after the user-info request starts, so the prompt
        // comes up at most once per stored token. The field keeps the token for loginByToken.
        token = sp.getString("sso_token", "");
        if (token != null && !"".equals(token)) {
            getUserInfo();
            sp.edit().remove("sso_token").apply();
        }

        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        startMills = System.currentTimeMillis();
        registerReceiver(mReceiver, filter);

        // Read after the receiver is registered; a headset plug while debug is already on is
        // ignored by the receiver.
        isDebug = Environment.isDebug();
        Intent intent = getIntent();
        // onNewIntent replaces this the same way, so a new intent with no "intent" extra leaves
        // nothing to open after login.
        mExtraIntent = intent != null ? intent.<Intent> getParcelableExtra("intent") : null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mExtraIntent = intent != null ? intent.<Intent> getParcelableExtra("intent") : null;
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.login_activity);
    }

    @Override
    public void onClick(View v) {
        if (v == loginButton) {
            login();
        } else if (v == userHistoryView) {
            // The dialog's items are built from accountList in order, so index "which" maps
            // straight back to the same entry.
            new AlertDialog.Builder(this).setTitle("选择账号")
                    .setItems(accountList.toArray(new String[accountList.size()]), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            userNameEditText.setText(accountList.get(which));
                            userNameEditText.setSelection(userNameEditText.getText().length());
                        }
                    }).show();
        } else if (v.getId() == R.id.retrieve) {
            startActivityForResult("dpmer://retrievetype", REQUEST_CODE_FORGET);
        } else if (v.getId() == R.id.login_by_phone) {
            startActivityForResult("dpmer://loginbyphone", REQUEST_CODE_PHONE);
        }
    }

    @Override
    public boolean canBack() {
        IntentUtils.launch(this);
        return super.canBack();
    }

    private void initView() {
        userNameEditText = (EditText) findViewById(R.id.username);
        pwdEditText = (EditText) findViewById(R.id.pwd);
        userHistoryView = findViewById(R.id.username_history);
        loginButton = (Button) findViewById(R.id.login_btn);
        loginButton.setOnClickListener(this);
        userHistoryView.setOnClickListener(this);
        findViewById(R.id.retrieve).setOnClickListener(this);
        findViewById(R.id.login_by_phone).setOnClickListener(this);
    }

    /**
     * The dialog is shown before its window content is set, so the custom layout replaces the
     * default content instead of being overwritten when the dialog is built. The name and image
     * views keep their layout defaults when the server values are empty.
     */
    private void showSSOAlert(DPObject userInfo) {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.sso_alertdialog);

        String name = userInfo.getString("UserName");
        if (name != null && !"".equals(name)) {
            TextView userName = (TextView) window.findViewById(R.id.sso_username);
            userName.setText(name);
        }

        userImageUrl = userInfo.getString("UserImageUrl");
        if (userImageUrl != null && !"".equals(userImageUrl)) {
            userImage = (CircleImageView) window.findViewById(R.id.sso_imageview);
            ImageLoader.getInstance().displayImage(userImageUrl, userImage);
        }

        NovaButton login = (NovaButton) window.findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                loginByToken();
                dlg.dismiss();
            }
        });

        NovaButton close = (NovaButton) window.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    private void getUserInfo() {
        getUserInfoReq = mapiPost("https://api.e.dianping.com/mapi/getuserinfo.mp", this, "token", token);
        mapiService().exec(getUserInfoReq, this);
    }

    private void loginByToken() {
        loginByTokenReq = mapiPost("https://api.e.dianping.com/mapi/loginbytoken.mp", this, "token", token);
        mapiService().exec(loginByTokenReq, this);
    }

    /**
     * Sends the account's Edper; the reply or failure is what finally calls jump.
     */
    private void grayscaleInfo(String edper) {
        grayscaleRequest = mapiPost("https://api.e.dianping.com/mapi/accountconnectverify.mp", this, "edper", edper);
        mapiService().exec(grayscaleRequest, this);
    }

    private void login() {
        String name = userNameEditText.getText().toString();
        String pass = pwdEditText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showAlert("请输入用户名");
            userNameEditText.requestFocus();
        } else if (TextUtils.isEmpty(pass)) {
            showAlert("请输入密码");
            pwdEditText.requestFocus();
        } else if (loginReq == null) {
            loginReq = mapiPost("https://api.e.dianping.com/mapi/login.mp", this, "user", name, "pass", pass);
            mapiService().exec(loginReq, this);
            showProgressDialog("正在登录...");
        }
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == loginReq) {
            dismissProgressDialog();
            loginReq = null;
            dpLoginResult = (DPObject) response.result();
            // The typed name is saved to history on every reply, before its flags are checked.
            // This includes a reply that needs binding or that is blocked.
            AccountHisHelper.intance(this).addHistoryAccount(this, userNameEditText.getText().toString());
            checkLoginResult(dpLoginResult);
        } else if (request == getUserInfoReq) {
            getUserInfoReq = null;
            DPObject dpUserInfoResult = (DPObject) response.result();
            // The token prompt appears only when SSOFlag is true; otherwise the reply is dropped.
            if (dpUserInfoResult.getBoolean("SSOFlag")) {
                showSSOAlert(dpUserInfoResult);
            }
        }
        if (request == loginByTokenReq) {
            dismissProgressDialog();
            dpLoginResult = (DPObject) response.result();
            // For a token login the history entry is the numeric ShopAccountId as text, for
            // example 12345 becomes "12345".
            AccountHisHelper.intance(this).addHistoryAccount(this, "" + dpLoginResult.getInt("ShopAccountId"));
            loginByTokenReq = null;
            checkLoginResult(dpLoginResult);
        }
        if (request == grayscaleRequest) {
            grayscaleRequest = null;
            // The flag is stored only for a non-null reply, but jump runs either way, so the
            // screen always leaves once this request returns.
            dpLoginResult = (DPObject) response.result();
            if (dpLoginResult != null)
                PreferencesUtils.putBoolean(this, "MeiTuanFlag", dpLoginResult.getBoolean("IsConnectedAccount"));
            jump();
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == loginReq) {
            dismissProgressDialog();
            loginReq = null;
            showShortToast(response.message().content());
        } else if (request == getUserInfoReq) {
            getUserInfoReq = null;
        } else if (request == loginByTokenReq) {
            dismissProgressDialog();
            loginByTokenReq = null;
            showShortToast(response.message().content());
        } else if (request == grayscaleRequest) {
            grayscaleRequest = null;
            // At this point dpLoginResult holds the signed-in account, so the flag is reset to
            // false only after a real login.
            if (dpLoginResult != null)
                PreferencesUtils.putBoolean(this, "MeiTuanFlag", false);
            jump();
        }
    }

    @Override
    public void onProgressDialogCancel() {
        // Aborts only the first in-flight request in this order; the verify request is not
        // cancelled here.
        if (loginReq != null) {
            mapiService().abort(loginReq, this, true);
            loginReq = null;
        } else if (getUserInfoReq != null) {
            mapiService().abort(getUserInfoReq, this, true);
            getUserInfoReq = null;
        } else if (loginByTokenReq != null) {
            mapiService().abort(loginByTokenReq, this, true);
            loginByTokenReq = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(mReceiver);
    }

    @Override
    protected boolean needCheckLogin() {
        // Returns false so that this screen opens without a signed-in account.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than OK are ignored, and the user stays on this screen.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHANGE && (data != null)) {
                // The binding or password screen may return a replacement account under
                // "merchantaccount". Without it, the account from the earlier login reply is used.
                dpLoginResult = (DPObject) data.getParcelableExtra("merchantaccount");
            }
            if (requestCode == REQUEST_INTEGRITY_VERFICATION) {
                AccountHisHelper.intance(this).addHistoryAccount(this, userNameEditText.getText().toString());
            }
            // Example: a password login that needed integrity verification returns here with OK,
            // records the typed name, and carries on to loginSuccess with the saved account.
            loginSuccess(dpLoginResult);
        }
    }

    private void jump() {
        if (mExtraIntent != null) {
            // Cleared after launching so a later jump cannot open it a second time; finish runs on
            // both paths.
            startActivity(mExtraIntent);
            mExtraIntent = null;
        } else {
            IntentUtils.goHome(this);
        }
        finish();
    }

    /**
     * The checks run in a fixed order, so a reply with both NeedBindPhone and NeedChangePwd true
     * only starts phone binding. An InterceptRequirement of 1 starts verification, 2 shows the
     * block toast and keeps the user here, and any other value is a success.
     */
    private void checkLoginResult(DPObject dpLoginResult) {
        if (dpLoginResult.getBoolean("NeedBindPhone")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://changephone"));
            intent.putExtra("edper", dpLoginResult.getString("Edper"));
            startActivityForResult(intent, REQUEST_CODE_CHANGE);
        } else if (dpLoginResult.getBoolean("NeedChangePwd")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://changepwd"));
            intent.putExtra("edper", dpLoginResult.getString("Edper"));
            startActivityForResult(intent, REQUEST_CODE_CHANGE);
        } else if (dpLoginResult.getInt("InterceptRequirement") == 1) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://integrityverification"));
            intent.putExtra("phone", dpLoginResult.getString("PhoneNo"));
            intent.putExtra("countrycode", dpLoginResult.getString("InterCode"));
            startActivityForResult(intent, REQUEST_INTEGRITY_VERFICATION);
        } else if (dpLoginResult.getInt("InterceptRequirement") == 2) {
            showShortToast("该帐号已被屏蔽登录");
        } else {
            loginSuccess(dpLoginResult);
        }
    }

    /**
     * A null account, for example an OK result from the forgot-password screen before any login,
     * does nothing.
     */
    private void loginSuccess(DPObject dpMerchantAccount) {
        if (dpMerchantAccount != null) {
            accountService().update(dpMerchantAccount);
            grayscaleInfo(dpMerchantAccount.getString("Edper"));
        }
    }
}
