/*
 * Collects analytics events from named channels into one in-memory queue and sends them in batches
 * on the statistics thread. report stamps each event, adds its category and appends it; a full
 * batch or an IMMEDIATE event triggers flush, which repeats uploadBatch until the queue is empty,
 * a send fails or there is no URL. Page tracking lives in PageInfoManager: startEvent makes a page
 * current with a fresh request id and links it to the page before, and the Bundle methods carry
 * its cid across activity recreation. Until init has run there is no context or config, so batches
 * hold 50 events and no unionid is read.
 */
package com.meituan.android.common.statistics;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.android.common.statistics.Interface.AbsEnvironment;
import com.meituan.android.common.statistics.channel.Channel;
import com.meituan.android.common.statistics.config.Config;
import com.meituan.android.common.statistics.entity.EventInfo;
import com.meituan.android.common.statistics.entity.EventLevel;
import com.meituan.android.common.statistics.network.NetworkController;
import com.meituan.android.common.statistics.pageinfo.PageInfo;
import com.meituan.android.common.statistics.pageinfo.PageInfoManager;
import com.meituan.android.common.statistics.report.ReportStrategyController;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.common.statistics.utils.LogUtil;
import com.meituan.android.common.unionid.AbsNetworkHandler;
import com.meituan.android.common.unionid.UnionIdHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Entry of the statistics SDK. Channels write events into one queue; the queue is sent in batches
 * of Config.getReportCount() events, when a page stops, or at once for an IMMEDIATE event. A
 * batch is POSTed as JSON ({"env": {...}, "evs": [...]}) to the mock URI while mock is on.
 * Without it the events wait in the queue (at most MAX_QUEUE, oldest dropped).
 * A failed batch goes back to the head of the queue and is sent with the next one.
 */
public class Statistics {
    private static final String TAG = "statistics";
    static final int MAX_QUEUE = 1000;
    private static final String DEFAULT_CHANNEL = "default";

    private static volatile boolean sInitialized;
    /**
     * Set by init to the application context when there is one; null before init, which makes
     * getUnionId return "" and report skip the counter.
     */
    private static Context sContext;
    private static AbsEnvironment sEnvironment;
    private static Config sConfig;
    private static volatile String sDpid;
    private static volatile String sDefaultChannelName = DEFAULT_CHANNEL;
    private static volatile boolean sMock;
    private static volatile Uri sMockUri;
    /**
     * One Channel per name, made on first request and guarded by the map's own lock.
     */
    private static final Map<String, Channel> sChannels = new HashMap<String, Channel>();
    /**
     * Its lock also guards sFlushing; both are only read or written while holding it.
     */
    private static final LinkedList<JSONObject> sQueue = new LinkedList<JSONObject>();
    /**
     * True from the moment a flush task is handed to the statistics thread until its loop ends, so
     * at most one such task exists; a flush call meanwhile returns at once.
     */
    private static boolean sFlushing;

    private Statistics() {
    }

