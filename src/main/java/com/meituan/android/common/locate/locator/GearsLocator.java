/*
 * Turns cell, Wi-Fi, Bluetooth and GPS state into a network location request and delivers each
 * answer through notifyLocatorMsg. It keeps a local cache so that a repeated request in the same
 * radio environment can be answered without network traffic. GPS callbacks, Wi-Fi and connectivity
 * broadcasts, phone state changes, a periodic timer and a decode-error retry all lead into
 * notifyChange or post. post builds a JSON body on a background task, sends it through Retrofit
 * when available or HttpClient otherwise, and parses the reply in handleJsonString. Successful
 * results are stored in gearsInfoMap and the LocationDbManager under a key derived from the
 * serving cell and the presence of Wi-Fi, guarded by mCacheLock. initDb loads that cache
 * asynchronously, and onStart and onStop pair up receiver and listener registration.
 */
package com.meituan.android.common.locate.locator;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.log.Alog;
import com.meituan.android.common.locate.offline.OfflineDataDownloader;
import com.meituan.android.common.locate.offline.OfflineSeek;
import com.meituan.android.common.locate.provider.ApplicationInfos;
import com.meituan.android.common.locate.provider.ApplistProvider;
import com.meituan.android.common.locate.provider.BLEInfoProvider;
import com.meituan.android.common.locate.provider.CacheLocationInfoProvider;
import com.meituan.android.common.locate.provider.CellInfo;
import com.meituan.android.common.locate.provider.DualCellInfoProvider;
import com.meituan.android.common.locate.provider.DualTelephonyInfoProvider;
import com.meituan.android.common.locate.provider.GearsHeadingAutoAppend;
import com.meituan.android.common.locate.provider.GpsInfo;
import com.meituan.android.common.locate.provider.LocateSdkVersionProvider;
import com.meituan.android.common.locate.provider.ModuleTimeProvider;
import com.meituan.android.common.locate.provider.RadioInfoProvider;
import com.meituan.android.common.locate.provider.SnifferErrorProvider;
import com.meituan.android.common.locate.provider.WifiInfoProvider;
import com.meituan.android.common.locate.remote.IGearsLocatorApi;
import com.meituan.android.common.locate.remote.MtRetrofitFactory;
import com.meituan.android.common.locate.reporter.CollectorJarManager;
import com.meituan.android.common.locate.reporter.ConfigCenter;
import com.meituan.android.common.locate.reporter.LocationDbManager;
import com.meituan.android.common.locate.util.FakeMainThread;
import com.meituan.android.common.locate.util.LocateThreadPool;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.ReporterUtils;
import com.meituan.android.common.locate.util.SimpleAsyncTask;
import com.meituan.android.common.locate.util.TimerJob;
import com.meituan.android.common.locate.util.WifiUtils;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own HttpClient ResponseHandler on the fallback transport, and as a GPS state
 * listener whose callbacks can trigger new network requests.
 */
