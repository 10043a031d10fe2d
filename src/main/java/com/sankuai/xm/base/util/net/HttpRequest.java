package com.sankuai.xm.base.util.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * A plain HTTP request over HttpURLConnection, configured by chained calls; I/O failures come out
 * as HttpRequestException.
 */
public class HttpRequest {

    public static class HttpRequestException extends RuntimeException {
        public HttpRequestException(IOException cause) {
            super(cause);
        }

        @Override
        public IOException getCause() {
            return (IOException) super.getCause();
        }
    }

    private final URL mUrl;
    private final HttpURLConnection mConnection;
    private String mBody;
    private int mReadCount = -1;

    private HttpRequest(String url, String method) {
        try {
            mUrl = new URL(url);
            mConnection = (HttpURLConnection) mUrl.openConnection();
            mConnection.setRequestMethod(method);
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    public static HttpRequest get(String url) {
        return new HttpRequest(url, "GET");
    }

    public static HttpRequest post(String url) {
        return new HttpRequest(url, "POST");
    }

    public static HttpRequest head(String url) {
        return new HttpRequest(url, "HEAD");
    }

    public static void keepAlive(boolean keepAlive) {
        System.setProperty("http.keepAlive", String.valueOf(keepAlive));
    }

    public HttpURLConnection getConnection() {
        return mConnection;
    }

    public URL url() {
        return mUrl;
    }

    public HttpRequest connectTimeout(int timeout) {
        mConnection.setConnectTimeout(timeout);
        return this;
    }

    public HttpRequest readTimeout(int timeout) {
        mConnection.setReadTimeout(timeout);
        return this;
    }

    public HttpRequest header(String name, String value) {
        mConnection.setRequestProperty(name, value);
        return this;
    }

    public HttpRequest headers(Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                header(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    public Map<String, List<String>> getRequestProperties() {
        return mConnection.getRequestProperties();
    }

    public HttpRequest send(String body) {
        try {
            mConnection.setDoOutput(true);
            OutputStream out = mConnection.getOutputStream();
            try {
                out.write(body == null ? new byte[0] : body.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return this;
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    public int code() {
        try {
            return mConnection.getResponseCode();
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    public boolean ok() {
        return code() == HttpURLConnection.HTTP_OK;
    }

    public Map<String, List<String>> headers() {
        code();
        return mConnection.getHeaderFields();
    }

    /**
     * The response body as UTF-8 text (gzip is undone); read once and kept.
     */
    public String body() {
        if (mBody != null) {
            return mBody;
        }
        try {
            InputStream in = code() < HttpURLConnection.HTTP_BAD_REQUEST
                    ? mConnection.getInputStream() : mConnection.getErrorStream();
            if (in == null) {
                mBody = "";
                mReadCount = 0;
                return mBody;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                if ("gzip".equalsIgnoreCase(mConnection.getContentEncoding())) {
                    in = new GZIPInputStream(in);
                }
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            mReadCount = out.size();
            mBody = out.toString("UTF-8");
            return mBody;
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    /**
     * Bytes of body read, or -1 before body() ran.
     */
    public int getReadCount() {
        return mReadCount;
    }

    public void disconnect() {
        mConnection.disconnect();
    }
}
