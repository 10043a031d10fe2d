package com.sankuai.xm.im.db;

import com.sankuai.xm.im.db.bean.DBSyncRead;

/**
 * The sync_read table: per session, the read stamps synced with the server.
 */
public class SyncReadDBProxy extends ChatKeyDBProxy<DBSyncRead> {

    SyncReadDBProxy(DBProxy dbProxy, SQLiteHelper sqLiteHelper) {
        super(dbProxy, sqLiteHelper, DBSyncRead.class);
    }

    @Override
    protected String getChatKey(DBSyncRead bean) {
        return bean.getChatKey();
    }
}
