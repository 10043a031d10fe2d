/*
 * Runs AudioDownloadTask against a JDK HttpServer on the loopback address that serves fixed bytes
 * only at /a.amr and answers 404 for any other path. Each test builds a task from a name, an
 * expected size, a local path, a cache path and a URL, and calls prepareContext before start. It
 * then checks start's return code, the context's state and file info, and the files on disk. start
 * returns 0 on success and a nonzero code in each failure shown.
 */
package com.sankuai.xm.file.transfer.download.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SimpleDownloadTaskTest {

    /**
     * These 16 bytes are both the served body and the expected contents of the downloaded file.
     */
    private static final byte[] CONTENT = "voice mail bytes".getBytes();

    private HttpServer mServer;
    private String mBaseUrl;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port, and a backlog of 0 uses the system default.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!exchange.getRequestURI().getPath().equals("/a.amr")) {
                    // A length of -1 sends the 404 with no body.
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                // Declaring the exact length lets the client read exactly these bytes.
                exchange.sendResponseHeaders(200, CONTENT.length);
                OutputStream out = exchange.getResponseBody();
                out.write(CONTENT);
                out.close();
            }
        });
        mServer.start();
        // The URL uses the port chosen at bind time; localhost resolves to the loopback address
        // the server is bound to.
        mBaseUrl = "http://localhost:" + mServer.getAddress().getPort();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    @Test
    public void downloadsTheUrlToTheLocalPathAndDropsTheCache() throws Exception {
        File dir = Files.createTempDirectory("dl").toFile();
        // The "out" directory does not exist yet, and the download must still land in it.
        File local = new File(dir, "out/a.amr");
        File cache = new File(dir, "a.amr.cache");
        AudioDownloadTask task = new AudioDownloadTask("a.amr", CONTENT.length, local.getPath(), cache.getPath(), mBaseUrl + "/a.amr");
        // prepareContext fills the context that getContext returns and that start uses, so it runs
        // first.
        task.prepareContext();

        assertEquals(mBaseUrl + "/a.amr", task.getContext().getFileInfo().getUrl());
        // The context records the task type as 4 for this task.
        assertEquals(4, task.getContext().getTaskType());
        assertEquals(0, task.start());

        // 7 is the state a finished download ends in; the failing download below ends in 6.
        assertEquals(7, task.getContext().getState());
        assertArrayEquals(CONTENT, Files.readAllBytes(local.toPath()));
        // The cache file is removed once the download has finished.
        assertFalse(cache.exists());
    }

    @Test
    public void unknownLengthTakesContentLength() throws Exception {
        File dir = Files.createTempDirectory("dl").toFile();
        File local = new File(dir, "a.amr");
        // An expected size of 0 means the size is unknown.
        AudioDownloadTask task = new AudioDownloadTask("a.amr", 0, local.getPath(), new File(dir, "c").getPath(), mBaseUrl + "/a.amr");
        task.prepareContext();

        assertEquals(0, task.start());
        // The size is taken from the server's Content-Length of 16.
        assertEquals(CONTENT.length, task.getContext().getFileInfo().getSize());
        assertArrayEquals(CONTENT, Files.readAllBytes(local.toPath()));
    }

    @Test
    public void missingFileFailsWithDownloadError() throws Exception {
        File dir = Files.createTempDirectory("dl").toFile();
        File local = new File(dir, "b.amr");
        // /b.amr gets a 404, so start returns 11002 and no local file is written.
        AudioDownloadTask task = new AudioDownloadTask("b.amr", 10, local.getPath(), new File(dir, "c").getPath(), mBaseUrl + "/b.amr");
        task.prepareContext();

        assertEquals(11002, task.start());
        assertEquals(6, task.getContext().getState());
        assertFalse(local.exists());
    }

    @Test
    public void emptyUrlFailsGettingTheUrl() throws Exception {
        File dir = Files.createTempDirectory("dl").toFile();
        // An empty URL fails with 11001 before any request is made.
        AudioDownloadTask task = new AudioDownloadTask("a.amr", 10, new File(dir, "a").getPath(), new File(dir, "c").getPath(), "");
        task.prepareContext();

        assertEquals(11001, task.start());
    }
}
