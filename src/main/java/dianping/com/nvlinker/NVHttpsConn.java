/*
 * Applies the same lazy, once-only send as NVHttpCon and reuses its static helpers for the
 * request, body and headers, but extends HttpsURLConnection. No TLS details are available.
 * getCipherSuite and getLocalCertificates return null, and getServerCertificates always throws
 * SSLPeerUnverifiedException.
 */
package dianping.com.nvlinker;

import dianping.com.nvlinker.stub.IResponse;
import dianping.com.nvlinker.stub.ISharkService;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * The https form of NVHttpCon. The shark service keeps the TLS session, so no certificates are
 * known here.
 */
class NVHttpsConn extends HttpsURLConnection {

    private final ISharkService networkService;
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    private IResponse response;

    NVHttpsConn(URL url, ISharkService networkService) {
        super(url);
        this.networkService = networkService;
    }

    @Override
    public void connect() throws IOException {
        if (response == null) {
            // Reuses NVHttpCon.send, so headers, body handling and the check for a status of 0 or
            // less work the same as over http.
            response = NVHttpCon.send(this, networkService, body);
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
        // A status of 400 or more throws here. The body is then read from getErrorStream, which
        // does not connect and returns null until a response exists.
        if (response.statusCode() >= 400) {
            throw new FileNotFoundException(url.toString());
        }
        return NVHttpCon.bodyOf(response);
    }

    @Override
    public InputStream getErrorStream() {
        return response != null && response.statusCode() >= 400 ? NVHttpCon.bodyOf(response) : null;
    }

    @Override
    public String getHeaderField(String name) {
        try {
            connect();
        } catch (IOException e) {
            // A failed connect gives null for any header name.
            return null;
        }
        return NVHttpCon.headerOf(response, name);
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        try {
            connect();
        } catch (IOException e) {
            // no response, so the headers stay empty
        }
        return NVHttpCon.headersOf(response);
    }

    @Override
    public String getCipherSuite() {
        return null;
    }

    @Override
    public Certificate[] getLocalCertificates() {
        return null;
    }

    @Override
    public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
        // Callers that inspect or pin the server certificate get this exception on every call,
        // even after a successful request.
        throw new SSLPeerUnverifiedException("certificates are kept by the shark service");
    }

    @Override
    public void disconnect() {
    }

    @Override
    public boolean usingProxy() {
        return false;
    }
}
