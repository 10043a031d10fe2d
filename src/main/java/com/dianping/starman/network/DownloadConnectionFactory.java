/*
 * Lazily created, process-wide factory that turns a URL into a connection object; each create call
 * builds a new DownloadConnect, while instance() returns the same factory every time.
 */
package com.dianping.starman.network;

import com.dianping.starman.action.DownloadConnectionAction;

import java.io.IOException;

public class DownloadConnectionFactory implements DownloadConnectionAction.Factory {
    private static volatile DownloadConnectionFactory downloadConnectionFactory;

    private DownloadConnectionFactory() {
    }

    public static DownloadConnectionFactory instance() {
        // The volatile field and the second null check inside the lock keep two threads from each
        // building a factory and let other threads see only a fully constructed one.
        if (downloadConnectionFactory == null) {
            synchronized (DownloadConnectionFactory.class) {
                if (downloadConnectionFactory == null) {
                    downloadConnectionFactory = new DownloadConnectionFactory();
                }
            }
        }
        return downloadConnectionFactory;
    }

    @Override
    public DownloadConnectionAction create(String url) throws IOException {
        return new DownloadConnect(url);
    }

}