    /**
     * Each call sets the context, environment and a newly started Config, then gives the network
     * handler to the unionid handler.
     */
    public static synchronized void init(Context context, AbsEnvironment environment, AbsNetworkHandler networkHandler) {
        if (context == null) return;
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sEnvironment = environment;
        sConfig = new Config(sContext);
        sConfig.start();
        UnionIdHandler unionIdHandler = UnionIdHandler.getSingleInstance(sContext);
        unionIdHandler.setNetworkHandler(networkHandler);
        sInitialized = true;
        // Asks for the unionid now, so events sent later carry it.
        unionIdHandler.getUnionId(null);
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void enableDebug() {
        LogUtil.setDebug(true);
    }

    public static void enableMock() {
        sMock = true;
    }

    public static void setMockUri(Uri uri) {
        sMockUri = uri;
    }

    public static void setDPID(String dpid) {
        sDpid = dpid;
    }

    public static String getUnionId() {
        Context context = sContext;
        // Before init there is no context, so this gives "" without asking the unionid handler.
        return context == null ? "" : UnionIdHandler.getSingleInstance(context).getUnionIdFromLocal();
    }

    // ---- channels

    public static void setDefaultChannelName(String name) {
        // A null or empty name leaves the current default unchanged.
        if (!TextUtils.isEmpty(name)) sDefaultChannelName = name;
    }

    /**
     * Gives one page its own channel (category), used by its automatic PV / PD.
     */
    public static void setDefaultChannelName(String pageInfoKey, String category) {
        if (pageInfoKey == null) return;
        // Only the page's category changes; the SDK-wide default channel name stays as it is.
        PageInfoManager.getInstance().obtainPageInfo(pageInfoKey).setCategory(category);
    }

    public static Channel getChannel() {
        return getChannel(sDefaultChannelName);
    }

    public static Channel getChannel(String name) {
        // An empty name falls back to the default, so getChannel("") and getChannel() return the
        // same Channel instance.
        if (TextUtils.isEmpty(name)) name = sDefaultChannelName;
        synchronized (sChannels) {
            Channel channel = sChannels.get(name);
            if (channel == null) {
                channel = new Channel(name);
                sChannels.put(name, channel);
            }
            return channel;
        }
    }

    // ---- pages

    public static void addPageInfo(String pageInfoKey, String cid) {
        if (pageInfoKey == null) return;
        PageInfoManager.getInstance().obtainPageInfo(pageInfoKey).setCid(cid);
    }

    public static void resetPageName(String pageInfoKey, String cid) {
        // Same as addPageInfo: the page's cid is overwritten.
        addPageInfo(pageInfoKey, cid);
    }

    public static void setValLab(String pageInfoKey, Map<String, Object> valLab) {
        if (pageInfoKey == null) return;
        PageInfoManager.getInstance().obtainPageInfo(pageInfoKey).addValLab(valLab);
    }

    public static String getPageName() {
        PageInfo page = PageInfoManager.getInstance().getCurrentPageInfo();
        return page == null ? null : page.getCid();
    }

    public static String getPageName(String pageInfoKey) {
        PageInfo page = PageInfoManager.getInstance().getPageInfo(pageInfoKey);
        return page == null ? null : page.getCid();
    }

    public static String getRefPageName() {
        PageInfo page = PageInfoManager.getInstance().getCurrentPageInfo();
        return page == null ? null : page.getRefCid();
    }

    public static String getRefPageName(String pageInfoKey) {
        PageInfo page = PageInfoManager.getInstance().getPageInfo(pageInfoKey);
        return page == null ? null : page.getRefCid();
    }

    public static String getRequestId() {
        PageInfo page = PageInfoManager.getInstance().getCurrentPageInfo();
        return page == null ? null : page.getRequestId();
    }

    public static String getRequestId(String pageInfoKey) {
        PageInfo page = PageInfoManager.getInstance().getPageInfo(pageInfoKey);
        return page == null ? null : page.getRequestId();
    }

    public static String getRefRequestId(String pageInfoKey) {
        PageInfo page = PageInfoManager.getInstance().getPageInfo(pageInfoKey);
        return page == null ? null : page.getRefRequestId();
    }

    public static void enablePageIdentify(String pageInfoKey) {
        StatisticsDelegate.getInstance().setPageIdentify(pageInfoKey, true);
    }

    public static void disablePageIdentify(String pageInfoKey) {
        StatisticsDelegate.getInstance().setPageIdentify(pageInfoKey, false);
    }

    public static void enableAutoPV(String pageInfoKey) {
        StatisticsDelegate.getInstance().setAutoPV(pageInfoKey, true);
    }

    public static void disableAutoPV(String pageInfoKey) {
        StatisticsDelegate.getInstance().setAutoPV(pageInfoKey, false);
    }

    public static void enableAutoPD(String pageInfoKey) {
        StatisticsDelegate.getInstance().setAutoPD(pageInfoKey, true);
    }

    public static void disableAutoPD(String pageInfoKey) {
        StatisticsDelegate.getInstance().setAutoPD(pageInfoKey, false);
    }

    public static void disableAutoPVPD(String pageInfoKey) {
        disableAutoPV(pageInfoKey);
        disableAutoPD(pageInfoKey);
    }

    public static boolean isAutoPVEnabled(String pageInfoKey) {
        return StatisticsDelegate.getInstance().isAutoPVEnabled(pageInfoKey);
    }

    public static boolean isAutoPDEnabled(String pageInfoKey) {
        return StatisticsDelegate.getInstance().isAutoPDEnabled(pageInfoKey);
    }

    // ---- activity lifecycle

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        if (activity == null) return;
        // The key comes from the activity, so startEvent and onSaveInstanceState reach the same
        // PageInfo for it.
        PageInfo page = PageInfoManager.getInstance().obtainPageInfo(AppUtil.generatePageInfoKey(activity));
        // The saved cid is restored only when the page has none yet, so a cid set by addPageInfo
        // earlier wins.
        if (savedInstanceState != null && page.getCid() == null) {
            page.setCid(savedInstanceState.getString("statistics_cid"));
        }
    }

