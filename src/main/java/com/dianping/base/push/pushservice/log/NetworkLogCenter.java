/*
 * Collects push-SDK log lines into one file per day and uploads a gzip of a chosen day's file over
 * HTTP. A lazily created singleton takes write and send requests from any thread and turns each
 * into a model on a shared queue. A single background worker drains that queue under its own lock:
 * it appends lines to the current day's file, and on each new day it deletes old files and gzips
 * past ones. Send requests whose current network type isn't allowed, or whose upload fails, are
 * kept in one SharedPreferences slot and queued again on the next initialisation.
 */
package com.dianping.base.push.pushservice.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.base.push.pushservice.Push;
import com.dianping.logreportswitcher.LogReportSwitcher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Key;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class NetworkLogCenter {

    /**
     * Log tag used only for Android debug logging.
     */
    private static String TAG = "PushLogCenter";

    /**
     * Size of the byte buffer each upload thread reuses both to stream the gzip file out and to
     * read the server's reply.
     */
    private static final int CACHE_SIZE = 1024;
    private static final String FILE_NAME = "pushlog";
    /**
     * Seven days in milliseconds, 604,800,000, which still fits in an int before widening; day
     * files at or older than today's midnight minus this are deleted.
     */
    private static final long SERVENDAYS = 7 * 24 * 60 * 60 * 1000;
    /**
     * Per-day file cap of 5,242,880 bytes; a line is only appended while the file is at or under
     * it, so a file can pass the cap by at most one line.
     */
    private static final long MAX_SPACE = 5 * 1024 * 1024;
    /**
     * Free external-storage threshold of 52,428,800 bytes; below it no log line is written.
     */
    private static final long MAX_SDCARD_SPACE = 50 * 1024 * 1024;
    /**
     * Retry bound for one upload thread; because the counter is incremented before each attempt,
     * an upload is tried at most four times.
     */
    private static final int MAX_REQUEST_TIMES = 3;
    /**
     * Caps pending entries only for write requests; send requests are enqueued regardless of queue
     * size.
     */
    private static final int MAX_NUMBER = 50;

    //beta
    private static final String BETA = "https://logs-beta.example/sdklog/sdklogrpt";

    // pro
    private static final String PRODUCT = "https://logs.example/sdklog/sdklogrpt";

    private static final String logUrl = "https://logs-beta.example/sdklog/sdklogrpt";

    /**
     * SharedPreferences file and key that hold at most one pending send action as JSON; a new save
     * replaces the previous one.
     */
    private static final String SHAREPREFERENCES_FILE_NAME = "PUSH_FILE_NAME";
    private static final String SHAREPREFERENCES_FILE_KEY = "PUSH_FILE_KEY";
    /**
     * Suffix appended to a day file's name to form its compressed copy.
     */
    private static final String GZIP = ".gzip";

    /**
     * Shared between caller threads, which add, and the worker, which polls; cleared whenever
     * logging is switched off.
     */
    private ConcurrentLinkedQueue<NetworkLogModel> cacheLogQueue = new ConcurrentLinkedQueue<NetworkLogModel>();
    /**
     * Single worker that performs every queued action; it is replaced by a new instance if its
     * loop throws.
     */
    private NetworkLogThread networkLogThread;
    private Context context;
    private boolean initContext;
    /**
     * Directory of the day files; while it is empty, write and send requests are dropped and the
     * worker just waits.
     */
    private String path;
    private NetworkInfoHelper networkInfoHelper;
    private SharedPreferences preferences;

    /**
     * Formats shared by several threads, so each use is wrapped in a lock on the format itself
     * because SimpleDateFormat is not thread-safe.
     */
    private SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat currentTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Volatile so the double-checked locking in newInstance never hands out a partly constructed
     * instance.
     */
    private static volatile NetworkLogCenter networkLogCenter;

    private NetworkLogCenter() {

    }

    /**
     * Despite the name, returns the one shared instance, creating it on the first call only.
     */
    public static NetworkLogCenter newInstance() {
        if (networkLogCenter == null) {
            synchronized (NetworkLogCenter.class) {
                if (networkLogCenter == null) {
                    networkLogCenter = new NetworkLogCenter();
                }
            }
        }
        return networkLogCenter;
    }

    /**
     * One-time setup run under the class lock: it takes the context from NetLogGlobal, loads
     * device info and preferences, creates the log directory, reloads a saved send action and
     * starts the worker. The directory is created under the app's internal files directory, but
     * only when external storage is mounted and its app directory resolves; otherwise path stays
     * empty and later requests are ignored. Any exception leaves initContext false, so the next
     * request tries again.
     */
    private void checkContext() {
        if (context == null) {
            context = NetLogGlobal.getContext();
        }
        Context tempContext = context;
        if (!initContext || path == null) {
            if (tempContext != null) {
                try {
                    networkInfoHelper = new NetworkInfoHelper(tempContext);
                    inflateDeviceInfo(tempContext);
                    preferences = tempContext.getSharedPreferences(SHAREPREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
                    if (TextUtils.isEmpty(path)) {
                        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment
                                .getExternalStorageState())) {
                            File dirFile = tempContext.getExternalFilesDir(null);
                            if (dirFile != null && !TextUtils.isEmpty(dirFile.getAbsolutePath())) {
                                path = context.getFilesDir().getPath() + File.separator + FILE_NAME;
                                if (!TextUtils.isEmpty(path)) {
                                    File file = new File(path);
                                    if (!file.exists() && !file.isDirectory()) {
                                        file.mkdirs();
                                    }
                                }
                                // Runs before the worker exists; the reloaded action goes through
                                // send(SendAction), which calls back into this method while
                                // initContext is still false, and that nested call starts the
                                // worker, so the check below does not start a second one.
                                readSaveSendAction();
                            }
                        }
                    }
                    if (networkLogThread == null) {
                        networkLogThread = new NetworkLogThread("Push" + "-" + "NetworkLogThread");
                        networkLogThread.start();
                    }
                    initContext = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fills the fields that getHeadContent writes into each new day file's first line.
     */
    private void inflateDeviceInfo(Context ctx) {
        model = Build.MODEL;
        os = String.valueOf(Build.VERSION.SDK_INT);
        version = Util.getVersionCode(ctx);
    }

    private String model, os;

    private int version;

    /**
     * Builds the JSON header line for a new day file from the device info, the given union id, the
     * SDK version and the package name; any JSON error yields an empty string.
     */
    private String getHeadContent(String unionId) {
        String temp = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("model", model);
            obj.put("os", os);
            obj.put("version", version);
            obj.put("PushToken", unionId);
            obj.put("PhoneType", "1");
            obj.put("SdkVersion", Push.SDK_VERSION);
            obj.put("AppName", context.getPackageName());
            temp = obj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * Public entry for one log line: it is dropped when the "push" report switch is off or logging
     * is closed (closing also discards everything queued). Otherwise it is timestamped and queued,
     * and the worker is woken.
     */
    public void write(String log) {
        if (!LogReportSwitcher.instance().isLogReport("push")) {
            return;
        }
        if (!NetLogGlobal.isOpen()) {
            if (!cacheLogQueue.isEmpty()) {
                cacheLogQueue.clear();
            }
            return;
        }
        // The flag check outside the lock keeps the common, already-initialised path lock-free;
        // checkContext itself tolerates being entered twice.
        if (!initContext) {
            synchronized (NetworkLogCenter.class) {
                checkContext();
            }
        }
        if (!TextUtils.isEmpty(path)) {
            NetworkLogModel model = new NetworkLogModel();
            model.action = Action.WRITE;
            WriteAction action = new WriteAction();
            action.log = formatContent(log);
            model.writeAction = action;
            // When 50 entries are already waiting, the line is silently discarded rather than
            // blocking the caller.
            if (cacheLogQueue.size() < MAX_NUMBER) {
                cacheLogQueue.add(model);
                if (networkLogThread != null) {
                    networkLogThread.notifyRun();
                }
            }
        }
    }

    /**
     * Prefixes the line with the current local time and a tab, for example "yyyy-MM-dd
     * HH:mm:ss.SSS", a tab, then the text.
     */
    private String formatContent(String log) {
        return getLogCurrentTime() + "\t" + log;
    }

    private String getLogCurrentTime() {
        long date = System.currentTimeMillis();
        synchronized (currentTimeFormat) {
            return currentTimeFormat.format(new Date(date));
        }
    }

    /**
     * True only if the given name, resolved inside the log directory, exists as a regular file.
     */
    private boolean isFile(String name) {
        boolean isExist = false;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path + File.separator + name);
            if (file != null && file.exists() && file.isFile()) {
                isExist = true;
            }
        }
        return isExist;
    }

    /**
     * Public upload request for the day given as "yyyy-MM-dd" and a comma-separated list of
     * network type names allowed for the upload. It is ignored without a log directory or union
     * id, or if the date does not parse; the encryptKey argument is not used here.
     */
    public void send(String date, String encryptKey, String uploadNetwork) {
        if (!NetLogGlobal.isOpen()) {
            if (!cacheLogQueue.isEmpty()) {
                cacheLogQueue.clear();
            }
            return;
        }
        if (!initContext) {
            synchronized (NetworkLogCenter.class) {
                checkContext();
            }
        }
        String unionId = NetLogGlobal.getUnionId();
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(unionId)) {
            return;
        }
        long time = getDateTime(date);
        if (time > 0) {
            NetworkLogModel model = new NetworkLogModel();
            SendAction action = new SendAction();
            action.unionId = unionId;
            // The day is stored as its midnight in milliseconds, as text, because day files are
            // named that way; sendDate keeps the original text for the upload header.
            action.date = "" + time;
            action.sendDate = date;
            action.uploadNetwork = uploadNetwork;
            model.action = Action.SEND;
            model.sendAction = action;
            cacheLogQueue.add(model);
            if (networkLogThread != null) {
                networkLogThread.notifyRun();
            }
        }
    }

    /**
     * Re-queues a send action reloaded from preferences, with the same logging-closed and
     * lazy-init handling as the public overload but without parsing a date.
     */
    private void send(SendAction action) {
        if (!NetLogGlobal.isOpen()) {
            if (!cacheLogQueue.isEmpty()) {
                cacheLogQueue.clear();
            }
            return;
        }
        if (!initContext) {
            synchronized (NetworkLogCenter.class) {
                checkContext();
            }
        }
        if (!TextUtils.isEmpty(path) && action != null && action.isValid()) {
            NetworkLogModel model = new NetworkLogModel();
            model.action = Action.SEND;
            model.sendAction = action;
            cacheLogQueue.add(model);
            if (networkLogThread != null) {
                networkLogThread.notifyRun();
            }
        }
    }

    /**
     * Parses a "yyyy-MM-dd" string to local midnight in milliseconds; a parse failure returns 0,
     * which callers treat as invalid.
     */
    public long getDateTime(String time) {
        long tempTime = 0L;
        try {
            synchronized (dataFormat) {
                tempTime = dataFormat.parse(time).getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return tempTime;
    }

    /**
     * Gzips a day file in the log directory into name + ".gzip"; with isDelete the original is
     * removed once compression succeeds.
     */
    private void compressFileByGzip(String name, boolean isDelete) {
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(name)) {
            String srcPath = path + File.separator + name;
            File srcFile = new File(srcPath);
            if (srcFile != null && srcFile.exists() && srcFile.isFile()) {
                String gzipPath = path + File.separator + name + GZIP;
                // isFile resolves its argument against the log directory, and gzipPath already
                // contains that directory.
                if (isFile(gzipPath) && isDelete) {
                    srcFile.delete();
                } else {
                    // The source is deleted only when Util.compress reports success, so a failed
                    // compression keeps the plain file for a later retry.
                    if (Util.compress(srcPath, gzipPath) && isDelete) {
                        srcFile.delete();
                    }
                }
            }
        }
    }

    /**
     * Returns today's local midnight in milliseconds by formatting now to "yyyy-MM-dd" and parsing
     * it back; for example, a call at 15:30 yields the same value as a call at 00:00:01 that day.
     */
    public long getCurrentTime() {
        long currentTime = System.currentTimeMillis();
        long tempTime = 0L;
        synchronized (dataFormat) {
            String dataStr = dataFormat.format(new Date(currentTime));
            try {
                tempTime = dataFormat.parse(dataStr).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return tempTime;
    }

    /**
     * Runs on the worker: if the current network type name matches any listed type, ignoring case,
     * the day's file is gzipped and a separate upload thread is started; otherwise the action is
     * saved for a later initialisation.
     */
    private void doSendLog2Net(SendAction action) {
        Log.d(TAG, "doSendLog2Net");
        if (TextUtils.isEmpty(path) || action == null || !action.isValid()) {
            return;
        }
        String gzipPath = path + File.separator + action.date + GZIP;
        // An empty list still splits into one empty item, so the length check passes and only a
        // matching empty type name would allow the upload.
        String[] netArray = action.uploadNetwork.split(",");
        if (netArray.length > 0) {
            String netType = networkInfoHelper.getNetworkTypeName();
            boolean isEqualNet = false;
            for (String item : netArray) {
                if (netType.equalsIgnoreCase(item)) {
                    isEqualNet = true;
                }
            }
            if (isEqualNet) {
                File gzipFile = new File(gzipPath);
                if (isFile(action.date)) {
                    // Compressed without deleting, so the upload takes a snapshot while today's
                    // file can keep receiving lines.
                    compressFileByGzip(action.date, false);
                }
                // Without a gzip copy, because neither a plain nor a compressed file exists for
                // that day, nothing is sent and the action is not saved.
                if (gzipFile != null && gzipFile.exists() && gzipFile.isFile()) {
                    new SendLogThread(action).start();
                }
            } else {
                saveSendAction2Local(action);
            }
        }
    }

    /**
     * Persists a valid action to the single preferences slot with an asynchronous apply; it does
     * nothing before checkContext has loaded the preferences.
     */
    private void saveSendAction2Local(SendAction sendAction) {
        if (preferences != null) {
            if (sendAction != null && sendAction.isValid()) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("date", sendAction.date);
                    obj.put("unionId", sendAction.unionId);
                    obj.put("sendDate", sendAction.sendDate);
                    obj.put("uploadNetwork", sendAction.uploadNetwork);
                    preferences.edit().putString(SHAREPREFERENCES_FILE_KEY, obj.toString()).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Restores the saved action, queues it and then clears the slot; if the action fails again it
     * is saved anew by the failure path.
     */
    private void readSaveSendAction() {
        try {
            if (preferences != null) {
                String content = preferences.getString(SHAREPREFERENCES_FILE_KEY, null);
                if (!TextUtils.isEmpty(content)) {
                    JSONObject obj = new JSONObject(content);
                    SendAction action = new SendAction();
                    action.date = obj.optString("date");
                    action.sendDate = obj.optString("sendDate");
                    action.unionId = obj.optString("unionId");
                    action.uploadNetwork = obj.optString("uploadNetwork");
                    send(action);
                    preferences.edit().remove(SHAREPREFERENCES_FILE_KEY).apply();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Worker that processes queue entries one at a time while holding sync, so file writes and
     * send dispatching never overlap.
     */
    private class NetworkLogThread extends Thread {

        /**
         * Monitor the worker waits on and notifyRun signals.
         */
        private Object sync = new Object();
        private boolean isWorking;
        private boolean isRun = true;
        private FileWriter writer;
        /**
         * Midnight of the day the open writer belongs to; it starts at 0, so the first write after
         * start-up runs the daily cleanup.
         */
        private long currentTime;

        private boolean isWorking() {
            return isWorking;
        }

        NetworkLogThread(String name) {
            super(name);
        }

        /**
         * Signals only a waiting worker; a busy worker holds sync, so this call blocks until that
         * worker releases it, and the worker polls again before waiting, so the new entry is still
         * handled.
         */
        private void notifyRun() {
            synchronized (sync) {
                if (!isWorking) {
                    sync.notify();
                }
            }
        }

        private void quit() {
            isRun = false;
            synchronized (sync) {
                sync.notify();
            }
        }

        @Override
        public void run() {
            super.run();
            // Each pass polls once: an empty queue, or no directory, makes the worker wait until
            // notified, otherwise one entry is handled.
            while (isRun) {
                synchronized (sync) {
                    try {
                        NetworkLogModel model = cacheLogQueue.poll();
                        if (model == null || TextUtils.isEmpty(path)) {
                            isWorking = false;
                            sync.wait();
                        } else {
                            isWorking = true;
                            doNetworkLog(model);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // hand the queue over to a fresh worker and stop this one
                        networkLogThread = new NetworkLogThread("Push" + "-" + "NetworkLogThread");
                        networkLogThread.start();
                        isRun = false;
                        isWorking = false;
                    }
                }
            }
        }

        /**
         * Drops invalid models, such as a write with an empty line or a send lacking a date,
         * sendDate or union id, and dispatches the rest by action type.
         */
        private void doNetworkLog(NetworkLogModel model) {
            if (!TextUtils.isEmpty(path)) {
                if (model == null || !model.isValid()) {
                    return;
                }
                if (model.action == Action.WRITE) {
                    doWriteLog2File(model.writeAction.log);
                } else if (model.action == Action.SEND) {
                    doSendLog2Net(model.sendAction);
                }
            }
        }

        /**
         * Appends one line to the file named after today's midnight, rolling over to a new file
         * when the day changes.
         */
        private void doWriteLog2File(String log) {
            Log.d(TAG, "doWriteLog2File");
            // True on the first write and on the first write after midnight; only then are old
            // files cleaned up and the writer reopened.
            if (currentTime < getCurrentTime()) {
                long deleteTime = getCurrentTime() - SERVENDAYS;
                File dir = new File(path);
                if (dir.isDirectory()) {
                    String[] files = dir.list();
                    if (files != null) {
                        for (String item : files) {
                            try {
                                if (!TextUtils.isEmpty(item)) {
                                    // A name such as "X.gzip" splits into two parts and a plain
                                    // day file into one; names whose first part is not a number
                                    // throw and are skipped by the empty catch.
                                    String[] longStrArray = item.split("\\.");
                                    if (longStrArray != null) {
                                        long longItem = new Long(longStrArray[0]);
                                        // Files from seven or more days before today's midnight,
                                        // plain or gzipped, are removed.
                                        if (longItem <= deleteTime) {
                                            File file = new File(path + File.separator + item);
                                            file.delete();
                                        } else {
                                            // compress file
                                            if (longStrArray.length == 1 && longItem != getCurrentTime()) {
                                                // Only plain files from earlier days reach here, so
                                                // each past day is compressed once and its plain
                                                // file deleted.
                                                compressFileByGzip(item, true);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                }
                // Closing the writer here forces a new writer on the new day's file below.
                currentTime = getCurrentTime();
                try {
                    if (writer != null) {
                        writer.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                writer = null;
            }
            try {

                File file = new File(path + File.separator + currentTime);
                boolean isCreate = false;
                // A file deleted from outside while a writer is still open is recreated, and the
                // stale writer is dropped.
                if (!file.exists() && !file.isFile()) {
                    isCreate = true;
                    file.createNewFile();
                    if (writer != null) {
                        writer.close();
                    }
                    writer = null;
                }
                if (writer == null) {
                    writer = new FileWriter(file, true);
                }
                // 如果是新创建的文件，就要添加头
                if (isCreate && file.length() == 0) {
                    String header = getHeadContent(NetLogGlobal.getUnionId());
                    writer.write(header + "\n");
                }
                // Checked before writing, so the final line may push the file past MAX_SPACE,
                // after which further lines for that day are ignored.
                if (!file.exists() || !file.isFile() || file.length() <= MAX_SPACE) {
                    // Lines are skipped, while the header above was already written, whenever
                    // external storage lacks the required free space.
                    if (isCanWriteSDCard() && writer != null) {
                        writer.write(log + "\n");
                        writer.flush();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One-shot thread per upload that posts a day's gzip file and saves the action for later if
     * every attempt fails.
     */
    private class SendLogThread extends Thread {

        private SendAction action;
        private String gzipPath;

        public SendLogThread(SendAction action) {
            if (!TextUtils.isEmpty(path)) {
                this.action = action;
            }
            // The gzip path is built from action.date even when path is empty; run() then exits
            // before using it.
            gzipPath = new String(path + File.separator + action.date + GZIP);
        }

        /**
         * Shared by the recursive retries of one thread, which run one after another, so they
         * never use the buffer at the same time.
         */
        private byte[] Buffer = new byte[CACHE_SIZE];
        /**
         * Attempt counter across the recursive retries in doSendLogNetwork.
         */
        private int flag = 0;

        @Override
        public void run() {
            super.run();
            if (action == null || TextUtils.isEmpty("" + action.date)) {
                return;
            }
            if (TextUtils.isEmpty(path)) {
                return;
            }
            File file = new File(gzipPath);
            if (file.exists() && file.isFile()) {
                // Failure is only recorded when the gzip file existed; a missing file ends the
                // thread without saving anything.
                if (!doSendLogNetwork()) {
                    saveSendAction2Local(action);
                }
            }

        }

        private Key toKey(byte[] key) throws Exception {
            return new SecretKeySpec(key, "AES");
        }

        /**
         * Posts the gzip bytes with identifying headers and counts the upload as done only on HTTP
         * 200 with a JSON body whose status is "success". Another 200 reply or any exception
         * triggers a recursive retry while flag is at most 3; any other response code returns
         * false at once.
         */
        private boolean doSendLogNetwork() {
            // send log2 server
            boolean isUploadSuccess = false;
            HttpURLConnection c = null;
            OutputStream outputStream = null;
            InputStream inputStream = null;
            FileInputStream fileStream = null;
            try {
                flag++;
                // Target URL is picked per attempt from Push.isBetaEnv, so the beta and production
                // endpoints are chosen at run time.
                URL u = new URL(Push.isBetaEnv(context) ? BETA : PRODUCT);
                c = (HttpURLConnection) u.openConnection();
                c.addRequestProperty("Content-Type", "binary/octet-stream");
                c.addRequestProperty("PushToken", action.unionId);
                c.addRequestProperty("logdate",action.sendDate);
                c.addRequestProperty("PhoneType", "1");
                c.addRequestProperty("SdkVersion", Push.SDK_VERSION);
                c.addRequestProperty("AppName", context.getPackageName());
                c.addRequestProperty("networkType", networkInfoHelper.getNetworkTypeName());
                // Chunked mode streams the file without buffering it all in memory or needing its
                // length beforehand.
                c.setChunkedStreamingMode(0);
                c.setReadTimeout(15000);
                c.setConnectTimeout(15000);
                c.setDoInput(true);
                c.setDoOutput(true);
                c.setRequestMethod("POST");
                outputStream = c.getOutputStream();
                fileStream = new FileInputStream(gzipPath);
                if (fileStream != null) {
                    int i;
                    while ((i = fileStream.read(Buffer)) != -1) {
                        outputStream.write(Buffer, 0, i);
                    }
                    outputStream.flush();
                }
                // Reading the response code completes the request; a non-200 code is only logged.
                int res = c.getResponseCode();
                if (res == HttpURLConnection.HTTP_OK) {
                    ByteArrayOutputStream back = new ByteArrayOutputStream();
                    inputStream = c.getInputStream();
                    int i;
                    while ((i = inputStream.read(Buffer)) != -1) {
                        back.write(Buffer, 0, i);
                    }
                    String backData = new String(back.toByteArray());
                    JSONObject jsonObj = new JSONObject(backData);
                    if ("success".equals(jsonObj.optString("status"))) {
                        isUploadSuccess = true;
                    } else if (flag <= MAX_REQUEST_TIMES) {
                        isUploadSuccess = doSendLogNetwork();
                    }
                }
                Log.d(TAG, "upload log : response code :" + res);
            } catch (Exception e) {
                // Connection, I/O and JSON errors all land here, and the inner attempt runs while
                // this attempt's streams are still open.
                if (flag <= MAX_REQUEST_TIMES) {
                    isUploadSuccess = doSendLogNetwork();
                }
            } finally {
                if (fileStream != null) {
                    try {
                        fileStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (c != null) {
                    c.disconnect();
                }
            }
            return isUploadSuccess;
        }
    }

    /**
     * Queue entry pairing an action type with the payload it needs; only the payload matching the
     * action is checked.
     */
    private class NetworkLogModel {
        private Action action;
        private WriteAction writeAction;
        private SendAction sendAction;

        private boolean isValid() {
            boolean valid = false;
            if (action != null) {
                if (action == Action.SEND) {
                    if (sendAction != null && sendAction.isValid()) {
                        valid = true;
                    }
                } else if (action == Action.WRITE) {
                    if (writeAction != null && writeAction.isValid()) {
                        valid = true;
                    }
                }
            }
            return valid;
        }
    }

    /**
     * Payload of a write request: one already-timestamped line.
     */
    private class WriteAction {
        private String log;

        private boolean isValid() {
            boolean valid = false;
            if (!TextUtils.isEmpty(log)) {
                valid = true;
            }
            return valid;
        }
    }

    /**
     * Payload of a send request; date is midnight in milliseconds as text and also names the day
     * file.
     */
    private class SendAction {
        private String date;
        private String sendDate;
        private String unionId;
        private String uploadNetwork;

        /**
         * uploadNetwork is not part of this check.
         */
        public boolean isValid() {
            boolean valid = false;
            if (!TextUtils.isEmpty(date) && !TextUtils.isEmpty(sendDate) && !TextUtils.isEmpty(unionId)) {
                valid = true;
            }
            return valid;
        }
    }

    /**
     * Kinds of work the worker dispatches.
     */
    private enum Action {
        WRITE, SEND
    }

    /**
     * Checks that external storage is mounted and has more than 50 MiB free; for example,
     * 4096-byte blocks × 12,800 free blocks equals 52,428,800 bytes exactly, which is not greater
     * than the threshold, so this returns false.
     */
    private boolean isCanWriteSDCard() {
        boolean canWrite = false;
        Context context = NetLogGlobal.getContext();
        if (context != null) {
            try {
                if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment
                        .getExternalStorageState())) {
                    File path = Environment.getExternalStorageDirectory();
                    if (path != null) {
                        StatFs stat = new StatFs(path.getPath());
                        long blockSize = stat.getBlockSize();
                        long availableBlocks = stat.getAvailableBlocks();
                        if (blockSize * availableBlocks > MAX_SDCARD_SPACE) {
                            canWrite = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return canWrite;
    }
}
