/*
 * Buffers GPS fixes with sensor data and uploads them in JSON batches to a trace service, applying
 * the commands in the service's reply. addNaviGpsInfo gives each fix a sequential id through
 * nextCreateId and uploads at once when maxReportCount fixes are pending since nextReportId. start
 * queues a CheckReportHandler message every checkReportTimeGap, and once the newest fix is older
 * than that gap, the pending fixes are flushed and the loop stops. uploadNaviInfo sends through
 * the Retrofit API when present, else through the HttpClient, and both replies reach
 * handleJsonString, which sets isEnable and stores limits in SharedPreferences for init to read.
 */
package com.meituan.android.common.locate.reporter;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.meituan.android.common.locate.log.Alog;
import com.meituan.android.common.locate.provider.NaviInfo;
import com.meituan.android.common.locate.provider.SensorInfoProvider;
import com.meituan.android.common.locate.remote.INaviInfoApi;
import com.meituan.android.common.locate.remote.MtRetrofitFactory;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResponseHandler so the instance itself can be passed to HttpClient.execute on the
 * fallback upload path.
 */
public class NaviInfoManager implements ResponseHandler<Void> {

    private static final String TAG = "NaviInfoManager ";

    /**
     * Both the delay between checks and the quiet period: a batch is flushed once the newest fix
     * is older than 6000 ms.
     */
    private static long checkReportTimeGap = 6 * 1000;

    /**
     * Static, so every instance shares it; init overwrites it from preferences and it caps the
     * buffer length.
     */
    private static int maxStoreCount = 30;

    /**
     * Pending-fix count that triggers an upload in addNaviGpsInfo; it is tested with equality, not
     * with greater-or-equal.
     */
    private static int maxReportCount = 20;

    /**
     * Server values above this are ignored rather than clamped.
     */
    private static final int REPORT_COUNT_MAX = 60;

    private static final int STORE_COUNT_MAX = 80;

    /**
     * Byte budget for uploads sent without Wi-Fi; once the stored counter reaches 1024,
     * uploadNaviInfo returns before sending.
     */
    private static final long UPLOAD_DATA_LIMIT = 1024;

    private Context context;

    private volatile boolean isStarted = false;

    private static final String url = "https://trace.example/locate/v2/sdk/trace/save";

    /**
     * Set only from a server reply, so start does nothing until a reply has carried enableTrace
     * true.
     */
    private volatile boolean isEnable = false;

    private SharedPreferences sp;

    private NaviInfo naviInfo;

    private CheckReportHandler handler;

    /**
     * Id for the next fix, which also equals the number of fixes added so far.
     */
    private AtomicLong nextCreateId = new AtomicLong(0);

    /**
     * First id not yet uploaded; nextCreateId minus this is the number of pending fixes.
     */
    private AtomicLong nextReportId = new AtomicLong(0);

    /**
     * Ten minutes; init asks the server for commands only when at least this long has passed since
     * the last request.
     */
    private static final long MIN_REQUEST_CONFIG_INTERVAL = 10 * 60 * 1000;

    private long base_client_ts = 0, base_server_ts = 0;

    private Retrofit retrofit;

    private INaviInfoApi mNaviInfoApi;

    private String auth_key;

    private HttpClient httpClient;

    /**
     * Everything is inside one catch, so a failure leaves later fields null and is only logged; sp
     * and handler are set before init because init reads sp and may upload. init can run a
     * synchronous request, so construction may block on the network.
     */
    public NaviInfoManager(Context context, String auth_key, HttpClient httpClient) {
        try {
            LogUtils.d("NaviInfoManager create NaviInfo maxStoreCount " + NaviInfoManager.maxStoreCount
                    + " maxReportCount " + NaviInfoManager.maxReportCount);
            retrofit = MtRetrofitFactory.getMtHttpsRetrofit();
            if (retrofit != null) {
                mNaviInfoApi = retrofit.create(INaviInfoApi.class);
            }
            this.auth_key = auth_key;
            this.httpClient = httpClient;
            this.naviInfo = new NaviInfo();
            this.context = context;
            sp = context.getSharedPreferences("collectorConfig", Context.MODE_PRIVATE);
            handler = new CheckReportHandler(this);
            init();
        } catch (Throwable e) {
            LogUtils.d("NaviInfoManager NaviInfoManager exception: " + e.getMessage());
        }

    }

