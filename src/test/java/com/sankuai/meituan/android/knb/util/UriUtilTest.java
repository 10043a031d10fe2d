package com.sankuai.meituan.android.knb.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UriUtilTest {

    @Test
    public void clearQueryAndFragment() {
        assertEquals("https://h.example/a/b.js", UriUtil.clearQueryAndFragment("https://h.example/a/b.js?x=1#top"));
        assertEquals("https://h.example/a", UriUtil.clearQueryAndFragment("https://h.example/a#f?x"));
        assertEquals("https://h.example/a", UriUtil.clearQueryAndFragment("https://h.example/a"));
    }

    @Test
    public void clearScheme() {
        assertEquals("h.example/a/b.js", UriUtil.clearScheme("https://h.example/a/b.js"));
        assertEquals("h.example/a", UriUtil.clearScheme("h.example/a"));
    }
}
