/*
 * Debug screen that logs in as another merchant account through two chained requests. The button
 * checks that all three fields are filled, then simulate posts them and shows a progress dialog.
 * When the reply carries an edper token, the merchant ID is stored through AccountSimulateHelper,
 * and getUserInfo exchanges the token for account data. loginSuccess applies that data and returns
 * to the home screen.
 */
package com.dianping.debug.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.debug.R;
import com.dianping.util.TextUtils;
import com.dianping.utils.AccountSimulateHelper;
import com.dianping.utils.IntentUtils;

public class SimulateLoginActivity extends MerchantActivity {

    private TextView mCurrentSimulateID;
    private EditText mMisID;
    private EditText mCode;
    private EditText mMerchantID;
    private Button mSimulateLogin;

    /**
     * Compared by identity in the shared callbacks to tell the two replies apart, and cleared once
     * each reply is handled.
     */
    private MApiRequest getUserInfoReq;
    private MApiRequest mSimulateReq;

    private DPObject dpLoginResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simulate_login);

        mCurrentSimulateID = findViewById(R.id.current_simulate_id_textview);
        mMisID = findViewById(R.id.mis_id_edit);
        mCode = findViewById(R.id.code_edit);
        mMerchantID = findViewById(R.id.merchant_id_edit);
        mSimulateLogin = findViewById(R.id.simulate_login_button);

        mSimulateLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mMisID.getText()) ||
                        TextUtils.isEmpty(mCode.getText()) ||
                        TextUtils.isEmpty(mMerchantID.getText())) {
                    showToast("请填写完整信息");
                    return;
                }

                simulate();
            }
        });
        // Shows the ID stored by an earlier simulation, read once when the screen is created.
        mCurrentSimulateID.setText("当前被模拟的商户：" + AccountSimulateHelper.getInstance(this).getSimulateId());
    }

    private void simulate() {
        mSimulateReq = mapiPost("https://api.merchant.example/mapi/simulateland.mp", this,
                "username", mMisID.getText().toString(),
                "elephantcode", mCode.getText().toString(),
                "shopaccountid", mMerchantID.getText().toString());
        mapiService().exec(mSimulateReq, this);
        showProgressDialog("正在登录...");
    }

    private void getUserInfo(String token) {
        getUserInfoReq = mapiPost("https://api.merchant.example/mapi/loginbyedper.mp", this,
                "edper", token);
        mapiService().exec(getUserInfoReq, this);
    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if (mApiRequest == mSimulateReq) {
            mSimulateReq = null;
            String edper =((DPObject) mApiResponse.result()).getString("edper");
            // An empty or missing edper ends the attempt with a failure toast and no second
            // request.
            if (!TextUtils.isEmpty(edper)) {
                // The ID is stored before the second request finishes, so it stays stored even if
                // that request fails.
                AccountSimulateHelper.getInstance(this).setSimulateID(mMerchantID.getText().toString());
                getUserInfo(edper);
            } else {
                dismissDialog();
                showToast("模拟失败");
            }
        } else if (mApiRequest == getUserInfoReq) {
            getUserInfoReq = null;
            dpLoginResult = (DPObject) mApiResponse.result();
            loginSuccess(dpLoginResult);
        }
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        // A failure of either request closes the progress dialog and shows the server message.
        if (mApiRequest == mSimulateReq) {
            dismissDialog();
            mSimulateReq = null;
            showToast(mApiResponse.message().content());
        } else if (mApiRequest == getUserInfoReq) {
            dismissDialog();
            getUserInfoReq = null;
            showShortToast(mApiResponse.message().content());
        }
    }

    private void loginSuccess(DPObject dpMerchantAccount) {
        dismissDialog();
        // A null account result only dismisses the dialog and leaves the screen open.
        if (dpMerchantAccount != null) {
            accountService().update(dpMerchantAccount);
            jump();
        }
    }

    private void jump() {
        // Clears the task back to the home screen, so this screen is gone after success.
        IntentUtils.goHomeClearTask(this);
        showToast("模拟成功");
    }
}