    /**
     * The page becomes current: it gets a new request id, and the page before it becomes its
     * reference page, unless page identification is off for it.
     */
    public static void startEvent(Activity activity) {
        if (activity == null) return;
        String key = AppUtil.generatePageInfoKey(activity);
        PageInfoManager manager = PageInfoManager.getInstance();
        PageInfo page = manager.obtainPageInfo(key);
        // The page was created above, but with identification off it neither becomes current nor
        // gets a request id.
        if (!StatisticsDelegate.getInstance().isPageIdentifyEnabled(key)) return;
        PageInfo previous = manager.getCurrentPageInfo();
        // Starting the page that is already current keeps its earlier reference cid and request
        // id; only its own request id is renewed below.
        if (previous != null && previous != page) {
            page.setRefCid(previous.getCid());
            page.setRefRequestId(previous.getRequestId());
        }
        // A new random id on every start, so each visit of the page is told apart.
        page.setRequestId(UUID.randomUUID().toString());
        manager.setCurrentPage(key);
    }

    public static void quitEvent(Activity activity) {
        // The activity is not used; leaving any page only tries to send the queue.
        flush();
    }

    public static void onSaveInstanceState(Activity activity, Bundle outState) {
        if (activity == null || outState == null) return;
        String cid = getPageName(AppUtil.generatePageInfoKey(activity));
        // Stored under the key that onCreate reads back.
        if (cid != null) outState.putString("statistics_cid", cid);
    }

    // ---- queue and upload

    /**
     * Queues one event of a channel.
     */
    public static void report(String channelName, EventInfo eventInfo) {
        if (eventInfo == null) return;
        // Any tm the caller set is replaced with the time of queuing.
        eventInfo.tm = System.currentTimeMillis();
        JSONObject json = eventInfo.toJson();
        try {
            // The channel travels inside each event, since one batch can mix channels; with a null
            // name org.json leaves category out.
            json.put("category", channelName);
        } catch (Exception ignored) {
        }
        int batch;
        synchronized (sQueue) {
            sQueue.addLast(json);
            while (sQueue.size() > MAX_QUEUE) sQueue.removeFirst();
            // The size after the cap decides the flush below; with a report count of 50, the 50th
            // queued event triggers it.
            batch = sQueue.size();
        }
        LogUtil.d(TAG, "event " + json);
        Context context = sContext;
        // Counted only once init has set a context.
        if (context != null) ReportStrategyController.increaseCounter(context);
        if (eventInfo.level == EventLevel.IMMEDIATE || batch >= reportCount()) {
            flush();
        }
    }

    static int queueSize() {
        synchronized (sQueue) {
            return sQueue.size();
        }
    }

    private static int reportCount() {
        Config config = sConfig;
        // Without a config a batch is 50 events; a configured value of 0 or less still gives 1.
        return config == null ? 50 : Math.max(1, config.getReportCount());
    }

