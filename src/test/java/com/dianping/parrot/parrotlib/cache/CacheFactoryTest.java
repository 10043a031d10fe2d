/*
 * Checks the disk-backed object cache through put, get and both forms of clearCache. Each test
 * builds the cache on its own folder: values written by one instance are read back by a fresh
 * instance on the same folder, and absent or removed keys read as null. Clearing every entry
 * leaves the cache writable, and a cache given a plain file instead of a folder does nothing.
 */
package com.dianping.parrot.parrotlib.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

/**
 * The chat kit's object cache on the disk LRU cache: round trip, removal, clearing, reopening.
 */
public class CacheFactoryTest {

    /**
     * The rule gives each test new folders and deletes them after the test, so entries never carry
     * over from one test to the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void storedObjectComesBackAfterReopening() throws Exception {
        File dir = folder.newFolder("BellDataCache");
        // The writing instance is dropped, so the read on the next line comes from a second
        // instance on the same folder and must reach the disk. The String array comes back as
        // Object and is cast before comparing.
        new CacheFactory(dir, 1, 1, 1024 * 1024).put("pull_user_chat_list", new String[]{"a", "b"});

        Object read = new CacheFactory(dir, 1, 1, 1024 * 1024).get("pull_user_chat_list");

        assertArrayEquals(new String[]{"a", "b"}, (String[]) read);
    }

    @Test
    public void missingKeyGivesNull() throws Exception {
        CacheFactory cache = new CacheFactory(folder.newFolder("c"), 1, 1, 1024 * 1024);
        assertNull(cache.get("nothing_here"));
    }

    @Test
    public void clearCacheOfKeyRemovesOnlyThatEntry() throws Exception {
        CacheFactory cache = new CacheFactory(folder.newFolder("c"), 1, 1, 1024 * 1024);
        cache.put("one", "1");
        cache.put("two", "2");

        assertTrue(cache.clearCache("one"));
        // clearCache with a key returns whether it removed an entry, so the same key removed twice
        // gives true and then false.
        assertFalse(cache.clearCache("one"));
        assertNull(cache.get("one"));
        assertEquals("2", cache.get("two"));
    }

    @Test
    public void clearedCacheStaysUsable() throws Exception {
        CacheFactory cache = new CacheFactory(folder.newFolder("c"), 1, 1, 1024 * 1024);
        cache.put("one", "1");

        cache.clearCache();

        assertNull(cache.get("one"));
        cache.put("one", "again");
        assertEquals("again", cache.get("one"));
    }

    @Test
    public void cacheThatCannotOpenDoesNothing() throws Exception {
        // newFile makes a regular file, so the cache cannot use it as its folder; put, get and
        // clearCache must then neither throw nor keep anything.
        File notADir = folder.newFile("plain-file");
        CacheFactory cache = new CacheFactory(notADir, 1, 1, 1024);
        cache.put("one", "1");
        assertNull(cache.get("one"));
        assertFalse(cache.clearCache("one"));
    }
}
