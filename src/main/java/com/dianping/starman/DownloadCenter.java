/*
 * Holds one process-wide set of download services, built lazily on the first instance() call.
 * init(Context) must run before that call, because the private constructor throws
 * NullPointerException while the stored context is null. The constructor creates its own
 * DownloadDispatcher and CallbackDispatcher, fetches the shared monitor, breakpoint manager,
 * connection factory and network helper, and initializes Logan with the same context. The
 * accessors only hand out these references.
 */
package com.dianping.starman;

import android.content.Context;

import com.dianping.networklog.Logan;
import com.dianping.starman.breakpoint.BreakPointManager;
import com.dianping.starman.dispatcher.CallbackDispatcher;
import com.dianping.starman.network.DownloadConnectionFactory;
import com.dianping.starman.util.NetworkUtil;

public class DownloadCenter {

    private static volatile DownloadCenter downloadCenter;

    private final DownloadDispatcher downloadDispatcher;

    private final CallbackDispatcher callbackDispatcher;

    private final DownloadMonitor downloadMonitor;

    private final BreakPointManager breakPointManager;

    private final DownloadConnectionFactory downloadConnectionFactory;

    private final NetworkUtil networkUtil;

    public static Context context_;

    public static void init(Context context) {
        // Keeping the application context rather than the given one stops a short-lived Context,
        // such as an Activity, from being held by this static field.
        context_ = context.getApplicationContext();
    }

    public static Context context() {
        return context_;
    }

    private DownloadCenter() {
        if(context_ == null)
            throw new NullPointerException("context is null");

        downloadDispatcher = new DownloadDispatcher();

        callbackDispatcher = new CallbackDispatcher();

        downloadMonitor = DownloadMonitor.instance();

        breakPointManager = BreakPointManager.instance(context());

        downloadConnectionFactory = DownloadConnectionFactory.instance();

        networkUtil = NetworkUtil.instance(context());

        Logan.init(context());
    }

    /**
     * Double-checked locking on the volatile field builds one instance. If the constructor throws
     * because init was not called, the field stays null, so a later call after init tries again.
     */
    public static DownloadCenter instance() {
        if(downloadCenter == null) {
            synchronized(DownloadCenter.class) {
                if(downloadCenter == null) {
                    downloadCenter = new DownloadCenter();
                }
            }
        }
        return downloadCenter;
    }

    public BreakPointManager breakPointManager() {
        return breakPointManager;
    }

    public DownloadDispatcher downloadDispatcher() {
        return downloadDispatcher;
    }

    public DownloadConnectionFactory getDownloadConnectionFactory() {
        return downloadConnectionFactory;
    }

    public CallbackDispatcher callbackDispatcher() {
        return callbackDispatcher;
    }

    public NetworkUtil networkUtil() {
        return networkUtil;
    }

    public DownloadMonitor downloadMonitor() {
        return downloadMonitor;
    }
}
