/*
 * Makes one HttpURLConnection per url, with fixed timeouts and redirects turned off. Headers must
 * be added before exec(), because HttpURLConnection refuses request properties once it has
 * connected. exec() sends the request and hands the status, the body stream and the headers to
 * DownloadResponseConnected.
 */
package com.dianping.starman.network;

import com.dianping.starman.action.DownloadConnectionAction;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * A download connection over HttpURLConnection. Redirects are not followed here: the cell reads
 * the Location header and asks again.
 */
public class DownloadConnect implements DownloadConnectionAction {

    /**
     * Milliseconds; it applies separately to connecting and to each read.
     */
    private static final int TIMEOUT = 15000;

    private final HttpURLConnection connection;

    public DownloadConnect(String url) throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        // With automatic redirects off, the 3xx code and its Location header reach the caller.
        connection.setInstanceFollowRedirects(false);
    }

    @Override
    public void addHeader(String key, String value) {
        // Null keys or values are skipped, and so are null entries in the list form below.
        if (key != null && value != null) {
            connection.addRequestProperty(key, value);
        }
    }

    @Override
    public void addHeader(String key, List<String> values) {
        if (values != null) {
            for (String value : values) {
                addHeader(key, value);
            }
        }
    }

    @Override
    public Connected exec() throws IOException {
        int code = connection.getResponseCode();
        // Only 2xx responses open a body stream; for example, 206 yields a stream, while 302 or
        // 404 yields null, since getInputStream throws on error codes.
        InputStream in = code / 100 == 2 ? connection.getInputStream() : null;
        return new DownloadResponseConnected(code, in, connection.getHeaderFields());
    }

    @Override
    public void release() {
        connection.disconnect();
    }
}