    /**
     * The URL a batch goes to now: the mock URI while mock is on, else none.
     */
    static String uploadUrl() {
        // With mock off, or on but without a URI, there is no URL, so flush returns at once and
        // events stay queued.
        return sMock && sMockUri != null ? sMockUri.toString() : null;
    }

    /**
     * Sends the queued events on the statistics thread, one batch after another.
     */
    public static void flush() {
        // Cheap checks before locking; the flag then keeps a second call from queuing another
        // task.
        if (uploadUrl() == null || queueSize() == 0) return;
        synchronized (sQueue) {
            if (sFlushing) return;
            sFlushing = true;
        }
        StatisticsHandler.getInstance().commit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each call sends one batch; the loop stops when the queue is empty or a batch
                    // fails, so a failing server is tried again only at the next flush.
                    while (uploadBatch()) {
                        // next batch
                    }
                } finally {
                    synchronized (sQueue) {
                        // Cleared in finally, so an exception from a batch still lets later flush
                        // calls start a new task.
                        sFlushing = false;
                    }
                }
            }
        });
    }

    /**
     * Sends one batch; true when it went out and more events wait.
     */
    static boolean uploadBatch() {
        String url = uploadUrl();
        if (url == null) return false;
        List<JSONObject> batch = new ArrayList<JSONObject>();
        synchronized (sQueue) {
            // Taken from the head, oldest first; 120 queued with a count of 50 leave 70.
            int count = reportCount();
            while (!sQueue.isEmpty() && batch.size() < count) batch.add(sQueue.removeFirst());
        }
        // An empty queue sends nothing and ends the loop.
        if (batch.isEmpty()) return false;
        boolean sent = false;
        try {
            JSONObject payload = new JSONObject();
            payload.put("env", environment());
            JSONArray evs = new JSONArray();
            for (JSONObject ev : batch) evs.put(ev);
            payload.put("evs", evs);
            // The config's try count, at least 1, bounds the attempts for this batch, and attempts
            // follow each other with no delay.
            int tries = sConfig == null ? 1 : Math.max(1, sConfig.getTryCount());
            for (int i = 0; i < tries && !sent; i++) {
                int code = NetworkController.postJson(url, payload.toString());
                // Only a 2xx status counts as sent; an exception from postJson ends the attempts
                // and counts as a failure.
                sent = code >= 200 && code < 300;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "upload failed: " + e.getMessage(), e);
        }
        if (!sent) {
            // Under one lock the batch goes back to the head and the queue is cut to MAX_QUEUE
            // from the tail, dropping the newest events, unlike report, which drops the oldest.
            synchronized (sQueue) {
                // Added to the head in reverse, so the batch keeps its order: [e1, e2, e3] goes
                // back as e3, then e2, then e1, leaving e1, e2, e3 ahead of events queued since.
                for (int i = batch.size() - 1; i >= 0; i--) sQueue.addFirst(batch.get(i));
                while (sQueue.size() > MAX_QUEUE) sQueue.removeLast();
            }
            // False stops the flush loop; the events wait for the next flush.
            return false;
        }
        // True keeps the flush loop going while events remain.
        return queueSize() > 0;
    }

    private static JSONObject environment() {
        JSONObject env = new JSONObject();
        try {
            AbsEnvironment environment = sEnvironment;
            if (environment != null) {
                // The environment's own entries go in first, so dpid, union_id, app, pkg, os and
                // sdk_ver put after them replace any entries of the same name.
                for (Map.Entry<String, String> entry : environment.toMap().entrySet()) {
                    env.put(entry.getKey(), entry.getValue());
                }
            }
            // Added only after setDPID gave a value.
            if (sDpid != null) env.put("dpid", sDpid);
            // Before init this is "".
            env.put("union_id", getUnionId());
            Context context = sContext;
            if (context != null) {
                env.put("app", AppUtil.getVersionName(context));
                env.put("pkg", context.getPackageName());
            }
            env.put("os", "Android");
            env.put("sdk_ver", "4.14.2");
        } catch (Exception ignored) {
        }
        // After an exception the entries added so far are still returned.
        return env;
    }
}
