package com.dianping.starman.action;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * One http connection of a download: headers are added, then exec() connects and gives the
 * answer; release() closes it.
 */
public interface DownloadConnectionAction {

    void addHeader(String key, String value);

    void addHeader(String key, List<String> values);

    Connected exec() throws IOException;

    void release();

    interface Factory {
        DownloadConnectionAction create(String url) throws IOException;
    }

    interface Connected {
        int getResponseCode() throws IOException;

        InputStream getInputStream() throws IOException;

        Map<String, List<String>> getResponseHeader();

        /**
         * A 2xx answer with a body.
         */
        boolean isNetworkValid();

        /**
         * A 206 answer to a range request.
         */
        boolean isBreakPointValid();

        boolean isRedirectValid();
    }
}
