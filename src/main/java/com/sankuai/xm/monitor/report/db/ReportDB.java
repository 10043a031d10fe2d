/*
 * Stores statistics report records in a local SQLite table named statistics_report and lets
 * callers insert, query, update and delete them. Every operation fetches the database from the
 * helper built by init, so init must run before any other call, and again after close. Single and
 * batch inserts go through TinyORM, and query results are mapped back to ReportBean objects by
 * TinyORM. A record counts as pending when its status is 1 or 10, and each pending query returns
 * at most LIMIT_SIZE rows. Batch methods wrap their loop in one transaction so a failure partway
 * commits nothing.
 */
package com.sankuai.xm.monitor.report.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sankuai.xm.base.tinyorm.TinyORM;

import java.util.ArrayList;
import java.util.List;

public class ReportDB {

    /**
     * Cap on rows returned by each pending-report query; it is appended as a LIMIT clause after
     * the ORDER BY text because the query call used here takes no separate limit.
     */
    private static final int LIMIT_SIZE = 300;
    private static final int VERSION = 1;
    private static final String DBNAME = "dx_sdk_statistics_report.db";
    private SQLiteHelper mSQLiteHelper;

    private ReportDB() {
        super();
    }

    /**
     * The holder class is loaded only on first use, so the single instance is created lazily, and
     * class loading makes that creation happen only once.
     */
    public static ReportDB getInstance() {
        return ReportDBHolder.INSTANCE;
    }

    public void init(Context context) {
        mSQLiteHelper = new SQLiteHelper(context, DBNAME, VERSION);
    }

    /**
     * Unlike the list overload, this runs without a transaction or try block, so an insert failure
     * reaches the caller.
     */
    public void add(ReportBean reportBean) {
        SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
        TinyORM.getInstance().insert(db, reportBean);
    }

