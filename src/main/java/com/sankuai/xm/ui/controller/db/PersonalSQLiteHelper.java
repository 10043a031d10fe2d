/*
 * Supplies SQLiteOpenHelper's hooks for one user's database. On creation, TableManager builds the
 * tables declared by GroupMember and GroupAnnouncement. On any version change, both tables are
 * dropped and rebuilt empty.
 */
package com.sankuai.xm.ui.controller.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sankuai.xm.base.tinyorm.TableManager;
import com.sankuai.xm.ui.controller.group.bean.GroupAnnouncement;
import com.sankuai.xm.ui.controller.group.bean.GroupMember;

/**
 * Opens one user's IMKit database and creates the group member and announcement tables.
 */
public class PersonalSQLiteHelper extends SQLiteOpenHelper {

    public PersonalSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        TableManager.createTables(db, GroupMember.class, GroupAnnouncement.class);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // These names match the @Table names on the two beans. Stored members and read marks are
        // lost, and GroupController refetches them when it finds nothing stored.
        db.execSQL("DROP TABLE IF EXISTS group_member");
        db.execSQL("DROP TABLE IF EXISTS group_announcement");
        onCreate(db);
    }
}
