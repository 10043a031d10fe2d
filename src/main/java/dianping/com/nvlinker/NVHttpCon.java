/*
 * Adapts HttpURLConnection to ISharkService. Nothing is sent until connect, which runs send once
 * and caches the IResponse, and each reader of the status or body calls connect first.
 * getHeaderField and getHeaderFields also connect, but turn a failure into null or an empty map.
 * The body is collected in memory through getOutputStream and passed whole to execSync, together
 * with the first value of each request property and the read timeout. The static helpers are
 * shared with NVHttpsConn, so both connection types build requests and read responses the same
 * way.
 */
package dianping.com.nvlinker;

import dianping.com.nvlinker.stub.IResponse;
import dianping.com.nvlinker.stub.ISharkService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An HttpURLConnection whose request is sent through the shark service: the body is buffered and
 * the whole request goes out on connect.
 */
class NVHttpCon extends HttpURLConnection {

    private final ISharkService networkService;
    /**
     * Whatever is written before connect becomes the request body; writes made after connect are
     * never sent.
     */
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    private IResponse response;

    NVHttpCon(URL url, ISharkService networkService) {
        super(url);
        this.networkService = networkService;
    }

    @Override
    public void connect() throws IOException {
        // The cached response makes connect run only once, and later calls return without sending.
        // A failed send leaves response null, so the next call tries again.
        if (response == null) {
            response = send(this, networkService, body);
            connected = true;
        }
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return body;
    }

    @Override
    public int getResponseCode() throws IOException {
        connect();
        return response.statusCode();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        connect();
        // As with HttpURLConnection, a status of 400 or more makes getInputStream throw
        // FileNotFoundException, and the body is then read from getErrorStream.
        if (response.statusCode() >= 400) {
            throw new FileNotFoundException(url.toString());
        }
        return bodyOf(response);
    }

    @Override
    public InputStream getErrorStream() {
        // Does not connect, so it returns null before a successful connect.
        return response != null && response.statusCode() >= 400 ? bodyOf(response) : null;
    }

    @Override
    public String getHeaderField(String name) {
        try {
            connect();
        } catch (IOException e) {
            return null;
        }
        return headerOf(response, name);
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        try {
            connect();
        } catch (IOException e) {
            // A failed connect yields an empty map instead of an exception.
            return headersOf(null);
        }
        return headersOf(response);
    }

    @Override
    public void disconnect() {
    }

    @Override
    public boolean usingProxy() {
        return false;
    }

    /**
     * Sends the request the connection describes. A response with no status is an IOException.
     */
    static IResponse send(HttpURLConnection conn, ISharkService service, ByteArrayOutputStream body) throws IOException {
        if (service == null) {
            throw new IOException("no shark service linked");
        }
        HashMap<String, String> headers = new HashMap<>();
        // Only the first value of a multi-valued property is sent, and properties with no value
        // are dropped. For example, Accept set to [json, text] goes out as json.
        for (Map.Entry<String, List<String>> e : conn.getRequestProperties().entrySet()) {
            if (e.getValue() != null && !e.getValue().isEmpty()) {
                headers.put(e.getKey(), e.getValue().get(0));
            }
        }
        // An empty body is passed as null rather than an empty array, so a request with nothing
        // written carries no body.
        IResponse response = service.execSync(conn.getURL().toString(), conn.getRequestMethod(), headers,
                body.size() > 0 ? body.toByteArray() : null, conn.getReadTimeout());
        // A status of 0 or less counts as a transport failure and is raised as an IOException that
        // carries the response's error.
        if (response == null || response.statusCode() <= 0) {
            throw new IOException("request failed: " + (response == null ? null : response.error()));
        }
        return response;
    }

    static InputStream bodyOf(IResponse response) {
        // A null result reads as an empty stream.
        return new ByteArrayInputStream(response.result() == null ? new byte[0] : response.result());
    }

    static String headerOf(IResponse response, String name) {
        if (response == null || response.headers() == null || name == null) {
            return null;
        }
        for (Map.Entry<String, String> e : response.headers().entrySet()) {
            // Names match ignoring case. If two keys differ only in case, the first in the map's
            // iteration order wins.
            if (name.equalsIgnoreCase(e.getKey())) {
                return e.getValue();
            }
        }
        return null;
    }

    static Map<String, List<String>> headersOf(IResponse response) {
        Map<String, List<String>> fields = new HashMap<>();
        if (response != null && response.headers() != null) {
            for (Map.Entry<String, String> e : response.headers().entrySet()) {
                // Each header becomes a one-element list.
                fields.put(e.getKey(), Collections.singletonList(e.getValue()));
            }
        }
        return fields;
    }
}
