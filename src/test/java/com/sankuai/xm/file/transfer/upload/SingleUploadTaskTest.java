/*
 * Runs a SingleUploadTask subclass against a loopback JDK HttpServer at /upload. The server
 * records the body and the params header it receives and answers with a status and JSON body that
 * each test can change. newTask builds the task, prepares its context and registers a callback
 * that records state changes and error codes. Each test then calls start and checks its return
 * code, the context's state, file info and statistic entry, and what the server saw.
 * TestUploadTask points the task at the local server and can make it stop itself while it builds
 * its params.
 */
package com.sankuai.xm.file.transfer.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.sankuai.xm.file.bean.TransferContext;
import com.sankuai.xm.file.transfer.TransferCallback;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SingleUploadTaskTest {

    private HttpServer mServer;
    /**
     * The four volatile fields are set by the test or by the server's handler thread and read on
     * the other side, so they are volatile. The defaults give a 200 status and a rescode 0 answer
     * that carries a URL and a size.
     */
    private volatile int mStatus = 200;
    private volatile String mAnswer = "{\"rescode\":0,\"data\":{\"url\":\"http://files/a.jpg\",\"size\":3}}";
    private volatile byte[] mReceived;
    private volatile String mParamsHeader;

    /**
     * States and error codes arrive in the order the callback reports them.
     */
    private final List<Integer> mStates = new ArrayList<>();
    private final List<Integer> mErrors = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/upload", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The whole request body is read to end of stream before answering, so mReceived
                // holds the complete upload.
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    body.write(buffer, 0, len);
                }
                mReceived = body.toByteArray();
                // getFirst gives null if the header is absent, which leaves mParamsHeader null.
                mParamsHeader = exchange.getRequestHeaders().getFirst("params");
                // The response length is the byte count of the UTF-8 answer, not its character
                // count.
                byte[] answer = mAnswer.getBytes("UTF-8");
                exchange.sendResponseHeaders(mStatus, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        mServer.start();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    /**
     * The URL uses the port chosen when the server was bound, and prepareContext runs before the
     * callback is registered and before start.
     */
    private TestUploadTask newTask(String path) {
        TestUploadTask task = new TestUploadTask(path,
                "http://localhost:" + mServer.getAddress().getPort() + "/upload");
        task.prepareContext();
        task.registerCallback(new TransferCallback() {
            @Override
            public void onStateChanged(TransferContext context, int state) {
                mStates.add(state);
            }

            @Override
            public void onProgress(TransferContext context, double current, double total) {
            }

            @Override
            public void onError(TransferContext context, int code, String desc) {
                mErrors.add(code);
            }
        });
        return task;
    }

    /**
     * Writes the given bytes to a temp file that is deleted when the JVM exits, and returns it.
     */
    private File writeFile(byte[] content) throws IOException {
        File file = File.createTempFile("upload", ".jpg");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
        return file;
    }

    @Test
    public void uploadSendsTheFileAndKeepsTheServersFileInfo() throws Exception {
        byte[] content = {1, 2, 3};
        TestUploadTask task = newTask(writeFile(content).getAbsolutePath());

        // start returns 0 once the upload and the server's answer both succeed.
        assertEquals(0, task.start());

        assertArrayEquals(content, mReceived);
        // The params header is Base64 text without line breaks that decodes to a UTF-8 JSON
        // object.
        JSONObject params = new JSONObject(new String(Base64.decode(mParamsHeader, Base64.NO_WRAP), "UTF-8"));
        // The md5 is the value getParams adds from mFileMd5 for these three bytes.
        assertEquals("5289df737df57326fcdd22597afb1fac", params.getString("md5"));
        // 42 is the second constructor argument passed by TestUploadTask.
        assertEquals(42L, params.getLong("ownerId"));
        // 7 is the state a successful upload ends in; the failure tests expect 6.
        assertEquals(7, task.getContext().getState());
        // The URL and size come from the "data" object of the server's answer, not from the local
        // file.
        assertEquals("http://files/a.jpg", task.getContext().getFileInfo().getUrl());
        assertEquals(3L, task.getContext().getFileInfo().getSize());
        assertEquals(0, task.getContext().getStatisticEntry().bizCode);
        // The first state the callback hears is 1.
        assertEquals(1, (int) mStates.get(0));
        assertTrue(mErrors.isEmpty());
    }

    @Test
    public void serverRefusalFailsWithItsCodeRecorded() throws Exception {
        // The HTTP status stays 200 here; the refusal is carried only by the rescode.
        mAnswer = "{\"rescode\":403,\"data\":{\"message\":\"no right\"}}";
        TestUploadTask task = newTask(writeFile(new byte[]{9}).getAbsolutePath());

        assertEquals(11015, task.start());

        assertEquals(6, task.getContext().getState());
        assertEquals(403, task.getContext().getStatisticEntry().httpCode);
        // Both the rescode and the message from the answer's data end up in the statistic entry.
        assertEquals("no right", task.getContext().getStatisticEntry().msg);
        assertEquals(11015, task.getContext().getStatisticEntry().bizCode);
        assertEquals(11015, (int) mErrors.get(0));
        // A refused upload keeps no file info.
        assertNull(task.getContext().getFileInfo());
    }

    @Test
    public void httpFailureFails() throws Exception {
        // The body still carries rescode 0, so the failure comes from the HTTP status alone.
        mStatus = 500;
        TestUploadTask task = newTask(writeFile(new byte[]{9}).getAbsolutePath());

        assertEquals(11015, task.start());
        assertEquals(500, task.getContext().getStatisticEntry().httpCode);
        assertEquals(6, task.getContext().getState());
    }

    @Test
    public void missingFileFailsBeforeSending() {
        TestUploadTask task = newTask("/no/such/file.jpg");

        // A missing file fails with 11011 and is reported to the callback before any request
        // reaches the server.
        assertEquals(11011, task.start());
        assertNull(mReceived);
        assertEquals(11011, (int) mErrors.get(0));
        assertEquals(6, task.getContext().getState());
    }

    @Test
    public void emptyFileFails() throws Exception {
        TestUploadTask task = newTask(writeFile(new byte[0]).getAbsolutePath());

        // A zero-byte file fails with 11012 and nothing is sent.
        assertEquals(11012, task.start());
        assertNull(mReceived);
    }

    @Test
    public void stoppedTaskEndsStoppedWithoutSending() throws Exception {
        TestUploadTask task = newTask(writeFile(new byte[]{1}).getAbsolutePath());
        // Makes the task stop itself from inside getParams and needStop.
        task.stopOnMd5 = true;

        // A stop is not an error, so start returns 0, but the state is 5 and nothing reaches the
        // server.
        assertEquals(0, task.start());
        assertNull(mReceived);
        assertEquals(5, task.getContext().getState());
    }

    @Test
    public void fileNameGetsTheSuffixOnlyWhenItLacksIt() {
        // Nothing is sent here, so the context is not prepared and the port is not used.
        TestUploadTask task = new TestUploadTask("/a/b/photo", "http://localhost/upload");
        task.setSuffix(".png");
        assertEquals("photo.png", task.getFileName());
        // The suffix is added whether or not it starts with a dot: "photo" becomes "photo.png"
        // both times.
        task.setSuffix("png");
        assertEquals("photo.png", task.getFileName());
        // A name that already ends with the suffix keeps its own spelling, even when the letter
        // case differs.
        TestUploadTask named = new TestUploadTask("/a/b/photo.PNG", "http://localhost/upload");
        named.setSuffix(".png");
        assertEquals("photo.PNG", named.getFileName());
    }

    /**
     * Points the upload at the test server, builds params from the base params plus the md5, and
     * can stop itself during the upload.
     */
    private static class TestUploadTask extends SingleUploadTask {
        private final String mUrl;
        boolean stopOnMd5;

        TestUploadTask(String path, String url) {
            // 42L is what reaches the server as ownerId.
            super(2, 42L, "", path, 1, 1);
            mUrl = url;
        }

        @Override
        public String getUrl() {
            return mUrl;
        }

        @Override
        public String getParams() {
            // getParams is called before the request is sent, so stopping here keeps the body from
            // reaching the server.
            if (stopOnMd5) {
                stop();
            }
            // mFileMd5 is read from the superclass, so it must already be set when getParams runs.
            return com.sankuai.xm.file.proxy.RequestHelper.paramBuilder().addParams(getBaseParam())
                    .addParam("md5", mFileMd5).buildJSON();
        }

        @Override
        protected boolean needStop() {
            // Stopping first means the superclass check below already sees the stop.
            if (stopOnMd5) {
                stop();
            }
            return super.needStop();
        }

        @Override
        public String getLogTag() {
            // A fixed tag for this test's log lines.
            return "TestUploadTask";
        }
    }
}
