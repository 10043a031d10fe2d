/*
 * Keeps a directory of at most sizeLimit files (7 by default), evicting the file with the oldest
 * usage time when a put would exceed it. Every file counts as size 1, so cacheSize is a file
 * count. lastUsageDates holds each tracked file's last access time, seeded from modification times
 * at construction. get refreshes that time on a hit, and put adds a file and evicts first if the
 * cache is full.
 */
package com.meituan.android.common.kitefly.utils;

import com.meituan.android.common.kitefly.KiteFly;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class FileCountLimitedDiscCache {

    private final File cacheDir;

    /**
     * With getSize fixed at 1, this holds the number of tracked files, not bytes.
     */
    private final AtomicInteger cacheSize;

    private int sizeLimit;

    /** Cache for {@link File} to its last usage date. Key - file; Value - last usage date (milliseconds) */
    private final Map<File, Long> lastUsageDates = Collections.synchronizedMap(new HashMap<File, Long>());

    private FileCountLimitedDiscCache(File cacheDir, int sizeLimit) {
        this.cacheDir = cacheDir;
        this.sizeLimit = sizeLimit;
        cacheSize = new AtomicInteger();
        calculateCacheSizeAndFillUsageMap();
    }

    public FileCountLimitedDiscCache(File cacheDir) {
       // Default limit: seven files.
       this(cacheDir,7);
    }

    /**
     * Calculates total cache size. Initialize <b>lastUsageDates</b> Map - collection of all files in directory with
     * their last usage date.
     */
    private void calculateCacheSizeAndFillUsageMap() {

        try{
            if(cacheDir == null || lastUsageDates == null){
                return;
            }

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        int size = 0;
        // Files already present each count as one and keep their on-disk modification time, so the
        // eviction order carries over from earlier runs.
        File[] cachedFiles = cacheDir.listFiles();
            if (cachedFiles != null) {
                for (File cachedFile : cachedFiles) {
                    size += getSize(cachedFile);
                    lastUsageDates.put(cachedFile, cachedFile.lastModified());
                }
                cacheSize.set(size);
            }
        }catch (Throwable e){
            if (KiteFly.isDebug) {
                e.printStackTrace();
            }
        }
    }

    private int getSize(File file) {
        return 1;
    }

    /**
     * Linear search by file name; a hit updates both the file's modification time and the map, so
     * it becomes the newest entry.
     */
    public File get(String key) {
        synchronized (lastUsageDates) {
            Set<Map.Entry<File, Long>> entries = lastUsageDates.entrySet();
            for (Map.Entry<File, Long> entry : entries) {
                File file = entry.getKey();
                if (file.getName().equals(key)) {
                    Long currentTime = System.currentTimeMillis();
                    file.setLastModified(currentTime);
                    lastUsageDates.put(file, currentTime);
                    debug();
                    return file;
                }
            }

        }
        // On a miss the returned File is not tracked or counted until the caller passes it to put.
        File res =  new File(cacheDir, key);
        debug();
        return res;
    }
    /**
     * Resets the map and counter, then deletes only the top-level files in the directory.
     */
    public void clear() {
        try {
            if(lastUsageDates!=null) {
                lastUsageDates.clear();
                cacheSize.set(0);
                if (cacheDir != null) {
                    File[] files = cacheDir.listFiles();
                    if (files != null) {
                        for (File f : files) {
                            f.delete();
                        }
                    }
                }
            }
        }catch (Throwable e){
            if (KiteFly.isDebug) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: limit 7 with 7 tracked files gives 7 + 1 > 7, so removeNext frees 1 and the count
     * falls to 6; 6 + 1 fits and the count ends at 7.
     */
    public void put(String key, File file) {
        try {
            int valueSize = getSize(file);
            int curCacheSize = cacheSize.get();
            while (curCacheSize + valueSize > sizeLimit) {
                int freedSize = removeNext();
                // An empty map yields 0, so the loop stops and the file is added even if that
                // passes the limit.
                if (freedSize == 0) break; // cache is empty (have nothing to delete)
                curCacheSize = cacheSize.addAndGet(-freedSize);
            }
            cacheSize.addAndGet(valueSize);

            Long currentTime = System.currentTimeMillis();
            file.setLastModified(currentTime);
            lastUsageDates.put(file, currentTime);
            debug();
        } catch (Throwable e) {
            if (KiteFly.isDebug) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Remove next file and returns its size
     *
     * @return Size of removed file, <b>0</b> if no files
     */
    private int removeNext() {
        try {
            if (lastUsageDates.isEmpty()) {
                return 0;
            }
            Long oldestUsage = null;
            File mostLongUsedFile = null;
            Set<Map.Entry<File, Long>> entries = lastUsageDates.entrySet();
            // Iterating a synchronizedMap's entry set needs the map's own lock, or a concurrent
            // put could break the scan.
            synchronized (lastUsageDates) {
                for (Map.Entry<File, Long> entry : entries) {
                    if (mostLongUsedFile == null) {
                        mostLongUsedFile = entry.getKey();
                        oldestUsage = entry.getValue();
                    } else {
                        Long lastValueUsage = entry.getValue();
                        // A strict less-than keeps the first seen entry when two times are equal.
                        if (lastValueUsage < oldestUsage) {
                            oldestUsage = lastValueUsage;
                            mostLongUsedFile = entry.getKey();
                        }
                    }
                }
            }

            int fileSize = getSize(mostLongUsedFile);
            if (mostLongUsedFile != null) {
                // The map entry is dropped only if the file was really deleted from disk.
                if (mostLongUsedFile.delete()) {
                    lastUsageDates.remove(mostLongUsedFile);
                }
            }
            return fileSize;
        }catch (Throwable e){
            if (KiteFly.isDebug) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    private void debug(){
    }

}
