/*
 * Uploads a local photo file as a multipart HTTP POST to a per-bucket storage endpoint, using one
 * of two authorization schemes. Each uploadPhoto overload, and buildUploadPhotoTask for a config
 * object, builds a task and calls its upload method, which MTUploadTask inherits from UploadTask.
 * A V1 task fills its authParams headers in varifyToken from a caller token, from a token another
 * task stored for the same bucket in the static tokenMap, or from a token parser; a V2 task fills
 * them in its constructor from a client id and user token. execUpload sends the file through
 * uploadFile, parses the JSON reply into the UploadPhotoInfo, and reports progress, success and
 * failure to the listener and to monitoring.
 */
package com.dianping.imagemanager.utils.uploadphoto;

import android.text.TextUtils;

import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.StringInputStream;
import com.dianping.dataservice.mapi.BaseMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.imagemanager.base.IMUploadEnvironment;
import com.dianping.imagemanager.utils.CodeLogUtils;
import com.dianping.imagemanager.utils.MonitorUtils;
import com.dianping.util.ChainInputStream;
import com.dianping.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * support uploading photo to a new channel by mt
 */
class MTUploadPhotoService extends UploadPhotoService {

    static final String TAG = "MTUploadPhotoService";

    /**
     * default bucket name : shaitu
     */
    static final String DEFAULT_BUCKET = "shaitu";

    /**
     * The bucket name is appended with no separator, so a V1 upload to bucket "shaitu" posts to
     * this prefix followed directly by "shaitu".
     */
    static final String DEFAULT_SERVER_V1 = "https://pic.example/extrastorage/";

    static final String DEFAULT_SERVER_V2 = "https://pic.example/extrastorage/new/";

    /**
     * Passed to onUploadFailed and monitoring when the upload throws, or when the reply body
     * cannot be read as the expected JSON object.
     */
    static final int ERROR_CODE_INVALID_RESPONSE = -6001;

    /**
     * 10 * 60 * 1000 = 600000 ms, the valid life given to every token the default parser creates.
     */
    static final long DEFAULT_TOKEN_LIFE = 10 * 60 * 1000;

    /**
     * Keyed by bucket name and shared by every task in the process, so a token stored by one
     * upload can serve later uploads to the same bucket. Each get and put is synchronized on its
     * own.
     */
    static Map<String, UploadToken> tokenMap = Collections.synchronizedMap(new HashMap<String, UploadToken>());

    /**
     * Used as the token parser for uploads to the default bucket. It blocks the calling thread on
     * a synchronous API request, and it returns null when the API service is not set or the
     * response reports an error.
     */
    static UploadTokenParser DEFAULT_BUCKET_TOKEN_PARSER = new UploadTokenParser() {
        @Override
        public UploadToken requireToken() {
            String url = "http://m.api.example/photo/getmtphotosignature.bin";
            MApiRequest request = BaseMApiRequest.mapiGet(url, CacheType.DISABLED);
            // The service is checked before the request is sent, so a missing service is logged
            // and gives a null token, which V1 varifyToken treats as no valid token.
            if (IMUploadEnvironment.getInstance().getMApiService() == null) {
                CodeLogUtils.e(MTUploadPhotoService.class, "uploadPhotoError",
                        "IMUploadEnvironment.getInstance().mapiService is null, call IMUploadEnvironment.setMApiService(MApiService mApiService) before upload.");
                return null;
            }
            MApiResponse response = IMUploadEnvironment.getInstance().getMApiService().execSync(request);
            UploadToken uploadToken = null;
            // This counts as a failure whenever error() is non-null.
            // Otherwise the result is read as a DPObject with "Time" and "Signature" fields.
            if (response.error() != null) {
                Log.e(TAG, " can't get sign " + response.message());
            } else {
                long expiredTime = ((DPObject)response.result()).getLong("Time");
                String signature = ((DPObject)response.result()).getString("Signature");
                Log.d(TAG, "get a sign and expiredTime:" + expiredTime);
                // The life is always DEFAULT_TOKEN_LIFE, whatever the server returned in "Time";
                // "Time" becomes only the expiry value sent in the "time" header.
                uploadToken = new UploadToken(signature, expiredTime, DEFAULT_TOKEN_LIFE);
            }
            return uploadToken;
        }
    };

