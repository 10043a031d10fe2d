/*
 * Caches name cards in a SQLite table named vcard, one row per (info_id, type) pair. createTable
 * makes the table, addOrUpdate writes a UIInfo's fields into a row, and get reads a row back into
 * a new UIInfo. Both data methods wrap their database work in a Runnable handed to the
 * CommonDBProxy and reach the database through the CommonSQLiteHelper. addOrUpdate and get use the
 * same thirteen columns, so a field added to UIInfo must be added in createTable and in both
 * methods.
 */
package com.sankuai.xm.ui.controller.vcard.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sankuai.xm.base.tinyorm.ResultValue;
import com.sankuai.xm.ui.controller.db.CommonDBProxy;
import com.sankuai.xm.ui.controller.db.CommonSQLiteHelper;
import com.sankuai.xm.ui.entity.UIInfo;

/**
 * Des: 用户、群、公共号、客服的名片缓存，一行一个(info_id, type)
 */
public class VCardDBProxy {

    /**
     * Table name shared by createTable, get and addOrUpdate.
     */
    public static final String TABLE_NAME = "vcard";

    private CommonDBProxy mDBProxy;
    private CommonSQLiteHelper mSQLiteHelper;

    public VCardDBProxy(CommonDBProxy dbProxy, CommonSQLiteHelper sqLiteHelper) {
        mDBProxy = dbProxy;
        mSQLiteHelper = sqLiteHelper;
    }

    /**
     * IF NOT EXISTS turns a repeat call into a no-op, which also means an existing table keeps its
     * old columns if this column list changes.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "info_id INTEGER, type INTEGER, name TEXT, avatar_url TEXT, big_avatar_url TEXT,"
                + " user_type INTEGER, cid INTEGER, in_group INTEGER, passport TEXT, mobile TEXT,"
                + " description TEXT, status INTEGER, menu_feature INTEGER,"
                + " PRIMARY KEY (info_id, type))");
    }

    /**
     * 获取名片，没有时返回null
     */
    public UIInfo get(final long infoId, final short type) {
        // Carries the row out of the Runnable; get reads it just after execute returns, so a card
        // comes back only if the query has run by then.
        final ResultValue<UIInfo> result = new ResultValue<>();
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    // Both keys are bound as strings, e.g. infoId 42 and type 1 give the arguments
                    // "42" and "1"; the composite primary key lets at most one row match.
                    cursor = mSQLiteHelper.getReadableDatabase().query(TABLE_NAME, null, "info_id=? AND type=?",
                            new String[]{String.valueOf(infoId), String.valueOf(type)}, null, null, null);
                    // With no matching row the Runnable returns without setting result.
                    if (cursor == null || !cursor.moveToFirst()) {
                        return;
                    }
                    UIInfo info = new UIInfo();
                    info.infoId = cursor.getLong(cursor.getColumnIndex("info_id"));
                    info.type = cursor.getShort(cursor.getColumnIndex("type"));
                    info.name = cursor.getString(cursor.getColumnIndex("name"));
                    info.avatarUrl = cursor.getString(cursor.getColumnIndex("avatar_url"));
                    info.bigAvatarUrl = cursor.getString(cursor.getColumnIndex("big_avatar_url"));
                    info.userType = cursor.getShort(cursor.getColumnIndex("user_type"));
                    info.cid = cursor.getInt(cursor.getColumnIndex("cid"));
                    info.inGroup = cursor.getShort(cursor.getColumnIndex("in_group"));
                    info.passport = cursor.getString(cursor.getColumnIndex("passport"));
                    info.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
                    info.description = cursor.getString(cursor.getColumnIndex("description"));
                    info.status = cursor.getShort(cursor.getColumnIndex("status"));
                    info.menu_feature = cursor.getInt(cursor.getColumnIndex("menu_feature"));
                    result.setValue(info);
                } finally {
                    // Closes the cursor on every path, including the early return and an exception
                    // while reading columns.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
        return result.getValue();
    }

    /**
     * 增加或者替换名片
     */
    public void addOrUpdate(final UIInfo info) {
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("info_id", info.infoId);
                values.put("type", info.type);
                values.put("name", info.name);
                values.put("avatar_url", info.avatarUrl);
                values.put("big_avatar_url", info.bigAvatarUrl);
                values.put("user_type", info.userType);
                values.put("cid", info.cid);
                values.put("in_group", info.inGroup);
                values.put("passport", info.passport);
                values.put("mobile", info.mobile);
                values.put("description", info.description);
                values.put("status", info.status);
                values.put("menu_feature", info.menu_feature);
                // CONFLICT_REPLACE swaps the whole row when the (info_id, type) pair already
                // exists, so a second call for the same card overwrites every column with the new
                // UIInfo's values, nulls included.
                mSQLiteHelper.getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
        });
    }
}
