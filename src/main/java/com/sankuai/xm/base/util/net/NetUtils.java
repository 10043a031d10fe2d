package com.sankuai.xm.base.util.net;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Reachability checks built on Ping, and host name resolution.
 */
public class NetUtils {

    /**
     * Whether an HTTP GET of url gets any answer within timeout milliseconds.
     */
    public static boolean pingByHttp(String url, long timeout) {
        Ping ping = new Ping(url, Ping.PingType.HTTP);
        Thread thread = new Thread(ping);
        thread.start();
        try {
            thread.join(timeout);
        } catch (InterruptedException e) {
            return false;
        }
        return ping.isReachable();
    }

    public static List<String> getAllByHostName(String host) {
        List<String> ips = new ArrayList<>();
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                ips.add(address.getHostAddress());
            }
        } catch (Exception e) {
            // unresolved: empty list
        }
        return ips;
    }
}
