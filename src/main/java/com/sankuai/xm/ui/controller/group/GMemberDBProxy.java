/*
 * Reads and writes rows of the group_member table in the per-user personal database, mapping
 * cursor rows to GroupMember through TinyORM. Each operation is a Runnable passed to
 * PersonalDBProxy.execute, so it runs on that proxy's DB queue thread. get blocks until its query
 * finishes and returns the row, getList reports through a callback on the queue thread, and the
 * writes return without waiting. Batch writes and replaceList each wrap their statements in a
 * single transaction.
 */
package com.sankuai.xm.ui.controller.group;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sankuai.xm.base.tinyorm.ResultValue;
import com.sankuai.xm.base.tinyorm.TinyORM;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.ui.controller.db.PersonalDBProxy;
import com.sankuai.xm.ui.controller.group.bean.GroupMember;

import java.util.ArrayList;
import java.util.List;

/**
 * Des: 提供数据库相关的操作
 */

public class GMemberDBProxy {

    private PersonalDBProxy mDBProxy;

    public GMemberDBProxy(PersonalDBProxy dbProxy){
        mDBProxy = dbProxy;
    }

    /**
     * 获取群成员信息
     */
    public GroupMember get(final long gid, final long uid) {
        // This holder carries the row out of the queued task and is left unset when no row
        // matches.
        final ResultValue<GroupMember> resultValue = new ResultValue<>();
        // The second argument, true, makes the caller block until the query has run. When already
        // on the DB thread, the task runs inline instead.
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = mDBProxy.getSQLiteDatabase();

                Cursor cursor = null;
                try {
                    // gid and uid are bound as string arguments, and passing null for the columns
                    // selects all of them.
                    cursor = db.query("group_member", null, "gid=? AND uid=?", new String[]{String.valueOf(gid), String.valueOf(uid)}, null, null, null);
                    if (cursor == null || cursor.getCount() <= 0) {
                        return;
                    }

                    // If several rows match, only the first is mapped.
                    cursor.moveToFirst();
                    GroupMember groupMember = TinyORM.getInstance().query(GroupMember.class, cursor);

                    resultValue.setValue(groupMember);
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
     * 获取群成员列表
     */
    public void getList(final long gid, final Callback<List<GroupMember>> callback) {
        // This call does not wait, so the callback runs later on the DB queue thread, not on the
        // caller's thread.
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = mDBProxy.getSQLiteDatabase();
                Cursor cursor = null;
                List<GroupMember> list = null;
                boolean completed = false;
                try {
                    cursor = db.query("group_member", null, "gid=?", new String[]{String.valueOf(gid)}, null, null, null);

                    if (cursor == null || cursor.getCount() <= 0) {
                        completed = true;
                        return;
                    }

                    list = new ArrayList<>();
                    // A fresh cursor starts before the first row, so the first moveToNext lands on
                    // row one.
                    while(cursor.moveToNext()) {
                        GroupMember groupMember = TinyORM.getInstance().query(GroupMember.class, cursor);

                        list.add(groupMember);
                    }
                    completed = true;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    // The callback is invoked from finally, so it also fires for an empty result.
                    // In that case it receives null, not an empty list. A query or row mapping
                    // that throws is reported as a failure.
                    if (callback != null) {
                        // An exception leaves completed false, so onFailure fires and the
                        // exception then still propagates to execute, which logs it.
                        if (completed) {
                            callback.onSuccess(list);
                        } else {
                            callback.onFailure(10019, "query failed.");
                        }
                    }
                }

            }
        });
    }

    /**
     * 增加或者更新
     */
    public void addOrUpdate(final GroupMember groupMember, final String[] cols) {
        // A single upsert runs without an explicit transaction, and cols is passed straight
        // through to TinyORM.
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = mDBProxy.getSQLiteDatabase();
                TinyORM.getInstance().insertOrUpdate(db, groupMember, cols, null);
            }
        });
    }

    public void addOrUpdate(final List<GroupMember> groupMemberList, final String[] cols) {
        // For a null or empty list, nothing is queued.
        if (groupMemberList == null || groupMemberList.isEmpty()) {
            return;
        }
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = mDBProxy.getSQLiteDatabase();

                try {
                    // One transaction covers the whole batch, so every row is committed together
                    // or none is.
                    db.beginTransaction();

                    for (GroupMember groupMember : groupMemberList) {
                        TinyORM.getInstance().insertOrUpdate(db, groupMember, cols, null);
                    }

                    db.setTransactionSuccessful();
                } finally {
                    // If setTransactionSuccessful was not reached, endTransaction rolls the batch
                    // back. The isOpen check avoids ending a transaction on a closed database.
                    if (db.isOpen() && db.inTransaction()) {
                        db.endTransaction();
                    }
                }
            }
        });
    }

    /**
     * Rows are matched by each member's own gid and uid.
     */
    public void remove(final long gid, final List<GroupMember> groupMemberList) {
        if (groupMemberList == null || groupMemberList.isEmpty()) {
            return;
        }
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = mDBProxy.getSQLiteDatabase();

                try {
                    db.beginTransaction();

                    for (GroupMember groupMember : groupMemberList) {
                        db.delete("group_member", "gid=? AND uid=?", new String[]{String.valueOf(groupMember.getGid()), String.valueOf(groupMember.getUid())});
                    }

                    db.setTransactionSuccessful();
                } finally {
                    if (db.isOpen() && db.inTransaction()) {
                        db.endTransaction();
                    }
                }
            }
        });
    }

    /**
     * 替换群成员
     */
    public void replaceList(final long gid, final List<GroupMember> groupMemberList) {
        // An empty or null list returns before the delete, so a group's existing members are kept,
        // not cleared.
        if (groupMemberList == null || groupMemberList.isEmpty()) {
            return;
        }
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = mDBProxy.getSQLiteDatabase();
                try {
                    db.beginTransaction();
                    db.delete("group_member", "gid=?", new String[]{String.valueOf(gid)});

                    // This runs inside the queued task, so execute runs addOrUpdate inline and its
                    // transaction nests inside this one. The delete and the re-inserts commit or
                    // roll back together, and null cols is passed through.
                    addOrUpdate(groupMemberList, null);

                    db.setTransactionSuccessful();
                } finally {
                    if (db.isOpen() && db.inTransaction()) {
                        db.endTransaction();
                    }
                }
            }
        });
    }

    /**
     * 删除某个群所有成员
     */
    public void deleteList(final long gid) {
        mDBProxy.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = mDBProxy.getSQLiteDatabase();
                // This delete runs without a transaction and removes every row for the group.
                db.delete("group_member", "gid=?", new String[]{String.valueOf(gid)});
            }
        });
    }
}
