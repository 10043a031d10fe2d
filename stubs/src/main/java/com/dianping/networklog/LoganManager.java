// Stand-in for the log library (Logan): it writes the log lines into a file a day; its send sends nothing.
package com.dianping.networklog;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes log lines, one JSON object each, into a file per day under the app's files folder, on a
 * single background thread. Files older than Logan.saveTime are deleted on init; a day file stops
 * growing at Logan.maxLogFile bytes.
 */
class LoganManager {

    private static final String TAG = "Logan";

    private static LoganManager instance;

    String logPath;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private BufferedWriter writer;
    private File writerFile;

    static synchronized LoganManager getInstance() {
        if (instance == null) {
            instance = new LoganManager();
        }
        return instance;
    }

    void init() {
        Context context = Logan.getContext();
        final File dir = new File(context.getFilesDir(), "logan_v1");
        logPath = dir.getAbsolutePath();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                dir.mkdirs();
                File[] files = dir.listFiles();
                long oldest = System.currentTimeMillis() - (Logan.saveTime > 0 ? Logan.saveTime : 7 * 86400000L);
                if (files != null) {
                    for (File file : files) {
                        if (file.lastModified() < oldest) {
                            file.delete();
                        }
                    }
                }
            }
        });
    }

    void write(String info, int localLevel, int type, String callstack, String[] tags) {
        if (logPath == null) {
            return;
        }
        final JSONObject line = new JSONObject();
        try {
            line.put("c", info);
            line.put("f", localLevel);
            line.put("l", System.currentTimeMillis());
            line.put("n", Thread.currentThread().getName());
            line.put("m", Looper.myLooper() == Looper.getMainLooper());
            line.put("s", callstack);
            if (tags != null) {
                line.put("t", new JSONArray(java.util.Arrays.asList(tags)));
            }
        } catch (Exception e) {
            return;
        }
        if (Logan.debug) {
            Log.d(TAG, line.toString());
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                append(line.toString());
            }
        });
    }

    private void append(String line) {
        File file = new File(logPath, dayFormat.format(new Date()));
        if (file.length() + line.length() > Logan.maxLogFile
                || file.getParentFile().getUsableSpace() < Logan.minSDCard) {
            Logan.onListenerLogWriteStatus("clogan_write", -1);
            return;
        }
        try {
            if (writer == null || !file.equals(writerFile)) {
                closeWriter();
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"),
                        (int) Math.max(Logan.bufferSize, 1024));
                writerFile = file;
            }
            // Each line is stored as readable UTF-8 JSON text followed by a newline, whereas Logan
            // itself compresses and encrypts the log data it writes to disk.
            writer.write(line);
            writer.write('\n');
        } catch (IOException e) {
            Logan.onListenerLogWriteStatus("clogan_write", -2);
            closeWriter();
        }
    }

    private void closeWriter() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
            }
            writer = null;
        }
    }

    void flush() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (writer != null) {
                    try {
                        writer.flush();
                    } catch (IOException e) {
                        closeWriter();
                    }
                }
            }
        });
    }

    /**
     * The log upload server is not reachable from here: the logs are flushed and stay in
     * logPath.
     */
    void send(String[] tags, String date, int realtime, LoganEnvironment loganEnvironment) {
        flush();
        Log.i(TAG, "log upload is not available; logs stay in " + logPath);
    }

    void send(String[] tags, String condition, boolean isLocal, int type, int maxRetryCount, boolean isMustRealtime,
              boolean isWifiRealtime, LoganEnvironment loganEnvironment) {
        send(tags, condition, 1, loganEnvironment);
    }
}
