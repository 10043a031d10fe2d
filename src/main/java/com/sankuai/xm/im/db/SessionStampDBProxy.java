package com.sankuai.xm.im.db;

import android.database.sqlite.SQLiteDatabase;

import com.sankuai.xm.im.session.entry.SessionStamp;

import java.util.List;

/**
 * The session_stamp table: per session, the largest server stamp of its messages.
 */
public class SessionStampDBProxy extends ChatKeyDBProxy<SessionStamp> {

    SessionStampDBProxy(DBProxy dbProxy, SQLiteHelper sqLiteHelper) {
        super(dbProxy, sqLiteHelper, SessionStamp.class);
    }

    @Override
    protected String getChatKey(SessionStamp bean) {
        return bean.getChatKey();
    }

    public void add(SQLiteDatabase database, List<SessionStamp> stamps) {
        add(database, stamps, null);
    }

    /**
     * Raises the session's stamp to sts; a smaller sts leaves it as it is.
     */
    public void updateMaxSts(final String chatKey, final long sts) {
        final SessionStamp stamp = get(chatKey);
        if (stamp != null && stamp.getMaxSts() >= sts) {
            return;
        }
        SessionStamp newStamp = stamp != null ? stamp : new SessionStamp();
        newStamp.setChatKey(chatKey);
        newStamp.setMaxSts(sts);
        add(newStamp, null);
    }
}
