/*
 * Streams one http url from a byte offset for the proxy cache and reports the total length and
 * mime type. length and getMime fetch these lazily with a HEAD request, and open can fill them
 * from the GET response instead. open, read and close form one streaming session over a single
 * connection held in fields.
 */
package com.dianping.videoview.cache;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The network side of the proxy: reads the video url from an offset, with its length and type.
 */
class HttpUrlSource {

    private final String url;
    /**
     * MIN_VALUE means not known yet; a -1 from a response without Content-Length is stored as it
     * is, so it is not fetched again.
     */
    private volatile int length = Integer.MIN_VALUE;
    private volatile String mime;
    private HttpURLConnection connection;
    private InputStream inputStream;

    HttpUrlSource(String url) {
        this.url = Preconditions.checkNotNull(url);
    }

    public String getUrl() {
        return url;
    }

    public synchronized int length() throws ProxyCacheException {
        if (length == Integer.MIN_VALUE) {
            fetchContentInfo();
        }
        return length;
    }

    public synchronized String getMime() throws ProxyCacheException {
        if (mime == null) {
            fetchContentInfo();
        }
        return mime;
    }

    public void open(int offset) throws ProxyCacheException {
        try {
            connection = openConnection(offset);
            // The GET's content type replaces any mime type taken earlier from HEAD.
            mime = connection.getContentType();
            inputStream = new BufferedInputStream(connection.getInputStream(), 8192);
            int contentLength = connection.getContentLength();
            if (length == Integer.MIN_VALUE && contentLength >= 0) {
                // A 206 answer's Content-Length counts only the bytes from offset onward, so the
                // total adds offset back; for example, offset 1000 with Content-Length 9000 gives
                // 10000. A 200 answer carries the whole body.
                length = connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL ? contentLength + offset : contentLength;
            }
        } catch (IOException e) {
            throw new ProxyCacheException("Error opening connection for " + url + " with offset " + offset, e);
        }
    }

    public int read(byte[] buffer, int length) throws ProxyCacheException {
        if (inputStream == null) {
            throw new ProxyCacheException("Error reading data from " + url + ": connection is absent!");
        }
        try {
            // Returns the number of bytes read, up to length, or -1 at the end of the stream.
            return inputStream.read(buffer, 0, length);
        } catch (IOException e) {
            throw new ProxyCacheException("Error reading data from " + url, e);
        }
    }

    /**
     * Both fields are cleared, so read fails until open is called again.
     */
    public void close() throws ProxyCacheException {
        ProxyCacheUtils.close(inputStream);
        inputStream = null;
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    private void fetchContentInfo() throws ProxyCacheException {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestMethod("HEAD");
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            length = urlConnection.getContentLength();
            mime = urlConnection.getContentType();
        } catch (IOException e) {
            throw new ProxyCacheException("Error fetching info from " + url, e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    private HttpURLConnection openConnection(int offset) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        // Offset 0 sends no Range header, so the server returns the whole body.
        if (offset > 0) {
            conn.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        return conn;
    }

    @Override
    public String toString() {
        return "HttpUrlSource{url='" + url + "}";
    }
}