    /**
     * Serves both as the read buffer size in uploadFile and as the minimum number of new bytes
     * between two progress callbacks.
     */
    static final int BYTES_TO_NOTIFY_PROGRESS = 64 * 1024; // callback after uploaded 64KB.

    /**
     * Holder class: INSTANCE is created the first time getInstance touches this class, and the JVM
     * runs class initialization once, so concurrent first calls get the same object.
     */
    private static class MTUploadPhotoServiceInner {
        public static MTUploadPhotoService INSTANCE = new MTUploadPhotoService();
    }

    private MTUploadPhotoService() {}

    public static MTUploadPhotoService getInstance() {
        return MTUploadPhotoServiceInner.INSTANCE;
    }

    /**
     * maxSize is ignored; the call goes to the default-bucket upload.
     */
    @Deprecated
    @Override
    public UploadPhotoInfo uploadPhoto(String photoPath, String maxSize, String user,
                                       UploadPhotoListener uploadPhotoListener) {
        return uploadPhoto(photoPath, user, uploadPhotoListener);
    }

    /**
     * Uploads to DEFAULT_BUCKET, with DEFAULT_BUCKET_TOKEN_PARSER supplying the token whenever
     * neither the task nor tokenMap has a valid one.
     */
    @Override
    public UploadPhotoInfo uploadPhoto(String photoPath, String user, UploadPhotoListener uploadPhotoListener) {
        MTUploadTaskV1Impl mtUploadTaskV1Impl;
        mtUploadTaskV1Impl = new MTUploadTaskV1Impl(photoPath, user, uploadPhotoListener);
        return mtUploadTaskV1Impl.upload();
    }

    /**
     * Wraps the raw signature, expiry and valid life in an UploadToken so this takes the same path
     * as a caller-supplied token.
     */
    public UploadPhotoInfo uploadPhoto(String photoPath, String user, UploadPhotoListener uploadPhotoListener,
                                       String bucket, String signature, long tokenExpiredTime, long tokenValidTime) {
        MTUploadTaskV1Impl mtUploadTaskV1Impl;
        mtUploadTaskV1Impl = new MTUploadTaskV1Impl(photoPath, user, uploadPhotoListener, bucket,
                new UploadToken(signature, tokenExpiredTime, tokenValidTime));
        return mtUploadTaskV1Impl.upload();
    }

    public UploadPhotoInfo uploadPhoto(String photoPath, String user, UploadPhotoListener uploadPhotoListener,
                                       String bucket, UploadToken uploadToken) {
        MTUploadTaskV1Impl mtUploadTaskV1Impl;
        mtUploadTaskV1Impl = new MTUploadTaskV1Impl(photoPath, user, uploadPhotoListener, bucket, uploadToken);
        return mtUploadTaskV1Impl.upload();
    }

    public UploadPhotoInfo uploadPhoto(String photoPath, String user, UploadPhotoListener uploadPhotoListener, String bucket,
                                       UploadTokenParser uploadTokenParser) {
        MTUploadTaskV1Impl mtUploadTaskV1Impl = new MTUploadTaskV1Impl(photoPath, user, uploadPhotoListener, bucket, uploadTokenParser);
        return mtUploadTaskV1Impl.upload();
    }

    public UploadPhotoInfo uploadPhoto(String photoPath, String user, UploadPhotoListener uploadPhotoListener,
                                       String bucket, String clientId, String token, String fileNameForUploadedFile) {
        MTUploadTaskV2Impl mtUploadTaskV2Impl =
                new MTUploadTaskV2Impl(photoPath, user, uploadPhotoListener, bucket, clientId, token, fileNameForUploadedFile);
        return mtUploadTaskV2Impl.upload();
    }

    /**
     * Only this path passes shouldPreProcess to upload; the other overloads call upload() with no
     * argument.
     */
    public UploadPhotoInfo uploadPhoto(String photoPath, MTUploadPhotoConfig uploadPhotoConfig) {
        MTUploadTask uploadTask = buildUploadPhotoTask(photoPath, uploadPhotoConfig);
        return uploadTask.upload(uploadPhotoConfig.shouldPreProcess);
    }

