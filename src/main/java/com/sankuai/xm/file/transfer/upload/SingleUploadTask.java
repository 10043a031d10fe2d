/*
 * Runs one upload on the calling thread. start or resume checks the local file, computes its MD5
 * once, calls upload, then ends in exactly one outcome: FINISHED, ERROR through notifyError, or
 * STOPPED/SUSPENDED through quit. Subclasses supply the endpoint, the params string and a log tag.
 * PartUploadTask replaces upload but reuses postContent and parseResult. stop and suspend only set
 * volatile flags, which needStop reads between steps and before each 8192-byte buffer, so they
 * take effect at the next check and never cut off I/O already under way.
 */
package com.sankuai.xm.file.transfer.upload;

import android.text.TextUtils;
import android.util.Base64;

import com.sankuai.xm.base.util.IOUtils;
import com.sankuai.xm.base.util.net.HttpRequest;
import com.sankuai.xm.file.FileConstants;
import com.sankuai.xm.file.FileError;
import com.sankuai.xm.file.bean.FileInfoBean;
import com.sankuai.xm.file.bean.SdkErrorMessage;
import com.sankuai.xm.file.bean.SdkServerResult;
import com.sankuai.xm.file.bean.TransferContext;
import com.sankuai.xm.file.proxy.RequestHelper;
import com.sankuai.xm.file.proxy.WrapObject;
import com.sankuai.xm.file.transfer.AbstractTask;
import com.sankuai.xm.file.util.Encoder;
import com.sankuai.xm.file.util.FileLogUtil;
import com.sankuai.xm.network.Request;
import com.sankuai.xm.network.Response;

import org.json.JSONException;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Uploads a local file in one request: the file's bytes are the body of a POST to getUrl(), and
 * getParams() goes Base64-encoded in the "params" header. The server answers with the stored
 * file's info, which the context carries once the task is finished.
 */
public abstract class SingleUploadTask extends AbstractTask {
    protected String mServerPath;
    protected String mLocalPath;
    /**
     * Empty until startImpl computes it. PartUploadTask passes it to its part init call.
     */
    protected String mFileMd5 = "";
    protected String mSuffix = "";

    /**
     * start clears only mStopped and resume clears only mSuspend; neither resets the other flag.
     */
    protected volatile boolean mStopped = false;
    protected volatile boolean mSuspend = false;

    public SingleUploadTask(int ownerType, long ownerId, String serverPath, String localPath, int fromAppId, int toAppId) {
        super(ownerType, ownerId, fromAppId, toAppId);
        mServerPath = serverPath;
        mLocalPath = localPath;
    }

    public abstract String getUrl();

    public abstract String getParams();

    public abstract String getLogTag();

    public void setSuffix(String suffix) {
        mSuffix = suffix;
    }

    /**
     * The local file's name, given the suffix (with or without its dot) when it lacks it.
     */
    protected String getFileName() {
        String name = new File(mLocalPath).getName();
        if (!TextUtils.isEmpty(mSuffix)) {
            String suffix = mSuffix.startsWith(".") ? mSuffix : "." + mSuffix;
            // The comparison ignores case, so "IMG.JPG" with suffix "jpg" stays as it is, while
            // "photo" with ".png" becomes "photo.png".
            if (!name.toLowerCase().endsWith(suffix.toLowerCase())) {
                name = name + suffix;
            }
        }
        return name;
    }

    @Override
    protected void prepareContext() {
        TransferContext context = new TransferContext();
        context.setTransferType(2);
        context.setOwnerType(mOwnerType);
        context.setOwnerId(mOwnerId);
        context.setServerPath(mServerPath);
        context.setLocalPath(mLocalPath);
        context.setLastProgress(0);
        context.setCurrentProgress(0);
        context.setLength(new File(mLocalPath).length());
        context.setState(FileConstants.STATE_INIT);
        context.setTaskType(0);
        mContext = context;
    }

    @Override
    public int start() {
        mStopped = false;
        // STARTED is sent before any check, so a missing file still gives listeners STARTED, then
        // the error, then the error state.
        notifyStateChanged(FileConstants.STATE_STARTED);
        return startImpl();
    }

    @Override
    public int stop() {
        // Returns at once. The running thread sees the flag at its next needStop check and reports
        // STOPPED there.
        mStopped = true;
        return 0;
    }

    @Override
    public int suspend() {
        mSuspend = true;
        return 0;
    }

