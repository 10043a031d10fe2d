/*
 * Uploads photos on behalf of a web page's "uploadImage" JS handler and reports progress back to
 * the page through jsCallback. execute reads uploadUrl, compressFactor and extra from the
 * handler's arguments, then sends a start callback. For each photo it compresses the image, posts
 * it with the shared parameters and sends an uploading callback carrying the response's Message.
 * It stops early once hasCancelled is set, then sends an end callback. Every exit finishes with
 * SUCCESS, including exits for missing inputs, handler or URL.
 */
package com.dianping.upload.ZeusWebView;

import android.text.TextUtils;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.debug.entity.BizModule;
import com.dianping.debug.entity.DebugDataSource;
import com.dianping.photo.ShopImageData;
import com.dianping.resservice.ResTask;
import com.dianping.resservice.impl.AbstractResTask;
import com.dianping.upload.UploadUtils;
import com.dianping.util.Log;
import com.dianping.utils.DPDomainUtils;
import com.dianping.utils.Environment;
import com.dianping.utils.ImageUtils;
import com.dianping.zeus.js.JsHost;
import com.dianping.zeus.js.jshandler.JsHandler;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ZeusUploadTask extends AbstractResTask {

    private ArrayList<ShopImageData> mPhotos;
    private JsHost mJsHost;

    public ZeusUploadTask(final ArrayList<ShopImageData> photos, final JsHost host) {
        this.mPhotos = photos;
        this.mJsHost = host;
    }

    @Override
    public void execute() {
        // Missing photos or host count as success, and no callbacks are sent.
        if (mPhotos == null || mJsHost == null) {
            finish(ResTask.TaskStatus.SUCCESS);
            return;
        }
        JsHandler uploadImage = mJsHost.getJsHandler("uploadImage");
        if (uploadImage == null) {
            finish(ResTask.TaskStatus.SUCCESS);
            return;
        }

        final ArrayList<ShopImageData> photos = mPhotos;
        String uploadUrl = uploadImage.jsBean().argsJson.optString("uploadUrl");
        // In debug builds the URL's domain is swapped for the debug module's current domain,
        // looked up by the key "native" plus that domain.
        if (Environment.isDebug()) {
            String domain = DPDomainUtils.getUrlWithoutQuery(uploadUrl);
            BizModule module = DebugDataSource.getBizModuleByDomainKey("native"+domain);
            if (module != null) {
                String currentDomain = module.getCurrentDomain();
                if (!domain.equals(currentDomain)) {
                    // Only the first occurrence of the domain in the URL is replaced.
                    uploadUrl = uploadUrl.replaceFirst(domain, currentDomain);
                }
            }
        }
        // Checked after the debug rewrite. An absent uploadUrl arrives here as an empty string
        // from optString.
        if (TextUtils.isEmpty(uploadUrl)) {
            finish(ResTask.TaskStatus.SUCCESS);
            return;
        }

        // Stays 0 when the argument is absent or not an integer. For example, optString gives ""
        // for a missing key, and parseInt("") throws.
        int compressFactor = 0;
        try {
            compressFactor = Integer.parseInt(uploadImage.jsBean().argsJson.optString("compressFactor"));
        } catch (NumberFormatException e) {
            // ignore, compress factor stays 0
        }

        HashMap<String, String> uploadParams = new HashMap<String, String>();
        // One random callid per task, shared by every photo uploaded in this run.
        uploadParams.put("callid", UUID.randomUUID().toString());
        String extra = uploadImage.jsBean().argsJson.optString("extra");
        // Each key of extra is copied in, so an extra of {"callid":"x"} replaces the UUID. Empty
        // or invalid extra throws JSONException here, leaving only callid.
        try {
            JSONObject json = new JSONObject(extra);
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                uploadParams.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            Log.e(e.toString());
        }
        JSONObject callbackJobj = new JSONObject();
        try {
            callbackJobj.put("progress", "start");
            callbackJobj.put("status", "action");
            uploadImage.jsCallback(callbackJobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MApiResponse response = null;
        for (int i = 0; i < photos.size(); i++) {
            // Checked before each photo, so an upload already under way completes. The end
            // callback is still sent after a cancel.
            if (hasCancelled) {
                break;
            }
            Log.d("uploadimage", String.format("upload image %s，total %s", i + 1, photos.size()));
            ShopImageData photo = photos.get(i);
            ByteArrayInputStream inputStream = ImageUtils.compressBitmap(
                    ImageUtils.createUploadImage(photo.oriPath, photo.direction), compressFactor);
            response = UploadUtils.instance().doUploadPhoto(uploadUrl, uploadParams, inputStream);
            // Stays empty when the response is null or its result is not a DPObject, so the page
            // still gets one callback per photo.
            String result = "";
            if (null != response && null != response.result() && response.result() instanceof DPObject) {
                result = ((DPObject) response.result()).getString("Message");
            }

            callbackJobj = new JSONObject();
            try {
                // totalNum lets the page count callbacks against the total, since no index is
                // sent.
                callbackJobj.put("totalNum", photos.size());
                callbackJobj.put("image", result);
                callbackJobj.put("progress", "uploading");
                callbackJobj.put("status", "action");
                uploadImage.jsCallback(callbackJobj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("WebViewUpload", "upload result=" + callbackJobj.toString());
        }

        // Sent even when the list is empty or the loop was cancelled.
        callbackJobj = new JSONObject();
        try {
            callbackJobj.put("progress", "end");
            uploadImage.jsCallback(callbackJobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // SUCCESS regardless of per-photo upload results.
        finish(ResTask.TaskStatus.SUCCESS);
    }

}
