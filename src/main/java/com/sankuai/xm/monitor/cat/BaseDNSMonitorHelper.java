/*
 * Periodically resolves a set of host names and hands each result to a CAT service for upload.
 * start sets a flag and schedules the inner task on the thread-pool scheduler. Each run copies the
 * host set under mLock, resolves hosts while the network is available and the screen is on, and
 * reschedules itself only while the flag is set. stop just clears the flag, so the chain ends at
 * the next run. Subclasses supply the target service through getCatService.
 */
package com.sankuai.xm.monitor.cat;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.xm.base.util.PhoneHelper;
import com.sankuai.xm.base.util.net.NetMonitor;
import com.sankuai.xm.base.util.net.NetUtils;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 定时解析DNS并上报到CAT监控
 */
public abstract class BaseDNSMonitorHelper {
    private static final long DNS_CHECK_INTERVAL = 5 * 60 * 1000; //DNS检查间隔，5分钟
    private final Object mLock = new Object();
    private static final String DNS_HOST_DEFAULT = "dns.monitor.example"; //设置默认DNS访问的Host
    /**
     * Static, so it holds the task of the most recently constructed helper, and addHost on any
     * instance adds to that task's set.
     */
    private static DNSMonitorTask mDNSMonitorTask = null;
    private Context mContext;
    private AtomicBoolean mStart = new AtomicBoolean(false);

    public BaseDNSMonitorHelper(Context context) {
        mContext = context;
        mDNSMonitorTask = new DNSMonitorTask();
    }

    public void start() {
        mStart.set(true);
        ThreadPoolScheduler.getInstance().runOnQueueThread(22, mDNSMonitorTask, DNS_CHECK_INTERVAL);
    }

    public void stop() {
        mStart.set(false);
    }

    public boolean isStarted() {
        return mStart.get();
    }

    public void addHost(String host) {
        if (!TextUtils.isEmpty(host) && mDNSMonitorTask != null) {
            mDNSMonitorTask.addHost(host);
        }
    }

    private class DNSMonitorTask implements Runnable {
        private HashSet<String> mDNSHashSet = new HashSet<>();

        public DNSMonitorTask() {
            synchronized (mLock) {
                mDNSHashSet.add(DNS_HOST_DEFAULT);
            }
        }

        public void addHost(String host) {
            synchronized (mLock) {
                mDNSHashSet.add(host);
            }
        }

        @Override
        public void run() {
            if (mStart.get()) {
                HashSet<String> hosts;
                synchronized (mLock) {
                    // Copied under the lock so that hosts added during the slow lookups below do
                    // not change the set being iterated.
                    hosts = new HashSet<>(mDNSHashSet);
                }
                for (String host : hosts) {
                    // The first host met without network, or with the screen off, ends this round;
                    // the remaining hosts wait for the next run.
                    if (NetMonitor.hasNetwork(mContext) && !PhoneHelper.isScreenOff(mContext)) {
                        List<String> ipList = NetUtils.getAllByHostName(host);
                        // A null result from resolution is not uploaded.
                        if (ipList != null) {
                            getCatService().uploadDNS(host, ipList);
                        }
                    } else {
                        break;
                    }
                }
                // Rescheduling happens only inside the started check, so after stop() no further
                // run is queued.
                ThreadPoolScheduler.getInstance().runOnQueueThread(22, this, DNS_CHECK_INTERVAL);
            }
        }
    }

    public abstract BaseCATMonitorService getCatService();
}
