/*
 * Maps CrashEntity objects to and from rows of the crash table through the shared CacheDBHelper.
 * The static initializer fetches that helper when the class loads, and CacheDBHelper.init must
 * have run before any method here is called.
 */
package com.meituan.metrics.cache.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.meituan.metrics.crash.CrashEntity;

import java.util.ArrayList;
import java.util.List;

public class CrashDao {
    private static CacheDBHelper mDB;

    static {
        mDB = CacheDBHelper.getInstance();
    }

    /**
     * Returns true whatever the delete reports. A failed delete is reported by
     * CacheDBHelper.delete through Metrics.
     */
    public static boolean deleteCrashData(String[] guids) {
        mDB.delete(CacheDBHelper.CRASH_TABLE_NAME, CacheDBHelper.CRASH_GUID + "=?", guids);
        return true;
    }

    /**
     * Reads up to size rows in descending id order, so the newest crash comes first. An empty list
     * is returned when the query yields no cursor or throws, and the finally block closes any
     * cursor that was opened.
     */
    public static List<CrashEntity> getCrashData(int size) {
        List<CrashEntity> crashEntityList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = mDB.query(CacheDBHelper.CRASH_TABLE_NAME,
                    new String[]{
                            CacheDBHelper.CRASH_LOG,
                            CacheDBHelper.CRASH_GUID,
                            CacheDBHelper.CRASH_ACTIVITY,
                            CacheDBHelper.CRASH_VERSION,
                            CacheDBHelper.CRASH_OPTION,
                            CacheDBHelper.CRASH_TS,
                            CacheDBHelper.CRASH_CH,
                            CacheDBHelper.CRASH_CITY,
                            CacheDBHelper.CRASH_OS,
                            CacheDBHelper.CRASH_NET,
                            CacheDBHelper.CRASH_UUID,},
                    null,
                    null,
                    null,
                    null,
                    CacheDBHelper.CRASH_ID + " DESC",
                    String.valueOf(size));
            if (null == cursor) {
                return crashEntityList;
            }
            if (cursor.moveToFirst()) {
                do {
                    CrashEntity crashEntity = new CrashEntity();
                    // Column indexes follow the projection order above, so reordering that array
                    // requires changing these indexes too.
                    crashEntity.setLog(cursor.getString(0));
                    crashEntity.setGuid(cursor.getString(1));
                    crashEntity.setCrashActivityName(cursor.getString(2));
                    crashEntity.setcVersion(cursor.getString(3));
                    // Option is set only when it is non-empty; otherwise the entity keeps its own
                    // default.
                    if (!TextUtils.isEmpty(cursor.getString(4))) {
                        crashEntity.setOption(cursor.getString(4));
                    }
                    crashEntity.setTs(cursor.getLong(5));
                    crashEntity.setCh(cursor.getString(6));
                    // City is read as a long to match its INTEGER column.
                    crashEntity.setCity(cursor.getLong(7));
                    crashEntity.setOs(cursor.getString(8));
                    crashEntity.setNet(cursor.getString(9));
                    crashEntity.setUuid(cursor.getString(10));

                    crashEntityList.add(crashEntity);
                } while (cursor.moveToNext());
            }
        } catch (Throwable th) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return crashEntityList;
    }

    /**
     * Returns true once the row has been passed to insert, even if insert fails and returns -1.
     * The insert first trims the crash table to its configured limit.
     */
    public static boolean addCrashData(CrashEntity crashEntity) {
        if (null == crashEntity) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(CacheDBHelper.CRASH_LOG, crashEntity.getLog());
        values.put(CacheDBHelper.CRASH_GUID, crashEntity.getGuid());
        values.put(CacheDBHelper.CRASH_ACTIVITY, crashEntity.getCrashActivityName());
        values.put(CacheDBHelper.CRASH_VERSION, crashEntity.getcVersion());
        values.put(CacheDBHelper.CRASH_OPTION, crashEntity.getOption());
        values.put(CacheDBHelper.CRASH_TS, crashEntity.getTs());
        values.put(CacheDBHelper.CRASH_CH, crashEntity.getCh());
        values.put(CacheDBHelper.CRASH_CITY, crashEntity.getCity());
        values.put(CacheDBHelper.CRASH_OS, crashEntity.getOs());
        values.put(CacheDBHelper.CRASH_NET, crashEntity.getNet());
        values.put(CacheDBHelper.CRASH_UUID, crashEntity.getUuid());
        mDB.insert(CacheDBHelper.CRASH_TABLE_NAME, values);
        return true;
    }
}
