/*
 * Exercises the push client's own storage directly against the Robolectric application, with no
 * host or local server. It covers token binding per channel, the window of received message ids,
 * the beta switch and the statistics cache. Values are read back through the same classes the
 * app's receivers use, so each check shows that the writer and the reader agree on a key.
 */
package com.dianping.base.push.pushservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * Rules of the push client's own storage: vendor tokens, the received message window, the
 * environment switch and the statistics cache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushClientTest {

    /**
     * The configured application is a plain Application, so this context runs none of the app's
     * own start-up.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void vendorTokensAreKeptUnderTheKeysTheReceiversRead() {
        ThirdPartyTokenManager.instance(context).bindToken(StatisticsProtocol.PUSH_CHANNEL_HW, "hw-token");
        ThirdPartyTokenManager.instance(context).bindToken(StatisticsProtocol.PUSH_CHANNEL_VIVO, "vivo-id");
        // The HW receiver reads back the token bound for the HW channel, which shows that both use
        // one key.
        assertEquals("hw-token", new HWPushMessageReceiver().getHWPushToken(context));
        // The vivo id is read straight from the process-safe preferences under vivoPushId, the key
        // the vivo channel binds to.
        assertEquals("vivo-id", ProcessSafePreferences.getDefault(context).getString("vivoPushId", ""));
        // An unknown channel stores nothing.
        ThirdPartyTokenManager.instance(context).bindToken(99, "x");
        // tokenKey gives null for channel 99, so the bind above had no key to write under.
        assertEquals(null, ThirdPartyTokenManager.tokenKey(99));
    }

    @Test
    public void receivedMessageIdsKeepTheLastFifty() {
        PushNotificationHelper helper = PushNotificationHelper.intance(context);
        // Before anything is recorded, the id is unknown.
        assertFalse(helper.containsMsgId("m0"));
        // The loop records 51 ids, m0 through m50, which is one more than the window holds.
        for (int i = 0; i <= 50; i++) {
            helper.setReceivedMsgId("m" + i);
        }
        // The oldest id, m0, has been pushed out; m1 through m50 are the fifty that are kept.
        assertFalse(helper.containsMsgId("m0"));
        assertTrue(helper.containsMsgId("m1"));
        assertTrue(helper.containsMsgId("m50"));
    }

    @Test
    public void switchingTheEnvironmentDropsTheToken() {
        PushEnvironment env = new TestEnvironment();
        // Starts from the non-beta setting, so the token stored next belongs to it.
        env.setBetaEnv(context, false);
        ProcessSafePreferences.getDefault(context).setString("pushToken", "t1");
        assertEquals("t1", Push.getToken(context));
        // Setting the same environment a second time keeps the token.
        env.setBetaEnv(context, false);
        assertEquals("t1", Push.getToken(context));
        // A change of environment clears the token to an empty string and makes isBeta report
        // true.
        env.setBetaEnv(context, true);
        assertEquals("", Push.getToken(context));
        assertTrue(env.isBeta(context));
    }

    @Test
    public void unsentStatisticsAreCachedInOrderUntilRemoved() {
        StatisticsDBManager db = new StatisticsDBManager(context);
        // Logs are cached as raw JSON strings.
        db.cacheLog("{\"state\":101}");
        db.cacheLog("{\"state\":201}");
        ArrayList<String> logs = db.getCachedLogs();
        assertEquals(2, logs.size());
        // getCachedLogs returns them in insertion order, oldest first.
        assertEquals("{\"state\":101}", logs.get(0));
        db.removeCachedLogs();
        // After removeCachedLogs the cache reads as an empty list, not null.
        assertTrue(db.getCachedLogs().isEmpty());
    }

    /**
     * A minimal PushEnvironment that returns empty strings and zeros and isDebug true. The tests
     * above use only its beta switch.
     */
    private static class TestEnvironment extends PushEnvironment {
        public String getMac() { return ""; }
        public String getDeviceId() { return ""; }
        public int getNotificationWhiteIcon() { return 0; }
        public int getNotificationSmallIcon() { return 0; }
        public int getNotificationIcon() { return 0; }
        public int getNotificationIconBgColor() { return 0; }
        public String getNotificationTitle() { return ""; }
        public String getNotificationUrl() { return ""; }
        public boolean isDebug() { return true; }
    }
}
