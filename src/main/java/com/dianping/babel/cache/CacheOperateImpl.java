package com.dianping.babel.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.LruCache;

import com.dianping.babel.cache.disklrucache.DiskLruCache;
import com.dianping.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A Magic Lru Cache helper class. Do all the magic work with Cache and URI's MD5.
 * 缓存操作基类
 */

public class CacheOperateImpl implements ICacheOperate{
    private static final String TAG = "CacheOperateImpl";
    /**
     * Bounds the memory cache by entry count, since LruCache counts each entry as size 1 by
     * default.
     */
    private static final int REASONABLE_MEM_ENTRIES = 100; // reasonable memory cache entries
    /**
     * Disk cap in bytes: 2 * 1024 * 1024 = 2,097,152.
     */
    private static final long REASONABLE_DISK_SIZE = 2 * 1024 * 1024; // 2M; reasonable disk cache size

    private LruCache<String, Cache> memoryCache;
    private DiskLruCache diskCache;
    private int diskVersion;
    private long diskMaxSize;

    // 创建缓存实例
    public static CacheOperateImpl createInstance(Context context, String name) {
        // Each name gets its own subdirectory of the app cache dir, so instances with different
        // names never share files.
        File directory = new File(context.getCacheDir(), name);
        long diskSize = REASONABLE_DISK_SIZE;
        int memEntries = REASONABLE_MEM_ENTRIES;
        return new CacheOperateImpl(context, directory, diskSize, memEntries);
    }

    public CacheOperateImpl(Context context, File directory, long diskSize, int memEntries) {
        try {
            // Four values per entry: 0 time, 1 header, 2 data length, 3 data bytes. The app
            // version is the cache version, so DiskLruCache discards entries after an upgrade.
            diskVersion = getAppVersion(context);
            diskMaxSize = diskSize;
            diskCache = DiskLruCache.open(directory, diskVersion, 4, diskSize);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            // A null diskCache means memory only; every method checks it before disk access.
            diskCache = null;
        }
        memoryCache = new LruCache<>(memEntries);
    }

    /**
     * Get application version
     *
     * @param context A context
     * @return The app version.
     */
    private int getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Version 1 is used when the package lookup fails.
        return 1;
    }

    /**
     * get a Cache item from cache mechanism. If do not exist, return null.
     *
     * @param key
     * @return Cache, null if not exist
     */
    @Override
    public Cache get(String key) {

        Cache result;

        // Both tiers are keyed by the digest of key, never the raw key.
        String md5key = MD5.getMD5(key);

        result = memoryCache.get(md5key);
        if (result != null) {
            Log.d(TAG, "memory hit!");
            return result;
        }

        if (diskCache == null)
            return null;

        InputStream is = null;
        try {
            DiskLruCache.Snapshot snapshot = diskCache.get(md5key);
            if (snapshot == null)
                return null;
            Log.d(TAG, "disk hit!");

            // A corrupt number throws NumberFormatException, which is not caught here and reaches
            // the caller.
            long time = Long.parseLong(snapshot.getString(0));
            String header = snapshot.getString(1);
            int datalen = Integer.parseInt(snapshot.getString(2));
            // Entries stored with null data have length "0" and read back as a miss.
            if (datalen <= 0)
                return null;
            is = snapshot.getInputStream(3);
            byte[] data = new byte[datalen];
            // Only one read call is made; if it returns fewer bytes than the stored length, the
            // result is a miss.
            if(is.read(data) != datalen)
                return null;

            // Disk hits are not put back into memory, so later gets read the disk again.
            result = new Cache(key, data, time, header);
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }

    /**
     * put a Cache item into cache mechanism.
     *
     * @param item it will replace the original item if the same uri is existing
     * @return 1 if the item was written to disk | 0 if not (ie. IO exception) | -1 for a null item.
     */
    @Override
    public synchronized int put(Cache item) {
        // Memory is updated before the disk write and kept even if that write fails, so get may
        // still return the item.
        if (item == null) // no need to keep empty item
            return -1;

        boolean okdisk = false;
        String md5key = MD5.getMD5(item.key);

        // apply in memory cache
        memoryCache.put(md5key, item);

        // apply in disk cache
        if (diskCache != null) {
            DiskLruCache.Editor editor = null;
            OutputStream os = null;

            try {
                editor = diskCache.edit(md5key);
                // edit returns null while another edit on the same key is still open.
                if (editor == null) {
                    okdisk = false;
                } else {
                    editor.set(0, String.valueOf(item.time));
                    editor.set(1, item.header);
                    editor.set(2, item.data == null ? "0" : String.valueOf(item.data.length));
                    if (item.data != null) {
                        // Stream 3 is written only for non-null data; a length of "0" marks its
                        // absence.
                        os = editor.newOutputStream(3);
                        os.write(item.data);
                        os.close();
                    }
                    editor.commit();

                    okdisk = true;
                }
            } catch (Exception e) {
                okdisk = false;
                e.printStackTrace();
                if (editor != null)
                    try {
                        editor.abort();
                    } catch (Exception ignored) {
                    }
            } finally {
                // Covers the case where write threw before the first close.
                if (os != null)
                    try {
                        os.close();
                    } catch (IOException e) {
                    }
            }
        }
        return okdisk ? 1 : 0;
    }

    /**
     * remove an cache item identified by a key
     *
     * @param key
     */
    @Override
    public void remove(String key) {
        String md5key = MD5.getMD5(key);
        memoryCache.remove(md5key);
        if (diskCache != null) {
            try {
                diskCache.remove(md5key);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * clear the entire cache.
     */
    @Override
    public synchronized void clear() {
        memoryCache.evictAll();
        if (diskCache != null) {
            try {
                // Closes and deletes the disk cache, then opens an empty one in the same directory;
                // on error it is logged and the cache falls back to memory only.
                File directory = diskCache.getDirectory();
                diskCache.delete();
                diskCache = DiskLruCache.open(directory, diskVersion, 4, diskMaxSize);
            } catch (IOException e) {
                e.printStackTrace();
                diskCache = null;
            }
        }
    }

}
