/*
 * Decides whether to fetch the user's offline station data and, when allowed, downloads it on a
 * background thread into files/offline/user.<type>.bin. downloadOfflineData applies three gates
 * (time since the last attempt, Wi-Fi, cumulative bytes), then post builds the query URL, sends
 * the request and updates the preference counters. writeBinToFile stores the body under a
 * directory size cap, and checkFileComplete checks the first and last four bytes, deleting the
 * file if either marker is wrong. The instance is a process-wide singleton, and the static
 * preferences are assigned only when a non-null context is passed on first creation.
 */
package com.meituan.android.common.locate.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meituan.android.common.locate.provider.LocateSdkVersionProvider;
import com.meituan.android.common.locate.util.LocateThreadPool;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class OfflineUserDataDownloader {

    private static final String TAG = "OfflineUserDataDownloader ";

    /**
     * Value that the first four bytes of a downloaded file must decode to in checkFileComplete.
     */
    private static final int CHECK_HEAD_RESULT = 10440;   // 0x000028C8

    /**
     * Created once by getInstance, so the context from the first call is kept for the life of the
     * process and later contexts are ignored.
     */
    private static OfflineUserDataDownloader instance;

    private Context context;

    /**
     * The base query already ends in "?", so every parameter post appends, including the first,
     * begins with "&".
     */
    private String Url = "https://api.offline.example/locate/v2/sdk/station?";

    /**
     * Static "offline" preferences holding "lastUserDownTime" and "DownloadedData"; left null if
     * the first context was null.
     */
    private static SharedPreferences preferences;

    /**
     * 两次下载请求间隔
     */
    private static final long MIN_DOWNLOAD_GAP = 3600 * 24 * 1000;

    /**
     * 离线底图上限为 10M
     */
    private static final long STORAGE_DATA_LIMIT = 1024 * 1024 * 10;

    /**
     * 数据量达到2M时停止下载
     */
    private static final long DOWNLOAD_DATA_LIMIT = 1024 * 1024 * 2;

    private OfflineUserDataDownloader(Context ctx) {
        if (ctx == null) {
            LogUtils.d("OfflineUserDataDownloader context is null");
        } else {
            this.context = ctx;
            preferences = ctx.getSharedPreferences("offline", Context.MODE_PRIVATE);
        }

    }

    /**
     * Synchronized so that two threads racing on the first call cannot build two instances.
     */
    public static synchronized OfflineUserDataDownloader getInstance(Context ctx) {
        if (instance == null) {
            instance = new OfflineUserDataDownloader(ctx);
        }
        return instance;
    }

    /**
     * Compares the stored "DownloadedData" counter with 2 MB (2,097,152 bytes). A missing key counts
     * as 0.
     */
    private synchronized boolean reachDownloadMax() {
        long downloadedData = preferences.getLong("DownloadedData", 0);
        return downloadedData >= DOWNLOAD_DATA_LIMIT;
    }

    /**
     * 离线底图更新机制：
     * 1、上次下载超过一天
     * 2、目前网络为wifi
     * 3、数据量小于2M
     */
    public void downloadOfflineData(final String userid, final String pattern) {
        LogUtils.d("OfflineUserDataDownloader downloadOfflineData");
        // A missing key reads as 0, so the first call always passes the gap check, since any
        // current time minus 0 exceeds 86,400,000 ms.
        long lastDownTime = preferences.getLong("lastUserDownTime", 0);
        if ((System.currentTimeMillis() - lastDownTime) < MIN_DOWNLOAD_GAP) {
            LogUtils.d("OfflineUserDataDownloader download gap is too short");
            return;
        }

        if (!LocationUtils.isWifiConnected(context)) {
            LogUtils.d("OfflineUserDataDownloader wifi unconnected");
            return;
        }

        if (reachDownloadMax()) {
            LogUtils.d("OfflineUserDataDownloader reachDownloadMax");
            return;
        }

        // The gates run on the caller's thread, but the request and file write run on the shared
        // locate thread pool, so this method returns before any download happens.
        LocateThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                post(userid, pattern);
            }
        });
    }

    /**
     * Synchronized on the singleton so only one request and file write runs at a time; every
     * exception ends in a log line and never reaches the pool thread.
     */
    private synchronized void post(String userid, String type) {
        try {
            StringBuffer builder = new StringBuffer();
            builder.append(Url);
            // Maps gsm to 1, cdma to 2 and wifi to 3; any other non-empty type, or an empty one,
            // adds no type parameter but is still used in the file name.
            if (!TextUtils.isEmpty(type)) {
                if ("gsm".equals(type)) {
                    builder.append("&type=").append("1");
                } else if ("cdma".equals(type)) {
                    builder.append("&type=").append("2");
                } else if ("wifi".equals(type)) {
                    builder.append("&type=").append("3");
                }
            }

            // When an earlier file for this type exists, its train time is sent, read by
            // OfflineSeek from a path such as files/offline/user.wifi.bin.
            if (isFileExist(type)) {
                builder.append("&traintime=").append(OfflineSeek
                        .getTrainTime(context.getFilesDir().getAbsolutePath() + "/offline/" + "user." + type + ".bin"));
            }

            builder.append("&location=40.009460,116.471557");
            builder.append("&userid=").append(userid);

            builder.append("&enableuserid=true");

            LocateSdkVersionProvider locationSDKInfos = LocateSdkVersionProvider.getInstance();
            builder.append("&client_source=").append(locationSDKInfos.getAppPackageName() + locationSDKInfos.getAppVersion());

            LogUtils.d("OfflineUserDataDownloader url: " + builder.toString());

            URL realUrl = new URL(builder.toString());
            HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
            conn.setRequestProperty("X-Stream-Response", "1");
            conn.setRequestProperty("parse", "false");

            try {
                conn.connect();

                // The body is written only when both the HTTP status is 200 and the X-StatusCode
                // header is the string "200"; a missing header gives null and counts as failure.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String result = conn.getHeaderField("X-StatusCode");
                    if ("200".equals(result)) {
                        LogUtils.d("OfflineUserDataDownloader download user offline data success " + type);
                        InputStream ins = conn.getInputStream();
                        writeBinToFile(ins, type);
                    } else {
                        LogUtils.d("OfflineUserDataDownloader download user offline data failed " + type + " " + result);
                    }

                } else {
                    LogUtils.d("OfflineUserDataDownloader request offline data service failed,code " + conn.getResponseCode());
                }

                // getContentLength returns -1 when the length is unknown, so Math.max clamps it to
                // 0. These updates run after any response read without IOException, including
                // non-200 results, so a failed attempt still restarts the one-day gap and adds its
                // reported length.
                long data = Math.max(conn.getContentLength(), 0);

                //记录最后一次下载时间
                preferences.edit().putLong("lastUserDownTime", System.currentTimeMillis()).apply();

                //记录累加下载量
                long downloadedData = preferences.getLong("DownloadedData", 0);
                // Example: a stored total of 1,500,000 plus a 700,000-byte response gives
                // 2,200,000, which is at least 2,097,152, so reachDownloadMax blocks every later
                // download.
                downloadedData = downloadedData + data;
                preferences.edit().putLong("DownloadedData", downloadedData).apply();

            } catch (IOException e) {
                // An IOException from connect or the response skips both preference updates, so
                // the next call may retry without waiting a day.
                LogUtils.d("OfflineUserDataDownloader download exception: " + e.getMessage());
            }
        } catch (Throwable e) {
            LogUtils.d("OfflineUserDataDownloader post exception: " + e.getMessage());
        }

    }

    private void writeBinToFile(InputStream ins, String type) {
        File offlineDir = new File(context.getFilesDir(), "offline");
        // The size cap is checked only when the offline directory already exists; on a first
        // download getBinFile creates the directory later and nothing is capped.
        if (offlineDir != null && offlineDir.exists()) {
            // Sums every file under files/offline recursively, including files for other types; at
            // 10,485,760 bytes or more the stream is closed and nothing is written, leaving any
            // old file for this type in place.
            if (getTotalSizeOfFilesInDir(offlineDir) >= STORAGE_DATA_LIMIT) {
                LogUtils.d("OfflineUserDataDownloader offline data has reached max");
                OfflineDataDownloader.closeQuietly(ins);
                return;
            }

            File file = new File(offlineDir.getAbsolutePath() + "/" + "user." + type + ".bin");
            // The old file is deleted before the new copy starts, so if the copy or the integrity
            // check fails, no file for this type remains.
            if (file.exists() && file.length() != 0) {
                file.delete();
                LogUtils.d("OfflineUserDataDownloader " + file.getAbsolutePath() + " has been deleted");
            }
        }

        FileOutputStream fos = null;
        try {
            // getBinFile recreates the directory and an empty file, and FileOutputStream truncates
            // it, so the body replaces any earlier content.
            fos = new FileOutputStream(getBinFile(type));

            byte[] buf = new byte[4096];
            int l;
            // Copies in 4,096-byte chunks until read returns -1 at the end of the stream.
            while ((l = ins.read(buf, 0, buf.length)) != -1) {
                fos.write(buf, 0, l);
            }
            fos.close();
            ins.close();

            LogUtils.d("OfflineUserDataDownloader write bin to file success ");

        } catch (Exception e) {
            LogUtils.d("write bin to file error ");
        } finally {
            // Both streams are closed again here so that an exception in the middle of the copy
            // still releases them.
            OfflineDataDownloader.closeQuietly(fos);
            OfflineDataDownloader.closeQuietly(ins);
        }

        //检查文件完整性
        if (!checkFileComplete(type)) {
            // Runs even after a copy error, so a partly written file is checked too and removed if
            // its markers do not match.
            LogUtils.d("OfflineUserDataDownloader checkFileComplete failed ");
            File file = getBinFile(type);
            file.delete();
        } else {
            LogUtils.d("OfflineUserDataDownloader checkFileComplete success");
        }
    }

    /**
     * Returns a file's own length, or for a directory the sum over all its descendants; a
     * directory whose listing returns null adds 0.
     */
    private long getTotalSizeOfFilesInDir(final File file) {
        if (file.isFile()) {
            return file.length();
        }
        long totalSize = 0;
        final File[] children = file.listFiles();
        if (children != null) {
            for (final File child : children)
                totalSize += getTotalSizeOfFilesInDir(child);
        }
        return totalSize;
    }

    private boolean isFileExist(String type) {
        File file = new File(context.getFilesDir().getAbsolutePath() + "/offline/" + "user." + type + ".bin");
        return file.exists();
    }

    /**
     * Creates only one directory level under files (mkdir, not mkdirs), and a failed createNewFile
     * is only printed, so the returned File may not exist.
     */
    private File getBinFile(String type) {
        File offlineDir = new File(context.getFilesDir(), "offline");
        if (!offlineDir.exists()) {
            offlineDir.mkdir();
        }

        File file = new File(offlineDir, "user." + type + ".bin");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * A valid file starts with four bytes that LocationUtils.getIntFrom4Ba decodes to
     * CHECK_HEAD_RESULT and ends with four bytes that decode to Integer.MAX_VALUE; anything else
     * returns false.
     */
    private boolean checkFileComplete(String type) {
        File file = getBinFile(type);
        boolean result = false;

        if (file != null && file.exists()) {
            byte[] head = new byte[4];
            byte[] tail = new byte[4];
            RandomAccessFile randomAccessFile = null;
            try {
                randomAccessFile = new RandomAccessFile(file, "r");

                randomAccessFile.read(head, 0, 4);
                // For a file shorter than four bytes the seek offset is negative, which throws
                // IOException; it is caught below and result stays false, which is how an empty
                // file made by getBinFile fails.
                randomAccessFile.seek(file.length() - 4);
                randomAccessFile.readFully(tail);
                randomAccessFile.close();

                boolean head_complete = LocationUtils.getIntFrom4Ba(head) == CHECK_HEAD_RESULT;
                boolean tail_complete = Integer.MAX_VALUE == LocationUtils.getIntFrom4Ba(tail);

                result = head_complete && tail_complete;

            } catch (Throwable e) {
                LogUtils.d("OfflineUserDataDownloader checkFileComplete exception: " + e.getMessage() +
                        "file name: " + file.getName());
            } finally {
                OfflineDataDownloader.closeQuietly(randomAccessFile);
            }
        }

        return result;
    }
}