    /**
     * The task type follows the config's isV1 flag, which the Builder sets from whichever token
     * setter was called last. For example, setUploadTokenV1 followed by setUploadTokenV2 yields a
     * V2 task, and the stored V1 token is ignored. For V1, a non-null uploadToken takes precedence
     * and the parser is not passed to the task at all.
     */
    public static MTUploadTask buildUploadPhotoTask(String photoPath, MTUploadPhotoConfig uploadPhotoConfig) {
        MTUploadTask mtUploadTask;
        if (uploadPhotoConfig.isV1) {
            if (uploadPhotoConfig.uploadToken == null) {
                mtUploadTask = new MTUploadTaskV1Impl(photoPath, uploadPhotoConfig.user,
                        uploadPhotoConfig.uploadPhotoListener, uploadPhotoConfig.bucket,
                        uploadPhotoConfig.uploadTokenParser);
            } else {
                mtUploadTask = new MTUploadTaskV1Impl(photoPath, uploadPhotoConfig.user,
                        uploadPhotoConfig.uploadPhotoListener, uploadPhotoConfig.bucket,
                        uploadPhotoConfig.uploadToken);
            }
        } else {
            mtUploadTask = new MTUploadTaskV2Impl(photoPath, uploadPhotoConfig.user,
                    uploadPhotoConfig.uploadPhotoListener, uploadPhotoConfig.bucket,
                    uploadPhotoConfig.clientId, uploadPhotoConfig.userToken,
                    uploadPhotoConfig.customizeFilename);
        }
        // The size limits default to the global values from IMUploadEnvironment, copied when the
        // Builder is created, unless setMaxSize replaced them.
        mtUploadTask.setMaxSize(uploadPhotoConfig.maxWidth, uploadPhotoConfig.maxHeight);
        return mtUploadTask;
    }

    static class MTUploadTaskV2Impl extends MTUploadTask {

        private String clientId;
        private String token;

        /**
         * Checks only that both values are non-null and non-empty; an empty clientId such as ""
         * makes this return false.
         */
        @Override
        protected boolean varifyToken() {
            //verify
            return clientId != null && clientId.length() > 0
                    && token != null && token.length() > 0;

        }

        @Override
        protected boolean isV1() {
            return false;
        }

        public MTUploadTaskV2Impl(String photoPath, String user, UploadPhotoListener uploadPhotoListener,
                                  String bucket, String clientId, String token, String customizeFilename) {
            super(photoPath, user, uploadPhotoListener, bucket, customizeFilename);
            this.clientId = clientId;
            this.token = token;

            // The headers are added once here and never changed later, so V2 requests always carry
            // the token and client id given at construction.
            authParams.add(new BasicNameValuePair("token", token));
            authParams.add(new BasicNameValuePair("client-id", clientId));
        }
    }

    static class MTUploadTaskV1Impl extends MTUploadTask {

        private UploadToken uploadToken;
        private UploadTokenParser tokenParser;

        @Override
        protected boolean isV1() {
            return true;
        }

