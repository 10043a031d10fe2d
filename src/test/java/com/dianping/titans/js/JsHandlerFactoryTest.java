package com.dianping.titans.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dianping.bridge.callback.CNBCallback;
import com.dianping.bridge.jshost.CNBJsHost;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titans.js.jshandler.JsHandler;
import com.dianping.titansmodel.TTResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A page's js://_ call reaches the handler registered under its name, and the handler's answer
 * reaches the page's callback (read back here through CNBJsHost, which parses the script).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsHandlerFactoryTest {

    public static class EchoJsHandler extends BaseJsHandler {
        @Override
        public void exec() {
            jsCallback(jsBean().argsJson);
        }
    }

    public static class FailingJsHandler extends BaseJsHandler {
        @Override
        public void exec() {
            throw new IllegalStateException("boom");
        }
    }

    public static class ResultJsHandler extends DelegatedJsHandler<JSONObject, TTResult> {
        @Override
        public void exec() {
            TTResult result = new TTResult();
            result.result = "done";
            successCallback(result);
        }
    }

    private static class RecordingCallback implements CNBCallback {
        final List<JSONObject> answers = new ArrayList<JSONObject>();
        final List<String> ids = new ArrayList<String>();

        @Override
        public void callback(JSONObject json, String callbackId) {
            answers.add(json);
            ids.add(callbackId);
        }

        @Override
        public void callbackSuccess(JSONObject json) {
        }

        @Override
        public void callbackFail(String errMsg) {
        }

        @Override
        public void callbackNext(JSONObject json) {
        }
    }

    private CNBJsHost host;
    private RecordingCallback callback;

    @Before
    public void setUp() {
        host = new CNBJsHost(RuntimeEnvironment.getApplication());
        callback = new RecordingCallback();
        host.putCNBCallback("cb1", callback);
    }

    private static String url(String method, String argsJson, String callbackId) throws Exception {
        return "js://_?method=" + method + "&args=" + java.net.URLEncoder.encode(argsJson, "UTF-8")
                + "&callbackId=" + callbackId;
    }

    @Test
    public void callReachesRegisteredHandlerAndAnswersPage() throws Exception {
        JsHandlerFactory.registerJsHandler("echoTest", EchoJsHandler.class);

        JsHandler handler = JsHandlerFactory.createJsHandler(host, url("echoTest", "{\"a\":1}", "cb1"));
        assertNotNull(handler);
        assertEquals("echoTest", handler.jsBean().method);
        assertEquals("cb1", handler.jsBean().callbackId);
        assertEquals(1, handler.jsBean().argsJson.optInt("a"));

        handler.doExec();
        assertEquals(1, callback.answers.size());
        assertEquals("cb1", callback.ids.get(0));
        assertEquals(1, callback.answers.get(0).optInt("a"));
        assertEquals("success", callback.answers.get(0).optString("status"));
    }

    @Test
    public void unknownMethodIsAnsweredWithFailure() throws Exception {
        JsHandler handler = JsHandlerFactory.createJsHandler(host, url("noSuchMethod", "{}", "cb1"));
        assertNull(handler);
        assertEquals(1, callback.answers.size());
        assertEquals("fail", callback.answers.get(0).optString("status"));
    }

    @Test
    public void nonBridgeUrlIsIgnored() {
        assertNull(JsHandlerFactory.createJsHandler(host, "https://example.com/?method=echoTest"));
        assertTrue(callback.answers.isEmpty());
    }

    @Test
    public void placeholderEntryNamesNoHandlerUntilRegistered() throws Exception {
        // WebBaseUtils.registerJsHandler first puts Object as a placeholder into METHOD_CLASS_MAP.
        Field field = JsHandlerFactory.class.getDeclaredField("METHOD_CLASS_MAP");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        HashMap<String, String> map = (HashMap<String, String>) field.get(new JsHandlerFactory());
        map.put("dpmerchant.placeholderTest", Object.class.getName());
        assertNull(JsHandlerFactory.createJsHandler(host, "dpmerchant.placeholderTest", "{}", "cb1"));

        JsHandlerFactory.registerJsHandler("dpmerchant.placeholderTest", EchoJsHandler.class);
        assertTrue(JsHandlerFactory.createJsHandler(host, "dpmerchant.placeholderTest", "{}", "cb1") instanceof EchoJsHandler);
    }

    @Test
    public void exceptionInHandlerIsAnsweredWithFailure() throws Exception {
        JsHandlerFactory.registerJsHandler("failTest", FailingJsHandler.class);
        JsHandler handler = JsHandlerFactory.createJsHandler(host, url("failTest", "{}", "cb1"));
        handler.doExec();
        assertEquals("fail", callback.answers.get(0).optString("status"));
        assertTrue(callback.answers.get(0).optString("errMsg").contains("boom"));
    }

    @Test
    public void badArgsGiveEmptyArguments() {
        JsHandlerFactory.registerJsHandler("echoTest", EchoJsHandler.class);
        JsHandler handler = JsHandlerFactory.createJsHandler(host, "echoTest", "not json", "cb1");
        assertEquals(0, handler.jsBean().argsJson.length());
    }

    @Test
    public void typedResultIsWrittenAsJson() {
        JsHandlerFactory.registerJsHandler("resultTest", ResultJsHandler.class);
        JsHandler handler = JsHandlerFactory.createJsHandler(host, "resultTest", "{}", "cb1");
        handler.doExec();
        assertEquals("done", callback.answers.get(0).optString("result"));
        assertEquals("success", callback.answers.get(0).optString("status"));
    }

    @Test
    public void publishedEventReachesSubscriberOfItsAction() throws Exception {
        JsHandlerFactory.addJsHost(host);
        try {
            JsHandler subscribe = JsHandlerFactory.createJsHandler(host, url("subscribe", "{\"action\":\"refresh\"}", "cb1"));
            subscribe.doExec();
            callback.answers.clear();

            JSONObject other = new JSONObject().put("action", "other");
            JsHandlerFactory.publish(other);
            assertTrue(callback.answers.isEmpty());

            JSONObject event = new JSONObject().put("action", "refresh").put("n", 2);
            JsHandlerFactory.publish(event);
            assertEquals(1, callback.answers.size());
            assertEquals("action", callback.answers.get(0).optString("status"));
            assertEquals(2, callback.answers.get(0).optInt("n"));
        } finally {
            JsHandlerFactory.removeJsHost(host);
        }
    }
}
