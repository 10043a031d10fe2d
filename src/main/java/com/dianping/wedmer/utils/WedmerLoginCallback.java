/*
 * Handles both outcomes of the EPassport sign-in: on success it sends the access token to the
 * server, opens the home page and finishes the sign-in activity; on failure it shows a toast and
 * leaves the page open.
 */
package com.dianping.wedmer.utils;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.dianping.apimodel.RecordedperBin;
import com.dianping.app.DPApplication;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.errorhanding.BizApiException;

/**
 * Result of the EPassport sign-in. On success the new token (the account's edper, see
 * WedmerAccountService) is recorded on the server, the home page opens and the sign-in closes.
 */
public class WedmerLoginCallback implements EPassportSDK.ILoginCallback {

    @Override
    public void onLoginSuccess(FragmentActivity activity, User user) {
        // The signed-in user's token is used first; only when it is null or empty does the account
        // service's stored edper stand in.
        String edper = user == null ? null : user.getAccessToken();
        if (TextUtils.isEmpty(edper)) {
            edper = DPApplication.instance().accountService().edper();
        }
        if (!TextUtils.isEmpty(edper)) {
            RecordedperBin bin = new RecordedperBin();
            bin.edper = edper;
            // The result is not awaited and both handler methods do nothing, so home opens at once
            // whether or not the record succeeds.
            DPApplication.instance().mapiService().exec(bin.getRequest(), new RequestHandler<MApiRequest, MApiResponse>() {
                @Override
                public void onRequestFinish(MApiRequest request, MApiResponse response) {
                }

                @Override
                public void onRequestFailed(MApiRequest request, MApiResponse response) {
                }
            });
        }
        SchemeUtils.start(activity, SchemeUtils.scheme() + "home");
        activity.finish();
    }

    @Override
    public void onLoginFailure(FragmentActivity activity, BizApiException exception) {
        String message = exception == null ? null : exception.getShowMessage();
        // A null exception or an empty show message falls back to the fixed text.
        Toast.makeText(activity, TextUtils.isEmpty(message) ? "登录失败，请重试" : message, Toast.LENGTH_SHORT).show();
    }
}
