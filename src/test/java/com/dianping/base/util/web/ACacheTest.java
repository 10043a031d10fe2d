package com.dianping.base.util.web;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ACacheTest {

    private ACache cache() {
        return ACache.get(RuntimeEnvironment.getApplication());
    }

    @Test
    public void plainValueHasNoDateInfoAndNeverExpires() {
        cache().put("k", "hello world");
        String stored = cache().getAsString("k");
        assertEquals("hello world", stored);
        assertEquals("hello world", cache().clearDateInfo(stored));
        assertFalse(cache().isDue(stored));
    }

    @Test
    public void valueWithLifetimeKeepsDateInfoUntilCleared() {
        cache().put("k", "v 1", 60);
        String stored = cache().getAsString("k");
        assertTrue(stored.endsWith(" v 1"));
        assertEquals("v 1", cache().clearDateInfo(stored));
        assertFalse(cache().isDue(stored));
    }

    @Test
    public void passedLifetimeIsDue() {
        String stored = (System.currentTimeMillis() - 5000) + "-2 old";
        assertTrue(cache().isDue(stored));
        assertEquals("old", cache().clearDateInfo(stored));
    }

    @Test
    public void removeAndClearDropValues() {
        cache().put("a", "1");
        cache().put("b", "2");
        assertTrue(cache().remove("a"));
        assertNull(cache().getAsString("a"));
        cache().clear();
        assertNull(cache().getAsString("b"));
    }
}
