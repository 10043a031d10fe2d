/*
 * Holds the status code, body stream and headers of an answered request and reports whether it is
 * a usable response, a resumable partial response or a redirect. The three values are fixed by the
 * constructor and returned exactly as given.
 */
package com.dianping.starman.network;

import com.dianping.starman.action.DownloadConnectionAction;
import com.dianping.starman.util.Constant;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class DownloadResponseConnected implements DownloadConnectionAction.Connected {
    private int statusCode;
    private InputStream inputStream;
    private Map<String, List<String>> map;

    public DownloadResponseConnected(int statusCode, InputStream inputStream, Map<String, List<String>> map) {
        this.statusCode = statusCode;
        this.inputStream = inputStream;
        this.map = map;
    }

    @Override
    public int getResponseCode() throws IOException {

        return statusCode;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return inputStream;
    }

    @Override
    public Map<String, List<String>> getResponseHeader() {
        return map;
    }

    @Override
    public boolean isNetworkValid() {

        // Any 2xx code passes, so both 200 and 206 count (206 / 100 == 2); a null stream fails
        // even when the code is good.
        return (statusCode / 100 == 2) && (inputStream != null);

    }

    @Override
    public boolean isBreakPointValid() {

        // Needs a non-null header map, because containsKey is called on it whenever the status is
        // 206. The key is matched against the literal "Content-Range".
        return statusCode == Constant.Network.BREAK_STATUS && map.containsKey("Content-Range");
    }

    @Override
    public boolean isRedirectValid() {
        // Only 301 and 302 count as redirects.
        return statusCode == Constant.Network.PERMANENT_REDIRECT || statusCode == Constant.Network.TEMPORARY_REDIRECT;
    }
}
