/*
 * cacheLog appends one log per row. getCachedLogs reads every row in insertion order, and
 * removeCachedLogs deletes every row. All three are synchronized on the instance, so on one
 * instance a read and a clear from different threads do not interleave.
 */
package com.dianping.base.push.pushservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The statistics logs that could not be sent yet, in a local database, oldest first.
 */
public class StatisticsDBManager extends SQLiteOpenHelper {

    private static final String DB_NAME = "push_statistics.db";
    private static final String TABLE = "logs";

    public StatisticsDBManager(Context context) {
        // Schema version 1. onUpgrade has nothing to migrate at this version.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps _id rising, so ordering by _id gives the order the logs were cached
        // in.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, log TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void cacheLog(String log) {
        ContentValues values = new ContentValues();
        values.put("log", log);
        getWritableDatabase().insert(TABLE, null, values);
    }

    public synchronized ArrayList<String> getCachedLogs() {
        ArrayList<String> logs = new ArrayList<String>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"log"}, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                logs.add(cursor.getString(0));
            }
        } finally {
            // Closed in finally, so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return logs;
    }

    public synchronized void removeCachedLogs() {
        // A null where-clause deletes all rows, including any cached after the last read.
        getWritableDatabase().delete(TABLE, null, null);
    }
}
