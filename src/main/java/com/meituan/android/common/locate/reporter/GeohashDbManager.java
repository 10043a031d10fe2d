/*
 * Reads and writes the cached geohash address rows through one process-wide instance. Every public
 * operation opens the shared database handle if it is closed, does its work, and closes the handle
 * again, so no connection stays open between calls. getInfo loads all rows into a caller map and
 * the in-memory LocationUtils cache. deleteInfo trims the table to the most recent RECORDS_LIMIT
 * ids. All methods except closeDB are synchronized on the instance, so they run one at a time.
 */
package com.meituan.android.common.locate.reporter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LocationUtils.GeoCoderInfo;
import com.meituan.android.common.locate.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class GeohashDbManager {
    private static final String TAG = "GeohashDbManager ";
    /**
     * Created once by getGeohashDbManagerInstance and then shared.
     */
    private static GeohashDbManager manager;
    private GeohashDbHelper helper;
    /**
     * Shared handle that each method closes when it finishes. It is reopened on demand, so it may
     * be null or closed between calls.
     */
    private SQLiteDatabase db;
    private static final int RECORDS_LIMIT = 30; // 本地保留 30 条地址

    // 设置为私有
    private GeohashDbManager(Context context) {
        helper = new GeohashDbHelper(context);
        try {
            db = helper.getWritableDatabase();
        } catch (Throwable e) {
            LogUtils.d(TAG + "getWritableDatabase exception: " + e.getMessage());
        }
    }

    /**
     * The context from the first call creates the helper. Contexts passed later are ignored.
     */
    public static synchronized GeohashDbManager getGeohashDbManagerInstance(Context context) {
        if (manager == null) {
            manager = new GeohashDbManager(context);
        }
        return manager;
    }

    /**
     * A null geoHashObj only closes the handle; nothing is inserted. The insert adds a new row
     * even when the key already exists, so duplicates are possible and are resolved in getInfo.
     */
    public synchronized void addInfo(String key, GeoCoderInfo geoHashObj) {
        if (geoHashObj == null) {
            closeDB();
            return;
        }

        try {
            ContentValues value = new ContentValues();
            value.clear();
            value.put(GeohashDbHelper.COLUMN_GEOHASH_KEY, key);
            value.put(GeohashDbHelper.COLUMN_ADDRESS_FULL_INFO, geoHashObj.getFullInfo());
            value.put(GeohashDbHelper.COLUMN_COUNTRY, geoHashObj.getCountry());
            value.put(GeohashDbHelper.COLUMN_PROVINCE, geoHashObj.getProvince());
            value.put(GeohashDbHelper.COLUMN_CITY, geoHashObj.getCity());
            value.put(GeohashDbHelper.COLUMN_DISTRICT, geoHashObj.getDistrict());
            // A failed open in the constructor, or a closeDB by an earlier call, leaves the handle
            // unusable, so it is reopened before each write.
            if (db == null || !db.isOpen()) {
                db = helper.getWritableDatabase();
            }
            db.insert(GeohashDbHelper.TABLE_NAME, null, value);
            LogUtils.d(TAG + "addInfo success");
        } catch (Throwable e) {
            LogUtils.d(TAG + "addInfo exception :" + e.getMessage());
        } finally {
            closeDB();
        }
    }

    /**
     * Copies every row whose key is not already in the map into both the map and LocationUtils'
     * memory cache. If map is null, a local map is used only to skip duplicates. Returns false
     * when the query fails or reading a row throws, and true otherwise, including for an empty
     * table.
     */
    public synchronized boolean getInfo(Context context, Map<String, GeoCoderInfo> map) {
        boolean result = false;
        if (map == null) {
            LogUtils.d(TAG + "map is null");
            map = new HashMap<String, GeoCoderInfo>();
        }
        Cursor cursor = queryTheCursor();
        if (cursor != null) {
            try {
                // On an empty table the cursor is already after the last row, so the loop is
                // skipped and the result is still true.
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    String row_key = cursor.getString(cursor
                            .getColumnIndex(GeohashDbHelper.COLUMN_GEOHASH_KEY));

                    GeoCoderInfo mapView = map.get(row_key);
                    // Keys already present are skipped. With duplicate rows for a key, only the
                    // first one returned is loaded.
                    if (mapView == null) {

                        GeoCoderInfo geoHashObj = new GeoCoderInfo();
                        geoHashObj.setInfo(cursor.getString(cursor
                                .getColumnIndex(GeohashDbHelper.COLUMN_ADDRESS_FULL_INFO)));
                        geoHashObj.setCountry(cursor.getString(cursor
                                .getColumnIndex(GeohashDbHelper.COLUMN_COUNTRY)));
                        geoHashObj.setProvince(cursor.getString(cursor
                                .getColumnIndex(GeohashDbHelper.COLUMN_PROVINCE)));
                        geoHashObj.setCity(cursor.getString(cursor
                                .getColumnIndex(GeohashDbHelper.COLUMN_CITY)));
                        geoHashObj.setDistrict(cursor.getString(cursor
                                .getColumnIndex(GeohashDbHelper.COLUMN_DISTRICT)));

                        LogUtils.d(TAG + "addGeoHashs2Mem " + row_key + geoHashObj.getFullInfo());
                        LocationUtils.addGeoHashs2Mem(row_key, geoHashObj);
                        map.put(row_key, geoHashObj);
                    }
                    cursor.moveToNext();
                }
                // Set only after the loop has read every row, so a failure partway leaves the
                // result false, even though earlier rows have already been added to the map and
                // cache.
                result = true;
                LogUtils.d(TAG + " getGeohash success");
            } catch (Exception e) {
                LogUtils.d(TAG + " getGeohash exception: " + e.getMessage());
            } finally {
                // anyhow, close the cursor obj.
                cursor.close();
                closeDB();
            }
        }
        return result;
    }

    /**
     * Does nothing while the table has at most RECORDS_LIMIT rows. Otherwise it deletes by id,
     * treating the row the cursor returns last as the newest.
     */
    public synchronized void deleteInfo() {
        Cursor cursor = queryTheCursor();
        if (cursor != null) {
            try {
                int totalNum = cursor.getCount();
                if (totalNum > RECORDS_LIMIT) {
                    LogUtils.d(TAG + "deleteInfo");
                    // ids keep growing after deletions, so keep the newest records by the last id
                    cursor.moveToLast();
                    // Column 0 is _id, because SELECT * returns columns in table order.
                    int lastId = cursor.getInt(0);
                    // For example, with 35 rows numbered 16 to 50, lastId is 50 and rows with _id
                    // up to 20 are deleted, which leaves 21 to 50, exactly 30 rows. Gaps in the
                    // ids leave fewer than 30 rows.
                    db.delete(GeohashDbHelper.TABLE_NAME, "_id <= ?",
                            new String[]{String.valueOf(lastId - RECORDS_LIMIT)});
                }
            } catch (Exception e) {
                LogUtils.d(TAG + "delete Geohash error: " + e.getMessage());
            } finally {
                cursor.close();
                closeDB();
            }
        }
    }

    public synchronized void deleteAll() {
        try {
            if (db == null || !db.isOpen()) {
                db = helper.getWritableDatabase();
            }
            db.execSQL("DELETE from " + GeohashDbHelper.TABLE_NAME);
        } catch (Exception e) {
            LogUtils.d(TAG + "deleteAll exception : " + e.getMessage());
        } finally {
            closeDB();
        }
    }

    /**
     * Returns the _id of the last row the query returns, or 0 when the table is empty or the query
     * fails. The early returns still pass through finally, so the cursor and the database are
     * closed on every path.
     */
    public synchronized int getCurrId() {
        Cursor cursor = null;
        int currentId = 0;
        try {
            cursor = queryTheCursor();
            if (cursor == null) {
                return currentId;
            }
            if (cursor.getCount() == 0) {
                return currentId;
            }
            cursor.moveToLast();
            currentId = cursor.getInt(0);
        } catch (Exception e) {
            LogUtils.d(TAG + "getCurrId exception: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDB();
        }
        return currentId;
    }

    /**
     * Opens the handle if needed and returns a cursor over every row, or null on failure. The
     * handle stays open, so the caller must close both the cursor and the database, as each method
     * here does in its finally block.
     */
    public synchronized Cursor queryTheCursor() {
        Cursor c = null;
        try {
            if (db == null || !db.isOpen()) {
                db = helper.getWritableDatabase();
            }
            c = db.rawQuery("SELECT * FROM " + GeohashDbHelper.TABLE_NAME, null);
        } catch (Throwable t) {
            LogUtils.log(getClass(), t);
        }
        return c;
    }

    /**
     * Not synchronized and does not clear the field; the methods above reopen through the helper
     * when they find the handle closed.
     */
    public void closeDB() {
        if (null != db) {
            db.close();
            LogUtils.d(TAG + "db closed");
        }
    }
}