    /**
     * Reads the stored limits, then, when the 10-minute gap allows, records the request time,
     * resets the daily byte counter if the last upload fell on another day, and sends an empty
     * batch whose reply carries the commands.
     */
    private void init() {
        maxStoreCount = sp.getInt("maxStoreCount", 30);
        maxReportCount = sp.getInt("maxReportCount", 20);
        long lastRequestNaviConfig = sp.getLong("lastRequestNaviConfig", 0);
        if(System.currentTimeMillis() - lastRequestNaviConfig < MIN_REQUEST_CONFIG_INTERVAL) {
            LogUtils.d("NaviInfoManager request gap too short");
        } else {
            // Written before the upload, so a failed request still counts toward the 10-minute
            // gap.
            sp.edit().putLong("lastRequestNaviConfig", System.currentTimeMillis()).apply();
            long lastTime = sp.getLong("lastNaviInfoUploadTime", 0L);
            long currTime = System.currentTimeMillis();
            if (!LocationUtils.isSameDay(lastTime, currTime)) {
                sp.edit().putLong("NaviInfoData", 0L).apply();
                LogUtils.d("NaviInfoManager NaviInfoData has been reset");
            }
            uploadNaviInfo(new JSONArray());
        }
    }
    public void start() {
        if(!isEnable) {
            LogUtils.d("NaviInfoManager not enabled");
            return;
        }
        LogUtils.d("NaviInfoManager start");
        isStarted = true;
        // The check avoids queueing a second periodic check when one is already pending.
        if(!handler.hasMessages(CheckReportHandler.CHECK_REPORT)) {
            handler.sendEmptyMessageDelayed(CheckReportHandler.CHECK_REPORT, checkReportTimeGap);
        }
    }

    /**
     * Also called by handleCheckReport after a flush, ending the check loop until start runs
     * again.
     */
    public void stop() {
        LogUtils.d("NaviInfoManager stop");
        if(handler.hasMessages(CheckReportHandler.CHECK_REPORT)) {
            handler.removeMessages(CheckReportHandler.CHECK_REPORT);
        }
        isStarted = false;
    }

    @Override
    public Void handleResponse(HttpResponse httpResponse) {

        String jsonString = null;

        try{
            jsonString = EntityUtils.toString(httpResponse.getEntity());
        } catch (IOException e) {
            LogUtils.d("NaviInfoManager handleReponse exception: " + e.getMessage());
        }

        // The body is passed on even when reading it failed and the string is still null.
        handleJsonString(jsonString);

        return null;
    }

    /**
     * Static with a weak reference so queued messages do not keep the manager alive; it uses the
     * Looper of the thread that constructs the manager.
     */
    static class CheckReportHandler extends Handler {

        public static final int CHECK_REPORT = 0;

        WeakReference<NaviInfoManager> naviInfoManagerWeakReference;

        CheckReportHandler(NaviInfoManager naviInfoManager) {
            naviInfoManagerWeakReference = new WeakReference<NaviInfoManager>(naviInfoManager);
        }

        @Override
        public void handleMessage(Message msg) {

            // After the manager is collected this is null, and the resulting exception is caught
            // and logged below.
            NaviInfoManager naviInfoManager = naviInfoManagerWeakReference.get();

            switch (msg.what) {
                case CHECK_REPORT:
                    try{
                        naviInfoManager.handleCheckReport();
                    } catch(Throwable e) {
                        LogUtils.d("NaviInfoManager handleCheckReport exception: " + e.getMessage());
                    }
                    break;
            }
        }
    }

