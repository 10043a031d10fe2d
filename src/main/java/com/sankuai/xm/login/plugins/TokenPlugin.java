/*
 * After a sign-in with result code 0, and whenever updateAppToken is called, posts the account's
 * token together with its uid and app id to the HTTP host. Only a successful answer reaches the
 * listeners; a failure is only logged and not sent again.
 */
package com.sankuai.xm.login.plugins;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.xm.base.ElephantAuthRequest;
import com.sankuai.xm.login.AccountManager;
import com.sankuai.xm.login.ConnectionClient;
import com.sankuai.xm.login.LoginLog;
import com.sankuai.xm.login.beans.AuthResult;
import com.sankuai.xm.login.manager.ConnectionManager;
import com.sankuai.xm.login.setting.SettingFactory;
import com.sankuai.xm.network.httpurlconnection.HttpJsonCallback;
import com.sankuai.xm.network.httpurlconnection.HttpScheduler;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers the app's push token of the signed-in account with the server
 * ({http host}/token/api/v1/set) after each sign-in and whenever the app sets a new one; the
 * listeners are told once the server took it.
 */
public class TokenPlugin extends AbstractPlugin<ConnectionClient.TokenListener> {

    private static final String URL_SET_TOKEN = "/token/api/v1/set";

    public TokenPlugin(Context context, ConnectionManager connectManager) {
        super(PLUGIN_TOKEN, context, connectManager);
    }

    public void updateAppToken() {
        final String token = AccountManager.getInstance().getToken();
        // Without a token nothing is sent, so the listeners hear nothing.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("u", AccountManager.getInstance().getUid());
        params.put("ai", AccountManager.getInstance().getAppId());
        params.put("dt", 1);
        params.put("token", token);
        String url = SettingFactory.getInstance().getHttpHost(false) + URL_SET_TOKEN;
        ElephantAuthRequest request = new ElephantAuthRequest(url, params, new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject result) throws Exception {
                synchronized (mPluginListeners) {
                    for (ConnectionClient.TokenListener listener : mPluginListeners) {
                        // Listeners get the token captured when the request was built, even if the
                        // account's token changed in the meantime.
                        listener.onTokenChanged(token);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) throws Exception {
                LoginLog.w("TokenPlugin::updateAppToken => code = " + code + ", message = " + message);
            }
        });
        // Handed to HttpScheduler with priority 0; the callback above handles the outcome.
        HttpScheduler.getInstance().post(request, 0);
    }

    @Override
    public void onAuth(AuthResult result) {
        // A null or failed sign-in result sends nothing.
        if (result != null && result.getResultCode() == 0) {
            updateAppToken();
        }
    }
}
