/*
 * One bridge handler for many methods: exec strips a leading "dpmerchant." from the method name
 * and picks the performer call by the remaining name. Most methods first read the call's arguments
 * into their own model via readFromJSON; getLocation and shareImage pass the raw JSON, and
 * getUserInfo, login and logout pass nothing. Every branch hands this handler to the performer as
 * the delegate through which the answer reaches the page. A missing performer or an unknown name
 * ends the call with error -1 "ERR_NOT_SUPPORTED".
 */
package com.dianping.titansadapter.js;

import com.dianping.titans.js.DelegatedJsHandler;
import com.dianping.titans.js.IJSHandlerDelegate;
import com.dianping.titansadapter.IJSBPerformer;
import com.dianping.titansadapter.TitansWebManager;
import com.dianping.titansmodel.apimodel.BindTitans;
import com.dianping.titansmodel.apimodel.ChooseImageTitans;
import com.dianping.titansmodel.apimodel.DownloadImageTitans;
import com.dianping.titansmodel.apimodel.PayTitans;
import com.dianping.titansmodel.apimodel.PlayVoiceTitans;
import com.dianping.titansmodel.apimodel.PreviewImageTitans;
import com.dianping.titansmodel.apimodel.ShareTitans;
import com.dianping.titansmodel.apimodel.UploadPhotoTitans;

import org.json.JSONObject;

/**
 * Serves the standard bridge methods (chooseImage, share, getLocation ...) through the app's
 * performer: the call's arguments are read into the method's model and the performer answers
 * through this handler.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class PerformerJsHandler extends DelegatedJsHandler<JSONObject, Object> {

    @Override
    public void exec() {
        IJSBPerformer performer = TitansWebManager.getJSBPerformer();
        if (performer == null) {
            // Checked before the name is read, so with no performer every method, known or not,
            // fails the same way.
            jsCallbackError(-1, "ERR_NOT_SUPPORTED");
            return;
        }
        String method = jsBean().method;
        // E.g. "dpmerchant.share" becomes "share", so both spellings reach the same branch; a name
        // without the prefix is used as is. method must be non-null, since startsWith is called on
        // it.
        if (method.startsWith("dpmerchant.")) {
            method = method.substring("dpmerchant.".length());
        }
        JSONObject args = jsBean().argsJson;
        // Held as IJSHandlerDelegate so each performer call receives this handler through that
        // interface type.
        IJSHandlerDelegate delegate = this;
        if ("chooseImage".equals(method)) {
            ChooseImageTitans param = new ChooseImageTitans();
            param.readFromJSON(args);
            performer.chooseImage(param, delegate);
        } else if ("downloadImage".equals(method)) {
            DownloadImageTitans param = new DownloadImageTitans();
            param.readFromJSON(args);
            performer.downloadImage(param, delegate);
        } else if ("getLocation".equals(method)) {
            // The location options go to the performer as raw JSON; no model is built for them.
            performer.getLocation(args, delegate);
        } else if ("getUserInfo".equals(method)) {
            // These account calls take nothing from the page; any arguments sent are ignored.
            performer.getUserInfo(delegate);
        } else if ("login".equals(method)) {
            performer.login(delegate);
        } else if ("logout".equals(method)) {
            performer.logout(delegate);
        } else if ("bind".equals(method)) {
            BindTitans param = new BindTitans();
            param.readFromJSON(args);
            performer.bind(param, delegate);
        } else if ("pay".equals(method)) {
            PayTitans param = new PayTitans();
            param.readFromJSON(args);
            performer.pay(param, delegate);
        } else if ("playVoice".equals(method)) {
            PlayVoiceTitans param = new PlayVoiceTitans();
            param.readFromJSON(args);
            performer.playVoice(param, delegate);
        } else if ("previewImage".equals(method)) {
            PreviewImageTitans param = new PreviewImageTitans();
            param.readFromJSON(args);
            performer.previewImage(param, delegate);
        } else if ("share".equals(method)) {
            ShareTitans param = new ShareTitans();
            param.readFromJSON(args);
            performer.share(param, delegate);
        } else if ("shareImage".equals(method)) {
            performer.shareImage(args, delegate);
        } else if ("uploadPhoto".equals(method)) {
            UploadPhotoTitans param = new UploadPhotoTitans();
            param.readFromJSON(args);
            performer.uploadPhoto(param, delegate);
        } else {
            // Names matched by no branch above, the empty name included, get the same error as a
            // missing performer.
            jsCallbackError(-1, "ERR_NOT_SUPPORTED");
        }
    }
}
