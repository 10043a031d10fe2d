/*
 * Decides when to fetch offline positioning data for the cell and wifi tiles around a GPS fix,
 * then downloads it and stores it as files under the app's "offline" directory. onLocationGot
 * turns each fix into a 6-character geohash for cells and a 7-character one for wifi, and counts
 * hits per geohash in cellMap and wifiMap. A repeat hit leads to downloadByClient, which applies a
 * five-minute gap, a wifi-only check and a daily byte limit, all kept in SharedPreferences. It
 * then queues requests for the tile and its adjacent tiles on a thread pool. post builds each GET,
 * saves a successful body through writeBinToFile and adds the reported length to the day's
 * counter; writeBinToFile caps the directory size and deletes files whose head and tail markers
 * fail checkFileComplete.
 */
package com.meituan.android.common.locate.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.android.common.locate.provider.LocateSdkVersionProvider;
import com.meituan.android.common.locate.util.LocateThreadPool;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class OfflineDataDownloader {

    private static final String TAG = "OfflineDataDownloader ";
    /**
     * Expected int value of the first four bytes of a complete bin file, compared in
     * checkFileComplete.
     */
    private static final int CHECK_HEAD_RESULT = 10440;
    /**
     * Cap on the total size of every file under the offline directory: 10 * 1024 * 1024 =
     * 10,485,760 bytes; once reached, writeBinToFile skips new writes.
     */
    private static final long STORAGE_DATA_LIMIT = 10 * 1024 * 1024;
    /**
     * Per-day cap of 2,097,152 bytes on the "DownloadedData" preference, which is reset when
     * lastDownTime falls on a different day.
     */
    private static final long DOWNLOAD_DATA_LIMIT = 2 * 1024 * 1024;
    /**
     * Minimum milliseconds between download rounds, 300,000 (five minutes), measured from the
     * "lastDownTime" preference.
     */
    private static final long MIN_DOWNLOAD_GAP = 5 * 60 * 1000;
    /**
     * Static and shared with every instance; it is set only when the constructor gets a non-null
     * context, otherwise it stays null.
     */
    private static SharedPreferences preferences;

    private static OfflineDataDownloader instance;
    private Context context;
    private HttpClient httpClient;

    /**
     * Base query; post appends location, type, optional traintime and client_source parameters to
     * it.
     */
    private String Url = "https://offline-api.example/locate/v2/sdk/station?";

    // count times of every cell at different geoHash
    private HashMap<String, Integer> cellMap = new HashMap<String, Integer>();
    // count times of different wifi geoHash
    private HashMap<String, Integer> wifiMap = new HashMap<String, Integer>();

    /**
     * A null context leaves context, httpClient and preferences all unset; the client is stored
     * only together with a context.
     */
    private OfflineDataDownloader(Context context, HttpClient client) {
        if (context == null) {
            LogUtils.d(TAG + "context is null");
        } else {
            this.context = context;
            this.httpClient = client;
            preferences = context.getSharedPreferences("offline", Context.MODE_PRIVATE);
        }

    }

    /**
     * Creates one shared instance on first call; later calls return it and ignore their arguments,
     * so the first caller's context and client are kept. Synchronized so two threads cannot each
     * create an instance.
     */
    public synchronized static OfflineDataDownloader getInstance(final Context context, HttpClient client) {
        if (instance == null) {
            instance = new OfflineDataDownloader(context, client);
        }
        return instance;
    }

    /**
     * computes the geoHash of the gps location and counts hits
     * for the cell and wifi offline data
     */
    public void onLocationGot(Location location, String cellType) {
        if (location != null) {
            LogUtils.d(TAG + "onLocationGot");
            Bundle bundle = location.getExtras();
            // Coordinates come from the location's extras under "gpslat"/"gpslng", not from
            // getLatitude/getLongitude; a missing key reads as 0.
            double gpsLat = bundle.getDouble("gpslat", 0);
            double gpsLng = bundle.getDouble("gpslng", 0);

            // Six characters give a larger tile than the seven-character wifi geohash below, so
            // the two maps count tiles of different sizes.
            String cellGeohash = Geohash.from(gpsLat, gpsLng, 6).toBase32String();
            LogUtils.d(TAG + "gpsLat: " + gpsLat + " gpsLng: " + gpsLng);
            // cellType becomes the type used in the query and in the bin file name, so it must
            // match one of the names post maps to a type code.
            downloadOfflineData(cellType, cellGeohash, cellMap);

            String wifiGeohash = Geohash.from(gpsLat, gpsLng, 7).toBase32String();
            downloadOfflineData("wifi", wifiGeohash, wifiMap);
        }

    }

    /**
     * process download task
     */
    private void downloadOfflineData(String type, String geoHash, HashMap<String, Integer> map) {
        LogUtils.d(TAG + "downloadOfflineData");
        // The first sighting of a geohash only records a count of 1; downloads start from the
        // second sighting.
        if (map.containsKey(geoHash)) {
            LogUtils.d(TAG + "containsKey: " + geoHash);
            int num = map.get(geoHash);
            num++;
            map.put(geoHash, num);

            LogUtils.d(TAG + "geohash: " + geoHash + " hit times: " + num);

            // Ranks every counted geohash by hit count, highest first, and walks at most the first
            // three.
            LinkedHashMap<String, Integer> sortedMap = sortMapByValue(map);
            int serialNum = 0;
            Iterator iter = sortedMap.keySet().iterator();

            while(iter.hasNext() && serialNum < 3) {
                Object key = iter.next();
                int useTimes = sortedMap.get(key);
                serialNum ++;
                LogUtils.d(TAG + "rank " + serialNum + " geoHash " + key + " useTimes " + useTimes);

                // Counts start at 1, so this holds for each ranked entry and downloadByClient is
                // called up to three times, each with the current geoHash; once one call passes
                // and stamps lastDownTime, the gap check stops the rest.
                if (useTimes >= 1) {
                    downloadByClient(httpClient, type, geoHash);
                }
            }

        } else {
            map.put(geoHash, 1);
            LogUtils.d(TAG + "hit " + geoHash + " times 1");

        }

    }

    /**
     * check if reaching maximum download data.
     */
    private synchronized boolean reachDownloadMax() {
        // Compares today's counted bytes with DOWNLOAD_DATA_LIMIT; e.g. 2,100,000 counted bytes
        // returns true and blocks further rounds until the day changes.
        if (preferences.getLong("DownloadedData", 0) >= DOWNLOAD_DATA_LIMIT) {
            return true;
        }
        return false;
    }

    /**
     * resets the downloaded data counter on a new day, then downloads the data of the geoHash
     * and its neighbours in the background if the gap, wifi and limit checks pass
     */
    private void downloadByClient(final HttpClient client, final String type, final String geoHash) {

        if (client == null) {
            LogUtils.d(TAG + "client is null");
        } else {
            // A missing preference reads as 0, so the very first call counts as a new day and
            // passes the gap check.
            long lastDownTime = preferences.getLong("lastDownTime", 0);
            long currTime = System.currentTimeMillis();
            if (!LocationUtils.isSameDay(lastDownTime, currTime)) {
                preferences.edit().putLong("DownloadedData", 0).apply();
            }

            // E.g. the last round at t and now t + 200,000 ms gives a gap under 300,000, so
            // nothing is queued.
            if (System.currentTimeMillis() - lastDownTime < MIN_DOWNLOAD_GAP) {
                LogUtils.d(TAG + "gap is too short");
                return;
            }
            if(!LocationUtils.isWifiConnected(context)){
                LogUtils.d(TAG + "wifi unconnected");
                return;
            }
            if(reachDownloadMax()) {
                LogUtils.d(TAG + "reachDownloadMax");
                return;
            }
            // The time is stored before any request runs, so the gap counts from when a round is
            // queued, even if its requests later fail.
            preferences.edit().putLong("lastDownTime", System.currentTimeMillis()).apply();
            Geohash geohash = Geohash.from(geoHash);
            // Slot 0 holds the requested tile and the following slots hold the tiles returned by
            // getAdjacent, so a round covers the tile and its surroundings.
            final Geohash[] geoArray = new Geohash[9];
            geoArray[0] = geohash;
            Geohash[] adjArray = geohash.getAdjacent();
            for (int i = 0; i < adjArray.length; i++) {
                geoArray[i + 1] = adjArray[i];
            }

            // Requests run off the caller's thread; post is synchronized on this instance, so the
            // queued requests execute one at a time.
            LocateThreadPool.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < geoArray.length; i++) {
                        Geohash geo = geoArray[i];
                        if (!TextUtils.isEmpty(type)) {
                            post(client, geo.toBase32String(), type);
                        }
                    }
                }
            });
        }

    }

    /**
     * Sends one GET for a tile's center and saves the body only when both the HTTP status and the
     * X-StatusCode header are 200. When execute returns, the reported length is added to the daily
     * counter, whatever the status. Any Throwable is logged and swallowed, so one failing tile
     * does not stop the loop in the pool task.
     */
    private synchronized void post(HttpClient client, String geoHash, String type) {
        try {
            StringBuffer builder = new StringBuffer();
            builder.append(Url);

            Coordinate co = Geohash.from(geoHash).getCenter();
            String lat = "" + co.getLatitude();
            String lng = "" + co.getLongitude();

            // Split lat and lng at the decimal point and keep at most 6 fractional digits.
            String[] lats = lat.split("\\.");
            // Truncates rather than rounds, e.g. "31.2304567" becomes "31.230456"; a part with six
            // or fewer digits is kept unchanged.
            String[] lngs = lng.split("\\.");


            if (lats.length > 1) {
                lat = lats[0] + "." + (lats[1].length() > 6 ? lats[1].substring(0, 6) : lats[1]);
            }
            if (lngs.length > 1) {
                lng = lngs[0] + "." + (lngs[1].length() > 6 ? lngs[1].substring(0, 6) : lngs[1]);
            }
            builder.append("location=").append(lat).append(",").append(lng);

            // gsm, cdma and wifi map to type 1, 2 and 3; any other non-empty type adds no type
            // parameter.
            if (!TextUtils.isEmpty(type)) {
                if ("gsm".equals(type)) {
                    builder.append("&type=").append("1");
                } else if ("cdma".equals(type)) {
                    builder.append("&type=").append("2");
                } else if ("wifi".equals(type)) {
                    builder.append("&type=").append("3");
                }
            }
            // When a file for this tile and type already exists, the train time that OfflineSeek
            // reads from it is sent as traintime.
            if (isFileExist(geoHash, type)) {

                builder.append("&traintime=").append(OfflineSeek.getTrainTime(context.getFilesDir().getAbsolutePath()
                        + "/" + "offline" + "/" + geoHash + "." + type + ".bin"));
            }

            LocateSdkVersionProvider info = LocateSdkVersionProvider.getInstance();
            // Package name and app version are joined with no separator.
            builder.append("&client_source=").append(info.getAppPackageName() + info.getAppVersion());

            LogUtils.d(TAG + "url: " + builder.toString());

            HttpGet get = new HttpGet(builder.toString());
            get.addHeader("X-Stream-Response", "1");
            get.addHeader("parse", "false");
            try {
                HttpResponse response = client.execute(get);
                StatusLine line = response.getStatusLine();
                if (line.getStatusCode() == 200) {
                    Header[] headers = response.getAllHeaders();
                    String result = null;
                    for (Header header : headers) {
                        LogUtils.d(TAG + " header name :" + header.getName() + "header value: " + header.getValue());
                        // If the header appears more than once, the last value wins; if it is
                        // absent, result stays null and the body is not saved.
                        if ("X-StatusCode".equals(header.getName())) {
                            result = header.getValue();
                        }
                    }

                    if ("200".equals(result)) {
                        LogUtils.d(TAG + "download offline data success " + geoHash + " " + type);
                        InputStream ins = response.getEntity().getContent();
                        writeBinToFile(ins, geoHash, type);
                    } else {
                        LogUtils.d(TAG + "download offline data failed " + geoHash + " " + type + " " + result);

                    }
                } else {
                    LogUtils.d(TAG + "request offline data service failed");
                }

                // getContentLength is -1 when the length is unknown; taking the max with 0 keeps
                // the counter from going down.
                long data = Math.max(response.getEntity().getContentLength(), 0);
                long downloadedData = preferences.getLong("DownloadedData", 0);
                downloadedData += data;
                preferences.edit().putLong("DownloadedData", downloadedData).apply();
                // Releases the entity's stream so the client can reuse the connection for the next
                // tile.
                response.getEntity().consumeContent();

            } catch (IOException e) {
                LogUtils.d(TAG + "download exception: " + e.getMessage());
            }
        } catch (Throwable e) {
            LogUtils.d(TAG + "post exception: " + e.getMessage());
        }
    }

    /**
     * Replaces the tile's file with the streamed body, then deletes it if its markers do not check
     * out. The size check runs only when the offline directory already exists; on a first write,
     * getBinFile creates it.
     */
    private void writeBinToFile(InputStream ins, String geoHash, String type) {
        File offlineDir = new File(context.getFilesDir(), "offline");
        if (offlineDir != null && offlineDir.exists()) {
            if (getTotalSizeOfFilesInDir(offlineDir) >= STORAGE_DATA_LIMIT) {
                LogUtils.d(TAG + "offline data has reached max");
                return;
            }
            File file = new File(offlineDir, geoHash + "." + type + ".bin");
            // An existing empty file is kept and reused by getBinFile; only non-empty ones are
            // removed before the rewrite.
            if(file.exists() && file.length() != 0){
                file.delete();
                LogUtils.d(TAG + file.getAbsolutePath() + " has been deleted");
            }
        }

        FileOutputStream fos = null;
        try {
            // getBinFile creates the directory and an empty file when missing; for an empty
            // geoHash it returns null, the stream constructor throws, and the catch below logs it.
            fos = new FileOutputStream(getBinFile(geoHash,type));
            byte[] buf = new byte[4096];
            int l;
            while ((l = ins.read(buf, 0, buf.length)) != -1){
                fos.write(buf, 0, l);
            }
            // The finally block closes both streams again, which covers the paths where the copy
            // throws before reaching here.
            fos.close();
            ins.close();
            LogUtils.d(TAG + "write bin to file success "  + geoHash);

        } catch (Exception e) {
            LogUtils.d("write bin to file error " + geoHash);
        } finally {
            closeQuietly(fos);
            closeQuietly(ins);
        }

        // A copy that stopped partway leaves a file whose last four bytes are not the end marker,
        // so this check removes it.
        if (!checkFileComplete(geoHash, type)) {
            LogUtils.d(TAG + "checkFileComplete failed " + geoHash);
            File file = getBinFile(geoHash, type);
            file.delete();
        } else {
            LogUtils.d(TAG + "checkFileComplete success");
        }

    }

    /**
     * Builds the same path as getBinFile but creates nothing; an empty geoHash gives false.
     */
    private boolean isFileExist(String geoHash, String type) {
        boolean result = false;
        if (TextUtils.isEmpty(geoHash)) {
            LogUtils.d(TAG + "getFile type is null");
        } else {
            File file = new File(context.getFilesDir().getAbsolutePath() + "/" + "offline" + "/" + geoHash + "." +
                    type + ".bin");
            result = file.exists();
        }

        return result;
    }

    /**
     * check the downloaded bin file is complete
     */
    private boolean checkFileComplete(String geoHash, String type){
        // getBinFile creates an empty file if none exists; with fewer than 4 bytes, the seek
        // offset goes negative and throws, so the result stays false.
        File file = getBinFile(geoHash, type);
        boolean result = false;

        if (file != null && file.exists()) {
            byte[] head = new byte[4];
            byte[] tail = new byte[4];
            RandomAccessFile randomAccessFile = null;
            try {
                randomAccessFile = new RandomAccessFile(file, "r");
                randomAccessFile.read(head, 0, 4);
                // The last four bytes must decode to Integer.MAX_VALUE and the first four to
                // CHECK_HEAD_RESULT; byte order follows LocationUtils.getIntFrom4Ba.
                randomAccessFile.seek(file.length() - 4);
                randomAccessFile.readFully(tail);
                boolean head_complete;
                boolean tail_complete;

                if (CHECK_HEAD_RESULT == LocationUtils.getIntFrom4Ba(head)) {
                    head_complete = true;
                } else {
                    head_complete = false;
                }

                if (Integer.MAX_VALUE == LocationUtils.getIntFrom4Ba(tail)) {
                    tail_complete = true;
                } else {
                    tail_complete = false;
                }

                result = head_complete && tail_complete;

            } catch (Throwable e) {
                LogUtils.d(TAG + "checkFileComplete exception: " + e.getMessage()  + "file name: " + file.getName());
            } finally {
                closeQuietly(randomAccessFile);
            }

        }
        return result;
    }


    /**
     * Null is ignored and close errors are only logged, so calls from finally blocks do not throw.
     */
    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LogUtils.d(TAG + "close exception: " + e.getMessage());
            }
        }
    }

    /**
     * A regular file returns its own length; a directory sums its children recursively, and a
     * listing of null counts as 0.
     */
    private long getTotalSizeOfFilesInDir(final File file) {
        if (file.isFile()) {
            return file.length();
        }
        File[] children = file.listFiles();
        long total = 0;
        if (children != null) {
            for (final File child : children) {
                total += getTotalSizeOfFilesInDir(child);
            }
        }
        return total;
    }

    /**
     * Creates the offline directory and an empty file as side effects and returns null for an
     * empty geoHash; the returned file may exist with zero length.
     */
    private File getBinFile(String geoHash, String type) {
        File file = null;
        if (TextUtils.isEmpty(geoHash)) {
            LogUtils.d(TAG + "getFile type is null");
        } else {
            File offlineDir = new File(context.getFilesDir(), "offline");
            if (!offlineDir.exists()) {
                offlineDir.mkdir();
            }
            file = new File(offlineDir, geoHash + "." + type + ".bin");
            if(!file.exists()){
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * sort the list by the value of map.
     * @param oriMap original map
     * @return map sorted by the hit time of wifi or cell geoHash DESC
     */
    public LinkedHashMap<String, Integer> sortMapByValue(Map<String, Integer> oriMap) {
        LinkedHashMap<String, Integer> sortedMap = new LinkedHashMap<String, Integer>();
        if (oriMap == null || oriMap.isEmpty()) {
            return sortedMap;
        }
        List<Map.Entry<String, Integer>> entryList =
                new ArrayList<Map.Entry<String, Integer>>(
                        oriMap.entrySet());
        Collections.sort(entryList,
                new Comparator<Map.Entry<String, Integer>>() {
                    @Override
                    public int compare(Map.Entry<String, Integer> entry1,
                                       Map.Entry<String, Integer> entry2) {
                        int value1 = 0, value2 = 0;
                        try {
                            value1 = entry1.getValue();
                            value2 = entry2.getValue();
                        } catch (NumberFormatException e) {
                            value1 = 0;
                        }
                        // A positive result puts entry2 first, so larger counts come before
                        // smaller ones.
                        return value2 - value1;
                    }
                });
        Iterator<Map.Entry<String, Integer>> iter = entryList.iterator();
        Map.Entry<String, Integer> tmpEntry = null;
        while (iter.hasNext()) {
            tmpEntry = iter.next();
            sortedMap.put(tmpEntry.getKey(), tmpEntry.getValue());
        }

        return sortedMap;
    }
}
