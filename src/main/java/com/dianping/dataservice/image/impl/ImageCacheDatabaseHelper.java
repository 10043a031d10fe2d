/*
 * Sets up the SQLite database file behind the image cache, with a fixed schema version and two
 * tables named thumb and photo, built through helpers inherited from CacheDatabaseHelper.
 */
package com.dianping.dataservice.image.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dianping.dataservice.cache.impl.CacheDatabaseHelper;

/**
 * 数据库存储的帮助类
 */
public class ImageCacheDatabaseHelper extends CacheDatabaseHelper {

    private static final String DATABASE_NAME = "photo.db";

    private static final int DATABASE_VERSION = 5;

    public ImageCacheDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, "thumb");
        createTable(db, "photo");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTable(db, "thumb");
        dropTable(db, "photo");
        // onCreate runs last so both tables exist again after the drops, whatever the old version
        // was.
        onCreate(db);// 重建表
    }
}
