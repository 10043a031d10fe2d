package com.sankuai.xm.im.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sankuai.xm.base.tinyorm.ResultValue;
import com.sankuai.xm.base.tinyorm.TinyORM;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.db.bean.DBReceipt;
import com.sankuai.xm.im.utils.IMLog;

import java.util.HashMap;

/**
 * In-memory copy of the receipt_info rows, keyed by message uuid. mLock guards the map, and mLoad
 * is set only after a complete load.
 */
public class ReceiptDBProxy {
    private DBProxy mDBProxy;
    private SQLiteHelper mSQLiteHelper;
    private HashMap<String, DBReceipt> mHashMap;
    private final Object mLock;

    private volatile boolean mLoad;

    ReceiptDBProxy(DBProxy dbProxy, SQLiteHelper sqLiteHelper) {
        mDBProxy = dbProxy;
        mSQLiteHelper = sqLiteHelper;

        mHashMap = new HashMap<>();
        mLock = new Object();
        mLoad = false;
    }

    public void reset() {
        synchronized (mLock) {
            mHashMap.clear();
        }
        mLoad = false;
    }

    /**
     * Loading waits on the DB queue. The flag is checked again inside the task because an earlier
     * queued load may have finished first.
     */
    public boolean load() {
        if (!mLoad) {
            mDBProxy.execute(new Runnable() {
                @Override
                public void run() {
                    if (!mLoad) { // 防止双重加载
                        loadOnQueue();
                    }
                }
            }, true);

            // Returns false when loadOnQueue failed or returned early on a null database or
            // cursor, so the next call retries.
            return mLoad;
        }
        return true;
    }

    /**
     * Returns null both when loading failed and when the uuid is not cached.
     */
    public DBReceipt get(final String msgUuid) {
        final DBReceipt result[] = {null};
        if (!load()) {
            return null;
        }
        {
            synchronized (mLock) {
                if (mHashMap.containsKey(msgUuid)) {
                    result[0] = mHashMap.get(msgUuid);
                }
            }
        }
        return result[0];
    }

    public void add(final DBReceipt receipt, final Callback<DBReceipt> callback) {
        // The load result is not checked, so the insert is queued even when the cache did not
        // load.
        load();
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                addOnQueue(receipt, callback);
            }
        });
    }

    public void addOrUpdate(final DBReceipt receipt, final Callback<DBReceipt> callback) {
        addOrUpdate(receipt, null, callback);
    }

    public void addOrUpdate(final DBReceipt receipt, final String[] updateArray, final Callback<DBReceipt> callback) {
        load();
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                insertOrUpdateOnQueue(receipt, updateArray, callback);
            }
        });
    }

    private void addOnQueue(final DBReceipt receipt, Callback<DBReceipt> callback) {
        SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
        long result = TinyORM.getInstance().insert(db, receipt);

        // The callback runs before the map is updated, so a get() made from inside the callback
        // does not yet see this receipt.
        if (callback != null){
            if (result != -1){
                callback.onSuccess(receipt);
            } else{
                // An insert result of -1 is the only failure case and is reported as code 10019.
                callback.onFailure(10019, "添加回执消息详情失败");
            }
        }
        synchronized (mLock) {
            if (result != -1) {
                mHashMap.put(receipt.getMsgUuid(), receipt);
            }
        }
    }

    private void insertOrUpdateOnQueue(final DBReceipt receipt, final String[] updateArray, Callback<DBReceipt> callback) {
        SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
        ResultValue<Object> result = new ResultValue<>();
        int retCounts = TinyORM.getInstance().update(db, receipt, updateArray, result);
        // When no row was updated, the receipt is inserted instead. The cache keeps the object
        // returned by update, but the callback receives the receipt that was passed in.
        if (retCounts > 0) {
            Object resultObj = result.getValue();
            if (resultObj != null) {
                synchronized (mLock) {
                    mHashMap.put(receipt.getMsgUuid(), (DBReceipt) resultObj);
                }
            }

            if (callback != null) {
                callback.onSuccess(receipt);
            }
        } else {
            addOnQueue(receipt, callback);
        }
    }

    private void loadOnQueue() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();

            if (db == null) {
                return;
            }

            cursor = db.query("receipt_info", null, null, null, null, null, null, null);

            if (cursor == null) {
                return;
            }

            // The map is cleared only after the query succeeds, so an early return keeps the old
            // entries.
            synchronized (mLock) {
                mHashMap.clear();
            }

            // An empty table still counts as loaded.
            if (cursor.getCount() <= 0) {
                cursor.close();
                cursor = null;
                mLoad = true;
                return;
            }

            while (cursor.moveToNext()) {
                DBReceipt receipt = TinyORM.getInstance().query(DBReceipt.class, cursor);
                if (receipt != null) {
                    synchronized (mLock) {
                        mHashMap.put(receipt.getMsgUuid(), receipt);
                    }
                }
            }

            // If an exception is thrown before this line, mLoad stays false and the next load()
            // tries again.
            mLoad = true;
        } catch (Exception ex) {
            IMLog.e(ex, "ReceiptDBProxy::loadOnQueue = > exception");
            mDBProxy.dbErrorReportAndPrint("ReceiptDBProxy.loadOnQueue", ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