    /**
     * Synchronized with addNaviGpsInfo so the buffer and counters cannot change mid-flush. Example
     * with a 6000 ms gap: newest fix at 100000, check at 105000 gives 5000, so it reschedules; a
     * check at 111000 gives 11000, so it flushes and stops.
     */
    private synchronized void handleCheckReport() {

        int len = naviInfo.naviGpsInfoList.size();

        if(len == 0) {
            handler.sendEmptyMessageDelayed(CheckReportHandler.CHECK_REPORT, checkReportTimeGap);
            LogUtils.d("NaviInfoManager naviGpsInfoList empty");
            return;
        }

        NaviInfo.NaviGpsInfo lastNaviGpsInfo = naviInfo.naviGpsInfoList.get(len - 1);

        if(System.currentTimeMillis() - lastNaviGpsInfo.clientTime > checkReportTimeGap) {
            // Equal counters mean every fix created has already been sent.
            if(nextReportId.intValue() == nextCreateId.intValue()) {
                LogUtils.d("NaviInfoManager the last record has been uploaded");
            } else if(nextReportId.intValue() < nextCreateId.intValue()){
                JSONArray jsonArray = naviInfo.getNaviInfoJson(len, nextCreateId, nextReportId);
                LogUtils.d("NaviInfoManager accumulated info should be uploaded");
                uploadNaviInfo(jsonArray);
                long len1 = nextCreateId.longValue();
                // Advanced whether or not the upload succeeded, so a failed batch is not sent
                // again.
                nextReportId.set(len1);
            } else {
                LogUtils.d("NaviInfoManager illegal state");
            }
            stop();
        } else {
            handler.sendEmptyMessageDelayed(CheckReportHandler.CHECK_REPORT, checkReportTimeGap);
        }
    }

    /**
     * Only fixes from the "gps" provider are kept; the upload below runs on the caller's thread
     * while holding the lock.
     */
    public synchronized void addNaviGpsInfo(Location location, SensorInfoProvider.SensorDataModel sensorDataModel) {
        if(location == null || !"gps".equals(location.getProvider())) {
            LogUtils.d("NaviInfoManager invalid location");
            return;
        }
        int len = naviInfo.naviGpsInfoList.size();
        // Trims from the front until the size is below maxStoreCount, leaving room for the add.
        // Example with a limit of 30: size 30 removes one; size 32 after a lowered limit removes
        // three; either way the list ends at 30.
        for(int i = len ; i >= maxStoreCount; --i) {
            naviInfo.naviGpsInfoList.remove(0);
        }
        // The fix takes the current counter value, so ids run 0, 1, 2 and so on.
        naviInfo.naviGpsInfoList.add(new NaviInfo.NaviGpsInfo(location, sensorDataModel, nextCreateId.longValue()));
        nextCreateId.set(nextCreateId.longValue() + 1);
        LogUtils.d("NaviInfoManager addNaviGpsInfo " + nextCreateId.longValue());

        // Example with maxReportCount 20: nextReportId 40 and the 60th fix making nextCreateId 60
        // gives 20, so the batch is sent.
        if(maxReportCount == nextCreateId.longValue() - nextReportId.longValue()) {
            LogUtils.d("NaviInfoManager addNaviGpsInfo reach maxReportCount");
            JSONArray naviInfoJson = naviInfo.getNaviInfoJson(naviInfo.naviGpsInfoList.size(), nextCreateId, nextReportId);
            uploadNaviInfo(naviInfoJson);
            long len1 = nextCreateId.longValue();
            nextReportId.set(len1);
        }
    }

    private void connect() {
    }

    private synchronized boolean reachUploadMax() {

        long uploadData = sp.getLong("NaviInfoData", 0);
        if(uploadData >= UPLOAD_DATA_LIMIT) {
            return true;
        }
        return false;
    }

