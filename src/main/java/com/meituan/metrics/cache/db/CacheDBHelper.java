/*
 * Keeps one shared SQLite database for cached performance data. The database is opened lazily
 * through an SQLiteOpenHelper built in init, which must run before any other method here is
 * called. Crash records live in a table whose columns are added by ALTER statements on creation
 * and on upgrade, and a second table holds one JSON page-count record per day. Query, insert,
 * update and delete share one lock and fetch the writable database. Insert and update swallow
 * failures and return -1, while delete reports its failure through Metrics.storeCrash and also
 * returns -1. Each insert first trims the oldest rows so the crash table stays within the
 * configured maximum.
 */
package com.meituan.metrics.cache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.config.MetricsConfig;
import com.meituan.metrics.util.TimeUtil;

import java.util.HashMap;

public class CacheDBHelper {
    public static final String CRASH_TABLE_NAME = "tb_crash";
    public static final String CRASH_ID = "id";
    public static final String CRASH_LOG = "log";
    public static final String CRASH_GUID = "guid";
    public static final String CRASH_ACTIVITY = "activity";
    public static final String CRASH_VERSION = "version";
    public static final String CRASH_OPTION = "option";
    public static final String CRASH_TS = "ts";
    public static final String CRASH_UUID = "uuid";
    public static final String CRASH_CH = "ch";
    public static final String CRASH_CITY = "city";
    public static final String CRASH_OS = "os";
    public static final String CRASH_NET = "net";
    public static final String REPORTRECORD = "reportRecord";
    public static final String TIME = "time";
    public static final String PAGE_REPORT_COUNT_TABLE_NAME = "tb_page_report_count";
    /**
     * The page-count table has no key column; rows are found by their time value, which
     * addAndUpdatePageCountRecord sets to the start of the current day.
     */
    public static final String CREATE_TABLE_PAGE_REPORT_COUNT = "CREATE TABLE IF NOT EXISTS tb_page_report_count( " + REPORTRECORD + " text, " + TIME + " integer)";
    /**
     * 缓存的 anr 表名
     */
    public static final String ANR_TABLE_NAME = "tb_anr";
    /**
     * 缓存的帧率数据表名
     */
    public static final String FPS_SESSION_TABLE_NAME = "tb_fps_session";
    /**
     * 存储的 Crash 表名
     */
    public static final String STORE_CRASH_TABLE_NAME = "tb_store_crash";
    /**
     * 流量缓存表名
     */
    public static final String TRAFFIC_SESSION_TABLE_NAME = "tb_traffic_session";

    private static final String DB_NAME = "performance_cache.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases. Each step there is
     * keyed on the old version, so a new schema change needs its own oldVersion check.
     */
    private static final int DB_VERSION = 12;
    private static final String DROP_TABLE = "DROP TABLE IF EXISTS ";
    /**
     * Base crash table only: the uuid, city, os, ch and net columns are added afterwards by ALTER
     * statements, so both onCreate and onUpgrade run those after this statement.
     */
    private static final String CRASH_TABLE_CREATE_SENTENCE = "CREATE TABLE IF NOT EXISTS " + CRASH_TABLE_NAME + " (" +
            CRASH_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            CRASH_LOG + " TEXT, " +
            CRASH_GUID + " TEXT, " +
            CRASH_ACTIVITY + " TEXT, " +
            CRASH_OPTION + " TEXT, " +
            CRASH_TS + " INTEGER, " + CRASH_VERSION + " TEXT)";
    // 用于在数据库中进行数据清理
    private static final String DELETE_FORMAT = "DELETE FROM %s WHERE id IN(SELECT id FROM %s ORDER BY id ASC LIMIT %d)";
    /**
     * Null until init runs, and every access method dereferences it.
     */
    private SQLiteOpenHelper mDatabase;
    /**
     * Serializes query, insert, update and delete on the single instance.
     */
    private final Object mDBLock = new Object();
    /**
     * Volatile so a thread that skips the lock in getInstance still sees a fully constructed
     * object.
     */
    private static volatile CacheDBHelper mInstance = null;

    private CacheDBHelper() {

    }