    @Override
    public int resume() {
        mSuspend = false;
        notifyStateChanged(FileConstants.STATE_RESUMED);
        // Reruns the whole of startImpl. A single upload therefore sends the file again from byte
        // 0; only PartUploadTask skips blocks the server already has.
        return startImpl();
    }

    protected boolean needStop() {
        return mStopped || mSuspend;
    }

    private int startImpl() {
        // Reset on every run, so a resumed task measures only its latest run.
        mContext.getStatisticEntry().taskStartTime = System.currentTimeMillis();
        File file = new File(mLocalPath);
        if (!file.exists()) {
            FileLogUtil.e("%s::start => file not exist: %s", getLogTag(), mLocalPath);
            return fail(FileError.ERROR_LOCAL_FILE_NOT_EXIST);
        }
        // Rejecting empty files here means postContent never divides by a total of 0 when
        // computing the percentage.
        if (file.length() == 0) {
            return fail(FileError.ERROR_LOCAL_FILE_SIZE_IS_ZERO);
        }
        // Read again because the file may have changed since prepareContext; postContent declares
        // and streams exactly this many bytes.
        mContext.setLength(file.length());
        // a resumed task keeps the digest of its first run
        if (TextUtils.isEmpty(mFileMd5)) {
            mFileMd5 = Encoder.fileMD5(mLocalPath);
            if (TextUtils.isEmpty(mFileMd5)) {
                return fail(FileError.ERROR_CALC_MD5_FAILED);
            }
        }
        // Checked after the MD5, which reads the whole file and can take a while.
        if (needStop()) {
            return quit();
        }

        WrapObject<FileInfoBean> result = new WrapObject<>();
        int code = upload(result);
        // a stop or suspend during the upload wins over its outcome, as for downloads
        if (needStop()) {
            return quit();
        }
        if (code != FileError.ERROR_OK) {
            return fail(code);
        }
        mContext.setFileInfo(result.getObject());
        recordFinalBizCode(FileError.ERROR_OK);
        notifyStateChanged(FileConstants.STATE_FINISHED);
        FileLogUtil.i("%s::start => task finished: %d", getLogTag(), mContext.getTaskId());
        return FileError.ERROR_OK;
    }

    private int fail(int code) {
        // The code is recorded before listeners hear of it, so a listener that reads the
        // statistics on error sees the final code.
        recordFinalBizCode(code);
        notifyError(code);
        FileLogUtil.e("%s::start => task %d failed: %d", getLogTag(), mContext.getTaskId(), code);
        return code;
    }

    private int quit() {
        recordFinalBizCode(FileError.ERROR_OK);
        // When both flags are set, STOPPED wins. Ending early is recorded as code 0 because it is
        // not a failure.
        notifyStateChanged(mStopped ? FileConstants.STATE_STOPPED : FileConstants.STATE_SUSPENDED);
        return FileError.ERROR_OK;
    }

    /**
     * Sends the file and puts the server's file info into result. Returns 0 or a FileError code;
     * a stopped upload returns 0 and leaves result empty.
     */
    protected int upload(WrapObject<FileInfoBean> result) {
        Map<String, String> headers = RequestHelper.getAuthorizationHeaders();
        headers.put("params", Base64.encodeToString(getParams().getBytes(), Base64.NO_WRAP));
        long length = mContext.getLength();
        // The whole file goes as one body: it starts at offset 0 with nothing done before, and
        // progress runs from 0 to length.
        Request request = postContent(getUrl(), headers, 0, length, 0, length);
        if (request == null) {
            // A null request means the task was stopped while sending. Returning 0 lets
            // startImpl's needStop check report it as a stop rather than as an error.
            return FileError.ERROR_OK;
        }
        return parseResult(request, result, FileError.ERROR_UPLOAD_SINGLE_FILE_FAILED);
    }

