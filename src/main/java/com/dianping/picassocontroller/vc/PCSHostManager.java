/*
 * Process-wide registry that gives each host a unique id and maps ids back to hosts. Ids come from
 * one atomic counter, so hosts added from different threads still get distinct values such as
 * host0 and host1, and the map is concurrent for the same reason.
 */
package com.dianping.picassocontroller.vc;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PCSHostManager {
    private static Map<String, PCSHost> hosts = new ConcurrentHashMap<>();
    private static AtomicInteger mHostId = new AtomicInteger();
    public static WeakReference<PCSHostWrapper> currentHost;
    public static Set<String> cachedHostIds = new HashSet<>();

    public static void addHost(PCSHost host) {
        host.setHostId(String.valueOf("host" + mHostId.getAndIncrement()));
        hosts.put(host.getHostId(), host);
    }

    public static void removeHost(PCSHost host) {
        hosts.remove(host.getHostId());
    }

    public static PCSHost getHost(String id) {
        // A null or empty id returns null without touching the map.
        return TextUtils.isEmpty(id) ? null : hosts.get(id);
    }

    public static Collection<PCSHost> allHosts() {
        return hosts.values();
    }
}
