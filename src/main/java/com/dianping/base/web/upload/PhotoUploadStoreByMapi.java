/*
 * Uploads one local image as a multipart POST and reports the outcome to a JS handler. The request
 * body chains five streams: the image part header, the compressed JPEG bytes, a be_data part
 * header, the form-encoded parameters and the closing boundary. Parameters come from the JS extra
 * object when given, otherwise from account defaults plus the image size. A successful response
 * either goes straight to the JS callback or is appended to the caller's jsonArray, depending on
 * sourceFlag. The uploadUrl field is shared with the logging in returnErrorCallBack and
 * uploadAllSuccess, so those logs show the most recent upload's URL.
 */
package com.dianping.base.web.upload;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.app.NovaApplication;
import com.dianping.base.web.utils.WebViewUploadPhotoStore;
import com.dianping.dataservice.StringInputStream;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiFormInputStream;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.networklog.Logan;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.util.ChainInputStream;
import com.dianping.util.Log;
import com.dianping.utils.ImageUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoUploadStoreByMapi implements WebViewUploadPhotoStore.UploadImage {

    private MApiService mapiService;
    /**
     * Used whenever the JS arguments carry no uploadUrl.
     */
    public static String UPLOAD_URL = "https://upload.example/merchant/common/newuploadcommonpic.mp";
    String uploadUrl;

    public PhotoUploadStoreByMapi() {
        mapiService = (MApiService) NovaApplication.instance().getService("mapi");
    }
    /**
     * Sends status fail with the message to JS, then logs the account's edper value, the upload
     * URL and the JSON that was sent.
     */
    private void returnErrorCallBack(JsHandler jsHandler,String errMsg) {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("status","fail");
            resultJson.put("errMsg",errMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsHandler.jsCallback(resultJson);
        Logan.w(MerBaseApplication.instance().accountService().edper() + "," + uploadUrl + "," + resultJson.toString(), 3);
    }

    final String CRLF = "\r\n";

    @Override
    public void doUploadImage(final String imgUri, final JsHandler jsHandler,final Boolean sourceFlag,final JSONArray jsonArray,final int imageNum) {
        uploadUrl = jsHandler.jsBean().argsJson.optString("uploadUrl");
        if(TextUtils.isEmpty(uploadUrl)){
            uploadUrl = UPLOAD_URL;
        }
        // A missing or non-numeric compressFactor makes optString's text fail to parse, which
        // leaves the factor at 0.
        int compressFactor = 0;
        try {
            compressFactor = Integer.parseInt(jsHandler.jsBean().argsJson.optString("compressFactor"));
        } catch (NumberFormatException e) {
        }
        BitmapFactory.Options mOptions = new BitmapFactory.Options();
        HashMap<String, String> paras = new HashMap<String, String>();
        paras.put("callid", UUID.randomUUID().toString());
        try {
            String paramsStr = jsHandler.jsBean().argsJson.optString("extra");
            if(com.dianping.util.TextUtils.isEmpty(paramsStr)) {
                paras.put("referid", "" + MerBaseApplication.instance().accountService().shopId());
                paras.put("isbindshop", "2");
                paras.put("isverify", "2");
                paras.put("visitmode", "x");
                paras.put("title", "pic");
                // Only the image bounds are decoded here, with no pixels, to fill outWidth and
                // outHeight. mOptions is filled on this branch alone, so its values are unset when
                // extra is supplied.
                mOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imgUri, mOptions);
                paras.put("width", mOptions.outWidth + "");
                paras.put("height", mOptions.outHeight + "");
            } else {
                // Each key in extra becomes a form field read through getString. A JSONException
                // keeps the fields gathered so far, plus callid.
                JSONObject json = new JSONObject(paramsStr);
                Iterator<String> iter = json.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    paras.put(key, json.getString(key));
                }
            }
        } catch (JSONException e) {
            Log.e(e.toString());
        }

        ByteArrayInputStream fileInputStream = ImageUtils.compressBitmap(ImageUtils.createUploadImage(imgUri, 0), compressFactor);
        // A null stream from ImageUtils ends the upload with an error callback before any request
        // is built.
        if(fileInputStream == null || paras == null) {
            returnErrorCallBack(jsHandler,"imgUri or parameter empty");
            return;

        }

        Random r = new Random(System.currentTimeMillis());
        // The boundary has a random long appended, which may be negative, for example
        // ----------ANDRIOD_-42. It separates the parts in the Content-Type header and in the
        // body.
        String boundary = "----------ANDRIOD_" + Long.toString(r.nextLong());

        ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair("connection", "keep-alive"));
        headers.add(new BasicNameValuePair("Charsert", "UTF-8"));
        headers.add(new BasicNameValuePair("Content-Type", "multipart/form-data; boundary=" + boundary));

        StringBuilder sb = new StringBuilder();
        sb.append("--").append(boundary).append(CRLF);
        sb.append("Content-Disposition: form-data; name=\"UploadFile2\"; filename=\"app_upload.jpg\"").append(CRLF);
        sb.append("Content-Type: image/jpeg\r\n");
        sb.append(CRLF);
        // Opens the first part, which the compressed JPEG bytes follow directly.
        StringInputStream head = new StringInputStream(sb.toString());

        sb = new StringBuilder();
        // The leading CRLF ends the image bytes before the be_data boundary line.
        sb.append(CRLF);
        sb.append("--").append(boundary).append(CRLF);
        sb.append("Content-Disposition: form-data; name=\"be_data\"; filename=\"be_data\"").append(CRLF);
        sb.append("Content-Type: application/octet-stream\r\n");
        sb.append("Content-Transfer-Encoding: binary\r\n");
        sb.append(CRLF);
        StringInputStream middle = new StringInputStream(sb.toString());

        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
        Iterator<Map.Entry<String, String>> iter = paras.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            // Parameters with empty values are left out of the form.
            if (!TextUtils.isEmpty(entry.getValue())) {
                postParams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }
        MApiFormInputStream formIn = new MApiFormInputStream(postParams);

        sb = new StringBuilder();
        sb.append(CRLF);
        // The closing boundary carries the trailing -- that ends the multipart body.
        sb.append("--").append(boundary).append("--").append(CRLF);
        StringInputStream tail = new StringInputStream(sb.toString());

        // The streams are read in this order to form the body, so reordering them breaks the
        // multipart layout.
        final ChainInputStream cis = new ChainInputStream(head, fileInputStream, middle, formIn, tail);

        final BasicMApiRequest uploadRequest = new BasicMApiRequest<String>(uploadUrl, "POST", cis,
            CacheType.DISABLED, false, headers);
        if (mapiService == null) {
            mapiService = (MApiService) NovaApplication.instance().getService("mapi");
        }
        // The request is sent with execSync, and its response is handled inside this same call.
        final MApiResponse resp = mapiService.execSync(uploadRequest);
        // Only a DPObject result is read, and its Message string holds the server's reply.
        if(resp != null && resp.result() != null && resp.result() instanceof DPObject) {
            String resultParams = ((DPObject) resp.result()).getString("Message");
            if (!com.dianping.util.TextUtils.isEmpty(resultParams)) {
                try {
                    JSONObject resultJson = new JSONObject();
                    if(sourceFlag) {
                        // Message is parsed as JSON and its fields are copied to the names the
                        // page reads. For example, {"picId":7,"image":"u"} gains fileId 7 and both
                        // url and thumbUrl set to u. A missing picId or image throws and turns
                        // into an error callback.
                        JSONObject result = new JSONObject(resultParams);
                        result.put("fileId",result.get("picId"));
                        result.put("url",result.get("image"));
                        result.put("thumbUrl",result.get("image"));
                        resultJson.put("result",result);
                        resultJson.put("totalNum",imageNum);
                        resultJson.put("image",resultParams);
                        resultJson.put("progress","uploading");
                        resultJson.put("status","action");
                        jsHandler.jsCallback(resultJson);
                    } else{
                        // Without sourceFlag nothing is sent to JS here. The entry is only added
                        // to the caller's array, with the raw Message as picKey.
                        JSONObject ret = new JSONObject();
                        ret.put("height",mOptions.outHeight);
                        ret.put("width",mOptions.outWidth);
                        ret.put("localId",imgUri);
                        ret.put("picKey",resultParams);
                        jsonArray.put(ret);
                    }
                    if(cis != null) {
                        cis.close();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    returnErrorCallBack(jsHandler, e.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                returnErrorCallBack(jsHandler, "upload result empty");
            }

        } else {
            returnErrorCallBack(jsHandler, "upload failed");
        }

    }

    @Override
    public void uploadAllSuccess(JsHandler jsHandler, JSONObject resultJson) {
        // Only logs the account's edper value, the last upload URL and the final result. It sends
        // no callback itself.
        Logan.w(MerBaseApplication.instance().accountService().edper() + "," +uploadUrl + "," + resultJson.toString(), 3);
    }
}
