/*
 * A single shared instance, built on the first newInstance call, keeps a set of isolated hosts.
 * addIsolationIP adds to that set, and getTunnelIPList reads it while building a new model on each
 * call. When a debug address is set, that address is returned and the filtering is skipped.
 * fetchIPListFromNet only logs.
 */
package com.dianping.nvnetwork.tunnel;

import android.content.Context;

import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.util.Log;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Server addresses of the long-connection tunnel: the debug tunnel address when one is set,
 * otherwise the built-in LocalIPList without the isolated IPs.
 */
public class FetchIPListManager {

    /**
     * Every model that getTunnelIPList returns carries this value, on both the debug path and the
     * built-in path.
     */
    public static final int LOCAL_FLAG = 2;

    private static FetchIPListManager instance;

    /**
     * Copy-on-write, so addIsolationIP can add entries without the lock that getTunnelIPList holds
     * while it iterates. Entries are compared with getHostString exactly, so they must be written
     * without a port.
     */
    private final Set<String> isolationIPs = new CopyOnWriteArraySet<>();

    public static class IPServersModel {
        public int cacheType;
        public List<SocketAddress> ipList = new ArrayList<>();
    }

    /**
     * The context is unused, and every call returns the same instance. The method is synchronized
     * so that two first callers cannot build two instances.
     */
    public static synchronized FetchIPListManager newInstance(Context context) {
        if (instance == null) {
            instance = new FetchIPListManager();
        }
        return instance;
    }

    public synchronized IPServersModel getTunnelIPList() {
        IPServersModel model = new IPServersModel();
        model.cacheType = LOCAL_FLAG;
        if (NVGlobal.debugTunnelIp() != null) {
            // The address is created unresolved, so no DNS lookup happens here.
            model.ipList.add(InetSocketAddress.createUnresolved(NVGlobal.debugTunnelIp(), NVGlobal.debugTunnelPort()));
            return model;
        }
        for (List<SocketAddress> city : LocalIPList.loadLocalIps().values()) {
            for (SocketAddress address : city) {
                if (!isolationIPs.contains(((InetSocketAddress) address).getHostString())) {
                    model.ipList.add(address);
                }
            }
        }
        return model;
    }

    public void addIsolationIP(String ip) {
        isolationIPs.add(ip);
    }

    /**
     * The address list server is not reachable from here; the built-in list stays in use.
     */
    public void fetchIPListFromNet(int delay) {
        // The delay argument is not used.
        Log.d("tunnel ip list is not fetched from the net, using the local list.");
    }
}