    public void add(List<ReportBean> reportBeenList) {
        if (reportBeenList == null || reportBeenList.isEmpty()) {
            return;
        }
        SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
        try {
            // If any insert throws, the catch skips setTransactionSuccessful and endTransaction
            // rolls back every insert in this batch, so the batch is stored whole or not at all.
            db.beginTransaction();
            for (int i = 0; i < reportBeenList.size(); i++) {
                TinyORM.getInstance().insert(db, reportBeenList.get(i));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * 删除id对应数据库的id字段
     */
    public void deleteReportById(int id) {
        SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
        // The int id is turned into a string bind argument; with id 7 the clause is id=? bound to
        // "7".
        db.delete("statistics_report", "id" + "=?", new String[]{id + ""});
    }

    /**
     * 根据id做删除
     */
    public void deleteReportByIds(List<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }

        SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            for (int i = 0; i < ids.size(); i++) {
                // Each inner call fetches the database from the helper itself, inside the
                // transaction opened here.
                deleteReportById(ids.get(i));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    public void deleteReports(List<ReportBean> reportBeanList) {
        if (reportBeanList == null || reportBeanList.isEmpty()) {
            return;
        }
        SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            for (int i = 0; i < reportBeanList.size(); i++) {
                ReportBean reportBean = reportBeanList.get(i);
                // Null entries are skipped rather than failing the whole batch.
                if (reportBean != null) {
                    deleteReportById(reportBean.id);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * Deletes rows with time at or before the given value and returns how many were removed; an
     * empty or null sType leaves the type filter out so every type matches.
     */
    public int deleteReportFromTime(String sType, long time) {


        SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();

        String whereClause = "time" + " <= ?";
        String[] whereArgs;
        if (!TextUtils.isEmpty(sType)) {
            String sTypeClause = "statistics_type" + "= ? and ";
            // The type test is prefixed, so the bind arguments must list sType before time. For
            // sType "net" and time 1000, the clause is statistics_type= ? and time <= ? with
            // arguments net and 1000.
            whereClause = sTypeClause + whereClause;
            whereArgs = new String[]{sType, time + ""};
        } else {
            whereArgs = new String[]{time + ""};
        }

        return db.delete("statistics_report", whereClause, whereArgs);
    }


    public void deleteReportByPriority(String sType, int priority, int priority1) {
        SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
        // BETWEEN includes both ends, so priorities 1 and 3 delete rows with priority 1, 2 or 3;
        // with the bounds reversed nothing matches.
        String whereClause = "priority" + " between ? and ? ";
        String[] whereArgs;
        if (!TextUtils.isEmpty(sType)) {
            String sTypeClause = "statistics_type" + "= ? and ";
            whereClause = sTypeClause + whereClause;
            whereArgs = new String[]{sType, priority + "", priority1 + ""};
        } else {
            whereArgs = new String[]{priority + "", priority1 + ""};
        }
        db.delete("statistics_report", whereClause, whereArgs);

    }


    public void deleteReport(ReportBean reportBean) {
        SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
        TinyORM.getInstance().delete(db, reportBean);
    }


    /**
     * 删除所有的report表记录
     */
    public void deleteAllReports() {
        SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
        try {
            db.delete("statistics_report", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取上报数据条数
    public int getReportCount() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
            // Counts only pending rows, status 1 or 10, and returns 0 when the cursor is null or
            // the query throws.
            String strStatus = "status=1 or status=10";
            String selection = strStatus;
            String[] whereArgs = null;
            cursor = db.query("statistics_report", null, selection, whereArgs, null, null, null);

            if (cursor == null) {
                return 0;
            }
            return cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }


    /**
     * 按优先级查询需要上报的(STATUS=1 or STATUS = 10 )条目
     */
    public List<ReportBean> queryNeedToReportsByPriority(String sType, int priority) {
        Cursor cursor = null;
        try {

            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
            String strStatus = "(status=1 or status=10) and ";
            String selection = strStatus + "priority" + " = ? ";
            String[] whereArgs;
            if(!TextUtils.isEmpty(sType)){
                String sTypeClause = "statistics_type" + "= ? and ";
                selection = sTypeClause + selection;
                whereArgs = new String[]{sType, priority + ""};
            }else{
                whereArgs = new String[]{priority + ""};
            }
            // The LIMIT rides on the ORDER BY string: this yields time DESC LIMIT 300.
            String orderBy = "time" + " DESC " + "LIMIT " + LIMIT_SIZE;

            cursor = db.query("statistics_report", null, selection, whereArgs, null, null, orderBy);

            if (cursor == null) {
                return null;
            }
            List<ReportBean> reportBeanList = new ArrayList<>();

            while (cursor.moveToNext()) {

                ReportBean record = TinyORM.getInstance().query(ReportBean.class, cursor);
                // Rows TinyORM cannot map come back as null and are dropped, so the list may be
                // shorter than the cursor count.
                if (record != null) {
                    reportBeanList.add(record);
                }
            }

            return reportBeanList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }


    //根据优先级(START_PRIORITY-END_PRIORITY)查询需要上报的条目
    public List<ReportBean> queryNeedToReportsByPriority(String sType, int startPriority, int endPriority) {

        return queryReports(sType, "priority", startPriority, endPriority);
    }

    //根据时间间隔（START_TIME-END_TIME）查询需要上报的条目
    public List<ReportBean> queryNeedToReportsByTime(String sType, long startTime, long endTime) {

        return queryReports(sType, "time", startTime, endTime);
    }

    /**
     * columName is joined into the SQL text, not bound, so it must be a real column name such as
     * priority or time. Both bounds are inclusive. Results are pending rows only, newest first,
     * capped at LIMIT_SIZE; the method returns null on error and an empty list when nothing
     * matches.
     */
    public List<ReportBean> queryReports(String sType, String columName, long start, long end) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
            String strStatus = "(status=1 or status=10) and ";
            String selection = strStatus + columName + " between ? and ? ";
            String[] whereArgs;
            if(!TextUtils.isEmpty(sType)){
                String sTypeClause = "statistics_type" + "= ? and ";
                selection = sTypeClause + selection;
                whereArgs = new String[]{sType, start + "", end + ""};
            }else{
                // Without a type filter only the two range bounds are bound, in start then end
                // order.
                whereArgs = new String[]{ start + "", end + ""};
            }
            String orderBy = "time" + " DESC " + "LIMIT " + LIMIT_SIZE;

            cursor = db.query("statistics_report", null, selection, whereArgs, null, null, orderBy);

            if (cursor == null) {
                return null;
            }
            List<ReportBean> reportBeanList = new ArrayList<>();

            while (cursor.moveToNext()) {

                ReportBean record = TinyORM.getInstance().query(ReportBean.class, cursor);
                if (record != null) {
                    reportBeanList.add(record);
                }
            }

            return reportBeanList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Unlike the other queries, this sorts by calendar day instead of exact time, so rows from the
     * same day come out lowest priority value first.
     */
    public List<ReportBean> queryAllNeedToReports( ) {
        Cursor cursor = null;
        try {
            List<ReportBean> reportBeanList = new ArrayList<>();

            SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
            String strStatus = "status=1 or status=10";
            String selection = strStatus ;

            // 先按天（sqlite的date函数）倒序，再按priority升序排序
            String orderBy = " date(" + "time" + "/1000" + "," + "'unixepoch'" + "," + "'localtime'"+")" + " DESC" + " ," + "priority" + " ASC " + "LIMIT " + LIMIT_SIZE;

            cursor = db.query("statistics_report", null, selection, null, null, null, orderBy);

            if (cursor == null) {
                return null;
            }

            while (cursor.moveToNext()) {

                ReportBean record = TinyORM.getInstance().query(ReportBean.class, cursor);
                if (record != null) {
                    reportBeanList.add(record);
                }
            }

            return reportBeanList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }


    public void updateReportStatusById(int id, int status) {
        SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("status", status);
        db.update("statistics_report", values, "id" + "= ? ", new String[]{id + ""});
    }

    /**
     * ids must not be null, because its size is read before the try block. An empty list commits
     * an empty transaction.
     */
    public void updateReportStatusByIds(List<Integer> ids, int status) {
        SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
        int size = ids.size();

        try {
            db.beginTransaction();
            for (int i = 0; i < size; i++) {
                int id = ids.get(i);
                ContentValues values = new ContentValues();
                values.put("status", status);
                // A fresh ContentValues is built for each row; each update touches only the row
                // whose id matches.
                db.update("statistics_report", values, "id" + "= ? ", new String[]{id + ""});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }


    /**
     * With no where clause this sets the status of every row in the table, pending or not.
     */
    public void updateReportStatus(int status) {
        SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("status", status);
            db.update("statistics_report", values, null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }


    /**
     * 更新数据库中对应的ReportBean的Status
     */
    public void updateReportStatus(List<ReportBean> reportBeenList, int status) {
        SQLiteDatabase db = mSQLiteHelper.getWritableDatabase();
        // The list must not be null. A null element throws inside the try block, which rolls back
        // the status changes already made in this batch.
        int size = reportBeenList.size();

        try {
            db.beginTransaction();
            for (int i = 0; i < size; i++) {
                ReportBean reportBean = reportBeenList.get(i);
                int id = reportBean.id;
                ContentValues values = new ContentValues();
                values.put("status", status);
                db.update("statistics_report", values, "id" + "= ? ", new String[]{id + ""});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }

    }

    /**
     * The helper is cleared even if closing it throws, so init must be called again before any
     * further database access.
     */
    public void close() {
        try {
            if (mSQLiteHelper != null) {
                mSQLiteHelper.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mSQLiteHelper = null;
    }

    private static class ReportDBHolder {
        private static ReportDB INSTANCE = new ReportDB();
    }
}
