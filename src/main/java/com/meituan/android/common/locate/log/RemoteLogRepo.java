/*
 * Uploads stored log files from the local log directory to a server. doUploadFileBySize picks the
 * files under LocalLogRepo.currentLock, then processSingleFile reads each one, Base32-encodes it,
 * wraps it first in LogUploadContentModel JSON and then in LogServerUploadBodyModel JSON, gzips
 * it, sends it, and deletes the file once the server accepts it. Sending goes through the Retrofit
 * requester when one is set, otherwise through the Apache HttpClient. ALogStrategy is asked about
 * the mobile-data budget before each file and is notified after each file and after each batch.
 */
package com.meituan.android.common.locate.log;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.locate.log.model.LogServerUploadBodyModel;
import com.meituan.android.common.locate.log.model.LogUploadContentModel;
import com.meituan.android.common.locate.log.utils.FileUtils;
import com.meituan.android.common.locate.remote.RetrofitNetworkRequester;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

class RemoteLogRepo {

    private static final String TAG = "Alog remote ";
    private static final String URL_HTTPCLIENT = "https://logs.example/locate/v2/sdk/error";
    /**
     * Either transport may be null; doNetworkReport uses requester first and only reaches
     * httpClient when requester is null.
     */
    private RetrofitNetworkRequester requester;
    private ALogStrategy mStrategy;
    private Context context;
    private HttpClient httpClient;

    public RemoteLogRepo(Context context, RetrofitNetworkRequester requester, HttpClient client, ALogStrategy stratege) {
        this.context = context;
        this.requester = requester;
        mStrategy = stratege;
        httpClient = client;
    }

    /**
     * 上传存储目录中的所有文件，最近的文件只有在超过指定大小时才上传
     * 单位：byte
     * 上传成功的文件会被删除
     */

    public void uploadFileCompulsory() {

        // A limit of 0 means the newest file is included whenever its length is above 0; only an
        // empty newest file stays behind.
        doUploadFileBySize(context, 0);
    }

    public void uploadFileReachedLimited() {

        // 512 * 1024 = 524288 bytes: the newest file stays local until it is larger than this,
        // while older files are included whatever their size.
        doUploadFileBySize(context, 512 * 1024);
    }

    private void doUploadFileBySize(Context context, long upperLimitSize) {
        LogUtils.d(TAG + "doUploadFileBySize:" + upperLimitSize);
        File dir = LocalLogRepo.getStoreParentDirObj(context);
        // With no usable store directory it returns early, so onReportBatchFilesOK is not called.
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return;
        }

        // Uses the same lock object as LocalLogRepo, so file selection, reading and deletion all
        // happen while holding it.
        synchronized (LocalLogRepo.currentLock) {


            try {
                // 获取需要上传的文件
                ArrayList<File> files2Upload = findFilesReachMaxLimited(dir, upperLimitSize);

                if (files2Upload == null) return;

                // The network type is read once per batch and reused for every file.
                boolean isMobileDataConnected = LocationUtils.isMobileDataConnAndNoWifi(context);

                for (File file : files2Upload) {
                    processSingleFile(file, isMobileDataConnected);
                }

            } catch (Throwable e) {
                // An exception ends the loop, so the remaining files wait for a later batch; the
                // batch callback below still runs.
                LogUtils.log(e);
            }
        }

