// Stand-in for the vendor data-service library: the SQLite database a data-service cache keeps its entries in.
package com.dianping.dataservice.cache.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Each cache table holds entries by key: the key, the time stored and the data.
 */
public abstract class CacheDatabaseHelper extends SQLiteOpenHelper {

    public CacheDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * @param table a table name of the code's own, never user input
     */
    protected void createTable(SQLiteDatabase db, String table) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table
                + " (k TEXT PRIMARY KEY, t INTEGER NOT NULL, v BLOB)");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + table + "_t ON " + table + " (t)");
    }

    protected void dropTable(SQLiteDatabase db, String table) {
        db.execSQL("DROP TABLE IF EXISTS " + table);
    }
}
