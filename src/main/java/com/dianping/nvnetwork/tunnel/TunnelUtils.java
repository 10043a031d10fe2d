package com.dianping.nvnetwork.tunnel;

import java.util.concurrent.atomic.AtomicInteger;

public class TunnelUtils {

    private static final AtomicInteger requestId = new AtomicInteger();

    /**
     * Unique within the process, e.g. "h1".
     */
    public static String generateHttpRequestId() {
        return "h" + requestId.incrementAndGet();
    }

    /**
     * A small code for an IP, for monitor records: the last octet of an IPv4 address, otherwise a
     * hash in 0..255; 0 for null.
     */
    public static int ipHash(String ip) {
        if (ip == null) {
            return 0;
        }
        try {
            return Integer.parseInt(ip.substring(ip.lastIndexOf('.') + 1));
        } catch (Exception e) {
            return ip.hashCode() & 0xff;
        }
    }
}
