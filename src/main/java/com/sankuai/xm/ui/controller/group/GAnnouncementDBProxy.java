/*
 * Reads and writes group announcements on PersonalDBProxy's database thread. get passes true to
 * execute and relies on the runnable having finished when it reads the ResultValue right after, so
 * its caller waits for the query. addOrUpdate only hands the write over and returns.
 */
package com.sankuai.xm.ui.controller.group;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sankuai.xm.base.tinyorm.ResultValue;
import com.sankuai.xm.base.tinyorm.TinyORM;
import com.sankuai.xm.ui.controller.db.PersonalDBProxy;
import com.sankuai.xm.ui.controller.group.bean.GroupAnnouncement;

/**
 * Des: 群公告的数据库操作，在PersonalDBProxy的数据库线程中执行
 */
public class GAnnouncementDBProxy {

    private PersonalDBProxy mDBProxy;

    public GAnnouncementDBProxy(PersonalDBProxy dbProxy) {
        mDBProxy = dbProxy;
    }

    /**
     * 获取群公告，没有时返回null
     */
    public GroupAnnouncement get(final long gid) {
        // Carries the row from the database thread back to the caller. It stays unset when gid has
        // no row, so get returns null.
        final ResultValue<GroupAnnouncement> resultValue = new ResultValue<>();
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = mDBProxy.getSQLiteDatabase();
                Cursor cursor = null;
                try {
                    cursor = db.query("group_announcement", null, "gid=?", new String[]{String.valueOf(gid)}, null, null, null);
                    // No row for gid leaves resultValue empty; the finally block still closes the
                    // cursor.
                    if (cursor == null || !cursor.moveToFirst()) {
                        return;
                    }
                    // gid is the table's primary key, so the first row is the only one.
                    resultValue.setValue(TinyORM.getInstance().query(GroupAnnouncement.class, cursor));
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }, true);
        return resultValue.getValue();
    }

    /**
     * 增加或者更新，cols为null时更新所有列
     */
    public void addOrUpdate(final GroupAnnouncement announcement, final String[] cols) {
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                // GroupController passes {"is_read"} here to change only the read mark.
                TinyORM.getInstance().insertOrUpdate(mDBProxy.getSQLiteDatabase(), announcement, cols, null);
            }
        });
    }
}
