package com.dianping.picassocontroller.jse;

import com.dianping.jscore.JSRuntimeException;
import com.dianping.jscore.Value;
import com.dianping.picassocontroller.JSBundleManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The engine creates controllers from scripts, calls their methods and passes calls of native
 * modules to the bridge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SingletonJSEngineTest {

    private SingletonJSEngine engine() {
        return SingletonJSEngine.instance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void controllerMethodsGetTheirArgumentsAndReturnValues() throws Exception {
        SingletonJSEngine engine = engine();
        String script = "module.exports = { sum: function(a, b) { return a + b; },"
                + " info: function(o) { return { width: option.width, name: o.name }; } };";
        engine.loadJSCode(engine.generateCreatePCCode("host1", script, new JSONObject().put("width", 320)), "test");

        assertEquals(5, (int) engine.invokeMethod("callPCMethod", "host1", "sum", 2, 3).number());
        Value info = engine.invokeMethod("callPCMethod", "host1", "info", new JSONObject().put("name", "a"));
        assertEquals(320, info.json().getInt("width"));
        assertEquals("a", info.json().getString("name"));
        assertTrue(engine.invokeMethod("callPCMethod", "missing", "sum", 1, 2).isNull());
    }

    @Test
    public void unknownBridgeModuleAnswersFalse() throws Exception {
        SingletonJSEngine engine = engine();
        engine.loadJSCode(engine.generateCreatePCCode("host2",
                "module.exports = { call: function() { return host.call('noSuchModule', 'go', {}); } };", null), "test");

        Value result = engine.invokeMethod("callPCMethod", "host2", "call");
        assertFalse(result.bool());
    }

    @Test
    public void registeredBundlesAreRequired() throws Exception {
        JSBundleManager.registerJSBundle("@test/math", "exports.twice = function(x) { return 2 * x; };");
        SingletonJSEngine engine = engine();
        engine.loadJSCode(engine.generateCreatePCCode("host3",
                "var m = require('@test/math'); module.exports = { run: function() { return m.twice(21); } };", null), "test");

        assertEquals(42, (int) engine.invokeMethod("callPCMethod", "host3", "run").number());
    }

    @Test(expected = JSRuntimeException.class)
    public void scriptErrorsBecomeRuntimeExceptions() {
        engine().loadJSCode("throw new Error('boom');", "broken");
    }
}
