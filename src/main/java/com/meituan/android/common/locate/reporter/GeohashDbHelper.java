/*
 * Creates and upgrades the SQLite database that caches geohash-to-address rows, one database file
 * per process. The schema is a single table whose column names match the public constants that
 * GeohashDbManager uses for inserts and reads. Any version change drops the table, so cached rows
 * do not survive an upgrade.
 */
package com.meituan.android.common.locate.reporter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meituan.android.common.locate.provider.ProcessInfoProvider;
import com.meituan.android.common.locate.util.LogUtils;

public class GeohashDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "GeohashDb.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which
     * discards every cached row.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String TAG = "GeohashDbHelper ";
    public static final String TABLE_NAME = "GeohashTable";
    public static final String COLUMN_GEOHASH_KEY = "GEOHASH";
    public static final String COLUMN_ADDRESS_FULL_INFO = "ADDRESS";
    public static final String COLUMN_COUNTRY = "COUNTRY";
    public static final String COLUMN_PROVINCE = "PROVINCE";
    public static final String COLUMN_CITY = "CITY";
    public static final String COLUMN_DISTRICT = "DISTRICT";

    /**
     * The database file name depends on the calling process, so each process opens its own
     * database through this helper.
     */
    public GeohashDbHelper(Context context) {
        super(context, getDBName(context), null, DATABASE_VERSION);
    }

    private static String getDBName(Context context) {
        String currentProcessName = ProcessInfoProvider.getInstance(context).getDirSafeProcessName();
        return currentProcessName + DATABASE_NAME;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A failure here is only logged, so the helper still opens the database, and later queries
        // on the missing table fail in the callers' own catch blocks.
        try {
            StringBuffer sBuffer = new StringBuffer();
            sBuffer.append("CREATE TABLE IF NOT EXISTS [GeohashTable] (");
            // AUTOINCREMENT keeps _id values from being reused after deletes.
            // GeohashDbManager.deleteInfo depends on this to find the newest rows by id, and it
            // reads _id as column 0 because it is declared first.
            sBuffer.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
            sBuffer.append("[GEOHASH] TEXT,");
            sBuffer.append("[ADDRESS] TEXT,");
            sBuffer.append("[COUNTRY] TEXT,");
            sBuffer.append("[PROVINCE] TEXT,");
            sBuffer.append("[CITY] TEXT,");
            sBuffer.append("[DISTRICT] TEXT)");
            db.execSQL(sBuffer.toString());
            LogUtils.d(TAG + "GeohashDatabase is created");
        } catch (Exception e) {
            LogUtils.d(TAG + "create GeohashDatabase exception: " + e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change, up or down, recreates the table empty instead of migrating the rows.
        if (newVersion != oldVersion) {
            try {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                onCreate(db);
                LogUtils.d(TAG + "upgrade GeohashDatabase success");
            } catch (Exception e) {
                LogUtils.d(TAG + "upgrade GeohashDatabase exception: " + e.getMessage());
            }
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        LogUtils.d(TAG + "GeohashDatabase is Opened");
    }
}
