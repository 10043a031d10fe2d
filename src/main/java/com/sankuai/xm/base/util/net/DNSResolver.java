/*
 * Runnable that looks up every address of one host name when run, so the lookup can happen on
 * another thread; get returns null until a lookup succeeds, and stays null for an unknown host.
 */
package com.sankuai.xm.base.util.net;

import com.sankuai.xm.log.MLog;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DNSResolver implements Runnable {

    private String mDomain;
    /**
     * Volatile so a thread calling get sees the array written by the thread that ran run.
     */
    private volatile InetAddress[] mAddrs = null;

    public DNSResolver(String domain) {
        mDomain = domain;
    }

    @Override
    public void run() {
        try {
            mAddrs = InetAddress.getAllByName(mDomain);
        } catch (UnknownHostException e) {
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e("DNSResolver", "exception: " + e.toString());
        }

    }

    public synchronized InetAddress[] get() {
        return mAddrs;
    }
}
