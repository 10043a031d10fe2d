/*
 * Uploads one local file to a storage bucket as a multipart HTTPS POST and reports each stage
 * through MSSUploadNotifyCenter. run calls fireUpload, which validates inputs with ensure, builds
 * the request body as a text preamble, the file bytes and a closing boundary, streams it in 64 KiB
 * chunks with progress notices, and then reads the HTTP status. isCanceled and isRunning are
 * shared between the uploading thread and threads calling cancel(), and the blocks synchronized on
 * this keep the start check and cancel() from interleaving. Cancellation is checked between steps,
 * so the upload stops at the next checkpoint rather than at once.
 */
package com.dianping.imagemanager.utils.uploadfile;

import android.text.TextUtils;

import com.dianping.dataservice.StringInputStream;
import com.dianping.imagemanager.base.IMUploadEnvironment;
import com.dianping.imagemanager.utils.CodeLogUtils;
import com.dianping.imagemanager.utils.ImageManagerUtils;
import com.dianping.imagemanager.utils.MonitorUtils;
import com.dianping.util.ChainInputStream;
import com.dianping.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class MSSUploadTask implements Runnable {

    private static final String TAG = "MSSUploadTask";

    /**
     * Used in place of config.host when that is null or empty.
     */
    static final String DEFAULT_HOST = "upload.storage.example";

    //负责定义错误码，错误码为负数
    static final int ERROR_CODE_UPLOAD_ENVIRONMENT_NOT_READY = -10000;
    static final int ERROR_CODE_NULL_CONFIG = -10001;
    static final int ERROR_CODE_INVALID_CONFIG = -10002;
    static final int ERROR_CODE_EMPTY_DST_PATH = -10003;
    static final int ERROR_CODE_EXCETION_OCCURS_DURING_UPLOAD = -10004;
    static final int ERROR_CODE_EMPTY_SRC_PATH = -10005;
    static final int ERROR_CODE_SRC_FILE_NOT_EXIST_OR_NOT_A_FILE = -10006;
    /**
     * Returned from every cancel checkpoint in fireUpload, including a cancel made before the
     * upload starts.
     */
    static final int ERROR_CODE_TASK_CANCELED = -11000;

    /**
     * Only passed to MonitorUtils when an exception is caught; the result returned in that case
     * carries ERROR_CODE_EXCETION_OCCURS_DURING_UPLOAD instead.
     */
    static final int ERROR_CODE_INVALID_RESPONSE = -6001;

    //负责取消的变量
    private volatile boolean isCanceled = false;
    /**
     * Set once the start check passes and cleared when the run ends; cancel() reads it to decide
     * whether a canceled notice must be sent now.
     */
    private volatile boolean isRunning = false;

    //负责核心上传任务的变量
    private String dstPath;
    private String filePath;
    private MSSUploadConfig config;


    public MSSUploadTask(String filePath, String dstPath, MSSUploadConfig config) {
        this.filePath = filePath;
        this.dstPath = dstPath;
        this.config = config;
    }

    @Override
    public void run() {
        fireUpload();
    }


    /**
     * Returns the result directly, while run discards it and relies on the notifications. The
     * cancel check and setting isRunning happen under the same lock as cancel(), so either
     * cancel() sees the task running and notifies, or this method sees the cancel and returns
     * before any started notice.
     */
    MSSUploadResult fireUpload() {
        MSSUploadResult result;
        synchronized (this) {
            // A task canceled before it starts sends no started, canceled, succeed or failed
            // notice at all.
            if (isTaskCanceled()) {
                String errorMsg = "upload task is canceled.";
                CodeLogUtils.e(MSSUploadTask.class, "mssUploadError", errorMsg);
                result = new MSSUploadResult(ERROR_CODE_TASK_CANCELED, errorMsg);
                return result;
            }

            isRunning = true;
        }
        //1、启动通知
        MSSUploadNotifyCenter.getInstance().notifyStarted(this, config);

        //以下，真正开始上传
        //2、确保各个字段确定有效
        result = ensure(filePath, dstPath, config);
        // ensure returns null only when every check passes; otherwise its error result falls
        // through to notifyFailed below.
        if (result == null) {
            FileInputStream input = null;
            ChainInputStream output = null;
            HttpURLConnection connection = null;
            long startTime = System.currentTimeMillis();
            try {

                File file = new File(filePath);
                if (isTaskCanceled()) {
                    finishCanceled();
                    String errorMsg = "upload task is canceled.";
                    CodeLogUtils.e(MSSUploadTask.class, "mssUploadError", errorMsg);
                    result = new MSSUploadResult(ERROR_CODE_TASK_CANCELED, errorMsg);
                    return result;
                }
                input = new FileInputStream(file);
                String urlPath = String.format("https://%s/%s",
                        TextUtils.isEmpty(config.host) ? DEFAULT_HOST : config.host,
                        config.bucket);
                URL url = new URL(urlPath);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                // The boundary marks where each form part ends, so it is built from a random long
                // to make a clash with the file's bytes unlikely.
                Random random = new Random(System.currentTimeMillis());
                String boundary = "----------ANDRIOD_" + Long.toString(random.nextLong());
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // Form fields are written in the order access key, policy, signature, key (set to
                // dstPath), and the file part comes last, its header ending with a blank line.
                StringBuilder sb = new StringBuilder();
                sb.append("--").append(boundary).append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"AWSAccessKeyId\"")
                        .append("\r\n").append("\r\n");
                sb.append(config.accessKey).append("\r\n");
                sb.append("--").append(boundary).append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"policy\"")
                        .append("\r\n").append("\r\n");
                sb.append(config.policy).append("\r\n");
                sb.append("--").append(boundary).append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"signature\"")
                        .append("\r\n").append("\r\n");
                sb.append(config.signature).append("\r\n");
                sb.append("--").append(boundary).append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"key\"")
                        .append("\r\n").append("\r\n");
                sb.append(dstPath).append("\r\n");
                sb.append("--").append(boundary).append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"").append("\r\n");
                sb.append("\r\n");
                StringInputStream in1 = new StringInputStream(sb.toString());
                sb = new StringBuilder();
                // Trailer: a CRLF ending the file bytes, then the closing boundary with its
                // trailing "--".
                sb.append("\r\n");
                sb.append("--").append(boundary).append("--").append("\r\n");
                StringInputStream in3 = new StringInputStream(sb.toString());

                // The three streams are read one after another, forming the whole request body
                // from preamble, file content and trailer.
                output = new ChainInputStream(in1, input, in3);
                // Total body size used for progress reports and to detect the final chunk.
                int totalSize = output.available();
                OutputStream outputStream = connection.getOutputStream();


                if (isTaskCanceled()) {
                    finishCanceled();
                    String errorMsg = "upload task is canceled.";
                    CodeLogUtils.e(MSSUploadTask.class, "mssUploadError", errorMsg);
                    result = new MSSUploadResult(ERROR_CODE_TASK_CANCELED, errorMsg);
                    return result;
                }

                // The buffer is as large as the notify threshold, so each full read reaches the
                // threshold by itself.
                byte[] data = new byte[BYTES_TO_NOTIFY_PROGRESS];
                int n;
                int total = 0;
                int lastNotifiedUploadedSize = 0;
                while ((n = output.read(data, 0, data.length)) != -1) {
                    outputStream.write(data, 0, n);
                    total += n;

                    // Checked after each written chunk, so a cancel leaves a partly sent body; the
                    // finally block below still closes the streams and disconnects.
                    if (isTaskCanceled()) {
                        finishCanceled();
                        String errorMsg = "upload task is canceled.";
                        CodeLogUtils.e(MSSUploadTask.class, "mssUploadError", errorMsg);
                        result = new MSSUploadResult(ERROR_CODE_TASK_CANCELED, errorMsg);
                        return result;
                    }

                    // A notice is sent after every 65536 bytes or more since the last one, and
                    // once more when the whole body is sent; e.g. a 150000-byte body gives notices
                    // at 65536, 131072 and 150000 when each read fills the buffer.
                    if (total - lastNotifiedUploadedSize >= BYTES_TO_NOTIFY_PROGRESS
                            || total == totalSize) {
                        lastNotifiedUploadedSize = total;
                        MSSUploadNotifyCenter.getInstance().notifyProgress(
                                this,
                                totalSize,
                                total,
                                config);

                    }

                }
                outputStream.flush();
                outputStream.close();
                int httpCode;
                String responseMessage;

                if (isTaskCanceled()) {
                    finishCanceled();
                    String errorMsg = "upload task is canceled.";
                    CodeLogUtils.e(MSSUploadTask.class, "mssUploadError", errorMsg);
                    result = new MSSUploadResult(ERROR_CODE_TASK_CANCELED, errorMsg);
                    return result;
                }

                // Reads the server reply; a cancel arriving while waiting here is only seen by the
                // final check after the try block.
                httpCode = connection.getResponseCode();
                responseMessage = connection.getResponseMessage();
                result = new MSSUploadResult(httpCode, responseMessage);


                // Integer division makes any 2xx code a success, e.g. 201 / 100 == 2.
                if (httpCode / 100 == 2) {
                    CodeLogUtils.i(MSSUploadTask.class, "mssUploadDebug", "upload succeed, dstPath=" + dstPath);
                    MonitorUtils.monitor("uploadfilebymss", 200, 0, 0, (int) (System.currentTimeMillis() - startTime));
                } else {
                    CodeLogUtils.e(MSSUploadTask.class, "mssUploadError", "upload failed, " +
                            "error code:" + httpCode + " responseMessage=" + responseMessage);
                    MonitorUtils.monitor("uploadfilebymss", httpCode, 0, 0, (int) (System.currentTimeMillis() - startTime));
                }
            } catch (Exception e) {
                Log.e(TAG, "upload error, IOException occurs:" + e.toString());
                MonitorUtils.monitor("uploadfilebymss", ERROR_CODE_INVALID_RESPONSE, 0, 0, (int) (System.currentTimeMillis() - startTime));
                result = new MSSUploadResult(ERROR_CODE_EXCETION_OCCURS_DURING_UPLOAD, "excetion occurs during uploading");
                e.printStackTrace();
            } finally {
                // Runs on normal end, on exceptions and on each cancel return; an IOException
                // while closing is only printed and does not change the result.
                try {
                    if (input != null) {
                        input.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // After a cancel, neither succeed nor failed is sent; cancel() already notified if the
        // task was running, and an interrupt alone is notified by finishCanceled.
        if (!isTaskCanceled()) {
            // Validation failures, non-2xx replies and exceptions all go to notifyFailed with
            // their result.
            if (result != null && result.isSuccess()) {
                MSSUploadNotifyCenter.getInstance().notifySucceed(
                        this,
                        result,
                        config);
            } else {
                MSSUploadNotifyCenter.getInstance().notifyFailed(
                        this,
                        result,
                        config);
            }
        } else {
            finishCanceled();
        }
        // Cleared after the final notice, so isRunning() stays true while succeed or failed
        // listeners run.
        isRunning = false;

        return result;
    }


    /**
     * Checks in a fixed order and returns the first failure: upload environment, null config,
     * empty source path, missing or non-regular source file (directories fail here), empty
     * dstPath, then config validity; null means the inputs may be used.
     */
    private static MSSUploadResult ensure(String filePath, String dstPath, MSSUploadConfig config) {

        ImageManagerUtils.assertNotMainThread();
        MSSUploadResult result = null;
        if (IMUploadEnvironment.getInstance().getMApiService() == null) {
            String errorMsg = "IMUploadEnvironment.getInstance().mapiService is null, " +
                    "call IMUploadEnvironment.setMApiService(MApiService mApiService) before upload.";
            CodeLogUtils.e(MSSUploadTask.class, "mssUploadError", errorMsg);
            result = new MSSUploadResult(ERROR_CODE_UPLOAD_ENVIRONMENT_NOT_READY, errorMsg);
        } else if (config == null) {
            String errorMsg = "config" + " == null";
            CodeLogUtils.e(MSSUploadTask.class, "mssUploadError", errorMsg);
            result = new MSSUploadResult(ERROR_CODE_NULL_CONFIG, errorMsg);
        } else {
            CodeLogUtils.i(MSSUploadTask.class, "mssUploadDebug", "dstPath=" + dstPath + " config =" + config.toString());
            if (TextUtils.isEmpty(filePath)) {
                String errorMsg = "srcPath is empty";
                CodeLogUtils.e(MSSUploadTask.class, "mssUploadError", errorMsg);
                result = new MSSUploadResult(ERROR_CODE_EMPTY_SRC_PATH, errorMsg);
            } else {
                File file = new File(filePath);
                if (file == null || !file.exists() || !file.isFile()) {
                    String errorMsg = "src file not exists or is not a file";
                    CodeLogUtils.e(MSSUploadTask.class, "mssUploadError", errorMsg);
                    result = new MSSUploadResult(ERROR_CODE_SRC_FILE_NOT_EXIST_OR_NOT_A_FILE, errorMsg);
                } else if (TextUtils.isEmpty(dstPath)) {
                    String errorMsg = "dstPath is empty";
                    CodeLogUtils.e(MSSUploadTask.class, "mssUploadError", errorMsg);
                    result = new MSSUploadResult(ERROR_CODE_EMPTY_DST_PATH, errorMsg);
                } else if (config == null || !config.isValid()) {
                    String errorMsg = "config" + " == null || " + "config is invalid";
                    CodeLogUtils.e(MSSUploadTask.class, "mssUploadError", errorMsg);
                    result = new MSSUploadResult(ERROR_CODE_INVALID_CONFIG, errorMsg);
                }
            }
        }

        return result;
    }


    public String getSrcFilePath() {
        return filePath;
    }

    public String getDstPath() {
        return dstPath;
    }

    public MSSUploadConfig getConfig() {
        return config;
    }

    /**
     * True from the passed start check until the run finishes or stops at a cancel checkpoint.
     */
    public boolean isRunning() {
        return isRunning;
    }


    boolean isTaskCanceled() {
        // An interrupt of the calling thread counts as a cancel; isInterrupted does not clear the
        // flag, so later checks see it too.
        return isCanceled || Thread.currentThread().isInterrupted();
    }

    /**
     * 只能取消还没有完成的上传
     */
    public void cancel() {
        // Only the first call has an effect; if the upload has not started yet, no notice is sent
        // here and fireUpload later returns ERROR_CODE_TASK_CANCELED without notifying.
        synchronized (this) {
            if (!isCanceled) {
                isCanceled = true;
                if (isRunning) {
                    MSSUploadNotifyCenter.getInstance().notifyCanceled(this, config);
                }
            }
        }
    }

    /**
     * Ends a canceled run. An interrupt alone has no cancel() call to notify, so it is sent here.
     */
    private void finishCanceled() {
        // Notifies only when isCanceled is false, i.e. the stop came from a thread interrupt, so a
        // cancel() call never produces a second canceled notice.
        synchronized (this) {
            isRunning = false;
            if (!isCanceled) {
                MSSUploadNotifyCenter.getInstance().notifyCanceled(this, config);
            }
        }
    }

    /**
     * Both the read buffer size and the minimum number of bytes between progress notices (64 KiB).
     */
    static final int BYTES_TO_NOTIFY_PROGRESS = 65536;

}
