/*
 * Turns each recorded call into one text line and sends the lines in batches. Every pv and pv3
 * form fills in defaults and ends in the full pv4. pv4 samples the call, builds a CatModel line,
 * appends it to the shared list and, if no flush is pending, schedules one duration ms later on a
 * single static thread. flush drains the list under the same lock and logs the batch under a
 * header of appId, version and getUnionid(). startEvent and sendEvent keep a start time and step
 * text per name, and sendEvent reports the event through pv4.
 */
package com.dianping.monitor.impl;

import android.content.Context;

import com.dianping.monitor.BLog;
import com.dianping.monitor.MonitorService;
import com.dianping.monitor.SpeedMonitorService;
import com.dianping.monitor.UtilTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Collects monitor records as CAT lines and writes them out as one batch every duration ms
 * (default 15 s), through the CAT log of Logan. Subclasses give the union id the batch is sent
 * under.
 */
public abstract class BaseMonitorService implements MonitorService, SpeedMonitorService {

    public static boolean DEBUG = false;

    private static final int DEFAULT_DURATION = 15000;
    private static final int CAT_VERSION = 4;

    /**
     * One thread shared by every instance, so the flushes of all services run one after another on
     * it.
     */
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    private final int appId;
    private final int appVersionCode;
    private final String versionName;
    private final Random random = new Random();
    /**
     * Guarded by synchronized(lines), together with flushScheduled.
     */
    private final List<String> lines = new ArrayList<>();
    /**
     * The long[] holds the start time in its single slot; entries are keyed by event name, so a
     * second startEvent with the same name restarts that event.
     */
    private final Map<String, long[]> speedEvents = new ConcurrentHashMap<>();
    private final Map<String, StringBuilder> speedSteps = new ConcurrentHashMap<>();
    /**
     * Read only when a flush is scheduled, so setDuration affects the next batch and not one
     * already pending.
     */
    private int duration = DEFAULT_DURATION;
    /**
     * True from the first line added after a flush until that flush runs, which keeps at most one
     * pending flush per instance.
     */
    private boolean flushScheduled;

    public BaseMonitorService(Context context, int appId) {
        this(context, appId, null);
    }

    public BaseMonitorService(Context context, int appId, String versionName) {
        this.appId = appId;
        // Without a context the version code is 0.
        this.appVersionCode = context == null ? 0 : UtilTools.getVersionCode(context);
        this.versionName = versionName;
    }

    protected abstract String getUnionid();

    /**
     * Milliseconds between two batches.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void pv(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime) {
        // Each shorter form fills the missing arguments and forwards: ip null, extra null,
        // samplingRate 100.
        pv3(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, null);
    }

    @Override
    public void pv3(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip) {
        pv3(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, ip, 100);
    }

    @Override
    public void pv3(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip, int samplingRate) {
        pv4(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, ip, null, samplingRate);
    }

    @Override
    public void pv4(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip, String extra) {
        pv4(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, ip, extra, 100);
    }

    /**
     * A record is kept with a chance of samplingRate percent.
     */
    @Override
    public void pv4(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip, String extra, int samplingRate) {
        // nextInt(100) gives 0 to 99, so samplingRate 100 or more keeps every record and 0 or less
        // keeps none; at 25 a record is kept when the draw is 0 to 24, about one in four. A null
        // command drops the record before any draw.
        if (command == null || random.nextInt(100) >= samplingRate) {
            return;
        }
        CatModel model = new CatModel();
        // A time of 0 means now.
        model.time = time == 0 ? System.currentTimeMillis() : time;
        model.command = command;
        model.network = network;
        model.appVersionCode = appVersionCode;
        model.tunnel = tunnel;
        model.code = code;
        model.requestBytes = requestBytes;
        model.responseBytes = responseBytes;
        model.responseTime = responseTime;
        model.ip = ip;
        model.extra = extra;
        model.samplingRate = samplingRate;
        model.version = CAT_VERSION;
        model.system_Version = UtilTools.getSystemVersion();
        String line = CatModel.getCatModle(model);
        BLog.d(line);
        // The add and the flushScheduled check share one lock with flush's reset, so a line added
        // while a flush drains either lands in that batch or schedules the next one.
        synchronized (lines) {
            lines.add(line);
            if (!flushScheduled) {
                flushScheduled = true;
                scheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        flush();
                    }
                }, duration, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Runs on the scheduler thread; it copies and clears the list under the lock, then logs
     * outside it so pv4 callers are not held while the log is written.
     */
    private void flush() {
        StringBuilder batch = new StringBuilder();
        synchronized (lines) {
            flushScheduled = false;
            for (String line : lines) {
                batch.append(line).append('\n');
            }
            lines.clear();
        }
        // An empty list writes nothing.
        if (batch.length() > 0) {
            // The header shows versionName when one was given, else the version code.
            BLog.cat_log("cat appId=" + appId + " version=" + (versionName == null ? appVersionCode : versionName)
                    + " unionId=" + getUnionid() + "\n" + batch);
        }
    }

    @Override
    public String getCommand(String url) {
        if (url == null) {
            return "";
        }
        String command = url;
        int query = command.indexOf('?');
        if (query >= 0) {
            command = command.substring(0, query);
        }
        int scheme = command.indexOf("://");
        if (scheme >= 0) {
            command = command.substring(scheme + 3);
        }
        return command;
    }

    @Override
    public void startEvent(String name) {
        speedEvents.put(name, new long[]{System.currentTimeMillis()});
        speedSteps.put(name, new StringBuilder());
    }

    /**
     * Marks a step with the ms since startEvent; ignored without a started event.
     */
    @Override
    public void addEvent(String name, int step) {
        long[] start = speedEvents.get(name);
        StringBuilder steps = speedSteps.get(name);
        if (start != null && steps != null) {
            // Locks the builder because steps of one event may be added from several threads.
            synchronized (steps) {
                // Steps are joined as step=elapsed with commas, such as 1=120,2=340.
                steps.append(steps.length() > 0 ? "," : "").append(step).append('=')
                        .append(System.currentTimeMillis() - start[0]);
            }
        }
    }

    /**
     * Records the event with its total time and steps, then forgets it.
     */
    @Override
    public void sendEvent(String name) {
        // remove takes both entries, so a second sendEvent with the same name records nothing
        // until startEvent runs again.
        long[] start = speedEvents.remove(name);
        StringBuilder steps = speedSteps.remove(name);
        if (start != null) {
            // The event goes through pv4 with code 200, zero network, tunnel and byte counts, the
            // total elapsed ms as response time and the step text as extra, so it is sampled at
            // 100 and batched like any call.
            pv4(0, name, 0, 0, 200, 0, 0, (int) (System.currentTimeMillis() - start[0]), null,
                    steps == null ? null : steps.toString());
        }
    }
}
