/*
 * Persists offline-cache metadata in three places. CacheInfo rows go into a SQLite table addressed
 * by scope plus key, per-scope bundle info goes into JSON files, and recently used scopes are kept
 * as an ordered in-memory list mirrored to a newline-separated file. A lazily created singleton
 * loads that list once in its constructor. visitScope reorders the list and saveScopeUsage writes
 * a snapshot of it on the service worker thread pool. saveCacheInfo reads before it writes to
 * choose between insert and update, and file errors are caught and logged only in debug mode.
 */
package com.dianping.titans.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.sankuai.meituan.android.knb.KNBWebManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class CacheManager {
    private static final String USAGE_SPILT_CHAR = "\n";
    private static volatile CacheManager sInstance;
    private static final String TAG = "knb_cm";
    private static final String SP_NAME_PREFIX = "sp_swc_";
    private static final String SW_CACHE_TB_NAME = "cache";
    private static final String SW_CACHE_COL_HIT_COUNT = "hc";
    private static final String SW_CACHE_COL_STAMP = "stamp";
    private static final String SW_CACHE_COL_SCOPE = "scope";
    private static final String SW_CACHE_COL_KEY = "key";
    private static final String SW_CACHE_COL_HASH = "hash";
    private static final String SW_CACHE_COL_HEADER = "header";
    /**
     * The id column is never selected by getAllCacheColumn; rows are located by scope and key.
     */
    static final String CREATE_CACHE_TB_SQL = "CREATE TABLE IF NOT EXISTS " + SW_CACHE_TB_NAME +
            " ( id  integer PRIMARY KEY autoincrement , " +
            SW_CACHE_COL_KEY + " text not null , " +
            SW_CACHE_COL_SCOPE + " text not null , " +
            SW_CACHE_COL_HIT_COUNT + " integer not null default 0 , " +
            SW_CACHE_COL_STAMP + " int8 not null default 0 , " +
            SW_CACHE_COL_HASH + " text , " +
            SW_CACHE_COL_HEADER + " text " +
            "); ";
    /**
     * Memoizes each scope's derived name, so the MD5 runs once per scope.
     */
    private final HashMap<String, String> mScopeSpName = new HashMap<>();
    /**
     * Used as an ordered set: keys are scopes and values are always null. visitScope moves a scope
     * to the end, so the first key is the least recently visited.
     */
    private final LinkedHashMap<String, String> mScopeUsage = new LinkedHashMap<>();
    private static String[] getAllCacheColumn() {
        return new String[]{
                SW_CACHE_COL_KEY,
                SW_CACHE_COL_SCOPE,
                SW_CACHE_COL_HIT_COUNT,
                SW_CACHE_COL_STAMP,
                SW_CACHE_COL_HASH,
                SW_CACHE_COL_HEADER};
    }

    /**
     * Double-checked locking; sInstance is volatile, so a thread that sees it non-null also sees
     * the finished construction.
     */
    static CacheManager getInstance() {
        if (null == CacheManager.sInstance) {
            synchronized (CacheManager.class) {
                if (null == CacheManager.sInstance) {
                    CacheManager.sInstance = new CacheManager();
                }
            }
        }
        return CacheManager.sInstance;
    }

    /**
     * For example, scope s maps to "sp_swc_" followed by Util.getUrlMD5Safe(s), computed on the
     * first call and cached afterwards.
     */
    private String getSpName(String scope) {
        String name = this.mScopeSpName.get(scope);
        if (TextUtils.isEmpty(name)) {
            name = SP_NAME_PREFIX + Util.getUrlMD5Safe(scope);
            this.mScopeSpName.put(scope, name);
        }
        return name;
    }

    private final Object mScopeUsageLock = new Object();

    /**
     * Returns a copy, so callers can iterate without holding the lock while other threads reorder
     * the map.
     */
    Set<String> getScopeUsage() {
        synchronized (mScopeUsageLock) {
            return new LinkedHashSet<>(this.mScopeUsage.keySet());
        }
    }

    /**
     * The text is built from a snapshot on the calling thread, so later visits don't change this
     * write. Every scope is followed by a newline, including the last: scopes a and b give
     * "a\nb\n".
     */
    void saveScopeUsage() {
        try {
            Set<String> usages = getScopeUsage();
            final StringBuilder sb = new StringBuilder();
            for (String usage : usages) {
                sb.append(usage).append(USAGE_SPILT_CHAR);
            }
            ServiceWorkerManager.getInstance().getThreadPoolExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        File usageFile = FileUtil.getScopeUsageFile();
                        FileUtil.writeFile(usageFile, sb.toString());
                    } catch (Throwable e) {
                        if (KNBWebManager.isDebug()) {
                            Log.e(TAG, null, e);
                        }
                    }
                }
            });
        } catch (Throwable e) {
            if (KNBWebManager.isDebug()) {
                Log.e(TAG, null, e);
            }
        }
    }

    /**
     * Removing before putting is what moves an existing scope to the end, since put alone keeps a
     * key's original position. This only changes memory; the file is updated on the next
     * saveScopeUsage.
     */
    void visitScope(String scope) {
        synchronized (mScopeUsageLock) {
            this.mScopeUsage.remove(scope);
            this.mScopeUsage.put(scope, null);
        }
    }

    void removeUsage(String scope) {
        synchronized (mScopeUsageLock) {
            this.mScopeUsage.remove(scope);
            // saveScopeUsage takes mScopeUsageLock again through getScopeUsage; Java monitors are
            // reentrant, so this nested call does not block.
            saveScopeUsage();
        }
    }

    /**
     * Returns null when the file can't be read or parsing throws.
     */
    NetResult.OffBundle getOffBundleInfo(String scope) {
        NetResult.OffBundle bundle = null;
        try {
            File scopeInfoFile = FileUtil.getOffBundleInfoFile(scope);
            String info = FileUtil.readFile(scopeInfoFile);
            bundle = Util.fromJson(info, NetResult.OffBundle.class);
        } catch (Throwable e) {
            if (KNBWebManager.isDebug()) {
                Log.e(TAG, null, e);
            }
            bundle = null;
        }
        return bundle;
    }

    /**
     * The file holds info.toString(), which is the JSON that getOffBundleInfo parses back.
     */
    void saveOffBundleInfo(String scope, NetResult.OffBundle info) {
        try {
            File scopeInfoFile = FileUtil.getOffBundleInfoFile(scope);
            FileUtil.writeFile(scopeInfoFile, info.toString());
        } catch (Throwable e) {
            if (KNBWebManager.isDebug()) {
                Log.e(TAG, null, e);
            }
        }
    }

    /**
     * Returns null when no row matches, and reads only the first matching row. The header column
     * holds the JSON map written by saveCacheInfo.
     */
    CacheInfo getCacheInfo(String scope, String key) {
        SWDBHelper helper = SWDBHelper.getInstance();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor infoCursor = db.query(SW_CACHE_TB_NAME,
                getAllCacheColumn(),
                SW_CACHE_COL_SCOPE + "=? AND " + SW_CACHE_COL_KEY + "=?",
                new String[]{scope, key},
                null,
                null,
                null);
        CacheInfo info = null;
        if (null != infoCursor) {
            if (infoCursor.moveToFirst()) {
                info = new CacheInfo();
                info.key = key;
                info.scope = scope;
                info.hitCount = infoCursor.getInt(infoCursor.getColumnIndex(SW_CACHE_COL_HIT_COUNT));
                info.stamp = infoCursor.getLong(infoCursor.getColumnIndex(SW_CACHE_COL_STAMP));
                info.hash = infoCursor.getString(infoCursor.getColumnIndex(SW_CACHE_COL_HASH));
                final String header = infoCursor.getString(infoCursor.getColumnIndex(SW_CACHE_COL_HEADER));
                if (!TextUtils.isEmpty(header)) {
                    info.headers.putAll(Util.fromJson(header, Map.class));
                }
            }
            infoCursor.close();
        }
        return info;
    }

    void removeCacheInfo(String scope, String key) {
        SWDBHelper helper = SWDBHelper.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(SW_CACHE_TB_NAME,
                SW_CACHE_COL_SCOPE + "=? AND " + SW_CACHE_COL_KEY + "=?",
                new String[]{scope, key});
    }

    void removeAllScopeCacheInfo(String scope) {
        SWDBHelper helper = SWDBHelper.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(SW_CACHE_TB_NAME,
                SW_CACHE_COL_SCOPE + "=?",
                new String[]{scope});
    }

    /**
     * Looks the row up first. With no row it inserts, and success means the returned row id isn't
     * -1. With an existing row it overwrites every column, and success means at least one row
     * changed. hitCount is stored as given, not incremented here.
     */
    boolean saveCacheInfo(CacheInfo info) {
        ContentValues av = new ContentValues();
        av.put(SW_CACHE_COL_KEY, info.key);
        av.put(SW_CACHE_COL_SCOPE, info.scope);
        av.put(SW_CACHE_COL_HIT_COUNT, info.hitCount);
        av.put(SW_CACHE_COL_STAMP, info.stamp);
        av.put(SW_CACHE_COL_HASH, info.hash);
        av.put(SW_CACHE_COL_HEADER, Util.toJsonString(info.headers));
        SWDBHelper helper = SWDBHelper.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        CacheInfo oldInfo = getCacheInfo(info.scope, info.key);
        boolean insert = null == oldInfo;
        boolean succ;
        if (insert) {
            succ = -1L != db.insert(SW_CACHE_TB_NAME, null, av);
        } else {
            succ = 0 < db.update(SW_CACHE_TB_NAME, av, SW_CACHE_COL_SCOPE + "=? AND " + SW_CACHE_COL_KEY + "=?", new String[]{info.scope, info.key});
        }
        return succ;
    }

    /**
     * Reading "a\nb\n" yields scopes a then b, because split drops trailing empty strings. On
     * IOException the list simply starts empty.
     */
    private CacheManager() {
        try {
            File usageFile = FileUtil.getScopeUsageFile();
            String usageText = FileUtil.readFile(usageFile);
            if (!TextUtils.isEmpty(usageText)) {
                for (String usage : usageText.split(USAGE_SPILT_CHAR)) {
                    this.mScopeUsage.put(usage, null);
                }
            }
        } catch (IOException e) {
            if (KNBWebManager.isDebug()) {
                Log.e(TAG, null, e);
            }
        }
    }
}
