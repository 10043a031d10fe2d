/*
 * Copies dated log files from a kitefly_pickup folder in the app's files directory into "_tobe"
 * snapshot files. It hands each snapshot to an uploader loaded by reflection, and that uploader's
 * callback reports the uploaded URL back through LogProcessor as a log. Three entry points choose
 * the files: flush() sends every file that is not already a snapshot, flushToday() sends today's
 * file, and flush(String) sends the dates named in a server "pick" JSON object, subject to its
 * pickup and Wi-Fi rules. deploy(String) instead copies a "direct" JSON object's report settings
 * into static fields of LogProcessor and LostRatioStatistics. Each entry point catches Throwable,
 * so none of them throws to its caller.
 */
package com.meituan.android.common.kitefly;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.fileuploader.PickupUploadCallback;
import com.meituan.android.common.kitefly.utils.CommonUtils;
import com.meituan.android.common.kitefly.utils.Logw;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class PickupCacher {

    /**
     * This is appended to getFilesDir() as a string, so the leading slash makes it a subfolder of
     * the app's private files directory.
     */
    private static final String PARENT_DIR = "/kitefly_pickup";

    private final Context mContext;
    private final LogProcessor mLogProcessor;

    PickupCacher(Context context, LogProcessor logProcessor) {
        mContext = context;
        mLogProcessor = logProcessor;
    }

    /**
     * Snapshots and uploads every file in the pickup folder, tagging each upload with id 900 and
     * net 1.
     */
    void  flush() {
        try {
            File parent = new File(mContext.getFilesDir() + PARENT_DIR);
            if(parent.exists()) {
                File[] files = parent.listFiles();
                if(files != null) {
                    for(File file : files) {
                        String temp = file.getName();
                        // Existing snapshots are skipped so that a snapshot is never copied into
                        // another snapshot.
                        if (temp.endsWith("_tobe.txt")) {
                            continue;
                        }
                        // The name is cut at its first ".txt", so a file named "xv2.txt" gets the
                        // snapshot "xv2_tobe.txt" in the same folder.
                        int index = temp.indexOf(".txt");
                        temp = temp.substring(0,index);
                        File dest =  new File(parent, temp + "_tobe.txt");
                        // Copying lets the live file keep being written while the upload reads a
                        // fixed snapshot. The catch sits outside the loop, so a copy failure here
                        // also skips every remaining file.
                        copyToFileOrThrow(file, dest);
                        // A fresh config is made for each file because each upload callback keeps
                        // its own reference and later reports its id and net together with the
                        // URL.
                        FlushConfig config = new FlushConfig();
                        config.net = 1;
                        config.id = 900;
                        uploadFile(dest, config);
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    /**
     * 推送今日的日志
     */
    void flushToday() {
        // An offset of 0 marks the recorded date as today.
        flushInner(0);
    }

    /**
     * Uploads the "<date>v2.txt" file with upload id 902. The file name always comes from the
     * current date, while dayOffset only moves the Calendar that is stored in config.dates.
     */
    private void flushInner(int dayOffset) {
        try {
            File parent = new File(mContext.getFilesDir() + PARENT_DIR);
            if (parent.exists()) {
                // The pattern gives a four-digit year, a two-digit month and a two-digit day
                // joined by underscores, which matches the file names in the pickup folder.
                SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd", Locale.CHINA);
                String currentDate = df.format(new Date());
                Logw.i("FLY_DEBUG", "current time " + currentDate);
                File file = new File(parent, currentDate + "v2.txt");
                if (file.exists()) {
                    File dest =  new File(parent, currentDate + "v2_tobe.txt");
                    copyToFileOrThrow(file, dest);
                    FlushConfig config = new FlushConfig();
                    config.net = 1;
                    config.id = 902;
                    Calendar calendar = Calendar.getInstance(Locale.CHINA);
                    calendar.add(Calendar.DATE, dayOffset);
                    config.dates.add(calendar);
                    uploadFile(dest, config);
                }
            }
        } catch(Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 从服务端的下发进行重新推送
     */
    void flush(String config) {
        // This is declared outside the first try so the second block runs with whatever parsing
        // managed to fill in before any failure.
        FlushConfig flushConfig = null;
        try{
            if(TextUtils.isEmpty(config)) {
                return;
            }
            JSONObject total = new JSONObject(config);
            JSONObject pick = total.optJSONObject("pick");
            flushConfig = new FlushConfig();
            // optInt and optBoolean return 0 or false for missing keys. A "pick" object without
            // "pickup" set to true therefore does nothing, and a missing "net" means 0, the
            // Wi-Fi-only mode.
            flushConfig.net = pick.optInt("net");
            flushConfig.id = pick.optInt("id");
            flushConfig.pickup = pick.optBoolean("pickup");
            flushConfig.dates.clear();
            JSONArray dateArray = pick.optJSONArray("dates");
            if(dateArray != null) {
                for(int index = 0, len = dateArray.length(); index < len; index ++) {
                    // Each entry must match the yyyy_MM_dd pattern. A string that does not parse
                    // throws into the first catch, which keeps the dates already added and stops
                    // reading the rest.
                    String temp = dateArray.getString(index);
                    SimpleDateFormat parser = new SimpleDateFormat("yyyy_MM_dd", Locale.CHINA);
                    Calendar calendar = Calendar.getInstance(Locale.CHINA);
                    calendar.setTime(parser.parse(temp));
                    flushConfig.dates.add(calendar);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try{
            if(!flushConfig.pickup) {
                return;
            }

            //仅限wifi时，非wifi环境不推送
            if(flushConfig.net == 0 && !CommonUtils.isWifiConnected(mContext)) {
                return;
            }

            if(flushConfig.dates.size() == 0) {
                //表示推送今日的日志
                File parent = new File(mContext.getFilesDir() + PARENT_DIR);
                if (parent.exists()) {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd", Locale.CHINA);
                    String value = df.format(new Date());
                    Logw.i("FLY_DEBUG", "current time " + value);
                    File file = new File(parent, value + "v2.txt");
                    if(file.exists()) {
                        File dest =  new File(parent, value + "v2_tobe.txt");
                        copyToFileOrThrow(file, dest);
                        // Unlike flushToday, this passes the server's config, so the reported id
                        // and net come from the JSON.
                        uploadFile(dest, flushConfig);
                    }
                }

            } else {
                SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd", Locale.CHINA);
                for(Calendar calendar : flushConfig.dates) {
                    Date date = calendar.getTime();
                    String value;
                    if(date == null) {
                        value = df.format(new Date());
                    } else {
                        value = df.format(date);
                    }
                    File file = new File(mContext.getFilesDir() + PARENT_DIR, value + "v2.txt");
                    if(file.exists()) {
                        File dest =  new File(mContext.getFilesDir() + PARENT_DIR , value + "v2_tobe.txt");
                        copyToFileOrThrow(file, dest);
                        uploadFile(dest, flushConfig);
                    } else {
                        // The loop stops at the first date whose file is missing. For dates [d1,
                        // d2, d3] with d2's file absent, only d1 is uploaded, even if d3's file
                        // exists.
                        break;
                    }
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // 完全复制文件，如果文件存在会被覆盖
    private void copyToFileOrThrow(File srcFile, File destFile) throws IOException {
        // Any earlier snapshot with the same name is removed, so the destination holds only this
        // copy.
        if (destFile.exists()) {
            destFile.delete();
        }
        FileOutputStream out = new FileOutputStream(destFile);
        try {
            byte[] buffer = new byte[4096];
            int bytesRead;
            InputStream inputStream = new FileInputStream(srcFile);
            try {
                // read returns -1 only at end of stream, so the loop copies every chunk of up to
                // 4096 bytes until then.
                while ((bytesRead = inputStream.read(buffer)) >= 0) {
                    out.write(buffer, 0, bytesRead);
                }
            } finally {
                inputStream.close();
            }
        } finally {
            // Flushing and syncing before close push the snapshot to disk before it is uploaded. A
            // sync failure is ignored, so the copy still counts as done.
            out.flush();
            try {
                out.getFD().sync();
            } catch (IOException e) {
                // ignored
            }
            out.close();
        }
    }

    /**
     * Writes the "direct" object's report_threshold, report_gap, calculate_index and
     * calculate_loss into static fields, so the values apply across the process. Missing keys
     * become 0 or false. The KiteflyConfig instance only holds the values on their way to those
     * fields.
     */
    void deploy(String config) {
        try {
            if(!TextUtils.isEmpty(config)) {
                JSONObject directTwo = new JSONObject(config);
                JSONObject direct = directTwo.optJSONObject("direct");
                KiteflyConfig kiteflyConfig = new KiteflyConfig();
                kiteflyConfig.threshold = direct.optInt("report_threshold");
                LogProcessor.REQUEST_THRESHOLD = kiteflyConfig.threshold;
                kiteflyConfig.gap = direct.optInt("report_gap");
                LogProcessor.REQUEST_GAP = kiteflyConfig.gap;
                kiteflyConfig.calculate_index = direct.optBoolean("calculate_index");
                LogProcessor.CALCULATE_INDEX = kiteflyConfig.calculate_index;
                kiteflyConfig.calculate_loss = direct.optBoolean("calculate_loss");
                LostRatioStatistics.ISNEED = kiteflyConfig.calculate_loss;
            }
        } catch(Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * invoke(null) calls PickupUploader's static init() and then its static fileUpload(File,
     * PickupUploadCallback). If the class or either method cannot be found, the error is printed
     * and nothing is uploaded.
     */
    private void uploadFile(File file, FlushConfig config) {
        try {
            Class<?> uploaderClazz = Class.forName("com.meituan.android.common.fileuploader.PickupUploader");
            Method initMethod = uploaderClazz.getMethod("init");
            initMethod.invoke(null);
            Method uploaderMethod = uploaderClazz.getMethod("fileUpload", File.class
                    , Class.forName("com.meituan.android.common.fileuploader.PickupUploadCallback"));
            uploaderMethod.invoke(null, file, new CustomerPickupUploadCallback(file, mLogProcessor, config));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Each callback is bound to one snapshot file and the config used for its upload.
     */
    private static class CustomerPickupUploadCallback implements PickupUploadCallback {

        private final File mFile;
        private final LogProcessor mLogProcessor;
        private final FlushConfig mConfig;

        CustomerPickupUploadCallback(File file, LogProcessor logProcessor, FlushConfig config) {
            mFile = file;
            mLogProcessor = logProcessor;
            mConfig = config;
        }

        @Override
        public void onSuccess(URL url) {
            try {
                reportFileUrl(mFile, url.toString());
            } catch(Throwable t) {
                // A throw while scheduling the report is cached as a local crash log instead of
                // reaching the uploader.
                mLogProcessor.justcachingInDB(LogUtils.reportLocalCrash(t));
            }
        }

        @Override
        public void onFailed(Throwable throwable) {
            // On failure the snapshot is kept and the error is cached through justcachingInDB.
            mLogProcessor.justcachingInDB(LogUtils.reportLocalCrash(throwable));
        }

        private void reportFileUrl(final File file,final String url) {
            // The report runs on LogProcessor's shared executor, so the uploader's callback thread
            // returns at once.
            LogProcessor.mExecutorService.execute(new Runnable() {

                @Override
                public void run() {
                    // An empty URL reports nothing and leaves the snapshot in place.
                    if (!TextUtils.isEmpty(url)) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("babelUploaderId", mConfig.id);
                        map.put("net", mConfig.net);

                        final Log log = new Log.Builder(url)
                                .status(0)
                                .tag("babelUploader")
                                .optional(map)
                                .build();
                        // The snapshot is deleted only when process accepts the log. A rejected
                        // log leaves the "_tobe" file, which the next flush of the same source
                        // overwrites.
                        boolean result = mLogProcessor.process(log);
                        if(result) {
                            file.delete();
                        }
                    }
                }
            });
        }
    }


    /**
     * Holds the four "direct" settings between reading them from JSON and assigning them to the
     * static fields.
     */
    private static class KiteflyConfig {
        int threshold;
        int gap;
        boolean calculate_index;
        boolean calculate_loss;
    }

    /**
     * id and net are echoed in the uploaded-URL report, dates selects which dated files are sent,
     * and pickup gates the server-triggered flush.
     */
    private static class FlushConfig {
        int id;
        List<Calendar> dates = new ArrayList<>();
        int net;
        boolean pickup;
    }

}
