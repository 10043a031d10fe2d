package com.dianping.utils;

import android.app.Application;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.dianping.archive.DPObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DPObjectCacheUtilsTest {

    @Test
    public void putThenGetReturnsTheSameFields() {
        DPObjectCacheUtils cache = DPObjectCacheUtils.getInstance(RuntimeEnvironment.getApplication());
        DPObject obj = new DPObject("AccountInfo").edit().putInt("AccountType", 2).putString("AccountTypeName", "保证金").generate();
        cache.put(obj, "account");
        assertTrue(cache.constains("account"));
        DPObject read = cache.get("account");
        assertEquals(2, read.getInt("AccountType"));
        assertEquals("保证金", read.getString("AccountTypeName"));
    }

    @Test
    public void missingOrRemovedKeyGivesNull() {
        DPObjectCacheUtils cache = DPObjectCacheUtils.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(cache.constains("none"));
        assertNull(cache.get("none"));
        cache.put(new DPObject("X").edit().putInt("A", 1).generate().toByteArray(), "gone");
        cache.put((DPObject) null, "gone");
        assertFalse(cache.constains("gone"));
    }

    @Test
    public void mergeAdapterRunsPositionsThroughThePieces() {
        Application app = RuntimeEnvironment.getApplication();
        MergeAdapter merge = new MergeAdapter();
        ListAdapter first = new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1, Arrays.asList("a", "b"));
        ListAdapter second = new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1, Arrays.asList("c"));
        merge.addAdapter(first);
        merge.addAdapter(second);
        assertEquals(3, merge.getCount());
        assertEquals("b", merge.getItem(1));
        assertEquals("c", merge.getItem(2));
        assertSame(second, merge.getAdapter(2));
        assertNull(merge.getItem(3));
    }
}
