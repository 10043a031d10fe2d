/*
 * Buffers location fixes on disk and later posts them to an error endpoint. The singleton's
 * constructor binds a shared static file in the app's files directory. d() turns a Location, plus
 * Wi-Fi and cell data gathered by getContent, into a JSON record and writes it to that file until
 * the file reaches its size cap. uploadLog() reads the whole file under the class lock, deletes
 * it, gzips the bytes and posts them. readLogFile, writeFile and the block in uploadLog all lock
 * on the class, so file reads, writes and the delete never overlap.
 */
package com.meituan.android.common.locate.offline;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.meituan.android.common.locate.provider.RadioInfoProvider;
import com.meituan.android.common.locate.provider.WifiInfoProvider;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.ReporterUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class OfflineLogUtils {

    private final static String TAG = "OfflineLogUtils ";

    /**
     * Shared by the instance and the static methods. It is null until the constructor runs with a
     * non-null context, and d() rebuilds it from path while it is still null.
     */
    private static File log;

    /**
     * 51200 bytes; d() stops adding records once the file reaches this length.
     */
    private static final int MAX_FILE_SIZE = 50 * 1024;

    /**
     * Stays empty when the constructor gets a null context, so the file then resolves to
     * /offline.log at the filesystem root.
     */
    private static String path = "";

    private static final String BASEURL = "https://api.example/locate/v2/sdk/error";

    private WifiInfoProvider wifiInfoProvider;

    private RadioInfoProvider radioInfoProvider;


    private static OfflineLogUtils instance;

    /**
     * A null context skips all setup and leaves both providers null, so getContent then records
     * only the location fields.
     */
    private OfflineLogUtils(Context context) {

        if (context != null) {
            path = context.getFilesDir().getPath();
            log = new File(path + "/offline.log");
            if (!log.exists()) {
                try {
                    log.createNewFile();
                    LogUtils.d(TAG + "create log file success");
                } catch (IOException e) {
                    LogUtils.d(TAG + "create log file exception: " + e.getMessage());
                }
            }

            this.radioInfoProvider = new RadioInfoProvider(context);
            this.wifiInfoProvider = WifiInfoProvider.getSingleton(context);
        }
    }

    /**
     * The first call's context wins; later calls return the same instance whatever context they
     * pass.
     */
    public static synchronized OfflineLogUtils getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineLogUtils(context);
        }
        return instance;
    }

    public void d(Location location) {

        if (log == null) {
            log = new File(path + "/offline.log");
        }
        if (!log.exists()) {
            try {
                log.createNewFile();
                LogUtils.d(TAG + "create offline log file success");
            } catch (IOException e) {
                LogUtils.d(TAG + "create Offline log failed");
            }
        }

        // The check runs before writing, so the last record can take the file past 51200 bytes.
        // After that, every call returns here until an upload deletes the file.
        if (log.length() >= MAX_FILE_SIZE) {
            LogUtils.d(TAG + "offline log file is full");
            return;
        }
        JSONObject content = getContent(location);
        // An empty file is opened without append, which truncates it; otherwise the record goes
        // after the existing bytes.
        boolean append = log.length() != 0;
        try {
            // Only writeFile holds the class lock; the size check above does not. A concurrent
            // upload may delete the file between the two, and FileOutputStream then creates it
            // anew.
            writeFile(log, LocationUtils.hex2ba(LocationUtils.ba2hex(content.toString().getBytes("UTF-8"))), append);
        } catch (UnsupportedEncodingException e) {
            LogUtils.d(TAG + e.getMessage());
        }
    }

    /**
     * Any exception stops the filling early and returns what was put so far. For example, a
     * Location without extras throws at getString, which gives a record with only lat, lon,
     * accuracy and time.
     */
    public JSONObject getContent(Location location) {
        JSONObject json = new JSONObject();
        try {
            json.put("lat", location.getLatitude());
            json.put("lon", location.getLongitude());
            json.put("accuracy", location.getAccuracy());
            json.put("time", location.getTime());

            Bundle bundle = location.getExtras();
            json.put("address", bundle.getString("address", ""));

            JSONObject wifiTowers = new JSONObject();
            if (wifiInfoProvider != null) {
                wifiInfoProvider.addWifiInfoForLocate(wifiTowers);
                // getJSONArray throws if the provider added no wifi_towers key, and that skips the
                // cell fields as well.
                json.put("wifi_towers", wifiTowers.getJSONArray("wifi_towers"));
            }

            JSONObject cellTowers = new JSONObject();
            if (radioInfoProvider != null) {
                radioInfoProvider.addCellInfoForLocate(cellTowers);
                json.put("cell_towers", cellTowers.getJSONArray("cell_towers"));
            }

        } catch (Exception e) {

            LogUtils.d(TAG + "d exception: " + e.getMessage());
        }

        return json;

    }

    public void uploadLog(HttpClient client) {

        try {
            // The gzipped header goes with the body that ReporterUtils.gz compresses below.
            HttpPost httpRequest = new HttpPost(BASEURL);
            httpRequest.addHeader("gzipped", "1");
            byte[] content;
            // Read and delete under the class lock, so a record written during the request goes
            // to a new file and is sent on the next upload.
            synchronized (OfflineLogUtils.class) {
                content = readLogFile();
                if (log != null) {
                    log.delete();
                }
            }

            // Null covers a missing or empty file and a failed read. Nothing is sent then, though
            // any file that was present has already been deleted.
            if (content == null || content.length == 0) {
                LogUtils.d(TAG + "log content is null");
                return;
            }

            byte[] post = ReporterUtils.gz(content);
            ByteArrayEntity bae = new ByteArrayEntity(post);

            httpRequest.setEntity(bae);

            HttpResponse response = client.execute(httpRequest);
            // Success needs both status 200 and a body containing "success"; a 200 reply without
            // that word gets no further handling. Other statuses consume the entity so the
            // connection can be released.
            if (response.getStatusLine().getStatusCode() == 200
                    && EntityUtils.toString(response.getEntity(), "UTF-8").contains("success")) {
                LogUtils.d(TAG + " uploadLog success");
            } else if (response.getStatusLine().getStatusCode() != 200 && response.getEntity() != null) {
                response.getEntity().consumeContent();
            }

        } catch (Throwable e) {
            LogUtils.d(TAG + "uploadLog exception: " + e.getMessage());
        } finally {
            // The file was deleted right after reading, so records are lost on a failed request or
            // a non-success reply. d() recreates the file on its next call.
            LogUtils.d(TAG + "uploadLog file is deleted");
        }
    }

    /**
     * Returns null for a missing or empty file, and also when allocating the buffer throws
     * OutOfMemoryError. The array is sized from the file length at the moment of the call.
     */
    public static synchronized byte[] readLogFile() {
        FileInputStream in = null;
        BufferedInputStream bi = null;
        DataInputStream di = null;
        byte[] data = null;
        try {
            if (log == null || !log.exists() || log.length() == 0) {
                LogUtils.d(TAG + "offline log file doesn't exist or length is 0");
                return null;
            }
            in = new FileInputStream(log);
            bi = new BufferedInputStream(in);
            di = new DataInputStream(bi);
            // The int cast fits because d() stops adding once the file reaches 51200 bytes,
            // leaving it at most one record past that.
            data = new byte[(int) log.length()];
            di.read(data);
            di.close();
        } catch (OutOfMemoryError e) {
            System.gc();
            LogUtils.d("readLogFile OOM");
        } catch (Throwable e) {
            LogUtils.d("readLogFile exception: " + e.getMessage());
        } finally {
            if (di != null) {
                try {
                    di.close();
                } catch (IOException e) {
                    LogUtils.d("readLogFile exception: " + e.getMessage());
                }
            }
            if (bi != null) {
                try {
                    bi.close();
                } catch (IOException e) {
                    LogUtils.d("readLogFile exception: " + e.getMessage());
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtils.d("readLogFile exception: " + e.getMessage());
                }
            }
        }
        return data;

    }

    /**
     * Returns true only when both the write and the close inside the try succeed. Any failure is
     * logged under the ReporterUtils class and gives false. FileOutputStream creates the file if
     * it is missing.
     */
    public static synchronized boolean writeFile(File filePath, byte[] data, boolean isAppended) {

        FileOutputStream f = null;
        DataOutputStream d = null;
        boolean result = false;
        try {
            f = new FileOutputStream(filePath, isAppended);
            d = new DataOutputStream(f);
            d.write(data);
            d.close();
            result = true;
        } catch (Throwable e) {
            LogUtils.log(ReporterUtils.class, e);
        } finally {
            if (d != null) {
                try {
                    d.close();
                } catch (IOException e) {
                    LogUtils.log(ReporterUtils.class, e);
                }
            }
            if (f != null) {
                try {
                    f.close();
                } catch (IOException e) {
                    LogUtils.log(ReporterUtils.class, e);
                }
            }
        }
        return result;
    }
}
