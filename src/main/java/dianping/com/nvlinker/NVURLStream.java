/*
 * Routes http and https URL connections to NVHttpCon and NVHttpsConn, which share one
 * ISharkService. Any other protocol, and any attempt to open through a proxy, throws.
 */
package dianping.com.nvlinker;

import dianping.com.nvlinker.stub.ISharkService;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * 将默认请求HttpCon/HttpsCon转化到NVHttpCon/NVHttpsCon
 */
class NVURLStream extends URLStreamHandler {

    /**
     * Read once when the handler is constructed, so every connection this handler opens gets the
     * service that NVLinker returned at that time.
     */
    private ISharkService networkService = NVLinker.getShark();

    public NVURLStream() {
    }

    @Override
    protected URLConnection openConnection(URL url)
            throws IOException {
        return open(url);
    }

    @Override
    protected URLConnection openConnection(URL url, Proxy proxy)
            throws IOException {
        throw new UnsupportedOperationException("unsupported set proxy operation");
    }

    HttpURLConnection open(URL url) {
        HttpURLConnection connection;
        String protocol = url.getProtocol();
        if (protocol.equals("http")) {
            connection = new NVHttpCon(url, networkService);
        } else if (protocol.equals("https")) {
            connection = new NVHttpsConn(url, networkService);
        } else {
            throw new IllegalArgumentException("Unexpected protocol: " + protocol);
        }
        return connection;
    }
}