        /**
         * Tries three sources in order: the task's own token if valid, then a valid token cached
         * for this bucket, then a new token from the parser. It returns false only when none of
         * them yields a valid token.
         */
        @Override
        protected boolean varifyToken() {
            boolean valid = true;
            UploadToken newTokenInMap = tokenMap.get(bucket);
            // When the caller's token is fresher than the cached one, it replaces the cache entry
            // for this bucket, so later tasks can reuse it.
            if (uploadToken != null && uploadToken.isValid()) { // valid local token
                if (uploadToken.isFreshierThan(newTokenInMap)) {
                    tokenMap.put(bucket, uploadToken);
                }
                // The list is cleared before adding, so calling this more than once leaves exactly
                // one Authorization and one time header.
                authParams.clear();
                authParams.add(new BasicNameValuePair("Authorization", uploadToken.signature));
                // The expiry is sent as a decimal string built by string concatenation.
                authParams.add(new BasicNameValuePair("time", "" + uploadToken.expiredTime));
            } else if (newTokenInMap != null && newTokenInMap.isValid()) { // no local token, valid token in map
                // Adopting the cached token also means any later call on this task checks this
                // token first.
                uploadToken = newTokenInMap;
                authParams.clear();
                authParams.add(new BasicNameValuePair("Authorization", uploadToken.signature));
                authParams.add(new BasicNameValuePair("time", "" + uploadToken.expiredTime));
            } else {
                // With no parser, a task that has neither a local token nor a cached token fails
                // verification, as happens when the token-only constructor was given an expired
                // token.
                if (tokenParser != null) {
                    uploadToken = tokenParser.requireToken();
                    if (uploadToken != null) {
                        if (uploadToken.isValid()) {
                            // Only a valid parsed token is cached, so an invalid reply does not
                            // replace a cache entry another task could still use.
                            tokenMap.put(bucket, uploadToken);
                            authParams.clear();
                            authParams.add(new BasicNameValuePair("Authorization", uploadToken.signature));
                            authParams.add(new BasicNameValuePair("time", "" + uploadToken.expiredTime));
                        }else{
                            CodeLogUtils.e(MTUploadPhotoService.class, "UploadToken invalid, token acquiredTime:"
                                    + uploadToken.acquiredTime + " lifeTime:" + uploadToken.validLifeTime
                                    + " currentTime:" + System.currentTimeMillis() + " expiredTime:"
                                            + uploadToken.expiredTime);
                            // authParams is left unchanged in this branch and the one below; only
                            // the return value signals the failure.
                            valid = false;
                        }
                    } else {
                        CodeLogUtils.e(MTUploadPhotoService.class, "UploadToken invalid, uploadToken == null");
                        valid = false;
                    }
                } else {
                    valid = false;
                }
            }
            return valid;
        }

        public MTUploadTaskV1Impl(String photoPath, String user, UploadPhotoListener uploadPhotoListener) {
            // A null customizeFilename means this task never sends a filename form part.
            super(photoPath, user, uploadPhotoListener, DEFAULT_BUCKET, null);
            tokenParser = DEFAULT_BUCKET_TOKEN_PARSER;
        }

        public MTUploadTaskV1Impl(String photoPath, String user, UploadPhotoListener uploadPhotoListener, String bucket,
                                  UploadTokenParser uploadTokenParser) {
            super(photoPath, user, uploadPhotoListener, bucket, null);
            tokenParser = uploadTokenParser;
        }

        public MTUploadTaskV1Impl(String photoPath, String user, UploadPhotoListener uploadPhotoListener, String bucket,
                                  UploadToken uploadToken) {
            super(photoPath, user, uploadPhotoListener, bucket, null);
            this.uploadToken = uploadToken;
        }
    }

    public static abstract class MTUploadTask extends UploadTask {

        /**
         * Set in execUpload and reset in uploadFile just before the body is written, so monitored
         * durations run from the start of writing to the end of reply handling.
         */
        private long startTime;

        /**
         * Header name/value pairs that uploadFile copies onto the request; subclasses fill it, and
         * execUpload sends whatever it holds when called.
         */
        protected ArrayList<BasicNameValuePair> authParams =
                new ArrayList<BasicNameValuePair>();
        protected String bucket;
        private String customizeFilename;

        /**
         *
         * @param photoPath
         * @param user
         * @param mtUploadPhotoListener
         * @param bucket
         * @param customizeFilename can be null.
         */
        public MTUploadTask(String photoPath, String user, UploadPhotoListener mtUploadPhotoListener, String bucket, String customizeFilename) {
            super(photoPath, user, mtUploadPhotoListener);
            this.bucket = bucket;
            this.customizeFilename = customizeFilename;
        }

        public MTUploadTask(String photoPath, String user, UploadPhotoListener mtUploadPhotoListener) {
            this(photoPath, user, mtUploadPhotoListener, DEFAULT_BUCKET, null);
        }

