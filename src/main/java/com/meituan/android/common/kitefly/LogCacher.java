/*
 * Keeps the records waiting for upload in one SQLite table, each row holding the channel, token,
 * creation time and the record as JSON from LogConvertor.toJson. After each insert the table is
 * cut back to the newest MAX_ROWS rows by id. queryLogs hands out the oldest rows grouped by
 * channel and token, and deleteUploadedLog removes one row by its id. Each access method is
 * synchronized on the cacher and catches Throwable, turning a database failure into false, 0 or an
 * empty result instead of an exception.
 */
package com.meituan.android.common.kitefly;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedHashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The records waiting for upload, in SQLite table "log" of kitefly.db. At most MAX_ROWS are kept;
 * the oldest go first.
 */
class LogCacher extends SQLiteOpenHelper {
    private static final String TABLE = "log";
    /**
     * Checked by trim after each insert; with 2000 rows present and one more inserted, the row
     * with the smallest _id is deleted.
     */
    private static final int MAX_ROWS = 2000;
    /** Records handed out by one query. */
    private static final int QUERY_LIMIT = 200;

    LogCacher(Context context) {
        super(context, "kitefly.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids rising, and both queryLogs and trim use _id order as insertion
        // order.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel TEXT, token TEXT, content TEXT, ts INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    synchronized boolean inserLog(Log log) {
        if (log == null) return false;
        try {
            SQLiteDatabase db = getWritableDatabase();
            // insert returns -1 on failure, which becomes the false result; trim still runs.
            long id = db.insert(TABLE, null, values(log));
            trim(db);
            return id != -1;
        } catch (Throwable e) {
            return false;
        }
    }

    synchronized boolean insertLogs(List<Log> logs) {
        if (logs == null) return false;
        SQLiteDatabase db;
        try {
            db = getWritableDatabase();
        } catch (Throwable e) {
            return false;
        }
        // The list shares one transaction, so an exception thrown midway rolls back every row of
        // the list and returns false; null entries are skipped.
        db.beginTransaction();
        try {
            for (Log log : logs) {
                if (log != null) db.insert(TABLE, null, values(log));
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Throwable e) {
            return false;
        } finally {
            db.endTransaction();
            // Runs after the transaction ends, whether it committed or not; 1950 rows plus a list
            // of 100 leave 2000, with the 50 oldest removed.
            trim(db);
        }
    }

    /**
     * The oldest waiting records, grouped by "channel|token".
     */
    synchronized Map<String, List<LogEntity>> queryLogs() {
        Map<String, List<LogEntity>> result = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            // At most QUERY_LIMIT rows, lowest _id first; later rows wait for another query.
            cursor = getReadableDatabase().query(TABLE, new String[]{"_id", "channel", "token", "content"},
                    null, null, null, null, "_id ASC", String.valueOf(QUERY_LIMIT));
            while (cursor.moveToNext()) {
                LogEntity entity = new LogEntity();
                entity._id = cursor.getLong(0);
                entity.reportChannel = cursor.getString(1);
                entity.token = cursor.getString(2);
                entity.content = cursor.getString(3);
                // A null channel or token still groups, as the text "null" in the key, and the
                // LinkedHashMap keeps groups in the order their first row appears: rows (a,t1),
                // (b,t2), (a,t1) give "a|t1" with two entries, then "b|t2" with one.
                String key = entity.reportChannel + "|" + entity.token;
                List<LogEntity> list = result.get(key);
                if (list == null) {
                    list = new ArrayList<>();
                    result.put(key, list);
                }
                list.add(entity);
            }
        } catch (Throwable ignored) {
        } finally {
            if (cursor != null) cursor.close();
        }
        // When the query fails partway, the rows read so far are still returned.
        return result;
    }

    synchronized void deleteUploadedLog(String id) {
        try {
            // id is the row id as text, such as String.valueOf of a LogEntity's _id.
            getWritableDatabase().delete(TABLE, "_id = ?", new String[]{id});
        } catch (Throwable ignored) {
        }
    }

    synchronized long count() {
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
            // Gives 0 both for an empty table and when counting fails.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } catch (Throwable e) {
            return 0;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    private static ContentValues values(Log log) {
        ContentValues values = new ContentValues();
        values.put("channel", log.reportChannel);
        values.put("token", log.token);
        values.put("content", LogConvertor.toJson(log).toString());
        values.put("ts", log.ts);
        return values;
    }

    private static void trim(SQLiteDatabase db) {
        try {
            // Keeps the MAX_ROWS highest ids and deletes the rest; a failure here is ignored, so
            // the insert still reports its own result.
            db.execSQL("DELETE FROM " + TABLE + " WHERE _id NOT IN (SELECT _id FROM " + TABLE
                    + " ORDER BY _id DESC LIMIT " + MAX_ROWS + ")");
        } catch (Throwable ignored) {
        }
    }
}
