package com.meituan.android.common.babel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meituan.android.common.kitefly.KiteFly;
import com.meituan.android.common.kitefly.Log;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

/**
 * A log given to Babel reaches the configured report server as a gzip JSON payload, with its
 * path kept and its tag, channel and token in the envelope.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BabelUploadTest {

    private HttpServer server;
    private final LinkedBlockingQueue<String[]> received = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    InputStream in = new GZIPInputStream(exchange.getRequestBody());
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
                    received.add(new String[]{exchange.getRequestURI().getPath(), out.toString("UTF-8")});
                    byte[] answer = "{\"status\":200}".getBytes("UTF-8");
                    exchange.getResponseHeaders().add("Content-Type", "application/json");
                    exchange.sendResponseHeaders(200, answer.length);
                    exchange.getResponseBody().write(answer);
                } catch (Exception ignored) {
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        KiteFly.setReportUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() {
        KiteFly.setReportUrl(null);
        server.stop(0);
    }

    @Test
    public void logReachesReportServer() throws Exception {
        Babel.init(RuntimeEnvironment.getApplication());
        Babel.log(new Log.Builder("main thread blocked").tag("anr").reportChannel("fe_perf_report")
                .token("T1").build());

        String[] request = null;
        for (int i = 0; i < 20 && request == null; i++) {
            String[] next = received.poll(500, TimeUnit.MILLISECONDS);
            if (next != null && next[1].contains("\"anr\"")) request = next;
        }
        assertTrue("no upload arrived", request != null);
        assertEquals("/api/log", request[0]);
        JSONObject envelope = new JSONArray(request[1]).getJSONObject(0);
        assertEquals("fe_perf_report", envelope.getString("category"));
        assertEquals("T1", envelope.getString("token"));
        JSONObject log = envelope.getJSONArray("logs").getJSONObject(0);
        assertEquals("anr", log.getString("tag"));
        assertEquals("main thread blocked", log.getString("log"));
    }
}