        /**
         * Uploads the photo with the auth headers prepared by the sub-classes.
         *
         * @param upLoadFile
         * @param uploadPhotoInfo
         */
        @Override
        protected void execUpload(File upLoadFile, UploadPhotoInfo uploadPhotoInfo) {
            HttpURLConnection conn = null;
            try {
                startTime = System.currentTimeMillis();
                // uploadFile returns the connection even after a caught IOException, and null if
                // the failure came before the connection was opened. In that case getResponseCode
                // throws, and the catch below reports ERROR_CODE_INVALID_RESPONSE.
                conn = uploadFile(upLoadFile, authParams, listener);
                int responseCode = conn.getResponseCode();
                // Only HTTP 200 leads to reply parsing; any other status is reported to the
                // listener with the HTTP code itself.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    getPhotoInfoFromInputStream(conn.getInputStream(), uploadPhotoInfo);
                    // A non-empty photoKey marks success. When the reply held an "error" object,
                    // getPhotoInfoFromInputStream has already reported the failure and left
                    // photoKey as it was.
                    if(!TextUtils.isEmpty(uploadPhotoInfo.photoKey)) {
                        // upload success.
                        Log.d(TAG, "Upload photo by MT channel successfully. photoKey:"
                                + uploadPhotoInfo.photoKey + " photoUrl:" + uploadPhotoInfo.photoUrl);
                        if (listener != null) {
                            listener.onUploadSucceed(uploadPhotoInfo.photoKey);
                        }
                        // The size stays 0 if the file no longer exists; the long length is cast
                        // to int for monitoring.
                        long requestSize = 0;
                        if (upLoadFile.exists() && upLoadFile.isFile()) {
                            requestSize = upLoadFile.length();
                        }
                        MonitorUtils.monitorWithExtra("uploadphotobymt", responseCode, (int) requestSize, 0,
                                (int) (System.currentTimeMillis() - startTime), user);
                    }
                } else {
                    Log.e(TAG, "upload error, error code:" + responseCode);
                    if (listener != null) {
                        listener.onUploadFailed(responseCode, null);
                    }
                    MonitorUtils.monitorWithExtra("uploadphotobymt", responseCode, 0, 0,
                            (int) (System.currentTimeMillis() - startTime), user);
                }
            } catch (Exception e) {
                Log.e(TAG, "upload error, IOException occurs:" + e.toString());
                e.printStackTrace();
                if (listener != null) {
                    listener.onUploadFailed(ERROR_CODE_INVALID_RESPONSE, e.toString());
                }
            } finally {
                if(conn != null) {
                    conn.disconnect();
                }
            }
        }

        /**
         * Reads the whole body into memory, decodes it with ByteArrayOutputStream's default
         * charset, and closes the input stream. Both photoKey and photoUrl receive the same
         * "originalLink" value.
         */
        private void getPhotoInfoFromInputStream(InputStream is, UploadPhotoInfo uploadPhotoInfo)
                throws IOException {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            is.close();
            String response = baos.toString();
            baos.close();
            try {
                // A top-level JSON value that is not an object, such as an array, throws
                // ClassCastException here, which the catch below handles like any other parse
                // failure.
                JSONObject responseObj = (JSONObject) new JSONTokener(response).nextValue();
                if (responseObj.has("data")) {
                    JSONObject dataObj = responseObj.getJSONObject("data");
                    uploadPhotoInfo.photoKey = dataObj.getString("originalLink");
                    uploadPhotoInfo.photoUrl = dataObj.getString("originalLink");
                } else if (responseObj.has("error")) {
                    JSONObject errorObj = responseObj.getJSONObject("error");
                    String message = errorObj.getString("message");
                    int code = errorObj.getInt("code");
                    Log.e(TAG, "Upload error. message:" + message);
                    if(listener != null) {
                        listener.onUploadFailed(code, message);
                    }
                    MonitorUtils.monitorWithExtra("uploadphotobymt", code, 0, 0,
                            (int)(System.currentTimeMillis() - startTime), user);
                }

            } catch (Exception e) {
                // The raw reply text is passed as the failure message, so the listener sees
                // exactly what the server sent.
                Log.e(TAG, "Error occurs in JSON-resolving.");
                if (listener != null) {
                    listener.onUploadFailed(ERROR_CODE_INVALID_RESPONSE, response);
                }
                MonitorUtils.monitorWithExtra("uploadphotobymt", ERROR_CODE_INVALID_RESPONSE, 0, 0,
                        (int)(System.currentTimeMillis() - startTime), user);
            }

        }

