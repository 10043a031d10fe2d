/*
 * Adds the merchant app's own behaviour to the base JS bridge performer. Logout goes through
 * IntentUtils with the handler's context, and sharing uses a fixed dpmer scheme URI. Photo uploads
 * go to the shared WebViewUploadPhotoStore with a PhotoUploadStoreByMapi backend. User info is
 * built from the application's account service, the statistics manager and the shop config.
 * getUserInfo replies by casting the delegate to BaseJsHandler and calling jsCallback, so it
 * expects a delegate of that type.
 */
package com.dianping.base.web.js;

import android.net.Uri;

import com.dianping.app.StatisticManager;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.web.upload.PhotoUploadStoreByMapi;
import com.dianping.base.web.utils.WebViewUploadPhotoStore;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.titans.js.IJSHandlerDelegate;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titansmodel.TTResult;
import com.dianping.titansmodel.TTUserInfo;
import com.dianping.util.DeviceUtils;
import com.dianping.util.Log;
import com.dianping.util.TextUtils;
import com.dianping.utils.B2CAccountSwitch;
import com.dianping.utils.IntentUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantJSBPerformer extends BaseJSBPerformer {

	@Override
	public void logout(IJSHandlerDelegate<TTResult> jsHandler) {
		IntentUtils.logout(jsHandler.getContext());
	}

    @Override
    protected Uri shareUri() {
        return Uri.parse("dpmer://shareto");
    }


    @Override
    protected void startUpload(List<String> filePaths, JsHandler jsHandler) {
        WebViewUploadPhotoStore.instance().startUpload(filePaths, jsHandler, new PhotoUploadStoreByMapi());
    }

    @Override
    public void getUserInfo(final IJSHandlerDelegate<TTUserInfo> jsHandler) {
        DefaultAccountService accountService = MerBaseApplication.instance().accountService();
        TTUserInfo info = new TTUserInfo();

        // The token goes into TTUserInfo only when it is non-empty; the "edper" key below gets the
        // raw token even when it is null or empty.
        String token = accountService.token();
        if (!TextUtils.isEmpty(token)) {
            info.token = token;
        }
        info.unionId = StatisticManager.getInstance().getUnionId();
        // Concatenating with an empty string turns the numeric id into text, so 123 becomes "123".
        info.userId = "" + B2CAccountSwitch.getInstance().getUserId();

        JSONObject object = info.writeToJSON();
        // These keys are added on top of the JSON from writeToJSON. On a JSONException the error
        // is logged and the callback is still sent with the keys put before the failure.
        try {
            object.put("dpid", DeviceUtils.dpid());
            object.put("edper", token);
            object.put("shopId", MerBaseApplication.instance().shopConfig().shopId());
            object.put("shopAccountId", accountService.shopAccountId());
            object.put("userType", accountService.userType());
        } catch (JSONException e) {
            Log.e(e.toString());
        }
        ((BaseJsHandler) jsHandler).jsCallback(object);
    }
}
