/*
 * Opens the service worker SQLite database and defines its two tables: a per-scope cache table and
 * a per-scope config table. getInstance lazily builds a single helper from the manager's context.
 * When the database file does not exist yet, it first runs the upgrade path with the
 * pseudo-version -1, which deletes the on-disk base dir, so cached files start over together with
 * a new database. The tables themselves are created in onCreate, which the platform calls when it
 * first opens the database.
 */
package com.dianping.titans.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sankuai.meituan.android.knb.KNBWebManager;

import java.io.File;

public class SWDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "knb_sw_db";
    private static final String DB_NAME = "sw.db";
    private static final int DB_VERSION_NONE = -1;
    private static final int DB_VERSION = 1;

    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully built
     * helper.
     */
    private static volatile SWDBHelper mInstance;

    private SWDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static SWDBHelper getInstance() {
        if (mInstance == null) {
            synchronized (SWDBHelper.class) {
                if (mInstance == null) {

                    ServiceWorkerManager swm = ServiceWorkerManager.getInstance();
                    // Throws IllegalStateException when there is no manager, since the context
                    // comes from it.
                    if (swm == null) {
                        throw new IllegalStateException("no manager");
                    }
                    Context ctx = swm.getContext();
                    SWDBHelper helper = new SWDBHelper(ctx);
                    File file = ctx.getDatabasePath(DB_NAME);
                    if (!file.exists()) {
                        if (KNBWebManager.isDebug()) {
                            Log.w(TAG, "no db exists, do clear");
                        }
                        // Passing a null database works only because onUpgrade does not touch db
                        // on this path.
                        helper.onUpgrade(null, DB_VERSION_NONE, DB_VERSION);
                    }
                    mInstance = helper;
                }
            }
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // In debug mode the same statements are built only to be logged; they are executed below.
        if (KNBWebManager.isDebug()) {
            final String CREATE_CACHE = "CREATE TABLE IF NOT EXISTS cache ( "
                + "id  integer PRIMARY KEY autoincrement , "
                + "key text not null , "
                + "scope text not null , "
                + "hc integer not null default 0 , "
                + "stamp int8 not null default 0 , "
                + "hash text , "
                + "header text " + "); ";
            final String CREATE_CONFIG = "CREATE TABLE IF NOT EXISTS s_config ( "
                + "id  integer PRIMARY KEY autoincrement , "
                + "scope text not null , "
                + "url text , "
                + "file text , "
                + "mime text , "
                + "headers text , "
                + "maxAge integer not null default 0 , "
                + "exclude integer not null default 0 , "
                + "noQuery integer not null default 0 , "
                + "hash text "
                + "); ";
            Log.d(TAG, "cache: " + CREATE_CACHE + " config: " + CREATE_CONFIG);
        }

        // Both tables are created in one transaction. If either statement throws, the error is
        // only logged and endTransaction rolls back, leaving neither table in place.
        db.beginTransaction();
        try {
            final String CREATE_CACHE = "CREATE TABLE IF NOT EXISTS cache ( "
                + "id  integer PRIMARY KEY autoincrement , "
                + "key text not null , " + "scope text not null , "
                + "hc integer not null default 0 , "
                + "stamp int8 not null default 0 , " + "hash text , "
                + "header text " + "); ";
            db.execSQL(CREATE_CACHE);

            final String CREATE_CONFIG = "CREATE TABLE IF NOT EXISTS s_config ( "
                + "id  integer PRIMARY KEY autoincrement , "
                + "scope text not null , "
                + "url text , "
                + "file text , "
                + "mime text , "
                + "headers text , "
                + "maxAge integer not null default 0 , "
                + "exclude integer not null default 0 , "
                + "noQuery integer not null default 0 , "
                + "hash text "
                + "); ";
            db.execSQL(CREATE_CONFIG);

            db.setTransactionSuccessful();
        } catch (Throwable e) {
            if (KNBWebManager.isDebug()) {
                Log.e(TAG, null, e);
            }
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (KNBWebManager.isDebug()) {
            Log.d(TAG, "onUpgrade: " + oldVersion + " - " + newVersion);
        }
        // Only the -1 pseudo-version from getInstance does anything here; real version changes
        // leave the existing tables as they are.
        if (oldVersion == DB_VERSION_NONE) {
            try {
                FileUtil.deleteFileForce(FileUtil.getBaseDir());
            } catch (Throwable e) {
                if (KNBWebManager.isDebug()) {
                    Log.e(TAG, null, e);
                }
            }
        }
    }
}
