/*
 * Uploads log files from a folder, one HTTP POST per file, and deletes those the server accepts.
 * run lists the folder via init, deletes empty files, and skips the file still being written,
 * whose name mCurrLogFile rebuilds from the OS release, SDK version, app version and uid. getJson
 * turns each remaining file into one request body: it reads those version and uid fields back out
 * of the file name and treats each line as one event. Uploads are spaced fifteen seconds apart,
 * and each request is recorded in traffic statistics.
 */
package com.sankuai.xm.monitor.elephant;

import android.os.Build;
import android.text.TextUtils;

import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.base.util.net.HttpRequest;
import com.sankuai.xm.base.util.net.JSONObjectWrapper;
import com.sankuai.xm.log.MLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * log文件上报
 */

public class LogReportTask implements Runnable {
    private String mPath;
    /**
     * Filled by init from the folder listing and possibly replaced by the sorted list in run.
     */
    private File[] mFiles;
    private ElephantEnvInfo mEnv;

    /**
     * Milliseconds; run sleeps this long before each upload after the first, so four uploaded
     * files cost three waits, 45 seconds in all.
     */
    private static final long REPORT_FILE_INTERVAL = 15 * 1000L; //上报间隔
    /**
     * 1 MiB (1,048,576 bytes): a file bigger than this is deleted after any non-empty response,
     * even when rescode is not 0, so it is not sent again.
     */
    private static final long DELETE_FILE_LIMIT = 1024 * 1024L;
    private String mCurrLogFile;

    public LogReportTask(String path, ElephantEnvInfo env) {
        mPath = path;
        mEnv = env;
        // An empty app version falls back to 1.0, keeping the underscore-separated fields getJson
        // splits on; release 9, SDK 2.1 and uid 42 give 9_2.1_1.0_42_curr.txt.
        String appVersion = TextUtils.isEmpty(mEnv.appVersion) ? "_1.0" : "_" + mEnv.appVersion;
        mCurrLogFile = Build.VERSION.RELEASE + "_" + mEnv.sdkVersion + appVersion + "_" + mEnv.uid + "_curr.txt";
    }

    @Override
    public void run() {
        if (!init() || mEnv == null) {
            return;
        }
        boolean isFirst = true;

        // With more than two files, the sorted list replaces the array.
        if (mFiles.length > 2) {
            List<File> tmp = FileUtils.sortFiles(mPath);
            // If sortFiles yields null or nothing, the unsorted listing from init is kept.
            if (tmp != null && !tmp.isEmpty()) {
                mFiles = tmp.toArray(new File[tmp.size()]);
            }
        }

        for (File file : mFiles) {
            if (file.length() == 0) {
                FileUtils.deleteFile(file.getAbsolutePath());
                continue;
            }
            // The file still being written is left alone; only the other files are uploaded.
            if (TextUtils.equals(mCurrLogFile, file.getName())) {
                continue;
            }

            final TrafficStatisticsContext.TrafficStatistics trafficStatistics = TrafficStatisticsContext.TrafficStatistics.create();
            try {
                // isFirst only turns false at the end of an iteration that reached the upload or
                // threw, so files skipped above or for lack of data cause no wait.
                if (!isFirst) {
                    Thread.sleep(REPORT_FILE_INTERVAL);
                }
                JSONObject job = getJson(file);
                if (job == null) {
                    MLog.i(this, "LogReportTask.run, no log data");
                    continue;
                }
                // Keep-alive is on, and the request gets a 5 s connect timeout, a 10 s read
                // timeout and a JSON content type.
                HttpRequest.keepAlive(true);
                HttpRequest request = HttpRequest.post("https://api.report.example/events/api/sdk/v1/xm").
                        readTimeout(10 * 1000).connectTimeout(5 * 1000).header("Content-Type", "application/json");

                String req = job.toString();
                // The recorded body length is the JSON string's character count.
                trafficStatistics.setURL(request.url()).setRequestHeader(request.getConnection().getRequestProperties()).setRequestBodyLength(req.length());

                request.send(req);

                String body = request.body();
                trafficStatistics.setResponseHeader(request.headers()).setResponseBodyLength(body != null ? body.length() : 0);
                // An empty or missing response body leaves the file on disk for a later run.
                if (!TextUtils.isEmpty(body)) {
                    MLog.i(this, "LogReportTask.run.response = " + body);
                    int rescode = new JSONObjectWrapper(body).getInt("rescode");
                    // Example: rescode 3 on a 2 MB file still deletes it, while rescode 3 on a 100
                    // KB file keeps it for the next run.
                    if (rescode == 0 || file.length() > DELETE_FILE_LIMIT) {
                        FileUtils.deleteFile(file.getAbsolutePath());
                    }
                }
                // Only reached when the upload finished without an exception.
                trafficStatistics.endTraffic();
            } catch (Exception e) {
                MLog.e(this, "LogReportTask.run.e = " + e.getMessage());
            } catch (OutOfMemoryError e) {
                MLog.e(this, "LogReportTask.run,OutOfMemoryError，e=" + e.getMessage());
            }

            isFirst = false;
        }
    }

