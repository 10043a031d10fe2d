/*
 * Subclasses supply the bean class and getChatKey, and the rest is shared. Reads go through get,
 * which first tries load; after one complete load, lookups come from the map, and until then each
 * get runs its own synchronous query. Writes and deletes are handed to mDBProxy.execute without
 * the true flag that reads pass, and they change the map only after their database call. reset
 * empties the map so the next read reloads.
 */
package com.sankuai.xm.im.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sankuai.xm.base.tinyorm.ResultValue;
import com.sankuai.xm.base.tinyorm.TinyORM;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.utils.IMLog;

import java.util.HashMap;
import java.util.List;

/**
 * A table of per-session rows keyed by the session key (column chatKey), with an in-memory copy
 * of all rows. mLock guards the map; mLoad is set only after a complete load. Database work runs
 * through mDBProxy.execute; a null database argument means the helper's writable one.
 */
abstract class ChatKeyDBProxy<T> {
    /**
     * Every per-key query and delete filters on this column. getChatKey must return the value
     * stored in it for the map and the table to agree.
     */
    static final String KEY = "chatKey";

    protected final DBProxy mDBProxy;
    protected final SQLiteHelper mSQLiteHelper;
    private final Class<T> mBeanClass;
    private final HashMap<String, T> mHashMap = new HashMap<>();
    private final Object mLock = new Object();
    /**
     * Volatile because load and get read it on the caller's thread while the queued task sets it.
     */
    private volatile boolean mLoad = false;
    /**
     * Set by getAll when its query throws. load clears it before each attempt and checks it right
     * after, so a partial result never replaces the map.
     */
    private volatile boolean mGetAllFailed = false;

    ChatKeyDBProxy(DBProxy dbProxy, SQLiteHelper sqLiteHelper, Class<T> beanClass) {
        mDBProxy = dbProxy;
        mSQLiteHelper = sqLiteHelper;
        mBeanClass = beanClass;
    }

    protected abstract String getChatKey(T bean);

    private SQLiteDatabase db(SQLiteDatabase database) {
        return database != null ? database : mSQLiteHelper.getWritableDatabase();
    }

    private String table() {
        return TinyORM.getInstance().tableName(mBeanClass);
    }

    public void reset() {
        synchronized (mLock) {
            // Only the memory copy and the loaded flag are touched; the table keeps its rows.
            mHashMap.clear();
        }
        mLoad = false;
    }

    /**
     * Loads every row into memory on the DB queue and waits; false when loading failed, so the
     * next call retries.
     */
    public boolean load(final SQLiteDatabase database) {
        // Checked here to skip the queue once loaded, and again inside the task because an earlier
        // queued load may already have finished.
        if (!mLoad) {
            mDBProxy.execute(new Runnable() {
                @Override
                public void run() {
                    if (!mLoad) {
                        mGetAllFailed = false;
                        // On failure getAll returns a map that can look like an empty table, so
                        // mGetAllFailed, not the result, decides whether to commit.
                        HashMap<String, T> all = getAll(database);
                        if (!mGetAllFailed) {
                            synchronized (mLock) {
                                mHashMap.clear();
                                mHashMap.putAll(all);
                            }
                            mLoad = true;
                        }
                    }
                }
            }, true);
        }
        return mLoad;
    }

    /**
     * Reads every row from the database, keyed by session key; empty on failure.
     */
    public HashMap<String, T> getAll(SQLiteDatabase database) {
        HashMap<String, T> result = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = db(database).query(table(), null, null, null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                T bean = TinyORM.getInstance().query(mBeanClass, cursor);
                if (bean != null) {
                    // Rows with the same key collapse to the last one read, and a null bean from
                    // TinyORM is skipped.
                    result.put(getChatKey(bean), bean);
                }
            }
        } catch (Exception e) {
            // Flags the failure for load before reporting; rows read before the exception are
            // still in the returned map.
            mGetAllFailed = true;
            IMLog.e(e, getClass().getSimpleName() + ".getAll");
            mDBProxy.dbErrorReportAndPrint(getClass().getSimpleName() + ".getAll", e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * The row of the session key, from memory once loaded, else from the database; null when
     * there is none.
     */
    public T get(final String chatKey) {
        if (load(null)) {
            synchronized (mLock) {
                return mHashMap.get(chatKey);
            }
        }
        // Reached only when loading failed: the first row of the key is queried directly and is
        // not put in the map.
        final ResultValue<T> result = new ResultValue<>();
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    cursor = db(null).query(table(), null, KEY + "=?", new String[]{chatKey}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        result.setValue(TinyORM.getInstance().query(mBeanClass, cursor));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }, true);
        return result.getValue();
    }

    /**
     * Inserts or replaces the row of the bean's session key.
     */
    protected boolean saveOnQueue(SQLiteDatabase database, T bean) {
        // TinyORM returns -1 on failure, and only a stored bean goes into the map under its key,
        // replacing any earlier bean with that key.
        long ret = TinyORM.getInstance().insertOrUpdate(db(database), bean, null, null);
        if (ret != -1) {
            synchronized (mLock) {
                mHashMap.put(getChatKey(bean), bean);
            }
            return true;
        }
        return false;
    }

    public void add(final T bean, final Callback<T> callback) {
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                if (saveOnQueue(null, bean)) {
                    if (callback != null) {
                        callback.onSuccess(bean);
                    }
                } else if (callback != null) {
                    // 10019 is the code every failure path in this class reports.
                    callback.onFailure(10019, "save failed.");
                }
            }
        });
    }

    /**
     * Saves all beans in one transaction; the callback gets the whole list, or a failure when any
     * bean was not saved.
     */
    public void add(final SQLiteDatabase database, final List<T> beans, final Callback<List<T>> callback) {
        // A null or empty list fails at once on the caller's thread, and nothing is queued.
        if (beans == null || beans.isEmpty()) {
            if (callback != null) {
                callback.onFailure(10019, "add parameter is null or size is zero");
            }
            return;
        }
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = db(database);
                boolean allSaved = true;
                db.beginTransaction();
                try {
                    for (T bean : beans) {
                        if (!saveOnQueue(db, bean)) {
                            allSaved = false;
                        }
                    }
                    // Marked successful even when some beans failed, so the saved ones are
                    // committed while the callback still reports failure.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (callback != null) {
                    if (allSaved) {
                        callback.onSuccess(beans);
                    } else {
                        callback.onFailure(10019, "save failed.");
                    }
                }
            }
        });
    }

    public void remove(final String chatKey) {
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                // The map entry is removed whether or not a row matched.
                db(null).delete(table(), KEY + "=?", new String[]{chatKey});
                synchronized (mLock) {
                    mHashMap.remove(chatKey);
                }
            }
        });
    }

    public void removeAll(final SQLiteDatabase database) {
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                // Clears the table but leaves mLoad as it was, so after a load later gets answer
                // from the emptied map without querying.
                db(database).delete(table(), null, null);
                synchronized (mLock) {
                    mHashMap.clear();
                }
            }
        });
    }
}
