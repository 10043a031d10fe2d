package com.meituan.android.common.kitefly;

import android.content.Context;

import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

import java.util.ArrayList;
import java.util.List;

/**
 * Log reporter. log() throttles a record and hands it to the processor chain: a status-2 record
 * goes to the local pickup files, any other is cached in the database and sent in batches.
 * logDirect() sends at once and caches on failure. Before init, records wait in memory.
 */
public class KiteFly {
    public static volatile boolean isDebug;
    /** When set, uploads go to the mock host (see LogUploader). */
    public static volatile boolean isMock;

    private static volatile Throttler sThrottler;
    private static volatile LogReportProcessor sProcessor;
    private static volatile PickupCacher sPickupCacher;
    private static volatile RawCall.Factory sCallFactory;
    private static final List<Log> sPending = new ArrayList<>();

    private KiteFly() {
    }

    /**
     * The transport of uploads; while it is null nothing is sent and records stay cached. Takes
     * effect at init.
     */
    public static void setCallFactory(RawCall.Factory factory) {
        sCallFactory = factory;
    }

    public static synchronized void init(Context context) {
        if (context == null || sThrottler != null) return;
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        LogCacher cacher = new LogCacher(app);
        LogUploader uploader = new LogUploader(app, sCallFactory != null ? sCallFactory : new RefusedCallFactory());
        LogReportProcessor processor = new LogReportProcessor(app, cacher, uploader);
        sProcessor = processor;
        sPickupCacher = new PickupCacher(app, processor);
        sThrottler = new Throttler(app, processor);
        processor.registerApplicationCallback(app);
        List<Log> pending;
        synchronized (sPending) {
            pending = new ArrayList<>(sPending);
            sPending.clear();
        }
        for (Log log : pending) {
            sThrottler.reportThtottle(log);
        }
    }

    public static void log(Log log) {
        if (log == null) return;
        Throttler throttler = sThrottler;
        if (throttler == null) {
            synchronized (sPending) {
                throttler = sThrottler;
                if (throttler == null) {
                    if (sPending.size() < 500) sPending.add(log);
                    return;
                }
            }
        }
        throttler.reportThtottle(log);
    }

    /**
     * Sends the record at once, off the calling thread.
     */
    public static void logDirect(final Log log) {
        final LogReportProcessor processor = sProcessor;
        if (processor == null) {
            log(log);
            return;
        }
        LogProcessor.mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                processor.reportQuickly(log);
            }
        });
    }

    /**
     * Horn "babel" pickup config: what the local pickup keeps.
     */
    public static void deploy(String config) {
        PickupCacher cacher = sPickupCacher;
        if (cacher != null) cacher.deploy(config);
    }

    /**
     * Horn "uploader" config: uploads the local pickup files it asks for.
     */
    public static void flush(String config) {
        PickupCacher cacher = sPickupCacher;
        if (cacher != null) cacher.flush(config);
    }

    /**
     * Refuses each request: no report server is set.
     */
    private static final class RefusedCallFactory implements RawCall.Factory {
        @Override
        public RawCall get(Request request) {
            return new RefusedCall(request);
        }
    }

    /**
     * A call that fails without touching the network.
     */
    private static final class RefusedCall implements RawCall {
        private final Request request;
        private boolean executed;
        private boolean canceled;

        RefusedCall(Request request) {
            this.request = request;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public RawResponse execute() throws IOException {
            executed = true;
            throw new IOException("no report server set");
        }

        @Override
        public boolean isExecuted() {
            return executed;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public RawCall clone() {
            return new RefusedCall(request);
        }
    }
}