    /**
     * Reads the answer envelope of request into result (which may be null). Returns 0, or
     * failCode after recording the transport, server or parse error.
     */
    protected int parseResult(Request request, WrapObject<FileInfoBean> result, int failCode) {
        Request.Error error;
        if (request.hasError()) {
            error = request.getError();
        } else {
            try {
                SdkServerResult serverResult = new SdkServerResult();
                serverResult.deserializeJson(request.getResponse().getData());
                if (serverResult.hasError()) {
                    SdkErrorMessage errorMessage = new SdkErrorMessage();
                    errorMessage.deserializeJson(serverResult.getData());
                    error = new Request.Error(serverResult.getResCode(), errorMessage.getMessage());
                } else {
                    // result is null for PartUploadTask's blocks, where only the envelope's
                    // success matters.
                    if (result != null) {
                        FileInfoBean data = new FileInfoBean();
                        data.deserializeJson(serverResult.getData());
                        result.setObject(data);
                    }
                    return FileError.ERROR_OK;
                }
            } catch (JSONException e) {
                error = RequestHelper.buildExceptionError(e);
            }
        }
        FileLogUtil.e("%s::upload => code: %d, message: %s, request-Id: %s", getLogTag(),
                error.getCode(), error.getMessage(), request.getID());
        recordCodeMessage(error);
        // The caller chooses the failure code, so the same parsing serves both a whole-file upload
        // and a single block.
        return failCode;
    }

    /**
     * POSTs length bytes of the local file from offset to url. Progress is reported as done plus
     * the bytes sent, out of total. Returns the request holding the answer or the error, or null
     * when the task was stopped or suspended while sending.
     */
    protected Request postContent(String url, Map<String, String> headers, long offset, long length, long done, long total) {
        // This Request is never sent itself. It supplies the id for the header and the logs, and
        // holds the answer or error that parseResult reads.
        Request request = RequestHelper.requestBuilder().setMethod(1).setUrl(url).addHeader(headers).build();
        // Set now so the statistics name the request even if the run ends early. recordCodeMessage
        // replaces it on an error.
        mContext.getStatisticEntry().msg = "RequestId:" + request.getID();
        HttpRequest httpRequest = null;
        RandomAccessFile file = null;
        try {
            httpRequest = HttpRequest.post(url)
                    .connectTimeout(30 * 1000)
                    .readTimeout(30 * 1000)
                    .header("Content-Type", "application/octet-stream")
                    .header("Request-Id", request.getID())
                    .headers(headers);
            HttpURLConnection connection = httpRequest.getConnection();
            connection.setDoOutput(true);
            // The long overload needs API 19, so it is used only for lengths past the int range.
            if (length > Integer.MAX_VALUE) {
                connection.setFixedLengthStreamingMode(length);
            } else {
                connection.setFixedLengthStreamingMode((int) length);
            }
            file = new RandomAccessFile(mLocalPath, "r");
            file.seek(offset);
            OutputStream out = connection.getOutputStream();
            byte[] buffer = new byte[8192];
            long sent = 0;
            int percent = -1;
            while (sent < length) {
                if (needStop()) {
                    return null;
                }
                // The read is capped at what remains, so a block never reads into the next one.
                // For example, a length of 10000 is read as 8192 and then 1808 bytes.
                int read = file.read(buffer, 0, (int) Math.min(buffer.length, length - sent));
                if (read <= 0) {
                    // Stops early if the file has fewer bytes than expected from offset.
                    break;
                }
                out.write(buffer, 0, read);
                sent += read;
                // Progress is reported only when the whole percentage rises, so there are at most
                // about 101 reports per call. The first buffer always reports, because percent
                // starts at -1. done makes a block's percentage count toward the whole file.
                int nowPercent = (int) ((done + sent) * 100 / total);
                if (nowPercent > percent) {
                    percent = nowPercent;
                    notifyProgress(done + sent, total);
                }
            }
            out.close();
            int code = httpRequest.code();
            mContext.getStatisticEntry().httpCode = code;
            if (code == HttpURLConnection.HTTP_OK) {
                // Only an HTTP 200 body is parsed. Any other status is stored as an error whose
                // code and status code are both that HTTP status.
                request.parseResponse(new Response(code, httpRequest.body()));
            } else {
                request.parseError(new Request.Error(code, "http code = " + code, code));
            }
        } catch (Exception e) {
            FileLogUtil.e(request.getID(), e);
            // Any exception, such as a timeout, an I/O failure or a failure to open the file, is
            // stored as code -599 and later reported through parseResult.
            request.parseError(new Request.Error(-599, "OtherException, e = " + e.getMessage(), -599));
        } finally {
            // This also runs on the early null return from the stop check, so the file and the
            // connection are released in every case.
            IOUtils.closeQuietly(file);
            if (httpRequest != null) {
                httpRequest.disconnect();
            }
        }
        return request;
    }
}