public class GearsLocator extends AbstractLocator implements
        ResponseHandler<Location>, IGpsStateListener {
    /**
     * Handler message codes. WIFI_SCAN starts a Wi-Fi scan; DECODE_ERROR resends the request
     * without the byte transform after the server reports error code 400.
     */
    private static final int WIFI_SCAN = 0;
    private static final int DECODE_ERROR = 3;
    /**
     * Used only on the HttpClient path, where post appends the stored uuid as the ci query
     * parameter.
     */
    private static final String GEARS_URL = "https://locate-api.example/locate/v2/sdk/loc?";

    /**
     * Provider name stamped on server-parsed results; onPostExecute caches only locations that
     * carry it.
     */
    public static final String GEARS_PROVIDER = "gears";

    public static final String LOC_TYPE = "loctype";

    /**
     * The keys below name Bundle extras that handleJsonString copies from the server's data object
     * onto the returned Location.
     */
    public static final String FINGERPRINT = "fp";
    public static final String MT_CITY_ID = "cityid_mt";
    public static final String DP_CITY_ID = "cityid_dp";
    public static final String INDOOR = "indoors";
    public static final String MALL = "mall";
    public static final String MALL_NAME = "name";
    public static final String MALL_WEIGHT = "weight";
    public static final String MALL_TYPE = "malltype";
    public static final String MALL_FLOOR = "floor";
    public static final String MALL_ID = "id";
    public static final String MALL_ID_TYPE = "idtype";

    public static final String FROM_WHERE = "fromWhere";
    public static final String COUNTRY = "country";
    public static final String PROVINCE = "province";
    public static final String DISTRICT = "district";
    public static final String CITY = "city";
    public static final String DETAIL = "detail";
    public static final String ADDRESS = "address";
    public static final String AD_CODE = "adcode";

    /**
     * In meters. On a pure cell environment, an offline result replaces a valid online one only
     * when the two are closer than this.
     */
    private static final double MAX_OFFLINE_DISTANCE = 2000;
    /**
     * Preference key under which the server-provided cache lifetime, in milliseconds, is persisted
     * so that the constructor can restore it.
     */
    private static final String PREF_CACHE_OVERDUE = "cache_overdue_time";
    private final TelephonyManager telephonyManager;
    private final RadioInfoProvider radioInfoProvider;
    private final WifiInfoProvider wifiInfoProvider;
    private BLEInfoProvider beaconInfoProvider = null;
    private final String byWhat;

    private SharedPreferences sp;
    private ApplicationInfos applicationInfos;

    /**
     * Counts the posts notifyChange has started since the last onStop. At three or more, change
     * triggers are dropped unless isIstantStrategy allows them.
     */
    private int tryCount = 0;

    /**
     * Built during field initialization, so it binds to the looper of the thread that constructs
     * the locator; GPS callbacks and the ctrl jar unload run there.
     */
    private GearHandler myHandler = new GearHandler(this);

    /**
     * Source of request ids. initDb adds the current id stored in the database, so new ids
     * continue past persisted entries.
     */
    private AtomicInteger postId = new AtomicInteger(0);

    private final Context context;

    private final HttpClient httpClient;

    /**
     * Maximum age in milliseconds of a cached location; zero turns off every expiry check in the
     * cache lookups.
     */
    private long cacheOverdue = 0;
    private LocationDbManager dbManager;
    /**
     * elapsedRealtime of the last network request, used only to log posts under 300 ms apart.
     */
    private long lastLocateTime = 0;
    private String authKey;

    private String token;
    /**
     * Switches set by the server's ctrl string; they are persisted in preferences and restored by
     * the constructor.
     */
    private boolean uploadTrackList = false;
    private boolean useOffline = false;
    private AutoLocTrigger mAutoLocTrigger;
    private NetworkChangeTrigger networkChangeTrigger;
    /**
     * Set once the background database load ends, whether it succeeded or failed. Cache reads and
     * writes are skipped until then.
     */
    private volatile boolean initDbFinish = false;
    private int request_cityid = 0;
    private Location defaultLocation = getDefaultLocation();
    /**
     * Maps a key from getGearsInfoKey to the request snapshots cached with their results. Entries
     * are mirrored in the database through dbManager.
     */
    private Map<String, ArrayList<GearsInfo>> gearsInfoMap;
    /**
     * Serializes map and database use between the thread pool, the request task and onStop.
     */
    private Object mCacheLock = new Object();
    private GearsHeadingAutoAppend mGearsAutoHeadingAppender;
    private DualTelephonyInfoProvider mDualSimInfoProvider = null;
    private DualCellInfoProvider mDualCellInfo = null;
    private int mProcessID = 0;
    private ApplistProvider applistProvider;
    /**
     * Most recent accepted result in GPS coordinates. It is sent with each request, saved in
     * onStop and restored in onStart.
     */
    private Lastloc lastloc;
    /**
     * True while a request task is in flight. notifyChange will not start another while it is set.
     */
    private volatile boolean posting;
    /**
     * Makes onStart and onStop idempotent, so receivers and listeners are registered and removed
     * once per run.
     */
    private boolean running;
    private IGearsLocatorApi mGearsLocatorApi;
    private Retrofit retrofit;
    private PhoneStateListener phoneStateListener;

    /**
     * The database load is started before the uuid and server switches are read, and it finishes
     * in the background. The auto-locate timer starts here rather than in onStart, and onStop does
     * not stop it. The optional providers stay null when they are unsupported or when building
     * them throws: Bluetooth needs API 18 or later, and second-SIM cell info needs a dual-SIM
     * device.
     */
    public GearsLocator(Context context, HttpClient httpClient,
                        String byWhat, String authKey, int request_cityid, int processID) {
        this.context = context;
        this.httpClient = httpClient;
        this.request_cityid = request_cityid;
        this.retrofit = MtRetrofitFactory.getMtHttpsRetrofit();
        mProcessID = processID;
        // Without a Retrofit instance, mGearsLocatorApi stays null and every post uses the
        // HttpClient transport instead.
        if (retrofit != null) {
            mGearsLocatorApi = retrofit.create(IGearsLocatorApi.class);
        }
        // If creating the listener fails, phoneStateListener stays null; onStart and onStop both
        // check for null before calling listen.
        try {
            phoneStateListener = new gearsPhoneListener();
        } catch (Throwable t) {
            LogUtils.log(getClass(), t);
        }
        this.telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        radioInfoProvider = new RadioInfoProvider(context);

        wifiInfoProvider = WifiInfoProvider.getSingleton(context);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                beaconInfoProvider = new BLEInfoProvider(context);
            }
        } catch (Throwable t) {
            LogUtils.log(getClass(), t);
        }
        this.byWhat = byWhat;
        // A null or empty key is replaced by a fixed fallback, so every request carries auth_key.
        this.authKey = TextUtils.isEmpty(authKey) ? "defAuth" : authKey;
        sp = context.getSharedPreferences("collectorConfig",
                Context.MODE_PRIVATE);
        applicationInfos = ApplicationInfos.getInstance(context);
        mDualSimInfoProvider = new DualTelephonyInfoProvider(context);
        // The second-SIM cell provider exists only on dual-SIM devices, and post checks both the
        // support flag and the null before using it.
        if (mDualSimInfoProvider.isDualSIMSupported()) {
            mDualCellInfo = new DualCellInfoProvider(context, mDualSimInfoProvider);
        }

        // Restores the server-set cache lifetime, so expiry applies from the first cache lookup
        // after a restart.
        cacheOverdue = ConfigCenter.getConfigSharePreference(context).getLong(PREF_CACHE_OVERDUE, 0);
        LogUtils.d("cacheOverdue is " + cacheOverdue);

        initDb();

        initUUid(sp);
        useOffline = sp.getBoolean("useOffline", false);
        uploadTrackList = sp.getBoolean("uploadTrackList", false);
        networkChangeTrigger = new NetworkChangeTrigger(context);
        mAutoLocTrigger = new AutoLocTrigger();
        mAutoLocTrigger.start();
        mGearsAutoHeadingAppender = new GearsHeadingAutoAppend(context);

        applistProvider = new ApplistProvider(context);

        // Delays the app list collection by 30 s, keeping it off the construction path.
        FakeMainThread.getInstance().postDelay(new Runnable() {
            @Override
            public void run() {
                applistProvider.addAppList();
            }
        }, 30000);

    }

    @Override
    public void onGpsEnable() {
    }

    /**
     * Requests a network location only when a GPS location had been seen. It records the notify
     * time, so onGpsResultGot waits 10 s before its next GPS-driven request.
     */
    @Override
    public void onGpsDisable() {
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                if (lastGpsLocation != null) {
                    LogUtils.d("GearsLocator onGpsDisable notifyChange");
                    notifyChange(true);
                    lastGpsNotifyTime = SystemClock.elapsedRealtime();
                    mGearsAutoHeadingAppender.onGpsLost();
                }
            }
        });
    }

    /**
     * Last GPS location, and the elapsedRealtime of the last GPS-triggered request. Both are read
     * and written only inside runnables posted to myHandler.
     */
    private Location lastGpsLocation = null;
    private long lastGpsNotifyTime = 0;

    /**
     * Requests a new network location when the device has moved more than 15 m since the previous
     * GPS location. This happens only if the last GPS-driven request was more than 10 s ago and
     * the Wi-Fi scan is more than 30 s old. Example: two GPS locations 20 m apart, with the last
     * notify 12 s ago and the scan 40 s old, cause a post. The same move with a scan 10 s old does
     * not.
     */
    @Override
    public void onGpsResultGot(final Location location) {
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mGearsAutoHeadingAppender.onReceiveGpsLocation(location);
                    float[] distance = new float[1];
                    if (lastGpsLocation != null && SystemClock.elapsedRealtime() - lastGpsNotifyTime > 10000
                            && (SystemClock.elapsedRealtime() - wifiInfoProvider.getWifiAge() > 30000)) {
                        Location.distanceBetween(lastGpsLocation.getLatitude(), lastGpsLocation.getLongitude(), location.getLatitude(),
                                location.getLongitude(), distance);
                        if (distance[0] > 15) {
                            LogUtils.d("onGpsResultGot notifyChange");
                            notifyChange(true);
                            lastGpsNotifyTime = SystemClock.elapsedRealtime();
                        }
                    }
                } catch (Exception e) {
                    LogUtils.d("onGpsResultGot exception: " + e.getMessage());
                }
                // Updated even after an exception, so the next distance is measured from the
                // newest location.
                lastGpsLocation = location;
            }
        });

    }

    @Override
    public void onGpsInfoRefresh(final GpsInfo info) {
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                // Treats the case as GPS loss when info.available is 3 or less and the last GPS
                // location is at least 3 s old by wall clock. Clearing lastGpsLocation stops this
                // from repeating until a new location arrives, and it also makes onGpsDisable skip
                // its request.
                if (info.available <= 3 && lastGpsLocation != null && System.currentTimeMillis() - lastGpsLocation.getTime() >= 3000) {
                    LogUtils.d("GearsLocator onGpsInfoRefresh post immediately");
                    lastGpsNotifyTime = SystemClock.elapsedRealtime();
                    lastGpsLocation = null;
                    onGpsLost();
                }
            }
        });
    }

    /**
     * Shared GPS-loss path: asks for a network location, then tells the heading appender that GPS
     * is gone.
     */
    private void onGpsLost() {
        notifyChange(true);
        mGearsAutoHeadingAppender.onGpsLost();
    }

    /**
     * Only the first call after construction or after onStop does any work. It restores lastloc,
     * starts Bluetooth scanning, registers the receivers and the phone listener, fires an
     * immediate request and queues a Wi-Fi scan. The return value is always 1.
     */
    @Override
    protected int onStart() {
        if (telephonyManager == null
                || radioInfoProvider == null || wifiInfoProvider == null || sp == null || applicationInfos == null) {
            Alog.w("GearsLocator", "telephonyManager null: " + (telephonyManager == null) + " radioInfoProvider null: " + (radioInfoProvider == null)
                    + " wifiInfoProvider null: " + (wifiInfoProvider == null) + " sp null: " + (sp == null) + " applicationInfos null: " + (applicationInfos == null));
            // Missing dependencies are reported with code 9, but startup is not aborted.
            notifyLocatorMsg(new MtLocation(defaultLocation, 9));
        }

        if (!running) {
            // lastloc is restored only when memory holds none and onStop has saved one. The
            // strings written by onStop are parsed back, and a parse failure leaves lastloc null.
            if (lastloc == null && sp != null && sp.getBoolean("lastloc", false)) {
                try {
                    lastloc = new Lastloc(Double.parseDouble(sp.getString("lastloc_lat", "0")), Double.parseDouble(sp.getString("lastloc_lon", "0")), Double.parseDouble(sp.getString("lastloc_accu", "0")), sp.getLong("lastloc_age", 0));
                    LogUtils.d("GearsLocator init lastloc");
                } catch (Exception e) {
                    LogUtils.d("GearsLocator init lastloc exception: " + e.getMessage());
                }
            }
            if(this.beaconInfoProvider != null)
                this.beaconInfoProvider.start();
            running = true;
            networkChangeTrigger.onStart();
            try {
                LogUtils.d("first onstart notifyChange");
                notifyChange(true);//make sure it will post at once

                // The listener is registered on a pool thread. A failure there is only logged, and
                // the Wi-Fi and connectivity triggers keep working.
                LocateThreadPool.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (phoneStateListener != null) {
                                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                            }
                        } catch (Exception e) {
                            LogUtils.log(getClass(), e);
                            Alog.w("GearsLocator", "phoneStateListener cellLocation or network service exception: " + e.getMessage());
                        }
                    }
                });

                IntentFilter filter = new IntentFilter();
                filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                // Only broadcasters holding ACCESS_WIFI_STATE can deliver these actions. Scan
                // results and Wi-Fi state changes both lead to notifyChange.
                context.registerReceiver(wifiResultBroadcastReceiver, filter, android.Manifest.permission.ACCESS_WIFI_STATE, null);

                // GearHandler answers this message with startScanWifi; the resulting scan
                // broadcast then triggers a further request.
                myHandler.sendEmptyMessage(WIFI_SCAN);


            } catch (Throwable e) {
                // Any registration failure reports code 9, but running is already true, so a later
                // onStart will not retry until onStop runs.
                LogUtils.log(getClass(), e);
                notifyLocatorMsg(new MtLocation(defaultLocation, 9));
            }

        }
        return 1;
    }

    /**
     * Resetting tryCount lets the next run make three fresh event-driven requests. Each teardown
     * step has its own try block, so one failure does not skip the rest.
     */
    @Override
    protected void onStop() {
        if (running) {
            running = false;
            tryCount = 0;
            LogUtils.d("GearsLocator tryCount is 0");
            try {
                if (phoneStateListener != null) {
                    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                }
            } catch (Exception e) {
                LogUtils.log(getClass(), e);
                Alog.w("GearsLocator", "PhoneStateListener unregister exception: " + e.getMessage());
            }
            try {
                context.unregisterReceiver(wifiResultBroadcastReceiver);
            } catch (Exception e) {
                LogUtils.log(getClass(), e);
                Alog.w("GearsLocator", "wifiResultBroadcastReceiver unregister exception: " + e.getMessage());
            }

            try {
                if (dbManager != null) {
                    synchronized (mCacheLock) {
                        // Closed under mCacheLock, so it cannot run while another block holding
                        // that lock is reading the cache.
                        dbManager.closeDB();
                        LogUtils.d("Gears close database success");
                    }
                }
            } catch (Exception e) {
                LogUtils.d("Gears close database exception: " + e.getMessage());
                Alog.w("GearsLocator", "close database exception: " + e.getMessage());
            }
            if (this.beaconInfoProvider != null)
                this.beaconInfoProvider.stop();

            try {
                // Values are saved as strings because SharedPreferences has no double type;
                // onStart parses them back with Double.parseDouble.
                if (lastloc != null) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("lastloc", true);
                    editor.putString("lastloc_lat", String.valueOf(lastloc.lat));
                    editor.putString("lastloc_lon", String.valueOf(lastloc.lon));
                    editor.putString("lastloc_accu", String.valueOf(lastloc.accu));
                    editor.putLong("lastloc_age", lastloc.age);
                    editor.apply();
                    LogUtils.d("GearsLocator record lastloc");
                }
            } catch (Exception e) {
                LogUtils.d("GearsLocator record lastloc exception: " + e.getMessage());
            }
            networkChangeTrigger.onStop();
        }
    }

    /**
     * The map is created before the database manager, so later code never sees it null. If the
     * manager cannot be built, the method returns early and initDbFinish stays false, which turns
     * caching off for this instance. Otherwise a pool task takes the current id, deletes expired
     * rows and loads the rest into the map under mCacheLock.
     */
    private void initDb() {
        final long startTimestamp = System.currentTimeMillis();
        gearsInfoMap = new HashMap<String, ArrayList<GearsInfo>>();
        try {
            dbManager = new LocationDbManager(context);
        } catch (Throwable t) {
            LogUtils.d("GearsLocator get LocationDbManager exception: " + t.getMessage());
            return;
        }
        LocateThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                int tempPostId = 0;
                try {
                    synchronized (mCacheLock) {
                        if (dbManager != null) {
                            tempPostId = dbManager.getCurrId();
                            dbManager.deleteExpireInfo();
                            dbManager.getInfo(gearsInfoMap);
                            LogUtils.d("Gears load locations from database success");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.d("GearsLocator create LocationDbManager exception: " + e.getMessage());
                    Alog.w("GearsLocator", "create LocationDbManager exception: " + e.getMessage());
                    notifyLocatorMsg(new MtLocation(defaultLocation, 9));
                } finally {
                    initDbFinish = true;
                    if (tempPostId > 0 && postId.get() > 0 && posting) {
                        LogUtils.d("GearsLocator onCacheLoadFinish and post new request");
                        post(false, true, true);
                    }
                    postId.getAndAdd(tempPostId);
                }
                LogUtils.d("GearsLocator initDb successful");
                long endTimestamp = System.currentTimeMillis();
                // The load time is reported even when the load failed and fell into the catch
                // block.
                ModuleTimeProvider.getInstance().notifyResult("type_db_init_time",
                        endTimestamp - startTimestamp);
            }
        });
    }

    /**
     * Empty-provider location whose extras set step and type to 1. Whenever no real position is
     * available, it is wrapped in an MtLocation together with an error code.
     */
    private Location getDefaultLocation() {
        Location l = new Location("");
        try {
            Bundle args = new Bundle();
            args.putInt("step", 1);
            args.putInt("type", 1);
            l.setExtras(args);
        } catch (Throwable t) {
            LogUtils.log(getClass(), t);
        }
        return l;
    }

    /**
     * Processing is reposted to FakeMainThread. Only scan-result broadcasts refresh the Wi-Fi age,
     * but both actions request a new location.
     */
    private BroadcastReceiver wifiResultBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            FakeMainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                        LogUtils.d("GearsLocatorintent or its action is null");
                        return;
                    }
                    if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION
                            .equals(intent.getAction())
                            || WifiManager.WIFI_STATE_CHANGED_ACTION
                            .equals(intent.getAction())) {
                        // Refreshing the Wi-Fi age here feeds the 30 s check in onGpsResultGot and
                        // the wifiage value sent in each request.
                        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                            LogUtils.d("GearsLocator wifi scan result available new");
                            wifiInfoProvider.updateWifiAge();
                        } else {
                            LogUtils.d("GearsLocator wifi state change");
                        }
                        LogUtils.d("wifi result got notifyChange");
                        notifyChange(true);
                    } else {
                        LogUtils.d("GearsLocatoraction content is :"
                                + intent.getAction());
                    }

                }
            });
        }
    };

    /**
     * An exception from the scan request is logged and swallowed, and no retry is scheduled from
     * here.
     */
    private void startScanWifi() {
        try {
            wifiInfoProvider.startScan();
        } catch (Exception e) {
            LogUtils.d("GearsLocator startScanWifi exception : " + e.getMessage());
            Alog.w("GearsLocator", " startScanWifi exception: " + e.getMessage());
        }
    }

    /**
     * Gate for event-driven requests. A post is allowed while tryCount is below 3 or the strategy
     * is instant, and only when no request is in flight. tryCount only rises here and resets in
     * onStop, so a run under a non-instant strategy makes at most three posts through this path.
     * encrypt is false only for the decode-error retry from GearHandler.
     */
    private void notifyChange(boolean encrypt) {
        LogUtils.d("notifyChange time:" + SystemClock.elapsedRealtime());
        if (isIstantStrategy() || tryCount < 3) {
            if (!posting) {
                tryCount++;
                post(false, encrypt, false);
            }
        } else {
            LogUtils.d("trycount:" + tryCount);
        }
    }

    /**
     * Builds and sends one request on a SimpleAsyncTask. isAutoLocate skips the cache lookup and
     * cache storage, encrypt selects the transformed body, and isOnlyCheckCache answers from the
     * cache or stops without networking. posting is set here and cleared on several exit paths,
     * and finally at the end of onPostExecute.
     */
    private void post(final boolean isAutoLocate, final boolean encrypt, final boolean isOnlyCheckCache) {
        posting = true;
        SimpleAsyncTask<Location> task = new SimpleAsyncTask<Location>() {
            // Each task takes the next id when it is created. That id is sent as reqid and stored
            // with the cache entry.
            private int id = postId.addAndGet(1);
            // Set in doInBackground and read in onPostExecute to store the result. On cache hits
            // and auto-locate requests they stay null, so those results are not cached again.
            GearsInfo gearsInfo;
            String key;
            String pureCgiKey;

            @Override
            protected Location doInBackground(Void... params) {
                LogUtils.d("GearsLocator post isAutoLocate" + String.valueOf(isAutoLocate));
                Location checkCacheLoc = null;
                try {
                    // The cache is consulted only for event-driven requests, and only after the
                    // database load has finished.
                    if (!isAutoLocate) {
                        if (initDbFinish) {
                            synchronized (mCacheLock) {
                                checkCacheLoc = getValidCachedLocation();
                            }
                        }
                    }
                } catch (Throwable e) {
                    LogUtils.log(e);
                }
                if (isAutoLocate) {
                    applistProvider.addAppList();
                }

                // A cache hit returns immediately with code 0 and no network traffic.
                if (null != checkCacheLoc) {
                    LogUtils.d("GearsLocator notify Valid Cached");
                    posting = false;
                    return new MtLocation(checkCacheLoc, 0);
                }
                // In cache-only mode the task stops here when nothing cached matches.
                if (isOnlyCheckCache) {
                    interruptAsyncTask();
                    posting = false;
                    return null;
                }
                // A missing connection is logged and the posting flag is cleared, but the body is
                // still built and sent.
                if (!LocationUtils.isNetworkConnected(context)) {
                    LogUtils.d("network unconnected!");
                    posting = false;
                    Alog.w("GearsLocator", "network unconnected, but still continue networking");
                }
                final long curr = SystemClock.elapsedRealtime();
                // Requests less than 300 ms apart are logged, not suppressed.
                if (curr - lastLocateTime < 300) {
                    LogUtils.d("post gap is too short");
                    Alog.w("GearsLocator", "post gap too short");
                }
                lastLocateTime = SystemClock.elapsedRealtime();
                LogUtils.d("lastLocateTime: " + lastLocateTime);
                LogUtils.d("Gears notify post");
                final long startTimeHolder = System.currentTimeMillis();
                JSONObject holder = new JSONObject();
                try {
                    holder.put("version", "2.1.6");
                    holder.put("request_address", true);
                    holder.put("request_indoor", true);
                    holder.put("process_name", mProcessID);
                    holder.put("appname", applicationInfos.platformName);
                    holder.put("appver", applicationInfos.platformVersion);
                    holder.put("auth_key", authKey);
                    holder.put("model", Build.MODEL);
                    holder.put("osver", Build.VERSION.RELEASE);
                    // nettype reports whether a Wi-Fi connection exists, as seen by
                    // wifiInfoProvider.
                    holder.put("nettype", wifiInfoProvider.getConnectedWifiInfo() == null ? "mobile" : "wifi");
                    // lackperm joins three checks with semicolons. The last part is empty when the
                    // Wi-Fi scan check returns 1, and notscan otherwise.
                    holder.put("lackperm", LocationUtils.checkLocateLackPermission(context) + ";" + LocationUtils.checkLocationServiceStatus(context) + ";" + (LocationUtils.checkWifiScanStatus(context) == 1 ? "" : "notscan"));

                    holder.put("app_bg", LocationUtils.isAppRunningInBackground(context) ? "1" : "0");
                    holder.put("roaming", wifiInfoProvider.isRoaming() ? "1" : "0");
                    holder.put("wifi_enabled", wifiInfoProvider.wifiEnabled() ? "1" : "0");
                    holder.put("request_cityid", request_cityid);
                    // Device identifiers for up to three slots and operator names for two. An
                    // exception abandons the rest of this block but not the request.
                    try {
                        if (mDualSimInfoProvider != null) {
                            holder.put("deviceid", mDualSimInfoProvider.getIMEI(0));

                            holder.put("imsi1", mDualSimInfoProvider.getIMSI(0));
                            LogUtils.d("IMEI1: " + mDualSimInfoProvider.getIMEI(0));
                            LogUtils.d("IMSI1: " + mDualSimInfoProvider.getIMSI(0));
                            LogUtils.d("support dual sim？" + mDualSimInfoProvider.isDualSIMSupported());
                            if (mDualSimInfoProvider.isDualSIMSupported()) {
                                holder.put("deviceid2", mDualSimInfoProvider.getIMEI(1));
                                holder.put("imsi2", mDualSimInfoProvider.getIMSI(1));
                                LogUtils.d("IMEI2: " + mDualSimInfoProvider.getIMEI(1));
                                LogUtils.d("IMSI2: " + mDualSimInfoProvider.getIMSI(1));
                            }

                            // putOpt skips the key entirely when the value is null, so absent
                            // identifiers or names do not appear in the body.
                            if (mDualSimInfoProvider.getIMEICount() > 2) {
                                holder.putOpt("deviceid3", mDualSimInfoProvider.getIMEI(2));
                                LogUtils.d("IMEI3: " + mDualSimInfoProvider.getIMEI(2));
                            }

                            for (int i = 0; i < 2; i++) {
                                String networkOpName = mDualSimInfoProvider.getNetworkOperatorName(i);
                                holder.putOpt("OperatorName" + i, networkOpName);
                                LogUtils.d("operator name" + i + ":" + networkOpName);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.d("getDeviceId exception: " + e.getMessage());
                        Alog.w("GearsLocator", "getDeviceId exception: " + e.getMessage());
                    }


                    try {
                        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                        holder.put("isScreenOn", powerManager.isScreenOn() ? 1 : 0);
                    } catch (Exception e) {
                        LogUtils.d("isScreenOn exception : " + e.getMessage());
                        Alog.w("GearsLocator", "isScreenOn exception : " + e.getMessage());
                    }

                    try {
                        holder.put("buildserial", Build.SERIAL);
                    } catch (Exception e) {
                        LogUtils.d("buildserial exception: " + e.getMessage());
                        Alog.w("GearsLocator", "buildserial exception: " + e.getMessage());
                    }
                    holder.put("sdkver", LocateSdkVersionProvider.getInstance().getFullSDKVersion());
                    holder.put("reqid", id);
                    holder.put("vpn", (LocationUtils.checkVPNConnected(context) ? 1 : 0));
                    holder.put("request_from", isAutoLocate ? "autoloc" : "");
                    LogUtils.d("GearsLocator authKey :" + authKey);

                    // Each provider adds its own keys to holder and reports whether it had data.
                    // The two flags decide below whether a request is sent and whether the key
                    // ends in MIX.
                    boolean hasRadioInfo = radioInfoProvider.addCellInfoForLocate(holder);

                    if (mDualSimInfoProvider.isDualSIMSupported() && mDualCellInfo != null) {
                        mDualCellInfo.addCellInfoForLocate(holder, 1);
                    }

                    boolean hasWifiInfo = wifiInfoProvider.addWifiInfoForLocate(holder);

                    if (beaconInfoProvider != null) {
                        beaconInfoProvider.addBeaconInfoForLocate(holder);
                        beaconInfoProvider.addBlesInfoForLocate(holder);
                    }

                    // The GPS cache wrapper feeds both the mock check and the gps object. gpsage
                    // below is its age in elapsedRealtime milliseconds.
                    CacheLocationInfoProvider.CachelocationWrapper cacheWrapper = CacheLocationInfoProvider.getGpsCachedLocationWrapper();

                    Location cachedLoc = null;
                    if (cacheWrapper != null) {
                        cachedLoc = cacheWrapper.cacheLocation;
                    }
                    holder.put("ismock", LocationUtils.isMockGps(context, cachedLoc) ? 1 : 0);
                    holder.put("colver", CollectorJarManager.getCollectVersion());
                    if (cacheWrapper != null && cacheWrapper.cacheLocation != null) {
                        JSONObject gps = new JSONObject();
                        gps.put("glat", cacheWrapper.cacheLocation.getLatitude());
                        gps.put("glon", cacheWrapper.cacheLocation.getLongitude());
                        gps.put("gaccu", cacheWrapper.cacheLocation.getAccuracy());
                        gps.put("gspeed", cacheWrapper.cacheLocation.getSpeed());
                        holder.put("gps", gps);
                    }
                    if (lastloc != null) {
                        JSONObject lastlocjson = new JSONObject();
                        lastlocjson.put("lat", lastloc.lat);
                        lastlocjson.put("lon", lastloc.lon);
                        lastlocjson.put("accu", lastloc.accu);
                        // Sent as milliseconds since the stored result, because lastloc.age holds
                        // a wall-clock timestamp.
                        lastlocjson.put("age", System.currentTimeMillis() - lastloc.age);
                        holder.put("lastloc", lastlocjson);
                    }

                    // Track points are serialized while holding the list's monitor. age is
                    // measured from the wall clock, and use_age from elapsedRealtime since the
                    // point was notified.
                    if (uploadTrackList) {
                        LogUtils.d("GearsLocator upload trasklist");
                        JSONArray array = new JSONArray();
                        JSONObject trackpoint;
                        long currTime = System.currentTimeMillis();
                        ArrayList<LocationUtils.trackPoint> tracklist = LocationUtils.getTrackList();
                        synchronized (tracklist) {
                            for (LocationUtils.trackPoint point : tracklist) {
                                trackpoint = new JSONObject();
                                trackpoint.put("track_ver", "3");
                                trackpoint.put("lat", point.lat);
                                trackpoint.put("lon", point.lon);
                                trackpoint.put("provider", point.provider);
                                trackpoint.put("sub_provider", point.sub_provider);
                                trackpoint.put("accu", point.accu);
                                trackpoint.put("age", currTime - point.age);
                                trackpoint.put("use_age", SystemClock.elapsedRealtime() - point.notifyTime);
                                trackpoint.put("coord_type", point.coord_type);
                                array.put(trackpoint);
                            }
                        }
                        holder.put("tracks", array);
                    }
                    if (cacheWrapper != null) {
                        holder.put("gpsage", String.valueOf((SystemClock.elapsedRealtime() - cacheWrapper.time)));
                    }

                    // Bluetooth state is optional; any failure simply leaves bht out.
                    try {
                        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        holder.put("bht", mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() ? "1" : "0");
                    } catch (Throwable t) {
                    }

                    JSONObject extras = new JSONObject();

                    // Access points are attached once. After the first non-null list is added, the
                    // flag is persisted, and later requests carry an empty extras object.
                    boolean uploadAp = sp.getBoolean("upload_access_points", false);
                    LogUtils.d("Gears upload_access_points : " + uploadAp);
                    if (!uploadAp) {
                        JSONArray accessPoints = wifiInfoProvider.getAccessPoints();
                        if (accessPoints != null) {
                            extras.put("mem_access_points", accessPoints);
                            sp.edit().putBoolean("upload_access_points", true).apply();
                        }
                    }

                    holder.put("extras", extras);
                    // With neither cell nor Wi-Fi data the request is not sent, and code 2 is
                    // returned.
                    if (!hasRadioInfo && !hasWifiInfo) {
                        LogUtils.d("error: no hasRadioInfo or hasWifiInfo,so no request");
                        Alog.w("GearsLocator", "no radioInfo and wifiInfo");
                        SnifferErrorProvider.appendError("no request");
                        return new MtLocation(defaultLocation, 2);
                    } else {
                        final long current = SystemClock.elapsedRealtime();
                        LogUtils.d("Gears elapstime: " + current);
                        // Ages are sent as whole seconds capped at 127. For example, a cell scan
                        // 200500 ms old gives 200, which is sent as 127.
                        long cgiage = (current - radioInfoProvider.getCgiAge()) / 1000;
                        if (cgiage > 127) {
                            cgiage = 127;
                        }
                        holder.put("cgiage", (int) cgiage);

                        long wifiage = (current - wifiInfoProvider.getWifiAge()) / 1000;
                        if (wifiage > 127) {
                            wifiage = 127;
                        }
                        holder.put("wifiage", (int) wifiage);
                        LogUtils.d("Gears cgiage: " + cgiage);
                        LogUtils.d("Gears wifiage: " + wifiage);
                        // Cache bookkeeping for event-driven requests. It prunes the map, computes
                        // the key for this environment and, for non-CGI keys, a cell-only key as
                        // well, so that a cell-only entry can be derived from the reply. With no
                        // cell data, that cell-only key is empty and onPostExecute ignores it.
                        if (!isAutoLocate) {
                            if (initDbFinish) {
                                synchronized (mCacheLock) {
                                    clearGearsInfoIfNeed();
                                    key = getGearsInfoKey(hasWifiInfo,
                                            radioInfoProvider.getCellInfos());
                                    if (!key.endsWith("CGI")) {
                                        pureCgiKey = getGearsInfoKey(false, radioInfoProvider.getCellInfos());
                                    }

                                    // A new key gets an empty bucket. A bucket with more than 50
                                    // entries is emptied in memory and in the database before it
                                    // is reused.
                                    if (!gearsInfoMap.containsKey(key)) {
                                        gearsInfoMap.put(key,
                                                new ArrayList<GearsInfo>());
                                        LogUtils.d("gearsInfoMap put new key : " + key);
                                    } else {
                                        List<GearsInfo> list = gearsInfoMap
                                                .get(key);
                                        if (list != null && list.size() > 50) {
                                            list.clear();
                                            dbManager.deleteKey(key);
                                        }
                                    }
                                }
                            }
                            // When the scan has no results but Wi-Fi is connected, the snapshot is
                            // built from the connected network alone, with its BSSID in both name
                            // fields. Frequency is read only on API 21 and later, and is 0
                            // otherwise.
                            List<ScanResult> wifiInfos = wifiInfoProvider
                                    .getWifiInfos();
                            if ((wifiInfos == null || (wifiInfos != null && wifiInfos.size() == 0)) && wifiInfoProvider.wifiConnected()) {
                                WifiInfo wifiInfo = wifiInfoProvider.getConnectedWifiInfo();
                                List<GearsInfo.MyScanResult> myScanResultList = new ArrayList<>();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    myScanResultList.add(new GearsInfo.MyScanResult(wifiInfo.getBSSID(), wifiInfo.getBSSID(), "", wifiInfo.getRssi(), wifiInfo.getFrequency()));
                                } else {
                                    myScanResultList.add(new GearsInfo.MyScanResult(wifiInfo.getBSSID(), wifiInfo.getBSSID(), "", wifiInfo.getRssi(), 0));
                                }
                                gearsInfo = new GearsInfo(id, myScanResultList,
                                        radioInfoProvider.getCellInfos(), GearsInfo.MyScanResult.class);
                            } else {
                                // Otherwise the snapshot copies the current scan results and cell
                                // list. It receives its location only in onPostExecute.
                                gearsInfo = new GearsInfo(id, wifiInfoProvider
                                        .getWifiInfos(), radioInfoProvider.getCellInfos(), ScanResult.class);
                            }
                        }
                    }
                } catch (Throwable e) {
                    // Any failure while building the body ends the request with code 3.
                    posting = false;
                    LogUtils.log(getClass(), e);
                    Alog.w("GearsLocator", "get parameters exception: " + e.getMessage());
                    return new MtLocation(defaultLocation, 3);
                }

                // Rejects a body that lacks all three Wi-Fi and cell keys, returning code 3.
                if (checkHolderHasSignal(holder) == false) {
                    LogUtils.d("error checkHolderHasSignal false");
                    Alog.w("GearsLocator", "checkHolderHasSignal false");
                    return new MtLocation(defaultLocation, 3);
                } else {
                    String ci = GEARS_URL;
                    // ci is the full HttpClient URL, with the stored uuid as its query parameter.
                    ci = ci + "ci=" + sp.getString("uuid", "defaultUserId");
                    LogUtils.d("GearsLocator post URI: " + ci);
                    LogUtils.d("holder string: " + holder.toString());

                    final long endTimeHolder = System.currentTimeMillis();
                    ModuleTimeProvider.getInstance().notifyResult("type_compose_json_holder_time",
                            endTimeHolder - startTimeHolder);
                    // compressStr stays null when encrypt is false or the transform returns
                    // nothing. Both transports then send the plain JSON.
                    byte[] compressStr = null;
                    if (encrypt) {
                        compressStr = encryptRequestStr(holder.toString());
                    }
                    if (mGearsLocatorApi != null) {
                        Call<ResponseBody> call;
                        // Transformed and plain bodies go to separate API methods, and the uuid is
                        // passed as an argument in both cases.
                        if (encrypt && compressStr != null) {
                            RequestBody body = RequestBodyBuilder.build(compressStr, "text/plain");
                            call = mGearsLocatorApi.sendWithGzipped(sp.getString("uuid", "defaultUserId"), body);
                        } else {
                            RequestBody body = RequestBodyBuilder.build(holder.toString().getBytes(), "text/plain");
                            call = mGearsLocatorApi.sendWithPlain(sp.getString("uuid", "defaultUserId"), body);
                        }

                        Response<ResponseBody> response;
                        try {
                            long startTimeCall = System.currentTimeMillis();
                            // Runs synchronously on the task's background thread; the measured
                            // duration is reported as network time.
                            response = call.execute();
                            long endTimeCall = System.currentTimeMillis();
                            ModuleTimeProvider.getInstance().notifyResult("type_network_time",
                                    endTimeCall - startTimeCall);
                        } catch (SocketException e) {
                            // Socket errors map to code 14, any other send failure to code 4, and
                            // a non-successful reply to code 6.
                            LogUtils.d("GearsLocator http operator Hijack: " + e.getMessage());
                            Alog.w("GearsLocator", "http operator hijack: " + e.getMessage());
                            SnifferErrorProvider.appendError("retrofit socketException " + e.getMessage());
                            return new MtLocation(defaultLocation, 14);
                        } catch (Throwable t) {
                            LogUtils.d("GearsLocator retrofit request error: " + t.getMessage());
                            Alog.w("GearsLocator", "retrofit request error: " + t.getMessage());
                            SnifferErrorProvider.appendError("retrofit request error " + t.getMessage());
                            return new MtLocation(defaultLocation, 4);
                        }
                        // A successful reply is parsed by handleJsonString through onResponseGot.
                        if (response.isSuccessful()) {
                            return onResponseGot(response);
                        } else {
                            LogUtils.d("GearsLocator retrofit response failed");
                            Alog.w("GearsLocator", "retrofit response failed");
                            SnifferErrorProvider.appendError("retrofit response fail " + response.message());
                            return new MtLocation(defaultLocation, 6);
                        }
                    } else {
                        // Fallback transport. The headers tell the server whether the body is
                        // transformed and compressed. httpClient passes the reply to
                        // handleResponse, because this class is the ResponseHandler.
                        HttpPost post;
                        try {
                            post = new HttpPost(ci);
                        } catch (Throwable e1) {
                            posting = false;
                            LogUtils.log(getClass(), e1);
                            SnifferErrorProvider.appendError("request error " + e1.getMessage());
                            return new MtLocation(defaultLocation, 4);
                        }
                        try {
                            if (encrypt && compressStr != null) {
                                post.addHeader("gzipped", "1");
                                post.addHeader("encryptv", "1");
                                ByteArrayEntity entity = new ByteArrayEntity(compressStr);
                                entity.setContentType("application/octet-stream");
                                post.setEntity(entity);
                            } else {
                                post.addHeader("gzipped", "0");
                                StringEntity entity = new StringEntity(holder.toString(), "UTF-8");
                                post.setEntity(entity);
                            }
                            long startPostTime = SystemClock.elapsedRealtime();
                            Location location = httpClient.execute(post, GearsLocator.this);
                            LogUtils.d("this post cost time: " + (SystemClock.elapsedRealtime() - startPostTime));
                            return location;
                        } catch (SocketException e) {
                            LogUtils.d("GearsLocator http operator Hijack: " + e.getMessage());
                            Alog.w("GearsLocator", "http operator hijack: " + e.getMessage());
                            SnifferErrorProvider.appendError("socketException " + e.getMessage());
                            return new MtLocation(defaultLocation, 14);
                        } catch (Throwable e1) {
                            posting = false;
                            LogUtils.log(getClass(), e1);
                            SnifferErrorProvider.appendError("request error " + e1.getMessage());
                            return new MtLocation(defaultLocation, 4);
                        }
                    }
                }
            }


            @Override
            protected void onPostExecute(Location location) {
                if (LocationUtils.locCorrect(location)) {
                    try {
                        mGearsAutoHeadingAppender.appendMegrezInfo(location);
                    } catch (Throwable t) {
                        LogUtils.log(t);
                    }

                    try {
                        Bundle args = location.getExtras();
                        if (args == null) {
                            args = new Bundle();
                            location.setExtras(args);
                        }
                        // Normalizes the extras: step and type are set to 1, and an existing from
                        // value is kept, so cache hits stay marked db.
                        args.putInt("step", 1);
                        args.putInt("type", 1);
                        if (TextUtils.isEmpty(args.getString("from"))) {
                            args.putString("from", "post");
                        }
                        // Attaches the current scan list and the connected network to the location
                        // for consumers.
                        args.putParcelableArrayList("wifiInfo", (ArrayList) wifiInfoProvider.getWifiInfos());
                        args.putParcelable("connectWifi", wifiInfoProvider.getConnectedWifiInfo());
                        final Location finalLocation = location;
                        LocateThreadPool.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    LogUtils.d("GearsLocator addGeoHashFromGears");
                                    LocationUtils.addGeoHashFromGears(context, finalLocation);
                                } catch (Throwable t) {
                                    LogUtils.log(getClass(), t);
                                }
                            }
                        });

                        // In offline mode, the first cell's radio type is passed along; it is null
                        // when there are no cells.
                        if (useOffline) {
                            try {
                                List<CellInfo> cellInfos = radioInfoProvider.getCellInfos();
                                String radioType = null;
                                if (cellInfos != null && cellInfos.size() != 0) {
                                    radioType = cellInfos.get(0).radio_type;
                                }
                                LogUtils.d("GearsLocator OfflineDataDownloader onLocationGot start");
                                OfflineDataDownloader.getInstance(context, httpClient).onLocationGot(location, radioType);
                                LogUtils.d("GearsLocator OfflineDataDownloader onLocationGot end");
                            } catch (Throwable t) {
                                LogUtils.d("OfflineDataDownloader onLocationGot exception: " + t.getMessage());
                            }
                        }

                        // Stores the result only after the database has loaded, and only when this
                        // request computed a key.
                        if (gearsInfoMap != null && initDbFinish) {
                            synchronized (mCacheLock) {
                                final long timeStartSaveDb = System.currentTimeMillis();
                                if (!TextUtils.isEmpty(key)) {
                                    List<GearsInfo> list = gearsInfoMap.get(key);
                                    if (list != null && gearsInfo != null && location != null) {
                                        // Only server-parsed results with provider gears are
                                        // cached, so error placeholders built on defaultLocation,
                                        // which has an empty provider, are skipped.
                                        if (GEARS_PROVIDER.equalsIgnoreCase(location
                                                .getProvider())) {
                                            gearsInfo.setLocation(location);
                                            // Cell-only buckets keep just the latest result. Wi-Fi
                                            // and mixed buckets accumulate snapshots for
                                            // getValidWifiCacheLocation to compare.
                                            if (key.endsWith("CGI")
                                                    && list.size() != 0) {
                                                list.clear();
                                                LogUtils.d("GearsInfo list clear");
                                            }
                                            list.add(gearsInfo);
                                            if (dbManager != null) {
                                                final String tempKey = key;
                                                // The row is written on the pool outside the lock;
                                                // the in-memory list is already updated.
                                                LocateThreadPool.getInstance().submit(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        LogUtils.d("addInfo");
                                                        dbManager.addInfo(gearsInfo, tempKey);
                                                    }
                                                });
                                            }
                                        }
                                    }

                                }

                                // When the reply carries cgiCoord and the cell-only key is not
                                // cached yet, a second entry without Wi-Fi is built from it. A
                                // later environment with only this cell can then hit the cache.
                                if (!TextUtils.isEmpty(pureCgiKey) && !gearsInfoMap.containsKey(pureCgiKey)) {
                                    Bundle extra = location.getExtras();
                                    Bundle cgiCoord = extra.getBundle("cgiCoord");
                                    if (extra != null && cgiCoord != null) {
                                        ArrayList<GearsInfo> list = gearsInfoMap.get(pureCgiKey);
                                        if (list == null) {
                                            list = new ArrayList<GearsInfo>();
                                            gearsInfoMap.put(pureCgiKey, list);
                                        }
                                        // The cell-only location is stamped with the current
                                        // wall-clock time, which starts its cacheOverdue lifetime.
                                        Location l = new Location(GEARS_PROVIDER);
                                        l.setLatitude(cgiCoord.getDouble("lat"));
                                        l.setLongitude(cgiCoord.getDouble("lng"));
                                        l.setAccuracy(cgiCoord.getFloat("accuracy"));
                                        l.setTime(System.currentTimeMillis());
                                        Bundle bundle = l.getExtras();
                                        if (bundle == null) {
                                            bundle = new Bundle();
                                            l.setExtras(bundle);
                                        }
                                        bundle.putInt("step", 1);
                                        bundle.putInt("type", 1);
                                        if (TextUtils.isEmpty(bundle.getString("from"))) {
                                            bundle.putString("from", "post");
                                        }
                                        final GearsInfo pureCgiGearsInfo = new GearsInfo(id, null,
                                                radioInfoProvider.getCellInfos(), ScanResult.class);
                                        pureCgiGearsInfo.setLocation(l);
                                        if (list != null && list.size() > 50) {
                                            list.clear();
                                            dbManager.deleteKey(pureCgiKey);
                                        }
                                        list.add(pureCgiGearsInfo);
                                        gearsInfoMap.put(pureCgiKey, list);
                                        if (dbManager != null) {
                                            LocateThreadPool.getInstance().submit(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LogUtils.d("addPureGCInfo to db");
                                                    dbManager.addInfo(pureCgiGearsInfo, pureCgiKey);
                                                }
                                            });
                                        }
                                        LogUtils.d("gearsInfoMap put pure cgi new key : " + pureCgiKey);
                                    }

                                }
                                final long timeEndSaveDb = System.currentTimeMillis();
                                ModuleTimeProvider.getInstance().notifyResult("type_save_db_time", timeEndSaveDb - timeStartSaveDb);
                            }
                        }
                    } catch (Throwable t) {
                        LogUtils.log(getClass(), t);
                    }
                }
                notifyLocatorMsg(useOffline ? requestOffline(location) : location);
                posting = false;
            }
        };
        // The task runs asynchronously; its result arrives later in onPostExecute.
        task.executeUrgently();
        LogUtils.d("GearsLocator networkType:" + LocationUtils.getNetworkType(context));
    }

    /**
     * Applies only to pure cell environments, meaning cells are present and there is no Wi-Fi. An
     * offline result replaces an invalid online one, or a valid one within 2000 m of it. For
     * example, results 800 m apart return the offline one, while results 3 km apart keep the
     * online one. In every other case the online result is returned unchanged.
     */
    private Location requestOffline(Location available) {
        boolean pureCellLocation = false;
        List<CellInfo> cellInfos = radioInfoProvider.getCellInfos();
        if (cellInfos != null && cellInfos.size() != 0
                && !wifiInfoProvider.hasWifiInfo()) {
            pureCellLocation = true;
        }

        if (pureCellLocation) {
            MtLocation offlineResult = OfflineSeek.getInstance(context)
                    .getOfflineUserResult(cellInfos,
                            wifiInfoProvider.getWifiInfos());
            if (offlineResult != null) {
                if (!LocationUtils.locCorrect(available)) {
                    return offlineResult;
                } else if (LocationUtils.meterDistanceBetweenPoints(
                        available.getLatitude(), available.getLongitude(),
                        offlineResult.getLatitude(),
                        offlineResult.getLongitude()) < MAX_OFFLINE_DISTANCE) {
                    LogUtils.d("GearsLocator offlineUserLocation is used");
                    return offlineResult;
                } else {
                    return available;
                }
            } else {
                return available;
            }
        } else {
            return available;
        }

    }

    /**
     * Parses the server JSON. Codes 6 and 7 are returned at once as errors. A data.coords object
     * yields a gears Location with extras, but only code 0 returns it and updates lastloc; other
     * codes fall through to code 6. Along the way, an optional ctrl string reconfigures the timer,
     * the cache lifetime and the persisted switches.
     */
    private Location handleJsonString(String string) {
        try {
            LogUtils.d("response str is: " + string);
            final long startTimeJson = System.currentTimeMillis();
            JSONObject top = new JSONObject(string);
            // optString keeps the previous token when the reply has none.
            token = top.optString("access_token", token);
            int code = top.getInt("code");

            if (code == 6
                    || code == 7) {
                Alog.w("GearsLocator", "server errorresponse:" + string);
                SnifferErrorProvider.appendError("server error or auth failed"
                        + "statusCode: " + code);
                return new MtLocation(defaultLocation, code);
            }

            JSONObject data = top.getJSONObject("data");
            JSONObject coords = null;
            if (data.has("coords")) {
                coords = data.getJSONObject("coords");
            }
            JSONObject extras = null;
            if (data.has("extras")) {
                extras = data.optJSONObject("extras");
            }
            // ctrl is read at fixed positions counted from its end, and each flag is a digit where
            // 1 means on. Example: a ctrl ending in 00300005 gives an auto-locate interval of 5
            // min (300000 ms) and a cache lifetime of 30 min (1800000 ms). A ctrl shorter than 16
            // characters is ignored.
            if (extras != null) {
                try {
                    String ctrl = extras.getString("ctrl");
                    if (!TextUtils.isEmpty(ctrl)) {
                        int length = ctrl.length();
                        if (length >= 16) {
                            String intervalS = ctrl.substring(length - 4, length);
                            try {
                                // A non-numeric field throws here and leaves the previous interval
                                // in place.
                                long interval = Integer.parseInt(intervalS) * 60 * 1000L;
                                mAutoLocTrigger.setInterval(interval);
                                LogUtils.d("autoloc interval time:" + interval);
                            } catch (Exception e) {
                                LogUtils.d("GearsLocator parse interval exception :" + e.getMessage());
                            }

                            String overdue = ctrl.substring(length - 8, length - 4);
                            try {
                                // Persisted so that the constructor restores it next time. A value
                                // of 0 turns expiry off.
                                cacheOverdue = Integer.parseInt(overdue) * 60 * 1000L;
                                ConfigCenter.getConfigSharePreference(context).edit().putLong(PREF_CACHE_OVERDUE, cacheOverdue).apply();
                                LogUtils.d("GearsLocator cacheOverdue : " + cacheOverdue);
                            } catch (Exception e) {
                                LogUtils.d("GearsLocator parse cacheLocation overdue exception :" + e.getMessage());
                            }

                            String uploadList = ctrl.substring(length - 9, length - 8);
                            try {
                                boolean isUploadList = uploadList.equals("1");
                                ConfigCenter.getConfigSharePreference(context).edit().putBoolean("is_upload_applist", isUploadList).apply();
                            } catch (Exception e) {
                                LogUtils.d("GearsLocator parse uploadAppList exception :" + e.getMessage());
                            }

                            // A 0 in this position also unloads any collector jar, on myHandler's
                            // thread.
                            String enableCollectorJar = ctrl.substring(length - 12, length - 11);
                            try {
                                boolean needLoadJar = enableCollectorJar.equals("1");
                                ConfigCenter.getConfigSharePreference(context).edit().putBoolean("ctrl_enable_collector_jar", needLoadJar).apply();
                                if (!needLoadJar) {
                                    myHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            CollectorJarManager.getInstance(context).unloadOldJar(context);
                                        }
                                    });
                                }
                            } catch (Throwable t) {
                                LogUtils.log(getClass(), t);
                            }

                            String offline = ctrl.substring(length - 15, length - 14);
                            try {
                                // Takes effect in the current onPostExecute and is persisted for
                                // the next instance.
                                useOffline = (offline.equals("1"));
                                sp.edit().putBoolean("useOffline", useOffline).apply();
                            } catch (Throwable e) {
                                LogUtils.d("GearsLocator parse offline exception: " + e.getMessage());
                            }

                            String systemLocate = ctrl.substring(length - 16, length - 15);
                            try {
                                // Only persisted here; this class does not read useSystemLocate
                                // back.
                                boolean useSystemLocate = (systemLocate.equals("1"));
                                sp.edit().putBoolean("useSystemLocate", useSystemLocate).apply();
                            } catch (Throwable e) {
                                LogUtils.d("GearsLocator parse systemLocate exception: "
                                        + e.getMessage());
                            }
                            // This field needs at least 19 characters. A shorter ctrl throws here
                            // and leaves uploadTrackList unchanged.
                            try {
                                String upload = ctrl.substring(length - 19, length - 18);
                                uploadTrackList = (upload.equals("1"));
                                sp.edit().putBoolean("uploadTrackList", uploadTrackList).apply();
                            } catch (Throwable e) {
                                LogUtils.d("GearsLocator parse uploadTrackList exception :" + e.getMessage());
                            }
                            LogUtils.d("GearsLocator upload track list: " + uploadTrackList);
                        }
                    }

                } catch (Exception e) {
                    LogUtils.d("GearsLocator parse ctrl exception: " + e.getMessage());
                }

            }

            // Without coords nothing is built, and the method ends with code 6.
            if (coords != null) {
                Location l = new Location(GEARS_PROVIDER);

                l.setLatitude(coords.getDouble("lat"));
                l.setLongitude(coords.getDouble("lng"));
                if (coords.has("altitude")) {
                    l.setAltitude(coords.optDouble("altitude"));
                }
                // Accuracy is truncated to whole meters; for example, 35.8 becomes 35.
                l.setAccuracy(Double.valueOf(coords.getDouble("accuracy"))
                        .intValue());
                l.setTime(System.currentTimeMillis());

                //gps coordinates
                Bundle GPSLoc = new Bundle();
                // The top-level coordinates are labelled with locationType mars. The separate
                // gpslat and gpslng pair defaults to 0.0 when absent, as do fromWhere and loctype
                // with their own defaults.
                GPSLoc.putString("locationID", data.optString("locationID", ""));
                GPSLoc.putString("locationType", "mars");
                GPSLoc.putDouble("gpslat", coords.has("gpslat") ? coords.getDouble("gpslat") : 0.0);
                GPSLoc.putDouble("gpslng", coords.has("gpslng") ? coords.getDouble("gpslng") : 0.0);
                GPSLoc.putString("fromWhere", coords.has("fromWhere") ? coords.getString("fromWhere") : "");
                GPSLoc.putInt("loctype", coords.has("loctype") ? coords.getInt("loctype") : 0);
                LogUtils.d("Gears gps coordinates: " + GPSLoc.getDouble("gpslat") + " " + GPSLoc.getDouble("gpslng"));

                try {
                    // cgiCoords is copied into a nested Bundle under cgiCoord, which onPostExecute
                    // uses to seed the cell-only cache entry. Any missing field drops the whole
                    // nested bundle.
                    JSONObject cgiCoord = data.optJSONObject("cgiCoords");
                    if (cgiCoord != null) {
                        Bundle addBundle = new Bundle();
                        addBundle.putDouble("lng", cgiCoord.getDouble("lng"));
                        addBundle.putDouble("lat", cgiCoord.getDouble("lat"));
                        addBundle.putDouble("gpslng", cgiCoord.getDouble("gpslng"));
                        addBundle.putDouble("gpslat", cgiCoord.getDouble("gpslat"));
                        addBundle.putFloat("accuracy", (float) cgiCoord.getDouble("radius"));
                        GPSLoc.putBundle("cgiCoord", addBundle);
                    }
                } catch (Exception e) {
                    LogUtils.log(getClass(), e);
                }

                try {
                    JSONObject address = data.getJSONObject("address");
                    if (address != null) {
                        // address holds one combined readable string plus each part separately;
                        // missing parts become empty strings.
                        GPSLoc.putString(ADDRESS, "country: " + address.optString(COUNTRY, "") + "province: " + address.optString(PROVINCE, "") + " district: " + address.optString(DISTRICT, "") + " city: " + address.optString(CITY, "") + " detail: " + address.optString(DETAIL, ""));
                        GPSLoc.putString(COUNTRY, address.optString(COUNTRY, ""));
                        GPSLoc.putString(PROVINCE, address.optString(PROVINCE, ""));
                        GPSLoc.putString(DISTRICT, address.optString(DISTRICT, ""));
                        GPSLoc.putString(CITY, address.optString(CITY, ""));
                        GPSLoc.putString(DETAIL, address.optString(DETAIL, ""));
                        GPSLoc.putString(AD_CODE, address.optString(AD_CODE, ""));
                    }
                } catch (Exception e) {
                    LogUtils.d("Gears Locator get address failed "
                            + e.getMessage());
                }

                try {
                    // City ids default to -1 and the fingerprint to an empty string when absent.
                    GPSLoc.putLong(MT_CITY_ID, data.optLong(MT_CITY_ID, -1));
                    GPSLoc.putLong(DP_CITY_ID, data.optLong(DP_CITY_ID, -1));
                    GPSLoc.putString(FINGERPRINT, data.optString(FINGERPRINT, ""));
                } catch (Throwable tt) {
                    LogUtils.log(getClass(), tt);
                }

                try {
                    GPSLoc.putString(INDOOR, data.getString(INDOOR));
                } catch (Exception e) {
                    LogUtils.d("Gears Locator get indoors failed "
                            + e.getMessage());
                }

                try {
                    JSONObject mall = data.getJSONObject(MALL);
                    if (mall != null) {
                        GPSLoc.putString(MALL_ID, mall.optString(MALL_ID, ""));
                        GPSLoc.putString(MALL_ID_TYPE, mall.optString(MALL_ID_TYPE, ""));
                        GPSLoc.putString(MALL_NAME, mall.optString(MALL_NAME, ""));
                        GPSLoc.putString(MALL_WEIGHT, mall.optString(MALL_WEIGHT, ""));
                        // MALL_TYPE.substring(4, 8) is type, so the integer under mall.type is
                        // stored as a string under malltype, or 0 when absent.
                        String type = String.valueOf(mall.optInt(MALL_TYPE.substring(4, 8)));
                        GPSLoc.putString(MALL_TYPE, type);
                        GPSLoc.putString(MALL_FLOOR, mall.optString(MALL_FLOOR, ""));
                    }
                } catch (Exception e) {
                    LogUtils.d("Gears Locator get mall info failed "
                            + e.getMessage());
                }


                l.setExtras(GPSLoc);
                // Only code 0 accepts the location. lastloc takes the gpslat and gpslng pair
                // rather than lat and lng, with the wall-clock time as its age.
                if (code == 0) {
                    if (lastloc == null) {
                        lastloc = new Lastloc(GPSLoc.getDouble("gpslat"), GPSLoc.getDouble("gpslng"), l.getAccuracy(), l.getTime());
                    } else {
                        lastloc.accu = l.getAccuracy();
                        lastloc.lat = GPSLoc.getDouble("gpslat");
                        lastloc.lon = GPSLoc.getDouble("gpslng");
                        lastloc.age = l.getTime();
                    }
                    LogUtils.d("lastloc.lat: " + lastloc.lat + " lastloc.lon: " + lastloc.lon + " lastloc.accu: " + lastloc.accu + " lastloc.age: " + lastloc.age);
                    final long endTimeJson = System.currentTimeMillis();
                    ModuleTimeProvider.getInstance().notifyResult("type_json_parse_time", endTimeJson - startTimeJson);
                    return new MtLocation(l, code);
                }
            }
        } catch (JSONException e) {
            // Malformed JSON returns code 5. When the body instead carries error.code 400, posting
            // is cleared and a DECODE_ERROR message makes GearHandler call notifyChange(false).
            // That resends the request as plain JSON, subject to the usual tryCount gate.
            LogUtils.d("Gears Locator handle response JsonException : " + e.getMessage());
            Alog.w("GearsLocator", "handle response JsonException: " + e.getMessage() + "response:" + string);
            SnifferErrorProvider.appendError("handle response JsonException" + e.getMessage() + string);
            try {
                JSONObject top = new JSONObject(string);
                JSONObject error = top.getJSONObject("error");
                int code = error.getInt("code");
                if (code == 400) {
                    Alog.w("GearsLocator", "decode error response:" + string);
                    posting = false;
                    myHandler.sendEmptyMessage(DECODE_ERROR);
                }
            } catch (Exception e1) {
                Alog.w("GearsLocator", "handle response JsonException: " + e1.getMessage());
                LogUtils.d("Gears handle JSONException exception: " + e1.getMessage() + "response:" + string);
            }


            return new MtLocation(defaultLocation, 5);
        } catch (Throwable e1) {
            // Failures other than JSON errors return code 8.
            LogUtils.d("Gears Locator handle response exception "
                    + e1.getMessage());
            Alog.w("GearsLocator", "handle response exception: " + e1.getMessage() + "response:" + string);
            SnifferErrorProvider.appendError("handle response error" + e1.getMessage() + string);
            return new MtLocation(defaultLocation, 8);
        }
        // Reached when coords are absent, or when the code is anything other than 0, 6 or 7.
        Alog.w("GearsLocator", "server errorresponse:" + string);
        return new MtLocation(defaultLocation, 6);
    }

    /**
     * Returns true when holder contains at least one of mmacssid, wifi_towers or cell_towers.
     */
    private boolean checkHolderHasSignal(JSONObject holder) {
        if (holder == null
                || (holder.has("mmacssid") == false
                && holder.has("wifi_towers") == false
                && holder.has("cell_towers") == false))
            return false;
        return true;
    }

    /**
     * HttpClient path. It reads the whole entity as a string and parses it; a missing response or
     * entity gives code 6.
     */
    @Override
    public Location handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
        if (response != null && response.getEntity() != null) {
            String entityUtilsString = EntityUtils.toString(response
                    .getEntity());
            return handleJsonString(entityUtilsString);

        } else {
            LogUtils.d("handle response or entity is null");
            Alog.w("GearsLocator", "reponse or entity is null");
            return new MtLocation(defaultLocation, 6);
        }
    }

    /**
     * Retrofit counterpart of handleResponse: the body is read fully as a string, then parsed the
     * same way.
     */
    private Location onResponseGot(Response<ResponseBody> response) {
        String reponseBodyStr = response.body().string();
        return handleJsonString(reponseBodyStr);
    }

    /**
     * Flips the top bit of every UTF-8 byte, because NOT followed by XOR 0x7F equals XOR 0x80; for
     * example, 0x41 becomes 0xC1. The result is then passed to ReporterUtils.gz. Returns null for
     * empty input or an encoding failure, and post then sends plain JSON.
     */
    private byte[] encryptRequestStr(String requestStr) {
        byte[] bodyBuffer = null;
        if (!TextUtils.isEmpty(requestStr)) {
            try {
                byte[] bytesStr = requestStr.getBytes("UTF-8");
                for (int i = 0; i < bytesStr.length; i++) {
                    byte b = bytesStr[i];
                    byte nb = (byte) (~b);
                    byte nbb = (byte) (nb ^ 0x7F);
                    bytesStr[i] = nbb;
                }
                bodyBuffer = ReporterUtils.gz(bytesStr);
            } catch (UnsupportedEncodingException e) {
                LogUtils.d("encryptRequestStr exception: " + e.getMessage());
            }
        }
        return bodyBuffer;
    }


    /**
     * Creates a random UUID only when none is stored. Every request identifies this install by
     * that value afterwards.
     */
    private void initUUid(SharedPreferences sp) {
        if (TextUtils.isEmpty(sp.getString("uuid", ""))) {
            try {
                UUID userUUid = UUID.randomUUID();
                String userId = userUUid.toString();
                LogUtils.d("uuid has been generated: " + userId);
                sp.edit().putString("uuid", userId).apply();
            } catch (Exception e) {
                LogUtils.log(getClass(), e);
                Alog.w("GearsLocator", "init UUid exception: " + e.getMessage());
                notifyLocatorMsg(new MtLocation(defaultLocation, 9));
            }
        }
    }

    /**
     * Once more than 50 keys are cached, the whole memory map and database are wiped rather than
     * trimmed.
     */
    private synchronized void clearGearsInfoIfNeed() {
        if (initDbFinish) {
            if (gearsInfoMap.size() > 50) {
                clearAllCache();
            }
        }
    }

    private void clearAllCache() {
        gearsInfoMap.clear();
        dbManager.deleteAll();
    }

    /**
     * Looks up the cache for the current environment. With cell data, a CGI key returns its single
     * stored location unless it is older than cacheOverdue, in which case the bucket is wiped; a
     * MIX key compares Wi-Fi snapshots. Without cell data, only a WIFI key is tried. A hit failing
     * locCorrect wipes its bucket, and a valid hit is returned as a copy marked from db.
     */
    private Location getValidCachedLocation() {
        if (!initDbFinish) {
            LogUtils.d("GearsLocator getValidCachedLocation is null");
            return null;
        }
        boolean hasWifiInfo = wifiInfoProvider.hasWifiInfo();
        List<CellInfo> cellInfos = radioInfoProvider.getCellInfos();
        String key = getGearsInfoKey(hasWifiInfo, cellInfos);
        LogUtils.d("Gears getValidCachedLocation key: " + key);
        Location result = null;
        List<GearsInfo> list = null;

        if (radioInfoProvider.hasRadioInfo(cellInfos)) {
            if (gearsInfoMap.isEmpty() || !gearsInfoMap.containsKey(key)) {
                if (gearsInfoMap.isEmpty()) {
                    LogUtils.d("gearsinfoMap is empty");
                }
                if (!gearsInfoMap.containsKey(key)) {
                    LogUtils.d("gearsInfoMap not contain key: " + key);
                }
            } else {
                list = gearsInfoMap.get(key);
                if (key.endsWith("CGI")) {
                    LogUtils.d("Gears pure cell Location");
                    if (list != null && list.size() != 0) {
                        GearsInfo gearsInfo = list.get(0);
                        if (gearsInfo == null) {
                            return null;
                        }
                        result = gearsInfo.getLocation();
                        if (result == null || (cacheOverdue != 0
                                && System.currentTimeMillis() - result.getTime() > cacheOverdue)) {
                            result = null;
                            list.clear();
                            dbManager.deleteKey(key);
                        }
                    }
                } else if (key.endsWith("MIX")) {
                    LogUtils.d("Gears mix Location");
                    result = getValidWifiCacheLocation(list);
                }
            }

        } else if (hasWifiInfo) {
            if (!gearsInfoMap.isEmpty() && gearsInfoMap.containsKey(key)) {
                list = gearsInfoMap.get(key);
                if (key.endsWith("WIFI")) {
                    LogUtils.d("Gears pure wifi Location");
                    result = getValidWifiCacheLocation(list);
                }
            }
        }

        if (result != null && !LocationUtils.locCorrect(result) && list != null && dbManager != null) {
            list.clear();
            dbManager.deleteKey(key);
            result = null;
        }
        if (result != null) {
            // Works on a copy, so restamping the time does not reset the cached entry's own age.
            result = new Location(result);
            result.setTime(System.currentTimeMillis());
            Bundle b = result.getExtras();
            if (b != null) {
                b.putString("from", "db");
                b.putParcelableArrayList("wifiInfo", (ArrayList) wifiInfoProvider.getWifiInfos());
                b.putParcelable("connectWifi", wifiInfoProvider.getConnectedWifiInfo());
            }
        }
        // With cacheOverdue 0, the result is returned as is, null included. Otherwise it must also
        // be non-null, within the lifetime, and pass locCorrect.
        return (cacheOverdue == 0 || (result != null && ((System.currentTimeMillis() - result.getTime()) <= cacheOverdue) && LocationUtils.locCorrect(result))) ? result : null;
    }

    /**
     * Key format is mcc#mnc#, then lac#cid# for GSM or sid#nid#bid# for CDMA, then MIX when Wi-Fi
     * is present or CGI otherwise. For example, GSM 310/260 with lac 100 and cid 2001 plus Wi-Fi
     * gives 310#260#100#2001#MIX. Without cell data the key is WIFI, or empty when there is no
     * Wi-Fi either. Only the first cell is used.
     */
    private String getGearsInfoKey(boolean hasWifiInfo,
                                   List<CellInfo> cellInfos) {
        StringBuilder builder = new StringBuilder();

        if (radioInfoProvider.hasRadioInfo(cellInfos)) {
            CellLocation cellLocation = null;
            try {
                if (cellInfos != null && cellInfos.size() != 0) {
                    CellInfo info = cellInfos.get(0);
                    if ("gsm".equals(info.radio_type)) {
                        // GSM cells fill lac and cid. CDMA cells fill base station, system and
                        // network ids, with latitude and longitude left at 0, and every value is
                        // cast to int.
                        cellLocation = new GsmCellLocation();
                        ((GsmCellLocation) cellLocation).setLacAndCid(
                                (int) info.lac, (int) info.cid);
                    } else if ("cdma".equals(info.radio_type)) {
                        cellLocation = new CdmaCellLocation();
                        ((CdmaCellLocation) cellLocation).setCellLocationData(
                                (int) info.bid, 0, 0, (int) info.sid,
                                (int) info.nid);
                    }
                }
            } catch (Exception e) {
                // If building the cell location fails, the key collapses to a bare MIX or CGI,
                // shared by every environment that fails this way.
                LogUtils.d("get cellLocation exception: " + e.getMessage());
                if (hasWifiInfo) {
                    builder.append("MIX");
                } else {
                    builder.append("CGI");
                }
                return builder.toString();
            }
            // An unknown radio type leaves cellLocation null, so the key is just mcc#mnc# plus the
            // suffix.
            if (cellLocation == null) {
                LogUtils.d("cellLocation is null");
            }
            String mcc;
            String mnc;
            try {
                String[] mccandmnc = radioInfoProvider.getMccMnc();
                mcc = mccandmnc[0];
                mnc = mccandmnc[1];
            } catch (Exception e) {
                // Missing or unreadable operator codes fall back to 0.
                mcc = "0";
                mnc = "0";
            }
            builder.append(mcc).append("#");
            builder.append(mnc).append("#");
            if (cellLocation instanceof GsmCellLocation) {
                builder.append(((GsmCellLocation) cellLocation).getLac())
                        .append("#");
                builder.append(((GsmCellLocation) cellLocation).getCid())
                        .append("#");
            }
            if (cellLocation instanceof CdmaCellLocation) {
                builder.append(((CdmaCellLocation) cellLocation).getSystemId())
                        .append("#");
                builder.append(
                        ((CdmaCellLocation) cellLocation).getNetworkId())
                        .append("#");
                builder.append(
                        ((CdmaCellLocation) cellLocation).getBaseStationId())
                        .append("#");
            }
            if (hasWifiInfo) {
                builder.append("MIX");
            } else {
                builder.append("CGI");
            }
            return builder.toString();
        }

        if (hasWifiInfo) {
            builder.append("WIFI");
        }

        return builder.toString();
    }

    /**
     * Returns the first snapshot whose stored Wi-Fi list WifiInfoProvider.wifiChanged treats as
     * unchanged from the current scan, provided it is within cacheOverdue. Matching snapshots that
     * have expired are removed from the in-memory list only; their database rows are not touched
     * here.
     */
    private Location getValidWifiCacheLocation(List<GearsInfo> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        Iterator<GearsInfo> iter = list.iterator();
        while (iter.hasNext()) {
            GearsInfo info = iter.next();
            if (info == null) {
                continue;
            }
            List<GearsInfo.MyScanResult> listWifi = info.getWifi();
            List<ScanResult> wifis = wifiInfoProvider.getWifiInfos();
            if (!WifiInfoProvider.wifiChanged(listWifi, wifis)) {
                printWifis(listWifi, wifis);
                LogUtils.d("Gears wifi similar " + info.getPostId());
                Location result = info
                        .getLocation();
                if (listWifi != null && (cacheOverdue == 0
                        || System.currentTimeMillis() - result.getTime() <= cacheOverdue)) {
                    return info.getLocation();
                } else {
                    LogUtils.d("getValidWifiCacheLocation cacheOverdue : " + cacheOverdue);
                    iter.remove();
                }
            }
        }
        return null;
    }

    /**
     * Logs the SSIDs of the current and cached lists when a Wi-Fi cache entry matches, only when
     * logging is on and both lists exist.
     */
    private void printWifis(List<GearsInfo.MyScanResult> listWifi, List<ScanResult> wifis) {

        if (!LogUtils.isLogEnabled())
            return;
        if (listWifi == null || wifis == null)
            return;

        StringBuilder sb = new StringBuilder();
        sb.append("wifi hit cache detail:\n");
        sb.append("current wifi list:\n");
        for (ScanResult sr : wifis) {
            // 不打印bssid
            sb.append(sr.SSID + ",");
        }
        sb.append("\ncached wifi list:\n");
        for (GearsInfo.MyScanResult mr : listWifi) {
            // 不打印bssid
            sb.append(mr.SSID + ",");
        }
        LogUtils.d(sb.toString());
    }

    /**
     * Drives periodic requests through TimerJob, every 3 minutes by default; the server's ctrl
     * string can change the interval. Its posts bypass notifyChange, so neither tryCount nor the
     * in-flight check limits them, and they skip both cache lookup and cache storage.
     */
    public class AutoLocTrigger {
        private long DEFAULT_AUTOLOC_INTERVAL = 3 * 60 * 1000;
        private TimerJob autoLocTriggerJob;

        public AutoLocTrigger() {
            autoLocTriggerJob = new TimerJob();
            autoLocTriggerJob.setInterval(DEFAULT_AUTOLOC_INTERVAL);
            autoLocTriggerJob.setRunnable(new Runnable() {
                public void run() {
                    LogUtils.d("AutoLocTrigger run post");
                    post(true, true, false);
                }
            });
        }

        public void stop() {
            LogUtils.d("AutoLocTrigger stop");
            if (autoLocTriggerJob != null) {
                autoLocTriggerJob.stop();
            }
        }

        public void start() {
            LogUtils.d("AutoLocTrigger start");
            autoLocTriggerJob.startAtNextInterval();
        }

        public void setInterval(long interval) {
            LogUtils.d("AutoLocTrigger setinterval" + interval);
            autoLocTriggerJob.setInterval(interval);
        }
    }

    /**
     * Requests a new location when a Wi-Fi or mobile network becomes connected and available. It
     * is registered in onStart and removed in onStop. Only CONNECTIVITY_ACTION is acted on,
     * although the filter also receives the Wi-Fi actions.
     */
    public class NetworkChangeTrigger {
        private String TAG = "NetworkChangeTrigger ";
        private BroadcastReceiver receiver = new NetworkConnectChangedReceiver();
        private IntentFilter filter;
        private Context context;

        public NetworkChangeTrigger(Context context) {
            filter = new IntentFilter();
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            this.context = context;
        }

        public void onStart() {
            LogUtils.d(TAG + "onStart");
            try {
                context.registerReceiver(receiver, filter);
            } catch (Throwable t) {
                LogUtils.log(t);
            }
        }

        public void onStop() {
            LogUtils.d(TAG + "onstop");
            try {
                context.unregisterReceiver(receiver);
            } catch (Throwable t) {
                LogUtils.log(t);
            }
        }

        private class NetworkConnectChangedReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, final Intent intent) {
                FakeMainThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // For CONNECTIVITY_ACTION, EXTRA_NETWORK_INFO carries the NetworkInfo of
                        // the network whose state changed; a missing extra is ignored.
                        String action = intent.getAction();
                        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                            if (networkInfo != null
                                    && NetworkInfo.State.CONNECTED == networkInfo.getState()
                                    && networkInfo.isAvailable()) {
                                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                                        || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                                    LogUtils.d(TAG + "CONNECTIVITY_ACTION notifyChange");
                                    notifyChange(true);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Snapshot of the Wi-Fi scan and cells taken at request time, together with the location the
     * server returned. The database stores these snapshots, and cache lookups compare their Wi-Fi
     * lists.
     */
    public static class GearsInfo {
        private static final int MAX_ITEM = 50;
        private Location location;
        private List<MyScanResult> wifi;
        private List<CellInfo> cell;
        private int postId;

        /**
         * table names the element type of wifi. ScanResult elements are converted using
         * WifiUtils.getRightSsid for the name, and MyScanResult elements are copied field by
         * field. Any other class, or a null list, gives an empty Wi-Fi list. The cell list is kept
         * by reference.
         */
        public <T> GearsInfo(int postId, List<T> wifi, List<CellInfo> cell, Class table) {
            this.postId = postId;

            this.wifi = new ArrayList<GearsInfo.MyScanResult>();
            if (ScanResult.class == table && wifi != null) {
                for (T result : wifi) {
                    String SSID = WifiUtils.getRightSsid((ScanResult) result);
                    MyScanResult myScanResult = new MyScanResult(SSID,
                            ((ScanResult) result).BSSID,
                            ((ScanResult) result).capabilities,
                            ((ScanResult) result).level,
                            ((ScanResult) result).frequency);
                    this.wifi.add(myScanResult);
                }
            }
            if (MyScanResult.class == table && wifi != null) {
                for (T result : wifi) {
                    MyScanResult myScanResult = new MyScanResult(
                            ((MyScanResult) result).SSID,
                            ((MyScanResult) result).BSSID,
                            ((MyScanResult) result).capabilities,
                            ((MyScanResult) result).level,
                            ((MyScanResult) result).frequency);
                    this.wifi.add(myScanResult);
                }
            }
            this.cell = cell;
        }

        public void setLocation(Location location) {
            this.location = location;
        }

        public Location getLocation() {
            return location;
        }

        public int getPostId() {
            return postId;
        }

        public List<MyScanResult> getWifi() {
            return wifi;
        }

        public List<CellInfo> getCell() {
            return cell;
        }

        /**
         * Holds the scan fields needed for comparison and storage, independent of the platform
         * ScanResult.
         */
        public static class MyScanResult {
            public String SSID;
            public String BSSID;
            public String capabilities;
            public int level;
            public int frequency;

            public MyScanResult(String SSID, String BSSID,
                                String capabilities, int level, int frequency) {
                this.SSID = SSID;
                this.BSSID = BSSID;
                this.capabilities = capabilities;
                this.level = level;
                this.frequency = frequency;
            }

        }
    }

    /**
     * Last accepted result in GPS coordinates. age is the wall-clock time of that result in
     * milliseconds, not a duration.
     */
    private class Lastloc {
        double lat;
        double lon;
        double accu;
        long age;

        public Lastloc(double lat, double lon, double accu, long age) {
            this.lat = lat;
            this.lon = lon;
            this.accu = accu;
            this.age = age;
        }
    }

    /**
     * Holds the locator weakly, so queued messages do not keep it alive; messages that arrive
     * after it has been collected are ignored.
     */
    static class GearHandler extends Handler {
        WeakReference<GearsLocator> gearsLocatorWeakReference;

        GearHandler(GearsLocator locator) {
            gearsLocatorWeakReference = new WeakReference<GearsLocator>(locator);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GearsLocator locator = gearsLocatorWeakReference.get();
            if (locator == null) {
                LogUtils.d("GearsLocator is null");
                return;
            }
            if (msg.what == WIFI_SCAN) {
                locator.startScanWifi();
            } else if (msg.what == DECODE_ERROR) {
                locator.notifyChange(false);
                LogUtils.d("decode error notifyChange");
            }
        }
    }

    /**
     * Service state and cell location changes request a new location through notifyChange; signal
     * strength changes are only logged.
     */
    private class gearsPhoneListener extends PhoneStateListener {
        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            super.onServiceStateChanged(serviceState);
            LogUtils.d("serviceStateChanged notifyChange");
            notifyChange(true);
        }

        @Override
        public void onCellLocationChanged(CellLocation location) {
            super.onCellLocationChanged(location);
            LogUtils.d("cellLocationChanged notifyChange");
            notifyChange(true);
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            LogUtils.d("signalStrengthChanged");
        }
    }
}
