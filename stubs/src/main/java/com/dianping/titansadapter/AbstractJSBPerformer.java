// Stand-in for the Titans adapter's performer base: every method the app does not serve answers the page with a failure.
package com.dianping.titansadapter;

import com.dianping.titans.js.IJSHandlerDelegate;
import com.dianping.titans.js.JsBridgeResult;
import com.dianping.titansmodel.TTBind;
import com.dianping.titansmodel.TTChooseImage;
import com.dianping.titansmodel.TTCityInfo;
import com.dianping.titansmodel.TTDownloadImage;
import com.dianping.titansmodel.TTFingerprint;
import com.dianping.titansmodel.TTPay;
import com.dianping.titansmodel.TTResult;
import com.dianping.titansmodel.TTShare;
import com.dianping.titansmodel.TTUploadPhoto;
import com.dianping.titansmodel.TTUserInfo;
import com.dianping.titansmodel.apimodel.BindTitans;
import com.dianping.titansmodel.apimodel.ChooseImageTitans;
import com.dianping.titansmodel.apimodel.DownloadImageTitans;
import com.dianping.titansmodel.apimodel.GetFingerprintTitans;
import com.dianping.titansmodel.apimodel.PayTitans;
import com.dianping.titansmodel.apimodel.PlayVoiceTitans;
import com.dianping.titansmodel.apimodel.PreviewImageTitans;
import com.dianping.titansmodel.apimodel.ShareTitans;
import com.dianping.titansmodel.apimodel.UploadPhotoTitans;

import org.json.JSONObject;

public abstract class AbstractJSBPerformer implements IJSBPerformer {

    @Override
    public void bind(BindTitans param, IJSHandlerDelegate<TTBind> callback) {
        callback.failCallback(null);
    }

    @Override
    public void login(IJSHandlerDelegate<TTResult> callback) {
        callback.failCallback(null);
    }

    @Override
    public void logout(IJSHandlerDelegate<TTResult> callback) {
        callback.failCallback(null);
    }

    @Override
    public void chooseImage(ChooseImageTitans param, IJSHandlerDelegate<TTChooseImage> callback) {
        callback.failCallback(null);
    }

    @Override
    public void downloadImage(DownloadImageTitans param, IJSHandlerDelegate<TTDownloadImage> callback) {
        callback.failCallback(null);
    }

    @Override
    public void getLocation(JSONObject param, IJSHandlerDelegate<JsBridgeResult> callback) {
        callback.failCallback(null);
    }

    @Override
    public void stopLocating() {
    }

    @Override
    public void getCityInfo(IJSHandlerDelegate<TTCityInfo> callback) {
        callback.failCallback(null);
    }

    @Override
    public void getUserInfo(IJSHandlerDelegate<TTUserInfo> callback) {
        callback.failCallback(null);
    }

    @Override
    public void getFingerprint(GetFingerprintTitans param, IJSHandlerDelegate<TTFingerprint> callback) {
        callback.failCallback(null);
    }

    @Override
    public void pay(PayTitans param, IJSHandlerDelegate<TTPay> callback) {
        callback.failCallback(null);
    }

    @Override
    public void playVoice(PlayVoiceTitans param, IJSHandlerDelegate<TTResult> callback) {
        callback.failCallback(null);
    }

    @Override
    public void previewImage(PreviewImageTitans param, IJSHandlerDelegate<TTResult> callback) {
        callback.failCallback(null);
    }

    @Override
    public void share(ShareTitans param, IJSHandlerDelegate<TTShare> callback) {
        callback.failCallback(null);
    }

    @Override
    public void shareImage(JSONObject param, IJSHandlerDelegate<TTShare> callback) {
        callback.failCallback(null);
    }

    @Override
    public void uploadPhoto(UploadPhotoTitans param, IJSHandlerDelegate<TTUploadPhoto> callback) {
        callback.failCallback(null);
    }
}
