package com.meituan.android.common.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.meituan.android.common.statistics.entity.EventInfo;
import com.meituan.android.common.statistics.entity.EventName;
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
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The statistics queue: events wait while no URL is set, a batch is POSTed as {"env", "evs"},
 * a refused batch goes back to the queue, and the mock URI wins over the report URL.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticsUploadTest {

    private HttpServer server;
    private final List<JSONObject> received = new ArrayList<>();
    private volatile int answerCode = 200;
    private String url;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    InputStream in = exchange.getRequestBody();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
                    synchronized (received) {
                        received.add(new JSONObject(out.toString("UTF-8")));
                    }
                    exchange.sendResponseHeaders(answerCode, -1);
                } catch (Exception ignored) {
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/lx";
        drain();
    }

    @After
    public void tearDown() {
        Statistics.setReportUrl(null);
        Statistics.disableMock();
        Statistics.setMockUri(null);
        server.stop(0);
    }

    private void drain() {
        Statistics.setReportUrl(url);
        while (Statistics.queueSize() > 0 && Statistics.uploadBatch()) {
            // empty the queue left by other tests
        }
        synchronized (received) {
            received.clear();
        }
        Statistics.setReportUrl(null);
    }

    private static EventInfo event(String bid) {
        EventInfo info = new EventInfo();
        info.nm = EventName.MC;
        info.val_bid = bid;
        return info;
    }

    @Test
    public void eventsWaitWithoutUrl() {
        int before = Statistics.queueSize();
        Statistics.report("cbg", event("b_1"));
        Statistics.report("cbg", event("b_2"));

        assertEquals(before + 2, Statistics.queueSize());
        assertFalse(Statistics.uploadBatch());
        assertEquals(0, received.size());
    }

    @Test
    public void batchIsPostedWithEnvAndEvents() throws Exception {
        Statistics.report("cbg", event("b_1"));
        Statistics.report("techportal", event("b_2"));
        Statistics.setReportUrl(url);

        assertFalse(Statistics.uploadBatch());

        assertEquals(0, Statistics.queueSize());
        assertEquals(1, received.size());
        JSONObject payload = received.get(0);
        assertTrue(payload.has("env"));
        JSONArray evs = payload.getJSONArray("evs");
        assertEquals(2, evs.length());
        assertEquals("b_1", evs.getJSONObject(0).getString("val_bid"));
        assertEquals("MC", evs.getJSONObject(0).getString("nm"));
        assertEquals("cbg", evs.getJSONObject(0).getString("category"));
        assertEquals("techportal", evs.getJSONObject(1).getString("category"));
    }

    @Test
    public void refusedBatchGoesBackInOrder() throws Exception {
        answerCode = 500;
        Statistics.report("cbg", event("b_1"));
        Statistics.report("cbg", event("b_2"));
        Statistics.setReportUrl(url);

        assertFalse(Statistics.uploadBatch());
        assertEquals(2, Statistics.queueSize());

        answerCode = 200;
        synchronized (received) {
            received.clear();
        }
        Statistics.uploadBatch();
        JSONArray evs = received.get(0).getJSONArray("evs");
        assertEquals("b_1", evs.getJSONObject(0).getString("val_bid"));
        assertEquals("b_2", evs.getJSONObject(1).getString("val_bid"));
    }

    @Test
    public void mockUriWinsOverReportUrl() {
        Statistics.setReportUrl("http://127.0.0.1:1/never");
        Statistics.setMockUri(Uri.parse(url));
        Statistics.enableMock();

        assertEquals(url, Statistics.uploadUrl());

        Statistics.disableMock();
        assertEquals("http://127.0.0.1:1/never", Statistics.uploadUrl());
    }
}
