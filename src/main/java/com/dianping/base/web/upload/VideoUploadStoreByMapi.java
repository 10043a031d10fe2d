/*
 * Uploads a video file for a web page as one or more multipart POSTs through the MApi service and
 * reports progress back through the JsHandler callback. doUploadVideo resets the counters, builds
 * the boundary, headers and fixed text parts, picks the chunk count and an in-flight limit, then
 * calls uploadReq. uploadReq sends chunks in file order while the number sent minus the number
 * finished stays under that limit. Each finished response in the handler raises the finished
 * count, reports a rate to the page and calls uploadReq again to send more. The response that
 * brings the finished count up to the chunk count triggers uploadSuccess.
 */
package com.dianping.base.web.upload;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.app.NovaApplication;
import com.dianping.base.web.utils.WebViewUploadVideoStore;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.Request;
import com.dianping.dataservice.Response;
import com.dianping.dataservice.StringInputStream;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiFormInputStream;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.networklog.Logan;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.util.ChainInputStream;
import com.dianping.util.Log;
import com.dianping.video.model.UploadVideoData;
import com.meituan.android.common.locate.util.VerifyUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoUploadStoreByMapi implements WebViewUploadVideoStore.UploadVideo {

    public static String UPLOAD_URL = "https://mapi.upload.example/edu/uploadvideo.bin";

    String boundary;

    File file;

    String md5;

    long length;

    Map<String, String> bizParams;

    String uploadUrl;

    /**
     * max is the chunk count, flag the number of finished responses and i the index of the next
     * chunk to send, so i minus flag is the number of requests still unanswered.
     */
    int max = 1;
    int flag = 0;
    int i = 0;
    /**
     * A file is split into pieces of 6,291,456 bytes, and the last piece holds the remainder.
     */
    int chunkSize = 1024 * 1024 * 6; // 6MB
    /**
     * This caps the number of unanswered requests; doUploadVideo recomputes it from the device
     * memory class.
     */
    int maxUploadOnce = 3;

    StringBuilder part1String;
    StringBuilder part3String;
    StringBuilder part5String;
    FileInputStream is = null;
    ArrayList<NameValuePair> headers = new ArrayList<>();
    String CRLF = "\r\n";
    byte[] fileData = new byte[chunkSize];
    private MApiService mapiService = (MApiService)NovaApplication.instance().getService("mapi");
    private JsHandler mJsHandler;
    /**
     * Every chunk request shares this handler, and its finish callback drives the next send, so
     * the upload moves forward only as responses arrive.
     */
    FullRequestHandle<MApiRequest, MApiResponse> handle = new FullRequestHandle() {

        @Override
        public void onRequestFinish(Request request, Response response) {
            // The handler's own monitor is held while the finished count is raised and compared
            // with max.
            synchronized (this) {
                flag++;
                // Desc, Chunks, VideoFileName, VideoUnique and Status are copied from the result
                // to the page. A null result skips reporting, but more chunks are still sent.
                DPObject error = (DPObject)response.result();
                JSONObject retObj = new JSONObject();
                JSONObject merchantCertificatesObj = new JSONObject();
                if (error != null) {
                    try {
                        merchantCertificatesObj.put("desc", error.getString("Desc"));
                        merchantCertificatesObj.put("chunks", error.getInt("Chunks"));
                        merchantCertificatesObj.put("videoFileName", error.getString("VideoFileName"));
                        merchantCertificatesObj.put("videoUnique", error.getString("VideoUnique"));
                        merchantCertificatesObj.put("status", error.getString("Status"));
                        // When finished responses reach the chunk count, the counter resets and
                        // the page gets rate 100 followed by success with this response's fields.
                        if(flag >= max) {
                            flag = 0;
                            retObj.put("video", merchantCertificatesObj);
                            retObj.put("rate", "100");
                            retObj.put("progress", "uploading");
                            mJsHandler.jsCallback(retObj);
                            uploadSuccess(merchantCertificatesObj);
                        } else {
                            retObj.put("video", merchantCertificatesObj);
                            // The rate is a whole percent of finished chunks, e.g. 1 of 3 gives
                            // 1*100/3 = 33.
                            retObj.put("rate", "" + (flag * 100 / max));
                            retObj.put("progress", "uploading");
                            mJsHandler.jsCallback(retObj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        jsFailCallback();
                    }
                }
                // One fewer request is now unanswered, so another chunk may go out.
                uploadReq();
            }
        }

        @Override
        public void onRequestFailed(Request request, Response response) {
            // A single failed chunk ends the whole upload and closes the file stream.
            jsFailCallback();
        }

        @Override
        public void onRequestStart(Request request) {

        }

        @Override
        public void onRequestProgress(Request request, int count, int total) {
            // Byte-level progress is only reported when the upload is one request; chunked uploads
            // report once per finished chunk instead.
            if (max == 1) {
                try {
                    JSONObject retObj = new JSONObject();
                    retObj.put("rate", "" + (count * 100 / total));
                    retObj.put("progress", "uploading");
                    mJsHandler.jsCallback(retObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Resets the finished count, sends status fail and then the final fail progress, and closes
     * the file stream if it is open.
     */
    private void jsFailCallback() {
        flag = 0;

        try {
            JSONObject retObj = new JSONObject();
            retObj.put("progress", "uploading");
            retObj.put("status", "fail");
            mJsHandler.jsCallback(retObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        failEndCallback();

        if(is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    void failEndCallback() {
        JSONObject retObj = new JSONObject();
        try {
            retObj.put("progress", "fail");
            mJsHandler.jsCallback(retObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void uploadReq() {
        // With max 5 and a limit of 3, chunks 0 to 2 go out at once, and chunk 3 waits until the
        // first response raises flag to 1.
        if (i < max && (i - flag) < maxUploadOnce) {
            try {
                StringInputStream part1 = new StringInputStream(part1String.toString());

                ArrayList<NameValuePair> param = new ArrayList<>();

                // Biz params with empty values are dropped. The file MD5, this chunk's index and
                // the chunk count are then appended.
                Iterator<Map.Entry<String, String>> iter = bizParams.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> tmp = iter.next();
                    if (!TextUtils.isEmpty(tmp.getValue())) {
                        BasicNameValuePair p = new BasicNameValuePair(tmp.getKey(), tmp.getValue());
                        param.add(p);
                    }
                }
                BasicNameValuePair mp = new BasicNameValuePair("videounique", md5);
                param.add(mp);
                BasicNameValuePair cp = new BasicNameValuePair("chunk", "" + i);
                param.add(cp);
                BasicNameValuePair cbp = new BasicNameValuePair("chunks", "" + max);
                param.add(cbp);
                MApiFormInputStream part4 = new MApiFormInputStream(param);


                // The last chunk is sized to what remains: a 14,000,000-byte file gives max 3 and
                // a last chunk of 14,000,000 - 2*6,291,456 = 1,417,088 bytes. With max 1 this
                // buffer holds the whole file.
                if (i == max - 1) {
                    fileData = new byte[(int) (length - i * chunkSize)];
                } else {
                    fileData = new byte[chunkSize];
                }

                // Reading continues from the shared stream's current position, so chunks must be
                // sent in index order.
                is.read(fileData);
                ByteArrayInputStream bs = new ByteArrayInputStream(fileData);

                // The body is, in order, the file part header, the chunk bytes, the be_data part
                // header, the form-encoded params and the closing boundary.
                StringInputStream part3 = new StringInputStream(part3String.toString());
                StringInputStream part5 = new StringInputStream(part5String.toString());

                // 组成整体输入流
                ChainInputStream cis = new ChainInputStream(part1, bs, part3, part4, part5);

                MApiRequest request = new BasicMApiRequest(uploadUrl, "POST", cis, CacheType.DISABLED, false, headers);
                mapiService.exec(request, handle);
                // The file stream is closed as soon as the last chunk is sent, while responses may
                // still be pending.
                if (++i >= max) {
                    if (is != null) {
                        is.close();
                    }
                }
                // Recursion keeps sending until the limit is reached or every chunk is out.
                uploadReq();
            } catch (Exception ex) {
                // Any exception while building or sending a chunk ends the upload through the fail
                // path.
                System.out.print(ex.toString());
                jsFailCallback();
            }
        }
    }

    @Override
    public void doUploadVideo(JsHandler holder, HashMap<String, String> bizParam, UploadVideoData video) {
        // Null input is only logged, and the page gets no callback.
        if (video == null || bizParam == null || holder == null) {
            Log.e("doUploadVideo error ");
            return;
        }

        // The counters are reset here because the instance still holds them from any earlier
        // upload.
        flag = 0;
        i = 0;
        mJsHandler = holder;
        // The page may pass its own upload URL in the bridge arguments; an empty or missing one
        // falls back to UPLOAD_URL.
        uploadUrl = mJsHandler.jsBean().argsJson.optString("url");
        if (TextUtils.isEmpty(uploadUrl)) {
            uploadUrl = UPLOAD_URL;
        }

        Random random = new Random(System.currentTimeMillis()); // 随机数种子为系统时间
        boundary = "----------ANDRIOD_" + Long.toString(random.nextLong());

        // Headers are rebuilt for each upload because they carry this upload's boundary.
        headers = new ArrayList<>();
        headers.add(new BasicNameValuePair("connection", "keep-alive"));
        headers.add(new BasicNameValuePair("Charsert", "UTF-8"));
        headers.add(new BasicNameValuePair("Content-Type", "multipart/form-data" + "; boundary=" + boundary));
        is = null;
        file = new File(video.videoPath);
        length = file.length();
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // An unreadable file sends only the final fail progress, and no request is made.
            failEndCallback();
            return;
        }

        // Every chunk sends this MD5 as videounique, which ties the pieces to one file.
        md5 = VerifyUtils.fileMd5(file);

        boolean chunked = mJsHandler.jsBean().argsJson.optBoolean("chunked");
        if(chunked) {
            // Ceiling division gives the chunk count, and an empty file still gets one chunk of
            // zero bytes.
            max = Math.max(1, (int) ((length + chunkSize - 1) / chunkSize));
        } else {
            max = 1;
        }

        part1String = new StringBuilder();
        part1String.append("--").append(boundary).append(CRLF);
        // The video path is used as both the part name and the filename.
        part1String.append("Content-Disposition: form-data; name=\"" + video.videoPath + "\"; filename=\"" + video.videoPath + "\"").append(CRLF);
        part1String.append("Content-Type: application/octet-stream" + CRLF);
        part1String.append(CRLF);

        bizParams = bizParam;

        part3String = new StringBuilder();
        part3String.append(CRLF);
        part3String.append("--").append(boundary).append(CRLF);
        part3String.append("Content-Disposition: form-data; name=\"be_data\"; filename=\"be_data\"").append(CRLF);
        part3String.append("Content-Type: application/octet-stream" + CRLF);
        part3String.append("Content-Transfer-Encoding: binary" + CRLF);
        part3String.append(CRLF);

        part5String = new StringBuilder();
        part5String.append(CRLF);
        part5String.append("--").append(boundary).append("--").append(CRLF);

        ActivityManager am = (ActivityManager) mJsHandler.jsHost().getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Memory class 192 gives (192-70)/24 = 5, capped to 3; 96 gives 1; 64 gives -6/24 = 0,
        // which is raised to 1.
        maxUploadOnce = (am.getMemoryClass() - 70) / 24;
        if(maxUploadOnce > 3) {
            maxUploadOnce = 3;
        } else if(maxUploadOnce <= 0) {
            maxUploadOnce = 1;
        }

        uploadReq();
    }

    @Override
    public void uploadSuccess(JSONObject resultJsonObj) {
        // Without a handler the page callback is skipped, but the result is still logged.
        if (mJsHandler != null) {
            JSONObject retObj = new JSONObject();
            try {
                retObj.put("video", resultJsonObj);
                retObj.put("progress", "success");
                mJsHandler.jsCallback(retObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Logan.w(MerBaseApplication.instance().accountService().edper() + "," + uploadUrl + "," + resultJsonObj.toString(), 3);
    }

    @Override
    public void uploadFail(String errorMsg) {
        // A failure is only logged here, and the page is not called back.
        Logan.w(MerBaseApplication.instance().accountService().edper() + "," + uploadUrl + "," + errorMsg, 3);
    }
}
