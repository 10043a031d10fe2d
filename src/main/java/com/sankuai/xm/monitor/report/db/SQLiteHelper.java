/*
 * Opens the report database with the default cursor factory; a new database gets its table from
 * ReportBean's annotations through TinyORM.
 */
package com.sankuai.xm.monitor.report.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sankuai.xm.base.tinyorm.TinyORM;

/**
 * Opens the report database and creates its statistics_report table from ReportBean.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    public SQLiteHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        TinyORM.getInstance().createTable(db, ReportBean.class);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, with its queued reports, and builds it anew.
        db.execSQL("DROP TABLE IF EXISTS statistics_report");
        onCreate(db);
    }
}
