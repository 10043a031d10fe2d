/*
 * Customizes the merchant JS bridge: shares go out with feed forced to 3, and user-info requests
 * are answered with a JSON object built from account, statistics, device and shop data.
 */
package com.dianping.utils;

import com.dianping.app.StatisticManager;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.web.js.MerchantJSBPerformer;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.titans.js.IJSHandlerDelegate;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titansmodel.TTShare;
import com.dianping.titansmodel.TTUserInfo;
import com.dianping.titansmodel.apimodel.ShareTitans;
import com.dianping.util.DeviceUtils;
import com.dianping.util.Log;
import com.dianping.util.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WedMerchantJSBPerformer extends MerchantJSBPerformer {


    @Override
    public void share(ShareTitans shareTitans, IJSHandlerDelegate<TTShare> callback) {
        // Overwrites any feed value the page supplied before delegating.
        shareTitans.feed = 3;
        super.share(shareTitans,callback);
    }

    @Override
    public void getUserInfo(IJSHandlerDelegate<TTUserInfo> callback) {
        DefaultAccountService accountService = MerBaseApplication.instance().accountService();
        TTUserInfo userInfo = new TTUserInfo();
        String token = accountService.newToken();
        // The token field stays unset when the token is empty, but edper below is still written
        // with the raw token.
        if(!TextUtils.isEmpty(token)){
            userInfo.token = token;
        }
        userInfo.unionId = StatisticManager.getInstance().getUnionId();
        userInfo.userId = ""+ B2CAccountSwitch.getInstance().getUserId();
        JSONObject jsonObject = userInfo.writeToJSON();
        try {
            jsonObject.put("dpid", DeviceUtils.dpid());
            jsonObject.put("edper",token);
            jsonObject.put("shopId",MerBaseApplication.instance().shopConfig().shopId());
            jsonObject.put("shopAccountId",accountService.shopAccountId());
            jsonObject.put("userType",accountService.userType());
        } catch (JSONException e) {
            Log.e(e.toString());
        }
        ((BaseJsHandler)callback).jsCallback(jsonObject);
    }
}