    /**
     * Returns false when the path is missing or is a directory with nothing listed; mFiles is only
     * assigned when the path is a directory.
     */
    private boolean init() {
        boolean ret = false;
        File file = new File(mPath);
        if (file.exists()) {
            if (file.isDirectory()) {
                mFiles = file.listFiles();
                if (mFiles == null || mFiles.length == 0){
                    return ret;
                }
            }
            ret = true;
        }

        return ret;
    }

    /**
     * Each line of the file should be a JSON object; a line that is not is skipped. The result is
     * null if reading the file or any other step of building it fails.
     */
    private JSONObject getJson(File file) throws IOException {
        JSONObject job = null;

        /*
        格式
        {
            "ai" : "应用标识",
            "did" : "设备唯一标识",
            "dtk" : "设备推送token",
            "dm" : "设备型号",
            "pv" : "平台版本（8.0.0）",
            "pt" : "系统",(iOS/Android)
            "manuf" : "厂商",
            "av" : "APP版本号",
            "sv" : "SDK版本号",
            "an" : "应用名称",
            "events" : [
                {
                    "val" : {
                        "uid" : uid
                    }
                }
             ]
        }
        */
        BufferedReader reader = null;
        try {
            // The name without its extension is split on underscores: 9_2.1_5.0_42.txt gives pv 9,
            // sv 2.1, av 5.0 and uid 42; a name with no dot or with fewer than two fields throws,
            // and the result becomes null.
            String[] versions = file.getName().substring(0, file.getName().lastIndexOf(".")).split("_");
            job = new JSONObject();
            job.put("ai", mEnv.appId);
            job.put("did", mEnv.deviceId);
            job.put("dm", mEnv.deviceModel);
            job.put("dtk", "");
            job.put("pv", versions[0]);
            job.put("pt", "Android");
            job.put("manuf", Build.MANUFACTURER);
            job.put("sv", versions[1]);
            // A name with only two fields takes the app version from the current environment.
            job.put("av", versions.length > 2 ? versions[2] : mEnv.appVersion);
            job.put("an", mEnv.appName);
            String tmpStr;
            JSONObject subJson;
            JSONArray jarr = new JSONArray();

            //兼容以前的uid信息
            long uid = mEnv.uid;
            try {
                // A fourth field that is not a number leaves uid at the environment's value, since
                // the parse error is swallowed.
                if (versions.length > 3) {
                    uid = Long.valueOf(versions[3]);
                } else {
                    uid = mEnv.uid;
                }
            } catch (Exception e) {

            }

            reader = new BufferedReader(new FileReader(file));
            while ((tmpStr = reader.readLine()) != null) {
                try {
                    subJson = new JSONObject(tmpStr);
                } catch (JSONException e) {
                    // A broken line must not hold back the other events of the file.
                    MLog.e(this, "LogReportTask.run.getJson, skip line, e=" + e.getMessage());
                    continue;
                }

                // getJSONObject returns the nested object itself, so putting uid into it changes
                // the event that goes into the array.
                JSONObject val = subJson.has("val") ? subJson.getJSONObject("val") : new JSONObject();
                val.put("uid", uid);//兼容以前的uid
                jarr.put(subJson);
            }
            job.put("events", jarr);
        } catch (Exception e) {
            MLog.e(this, "LogReportTask.run.getJson,e=" + e.getMessage());
            job = null;
        }catch (OutOfMemoryError e) {
            MLog.e(this, "LogReportTask.run.getJson,OutOfMemoryError，e=" + e.getMessage());
        } finally {
            // The reader is closed on every path; an error from close propagates as the declared
            // IOException.
            if (reader != null) {
                reader.close();
            }
        }
        return job;
    }

}