    /**
     * The request body has the form {"gpsUser":{version,os,osversion,auth_key},"gpsPoints":[...]};
     * the call is synchronous on the calling thread.
     */
    private void uploadNaviInfo(JSONArray jsonArray) {
        try {

            if (reachUploadMax()) {
                LogUtils.d("NaviInfoManager reachUploadMax");
                return;
            }

            LogUtils.d("NaviInfoManager uploadNaviInfo: " + jsonArray.toString());
            Alog.w("Navi", jsonArray.toString());

            JSONObject holder = new JSONObject();
            try {
                JSONObject gpsUser = new JSONObject();
                gpsUser.put("version", "8");
                gpsUser.put("os", "android");
                gpsUser.put("osversion", android.os.Build.VERSION.RELEASE);
                gpsUser.put("auth_key", this.auth_key);
                holder.put("gpsUser", gpsUser);
                holder.put("gpsPoints", jsonArray);
            } catch (JSONException e) {
                LogUtils.d("NaviInfoManager uploadNaviInfo exception: " + e.getMessage());
            }

            // the auth key stays out of the log
            LogUtils.d("NaviInfoManager holder " + holder.optJSONArray("gpsPoints"));

            // Only non-Wi-Fi bytes are counted, measured as the serialized payload length, and
            // counted before sending. Example: counter 900 plus a 200-byte payload stores 1100,
            // and the next call returns early, so one batch can pass the limit.
            if (!LocationUtils.isWifiConnected(context)) {
                long dataLen = holder.toString().getBytes().length;
                long uploadData = sp.getLong("NaviInfoData", 0);
                uploadData += dataLen;
                sp.edit().putLong("NaviInfoData", uploadData).apply();
                LogUtils.d("NaviInfoManager upload data " + uploadData);
            }
            // init compares this time with the current day to decide whether to reset the byte
            // counter.
            sp.edit().putLong("lastNaviInfoUploadTime", System.currentTimeMillis()).apply();

            if (mNaviInfoApi != null) {

                Response<ResponseBody> response = null;
                RequestBody body = RequestBodyBuilder.build(holder.toString().getBytes(), "text/plain");
                // The id is read from preferences, with a fixed default when none is stored.
                Call<ResponseBody> call = mNaviInfoApi.sendWithPlain(sp.getString("uuid", "defaultUserId"), body);

                try {
                    response = call.execute();
                } catch (IOException e) {
                    LogUtils.d("NaviInfoManager retrofit uploadNaviInfo exception: " + e.getMessage());
                }

                if(response.isSuccessful()) {
                    LogUtils.d("NaviInfoManager uploadNaviInfo success " );
                    onResponseGot(response);
                } else {
                    LogUtils.d("NaviInfoManager uploadNaviInfo failed " + response.message());
                }

            } else if (httpClient != null) {
                // Fallback path to the fixed URL; this instance's handleResponse parses the reply.
                HttpPost httpPost = new HttpPost(NaviInfoManager.url);
                httpPost.addHeader("gzipped", "0");
                StringEntity entity = null;
                try{
                    entity = new StringEntity(holder.toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    LogUtils.d("NaviInfoManager uploadNaviInfo exception: " + e.getMessage());
                }

                httpPost.setEntity(entity);

                try {
                    httpClient.execute(httpPost, this);
                } catch (IOException e) {
                    LogUtils.d("NaviInfoManager httpClient uploadNaviInfo exception: " + e.getMessage());
                    // upload failed
                }
            }

        } catch (Throwable e) {
            LogUtils.d("NaviInfoManager uplaodNaviInfo exception: " + e.getMessage());
        }

    }

    private void onResponseGot(Response<ResponseBody> response) {
        String jsonString = "";
        jsonString =  response.body().string();
        LogUtils.d("NaviInfoManager onResponseGot " + jsonString);
        handleJsonString(jsonString);
    }

    /**
     * Expects success true and a msg whose string value is JSON holding commands, whose string
     * value is in turn JSON holding the command keys. A parse error is logged and changes nothing.
     */
    private void handleJsonString(String jsonString) {

        try{

            JSONObject jsonObject = new JSONObject(jsonString);
            boolean result = jsonObject.optBoolean("success");

            if(result) {

                String msgStr = jsonObject.getString("msg");
                String commandsStr = new JSONObject(msgStr).getString("commands");

                JSONObject commandJsonObject = new JSONObject(commandsStr);
                // enableTrace false also stops the check loop; when the key is absent, the current
                // state is kept.
                if(commandJsonObject.has("enableTrace")) {
                    if(commandJsonObject.optBoolean("enableTrace")) {
                        LogUtils.d("NaviInfoManager enableTrace true");
                        isEnable = true;
                    } else {
                        isEnable = false;
                        stop();
                    }
                }
                // Limits are only stored here; the static fields change only when init next reads
                // the preferences.
                if(commandJsonObject.has("maxReportCount")) {
                    int len = commandJsonObject.optInt("maxReportCount");
                    if(len <= REPORT_COUNT_MAX) {
                        sp.edit().putInt("maxReportCount", len).apply();
                    }
                }
                if(commandJsonObject.has("maxStoreCount")) {
                    int len = commandJsonObject.optInt("maxStoreCount");
                    if(len <= STORE_COUNT_MAX) {
                        sp.edit().putInt("maxStoreCount", len).apply();
                    }
                }

            } else {
                LogUtils.d("NaviInfoManager onResponseGot fail " + result + jsonObject.optString("msg"));
            }

        } catch (JSONException e) {
            LogUtils.d("NaviInfoManager onResponseGot exception " + e.getMessage());
        }
    }


    /**
     * Also turns false after handleCheckReport flushes and stops on its own.
     */
    public boolean isStarted() {
        return isStarted;
    }
}