        // Runs after every pass that found the directory, even when no file was sent.
        mStrategy.onReportBatchFilesOK();
    }


    /**
     * Returns false when the file is gone, when on mobile data without Wi-Fi and the strategy
     * reports no remaining budget, or when the server rejects the upload; in each case the file
     * stays on disk for a later try.
     */
    public boolean processSingleFile(File file, boolean isMobileDataConn) {
        LogUtils.d(TAG + "processSingleFile. ismobile:" + isMobileDataConn);

        if (file == null || !file.exists()) {
            return false;
        }

        if (isMobileDataConn && !mStrategy.isMobileDataRemainsOK()) {
            return false;
        }

        // Stays 0 if reading, encoding or sending throws; the exception is logged, the strategy is
        // told 0 bytes and the method returns true.
        long uploadedLength = 0;

        try {
            byte[] fileRawByte = FileUtils.readFile(file);
            byte[] gzippedFinalBytes = processByteAndWrapShell(fileRawByte);

            boolean isTheFileUploadOK = doNetworkReport(gzippedFinalBytes);

            if (!isTheFileUploadOK) {
                LogUtils.d(TAG + "upload failed.response failed");
                return false;
            }

            LogUtils.d(TAG + "upload" + file.getName() + "ok");
            // Deletion happens only after the server confirms, so a failed upload leaves the file
            // in place.
            file.delete();
            LogUtils.d(TAG + "upload ok,del local file");
            // The compressed size is reported because that is what went over the network.
            uploadedLength = gzippedFinalBytes.length;

        } catch (Throwable e) {
            LogUtils.log(e);
        }

        mStrategy.onReportOneFileSuccess(uploadedLength, isMobileDataConn);

        return true;
    }

    /**
     * File names are parsed as longs and the largest wins; for "1001", "1005" and "tmp" it returns
     * "1005". Non-numeric names are skipped, and null is returned when no name parses to a value
     * above 0.
     */
    private static String findLatestFileName(File[] files) {
        long latestName = 0;
        for (File file : files) {
            try {
                long name = Long.parseLong(file.getName());

                if (name > latestName) {
                    latestName = name;
                }
            } catch (NumberFormatException e) {
            }
        }

        return latestName == 0 ? null : String.valueOf(latestName);
    }

    //最新的文件若不大于fileMaxSize，则跳过
    private ArrayList<File> findFilesReachMaxLimited(File dir, long fileMaxSize) {
        if (dir == null) return null;

        ArrayList<File> willUploadFiles = new ArrayList<>();

        File[] files = dir.listFiles();

        if (files == null ||
                files.length == 0) return null;

        String latestFileName = findLatestFileName(files);

        // With no numeric file name nothing is returned, so files with other names are not
        // uploaded either.
        if (latestFileName == null) return null;


        // With a limit of 524288 and files "1001" (10 KB) and "1005" (100 KB), "1001" is added
        // because it is not the newest, and "1005" is skipped until it grows past the limit.
        // Non-numeric names never match the newest name, so they are added.
        for (File file : files) {
            if (!latestFileName.equals(file.getName()) ||
                    file.length() > fileMaxSize) {
                willUploadFiles.add(file);
            }
        }


        return willUploadFiles;
    }


    /**
     * An IOException from the requester yields false; there is no fallback to httpClient in that
     * case.
     */
    private boolean doNetworkReport(byte[] byte2Sent) {

        if (requester != null) {
            try {
                return requester.sendAlogRecord(byte2Sent);
            } catch (IOException e) {
                LogUtils.d(TAG + "network report failed" + e.getMessage());
            }
        } else if (httpClient != null) {
            return sendByHttpClient(byte2Sent);
        }
        return false;
    }

    /**
     * Each stage returns null on an empty result: Base32 text, then the content JSON, then the
     * server body JSON, then the gzip bytes.
     */
    private byte[] processByteAndWrapShell(byte[] bytes) {
        String resultUploadStr = new String(FileUtils.encodeBase32(bytes));

        if (TextUtils.isEmpty(resultUploadStr)) return null;

        LogUploadContentModel logUploadContentModel = new LogUploadContentModel(resultUploadStr);

        String wrapperContent = logUploadContentModel.getJson();

        if (TextUtils.isEmpty(wrapperContent)) return null;

        LogServerUploadBodyModel bodyPojo = new LogServerUploadBodyModel(wrapperContent);

        String body = bodyPojo.getJson();

        if (TextUtils.isEmpty(body)) return null;

        byte[] gzippedBytes = FileUtils.compressForGzip(body);

        if (gzippedBytes == null) return null;

        // Logs the inner JSON size next to the gzipped size, which shows how much compression
        // saved.
        LogUtils.d(TAG + "upload body raw byte length:" + wrapperContent.getBytes().length);
        LogUtils.d(TAG + "upload body byte length:" + gzippedBytes.length);

        return gzippedBytes;
    }


    /**
     * The gzip bytes are sent as the raw POST body, with a "gzipped: 1" header to mark the
     * encoding; the response body is read as UTF-8.
     */
    private boolean sendByHttpClient(byte[] gzipBody) {
        if (httpClient == null) return false;
        boolean result = false;
        HttpPost httpPost = new HttpPost(URL_HTTPCLIENT);
        HttpEntity entity = new ByteArrayEntity(gzipBody);
        httpPost.setEntity(entity);
        httpPost.addHeader("gzipped", "1");
        try {
            HttpResponse response = httpClient.execute(httpPost);
            result = isResponseOK(EntityUtils.toString(response.getEntity(), "UTF-8"));
        } catch (IOException e) {
            LogUtils.log(RemoteLogRepo.class, e);
        }

        return result;
    }

    /**
     * True only when the response parses as a JSON object whose "success" is boolean true; text
     * that is not JSON, or a missing field, gives false.
     */
    private static boolean isResponseOK(String response) {
        boolean result = false;
        try {
            JSONObject jsonObject = new JSONObject(response);
            result = jsonObject.optBoolean("success", false);
        } catch (JSONException e) {
        }
        return result;
    }
}
