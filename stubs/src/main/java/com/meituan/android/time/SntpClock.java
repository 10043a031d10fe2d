// Stand-in for the maker's SNTP clock: the device clock plus an offset learnt from a time server, when one is set.
package com.meituan.android.time;

import android.content.Context;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SntpClock {
    /** The NTP server; null (the default) keeps the device clock. */
    private static volatile String sServer;
    private static volatile long sOffset;

    public static void setServer(String host) {
        sServer = host;
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis() + sOffset;
    }

    /**
     * Asks the server on a background thread and keeps the offset it gives.
     */
    public static void syncTime(Context context) {
        final String server = sServer;
        if (server == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sOffset = requestOffset(server);
                } catch (Exception ignored) {
                }
            }
        }, "sntp").start();
    }

    static long requestOffset(String server) throws Exception {
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.setSoTimeout(5000);
            byte[] buffer = new byte[48];
            buffer[0] = 0x1B; // LI 0, version 3, mode 3 (client)
            long t0 = System.currentTimeMillis();
            writeTime(buffer, 40, t0);
            socket.send(new DatagramPacket(buffer, buffer.length, InetAddress.getByName(server), 123));
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long t3 = System.currentTimeMillis();
            long t1 = readTime(buffer, 32);
            long t2 = readTime(buffer, 40);
            return ((t1 - t0) + (t2 - t3)) / 2;
        } finally {
            socket.close();
        }
    }

    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    private static long readTime(byte[] b, int off) {
        long seconds = read32(b, off);
        long fraction = read32(b, off + 4);
        return (seconds - OFFSET_1900_TO_1970) * 1000 + (fraction * 1000L) / 0x100000000L;
    }

    private static long read32(byte[] b, int off) {
        return ((long) (b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
    }

    private static void writeTime(byte[] b, int off, long millis) {
        long seconds = millis / 1000 + OFFSET_1900_TO_1970;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 3; i >= 0; i--) {
            b[off + i] = (byte) (seconds & 0xFF);
            seconds >>= 8;
            b[off + 4 + i] = (byte) (fraction & 0xFF);
            fraction >>= 8;
        }
    }
}
