/*
 * Checks whether a host or URL can be reached, using one of three probes chosen by the PingType
 * given to the constructor: a name lookup, the system ping command, or an HTTP GET. Callers set
 * the timeout first, then call run, directly or on another thread, and read the answer afterwards
 * through isReachable(). The probe writes its result into a volatile flag that the synchronized
 * getter returns. Errors are printed or logged rather than thrown.
 */
package com.sankuai.xm.base.util.net;

import com.sankuai.xm.log.MLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class Ping implements Runnable {
    public enum PingType {
        DNS, COMMAND, HTTP
    }

    private PingType type ;
    private String url;
    /**
     * The same value, in seconds, is passed to ping as its -w deadline and, converted to
     * milliseconds, as the HTTP connect timeout.
     */
    private long timeout = 5 ;
    /**
     * Volatile so that a thread calling isReachable() sees the value written by the thread that
     * ran the probe.
     */
    private volatile boolean isReachable;

    public Ping(String url, PingType type) {
        this.url = url;
        this.type = type;
    }

    public void setTimeout(long timeout){
        this.timeout = timeout;
    }

    @Override
    public void run() {
        // There is no default branch, and switching on a null type throws NullPointerException.
        switch (type){
            case DNS:
                pingByDNS();
                break;
            case COMMAND:
                pingByCommand();
                break;
            case HTTP:
                pingByHttp();
                break;
        }
    }

    private void pingByDNS() {
        try {
            // A successful lookup yields an address, so set() stores true. On a lookup failure the
            // flag keeps whatever value it held before.
            InetAddress address = InetAddress.getByName(url);
            set(address);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pingByCommand() {
        // Cleared first, so that any exception below leaves the result as unreachable.
        isReachable = false;
        Process p = null;
        try {
            // pass the host as a single argument so it cannot add further ping options
            p = Runtime.getRuntime().exec(new String[] {"ping", "-c", "3", "-w", String.valueOf(timeout), url});
            if (p != null){
                // Blocks until ping exits. A zero exit status is taken as reachable, and any other
                // status as unreachable.
                int status = p.waitFor();
                isReachable = status == 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            MLog.e("Base.NetUtils.ping", "e:" + e.toString());
        } catch (InterruptedException e) {
            e.printStackTrace();
            MLog.e("Base.NetUtils.ping", "e:" + e.toString());
        } catch (Exception e){
            e.printStackTrace();
            MLog.e("Base.NetUtils.ping", "e:" + e.toString());
        } finally {
            if (p != null) {
                // Runs in finally so the child process is released even after an interrupt or an
                // error.
                p.destroy();
            }
        }
    }

    private void pingByHttp() {
        isReachable = false;
        HttpRequest request = null;
        try {
            // The timeout is in seconds: the default of 5 gives a 5000 ms connect timeout, while
            // the read timeout is fixed at 3000 ms.
            request = HttpRequest.get(url).connectTimeout((int) (timeout * 1000)).readTimeout(3000);
            // Any status code, 404 included, counts as reachable, because only an exception keeps
            // the flag false.
            request.code();
            isReachable = true;
        } catch (HttpRequest.HttpRequestException e) {
            MLog.e("Base.NetUtils.pingByHttp", "HttpRequestException e:" + e.toString());
        } catch (Exception e) {
            MLog.e("Base.NetUtils.pingByHttp", "e:" + e.toString());
        } finally {
            if (request != null) {
                request.disconnect();
            }
        }
        MLog.i("Base.NetUtils.pingByHttp", "isReachable:" + isReachable);
    }

    private synchronized void set(InetAddress addr) {
        isReachable = addr != null;
    }

    public synchronized boolean isReachable() {
        MLog.i("Base.NetUtils.ping.isReachable", "isReachable: " + isReachable + ", ping type = " + type);
        return isReachable;
    }
}