    /**
     * Double-checked locking: the outer check avoids locking once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static CacheDBHelper getInstance() {
        if (null == mInstance) {
            synchronized (CacheDBHelper.class) {
                if (null == mInstance) {
                    mInstance = new CacheDBHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * Only builds the helper; SQLiteOpenHelper opens the file and runs onCreate or onUpgrade on
     * the first getWritableDatabase call. Calling init again replaces the helper.
     */
    public void init(final Context context) {

        mDatabase = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(CRASH_TABLE_CREATE_SENTENCE);
                // A fresh database goes straight to the current crash schema: the base table plus
                // the same five columns that onUpgrade adds for older versions.
                db.execSQL("ALTER TABLE " + CRASH_TABLE_NAME + " ADD uuid TEXT");
                db.execSQL("ALTER TABLE " + CRASH_TABLE_NAME + " ADD city INTEGER");
                db.execSQL("ALTER TABLE " + CRASH_TABLE_NAME + " ADD os TEXT");
                db.execSQL("ALTER TABLE " + CRASH_TABLE_NAME + " ADD ch TEXT");
                db.execSQL("ALTER TABLE " + CRASH_TABLE_NAME + " ADD net TEXT");
                // 每日上报的页面限次记录
                db.execSQL(CREATE_TABLE_PAGE_REPORT_COUNT);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Steps are cumulative. For example, a database at version 7 runs the <8, <11 and
                // <12 blocks in that order. Below 6 the crash table is dropped and rebuilt, losing
                // its rows, and the later ALTERs then add the extra columns back.
                if (oldVersion < 6) {
                    db.execSQL(DROP_TABLE + CRASH_TABLE_NAME);
                    db.execSQL(CRASH_TABLE_CREATE_SENTENCE);
                }
                if (oldVersion < 7) {
                    // 添加 uuid 字段
                    db.execSQL("ALTER TABLE " + CRASH_TABLE_NAME + " ADD uuid TEXT");
                }
                if (oldVersion < 8) {
                    db.execSQL("ALTER TABLE " + CRASH_TABLE_NAME + " ADD city INTEGER");
                    db.execSQL("ALTER TABLE " + CRASH_TABLE_NAME + " ADD os TEXT");
                    db.execSQL("ALTER TABLE " + CRASH_TABLE_NAME + " ADD ch TEXT");
                    db.execSQL("ALTER TABLE " + CRASH_TABLE_NAME + " ADD net TEXT");
                }
                // These four tables are dropped and are not recreated by this helper.
                if (oldVersion < 11) {
                    db.execSQL(DROP_TABLE + FPS_SESSION_TABLE_NAME);
                    db.execSQL(DROP_TABLE + ANR_TABLE_NAME);
                    db.execSQL(DROP_TABLE + TRAFFIC_SESSION_TABLE_NAME);
                    db.execSQL(DROP_TABLE + STORE_CRASH_TABLE_NAME);
                }
                if (oldVersion < 12) {
                    // 每日上报的页面限次记录
                    db.execSQL(CREATE_TABLE_PAGE_REPORT_COUNT);
                }
            }
        };
    }

    /**
     * Returns the live cursor, which the caller must close. The lock covers only creating the
     * cursor, not reading its rows.
     */
    public Cursor query(String table, String[] projection,
                        String selection, String[] selectionArgs, String groupBy,
                        String having, String orderBy, String limit) {
        synchronized (mDBLock) {
            SQLiteDatabase db = mDatabase.getWritableDatabase();
            if (null != db) {
                return db.query(table, projection, selection, selectionArgs, groupBy, having, orderBy, limit);
            }
            return null;
        }
    }

    public long insert(String table, ContentValues values) {
        synchronized (mDBLock) {
            long retval = -1L;
            try {
                SQLiteDatabase db = mDatabase.getWritableDatabase();
                // Trimming runs before the insert so the new row still fits under the crash limit.
                cleanup(db, table);
                if (null != db) {
                    retval = db.insert(table, null, values);
                }
            } catch (Throwable th) {

            }
            // Either -1 from a failure or the new row id from SQLiteDatabase.insert.
            return retval;
        }
    }

    public long update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        synchronized (mDBLock) {
            long retval = -1L;
            try {
                SQLiteDatabase db = mDatabase.getWritableDatabase();
                if (null != db) {
                    // SQLiteDatabase.update returns the number of rows changed, widened to long
                    // here.
                    retval = db.update(table, values, whereClause, whereArgs);
                }
            } catch (Throwable th) {

            }
            return retval;
        }
    }

    /**
     * Saves the whole map as one JSON row for today. It first tries to overwrite the row whose
     * time equals today's start, and inserts only when no row matched. Returns false for a null or
     * empty map or when anything throws. This method does not take mDBLock.
     */
    public boolean addAndUpdatePageCountRecord(HashMap<String, Integer> mPageReportCountMap) {
        if (mPageReportCountMap == null || mPageReportCountMap.size() == 0 ) {
            return false;
        }
        boolean flag = false;
        long currentTime = TimeUtil.getDayStartMillis();
        try {
            SQLiteDatabase db = mDatabase.getWritableDatabase();
            // Complex map key serialization makes Gson serialize map keys through their own
            // adapters; String keys are still written as a plain JSON object.
            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
            String reportRecord = gson.toJson(mPageReportCountMap);
            ContentValues cv = new ContentValues();
            cv.put(REPORTRECORD, reportRecord);
            cv.put(TIME, currentTime);
            // Because the where clause uses the day-start value, two saves on the same day update
            // one row rather than adding a second.
            if (db.update(PAGE_REPORT_COUNT_TABLE_NAME, cv, TIME + "=" + currentTime, null) <= 0) {
                db.insert(PAGE_REPORT_COUNT_TABLE_NAME, null, cv);
            }
            flag = true;
        } catch (Throwable th) {

        }
        return flag;
    }


    public int delete(String table, String selection, String[] selectionArgs) {
        synchronized (mDBLock) {
            int retval = -1;
            try {
                SQLiteDatabase db = mDatabase.getWritableDatabase();
                if (null != db) {
                    retval = db.delete(table, selection, selectionArgs);
                }
            } catch (Throwable thr) {
                // The failure is recorded as a stored crash through Metrics, and -1 is still
                // returned.
                Metrics.storeCrash(thr, 1, "CrashDeleteError", false);
            }
            return retval;
        }
    }

    /**
     * 在数据库的插入动作前按照约定的规则对数据库的数据记录数
     * 进行裁剪清理，清楚掉最前面的多少个数据，使得不发生溢出情况
     */
    private void cleanup(SQLiteDatabase database, String table) {
        if (null == database || null == table) {
            return;
        }
        // Errors are printed and ignored, so a failed trim never blocks the insert that follows.
        try {
            final long deleted = getDeletedCount(database, table);
            if (deleted > 0) {
                // Removes the lowest ids first, and because ids autoincrement these are the oldest
                // rows.
                String sql = String.format(DELETE_FORMAT, table, table, deleted);
                database.execSQL(sql);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取裁剪清理的个数
     *
     * @return 裁剪清理的个数
     */
    private long getDeletedCount(SQLiteDatabase database, String table) {
        // Only the crash table is capped, and only when an app config exists; any other table or a
        // missing config gives 0 and no trimming. Example: 10 rows with a maximum of 10 gives 10 -
        // 10 + 1 = 1, so one row is deleted and the insert brings the count back to 10. With 3
        // rows the result is -6, which cleanup ignores.
        MetricsConfig config = Metrics.getInstance().getAppConfig();
        if (config != null) {
            if (CRASH_TABLE_NAME.equals(table)) {
                return getCount(database, CRASH_TABLE_NAME) - config.getMaxCrashCount() + 1;
            }
        }
        return 0;
    }

    /**
     * 获取表对应的记录数
     *
     * @return 当前表中的记录数
     */
    private long getCount(SQLiteDatabase database, String table) {
        // A failed count yields 0, so the crash table is not trimmed unless the configured maximum
        // is below 1.
        long count = 0;
        try {
            Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM " + table, null);
            cursor.moveToFirst();
            count = cursor.getLong(0);
            cursor.close();
        } catch (Throwable th) {

        }
        return count;
    }


}