        /**
         * Builds the request body as three chained streams: the multipart header, the raw file
         * bytes, and the trailer. The body is streamed into the connection, and the connection is
         * returned without reading the response.
         */
        protected HttpURLConnection uploadFile(File filePath, List<BasicNameValuePair> headerProperties,
                                               UploadPhotoListener uploadPhotoListener) {
            HttpURLConnection conn = null;
            ChainInputStream cis = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(filePath);
                // isV1 chooses the server prefix; the bucket is appended directly after it.
                URL url = new URL(isV1() ? DEFAULT_SERVER_V1 + bucket : DEFAULT_SERVER_V2 + bucket);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");

                // Auth headers are set before Content-Type, so a header named Content-Type in the
                // list would be overwritten below.
                for (BasicNameValuePair property : headerProperties) {
                    conn.setRequestProperty(property.getName(), property.getValue());
                }
                StringBuilder sb = new StringBuilder();
                // A random number seeded with the current time gives each request its own boundary
                // string.
                Random rand = new Random(System.currentTimeMillis());
                long lRandNum = rand.nextLong();
                String boundary = "----------ANDRIOD_" + Long.toString(lRandNum);
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="
                        + boundary);
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                sb.append("--").append(boundary).append("\r\n");
                // The file part is always named "file" and labelled default.jpg with type
                // image/jpeg, whatever the local file is.
                sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"default.jpg\"").append("\r\n");
                sb.append("Content-Type: image/jpeg\r\n");
                sb.append("\r\n");

                StringInputStream sis1 = new StringInputStream(sb.toString());

                // The trailer opens with CRLF to end the file part, then adds an optional
                // "filename" field, then the closing boundary with its trailing "--".
                sb = new StringBuilder();
                sb.append("\r\n");
                if (!TextUtils.isEmpty(customizeFilename)) {
                    sb.append("--").append(boundary).append("\r\n");
                    sb.append("Content-Disposition: form-data; name=\"filename")
                            .append("\"").append("\r\n").append("\r\n")
                            .append(customizeFilename).append("\r\n");
                }
                sb.append("--").append(boundary).append("--").append("\r\n");
                StringInputStream sis2 = new StringInputStream(sb.toString());
                cis = new ChainInputStream(sis1, fis, sis2);

                OutputStream out = conn.getOutputStream();
                int bytes = 0;
                byte[] buf = new byte[BYTES_TO_NOTIFY_PROGRESS];
                // onProgress
                int total = cis.available();
                // The callback fires once 64 KB have passed since the last callback, or when the
                // count equals total. For example, with total 150000 and full 65536-byte reads,
                // callbacks come at 65536, 131072 and 150000.
                int bytesCallback = 0;
                int bytesNotified = 0;
                startTime = System.currentTimeMillis();
                while ((bytes = cis.read(buf, 0, buf.length)) != -1) {
                    out.write(buf, 0, bytes);
                    bytesCallback += bytes;
                    if (uploadPhotoListener != null &&
                            ((bytesCallback - bytesNotified) >= BYTES_TO_NOTIFY_PROGRESS
                            || bytesCallback == total)) {
                        bytesNotified = bytesCallback;
                        uploadPhotoListener.onUploadProgress(total, bytesCallback);
                    }
                }
                // The body is flushed and closed before returning, so the caller's getResponseCode
                // sees a complete request.
                out.flush();
                out.close();
            } catch (IOException e) {
                Log.e(TAG, "upload error, IOException occurs:" + e.toString());
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    if (cis != null) {
                        cis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return conn;
        }

        /**
         * Chooses between DEFAULT_SERVER_V1 and DEFAULT_SERVER_V2 as the upload URL prefix.
         */
        protected abstract boolean isV1();
    }
}
