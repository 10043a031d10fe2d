/*
 * Routes chat messages between the app, the local database and the server. A send goes through the
 * handler for its type and is stored. It is recorded in the pending maps keyed by uuid, sent
 * through IMProtoHandler and timed by the retry controller. The server's answer, or a failure
 * reported the same way, removes the timer and pending entries, stores the final status and tells
 * the session processor and the callback. Received messages are deduplicated, stored, stamped into
 * session_stamp and fanned out to listeners by channel. Local queries run inside DBProxy.execute
 * and answer through callbacks.
 */
package com.sankuai.xm.im.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sankuai.xm.base.tinyorm.TableManager;
import com.sankuai.xm.im.db.bean.DBReceipt;
import com.sankuai.xm.im.db.bean.DBSession;
import com.sankuai.xm.im.db.bean.DBSyncRead;
import com.sankuai.xm.im.session.entry.SessionStamp;
import com.sankuai.xm.im.utils.IMLog;

/**
 * Opens one user's message database and creates its tables from the TinyORM beans. On an upgrade
 * from version 1 the old per-category message tables get their channel column, then the
 * registered listener (DataMigrateProcessor) moves the data over.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    /**
     * Told of every version change of a message database.
     */
    public interface OnDatabaseUpgradeListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    /**
     * These names are put into SQL by String.format and by string concatenation in hasColumn, so
     * they have to stay fixed literal table names.
     */
    private static final String[] OLD_MESSAGE_TABLES = {"msg_info", "grp_msg_info", "pub_msg_info"};

    /**
     * Static, so one listener serves every helper and every user's database; while it is null an
     * upgrade only changes the schema.
     */
    private static OnDatabaseUpgradeListener sOnDatabaseUpgradeListener;

    public SQLiteHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public static void setOnDatabaseUpgradeListener(OnDatabaseUpgradeListener listener) {
        sOnDatabaseUpgradeListener = listener;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        TableManager.createTables(db, MessageDBProxy.PeerDBMessage.class, MessageDBProxy.GroupDBMessage.class,
                MessageDBProxy.PubDBMessage.class, DBSession.class, DBReceipt.class, DBSyncRead.class,
                SessionStamp.class);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an upgrade from version 1 patches columns: 1 to 3 adds channel to each old table
        // that exists without it, while 2 to 3 goes straight to table creation. The column is
        // added before the listener runs, so migration code can read it.
        if (oldVersion == 1) {
            for (String table : OLD_MESSAGE_TABLES) {
                if (hasTable(db, table) && !hasColumn(db, table, "channel")) {
                    db.execSQL(String.format(DBSQLs.ALERT_ADD_CHANNEL, table));
                }
            }
        }
        // Runs the same table creation as a new database, after the column patch and before the
        // listener.
        onCreate(db);
        // Read once into a local, so a concurrent setOnDatabaseUpgradeListener between the null
        // check and the call cannot leave it null.
        OnDatabaseUpgradeListener listener = sOnDatabaseUpgradeListener;
        if (listener != null) {
            listener.onUpgrade(db, oldVersion, newVersion);
        }
    }

    private static boolean hasTable(SQLiteDatabase db, String table) {
        // A matching sqlite_master row means the table exists; the name is bound as an argument
        // here, unlike in hasColumn.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows, but the cursor still carries the column names, so
            // getColumnIndex tells whether the column exists. A failing query is logged and
            // reported as no column.
            cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
            return cursor.getColumnIndex(column) >= 0;
        } catch (Exception e) {
            IMLog.e(e, "SQLiteHelper.hasColumn, table=" + table);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
