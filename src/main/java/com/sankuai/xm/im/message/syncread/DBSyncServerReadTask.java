package com.sankuai.xm.im.message.syncread;

import android.database.sqlite.SQLiteDatabase;

import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.im.db.DBProxy;
import com.sankuai.xm.im.db.bean.DBSession;
import com.sankuai.xm.im.db.bean.DBSyncRead;
import com.sankuai.xm.im.message.bean.SyncRead;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.im.session.entry.SessionStamp;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.im.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;

public class DBSyncServerReadTask implements Runnable {

    private List<SyncRead> mSyncReadItems;
    private Callback<List<Session>> mCallback;
    private List<Session> mChangedChats;

    public DBSyncServerReadTask(List<SyncRead> syncReadItems, Callback<List<Session>> callback) {
        mSyncReadItems = syncReadItems;
        mCallback = callback;
        mChangedChats = new ArrayList<>();
    }

    @Override
    public void run() {
        if (mSyncReadItems == null || mSyncReadItems.isEmpty()) {
            if (mCallback != null) {
                mCallback.onSuccess(null);
            }
            return;
        }

        if (DBProxy.getInstance().getSyncReadDBProxy() == null) {
            if (mCallback != null) {
                mCallback.onFailure(10019, "DBProxy.getInstance().getSyncReadDBProxy() = null");
            }
            return;
        }

        List<DBSyncRead> dbSyncReadList = new ArrayList<>();
        SQLiteDatabase db = DBProxy.getInstance().getSQLiteHelper().getWritableDatabase();
        if (mSyncReadItems.size() > 1) {
            DBProxy.getInstance().beginTransaction(db);
        }

        for (SyncRead siItem : mSyncReadItems) {
            boolean incTsFlag = siItem.getRsts() != 0 && siItem.getRcts() <= siItem.getRsts(); // true时按rsts刷新未读, false时按rcts刷新未读

            DBSyncRead dbSyncRead = DBProxy.getInstance().getSyncReadDBProxy().get(siItem.getChatKey());
            if (dbSyncRead != null) {
                if (dbSyncRead.getRsts() >= siItem.getRsts() && dbSyncRead.getRcts() >= siItem.getRcts()) { //如果不比本地存储的数值大则不更新
                    continue;
                }

                siItem.setLcts(dbSyncRead.getLcts());
                siItem.setLsts(dbSyncRead.getLsts());

                if (dbSyncRead.getRsts() >= siItem.getRsts()) { //同步已读时间戳
                    siItem.setRsts(dbSyncRead.getRsts());
                    incTsFlag = false;
                } else if (dbSyncRead.getRcts() >= siItem.getRcts()) { //同步已读消息客户端时间戳
                    siItem.setRcts(dbSyncRead.getRcts());
                    incTsFlag = true;
                }
            }

            if (incTsFlag) {
                handleUnreadBySts(siItem);
            } else {
                handleUnreadByCts(siItem);
            }

            dbSyncRead = siItem.transfer2DBObj();
            dbSyncReadList.add(dbSyncRead);
        }

        if (dbSyncReadList.size() > 1) {
            DBProxy.getInstance().getSyncReadDBProxy().add(null, dbSyncReadList, null);
        } else if (!dbSyncReadList.isEmpty()) {
            DBProxy.getInstance().getSyncReadDBProxy().add(dbSyncReadList.get(0), null);
        }

        if (mSyncReadItems.size() > 1) {
            DBProxy.getInstance().setTransactionSuccessful(db);
            DBProxy.getInstance().endTransaction(db);
        }

        if (mCallback != null) {
            mCallback.onSuccess(mChangedChats);
        }
    }

    //按照客户端时间戳更新显示
    private void handleUnreadByCts(SyncRead siItem) {
        boolean isInChat = IMClient.getInstance().getSessionProcessor().isInSession(siItem.getSessionId());
        String chatKey = siItem.getChatKey();
        DBSession dbSession = DBProxy.getInstance().getSessionDBProxy().getDBSession(chatKey);
        if (dbSession == null || isInChat) {
            IMLog.w("_______________DBSyncServerReadTask.handleUnreadByCts,new sync read item =" + siItem.toString() + "/no session");
            return;
        }
        DBSession oldSession = dbSession.clone();

        if (dbSession.getCts() <= siItem.getRcts()) {
            if (dbSession.getUnRead() > 0) {
                dbSession.setUnRead(0);
                DBProxy.getInstance().getSessionDBProxy().setUnread(chatKey, 0, null);
                if (dbSession.getFromUid() != IMClient.getInstance().getUid()) {
                    dbSession.setMsgStatus(IMConstant.Message.STATE_READ);
                    DBProxy.getInstance().getSessionDBProxy().updateStatus(chatKey, dbSession.getMsgStatus(), null);
                }
            }
            DBProxy.getInstance().getMessageDBProxy().updateSessionReadStatusByCts(siItem.getSessionId());
            if (dbSession.equals(oldSession)) {
                IMLog.i("_______________DBSyncServerReadTask.handleUnreadByCts0,new sync read item =" + siItem.toString() + "/unread=" + dbSession.getUnRead() + "/session no change");
                return;
            }
            mChangedChats.add(MessageUtils.dbSessionToSession(dbSession));
        } else {
            DBProxy.getInstance().getMessageDBProxy().updateSessionReadStatusByCts(siItem.getSessionId(), siItem.getRcts());
            if (dbSession.getUnRead() > 0) {
                dbSession.setUnRead(DBProxy.getInstance().getMessageDBProxy().calculateUnread(siItem.getSessionId()));
                DBProxy.getInstance().getSessionDBProxy().setUnread(chatKey, dbSession.getUnRead(), null);
            }
            if (dbSession.equals(oldSession)) {
                IMLog.i("_______________DBSyncServerReadTask.handleUnreadByCts1,new sync read item =" + siItem.toString() + "/unread=" + dbSession.getUnRead() + "/session no change");
                return;
            }
            mChangedChats.add(MessageUtils.dbSessionToSession(dbSession));
        }
        IMLog.i("_______________DBSyncServerReadTask.handleUnreadByCts,new sync read item =" + siItem.toString() + "/unread=" + dbSession.getUnRead() + "/session.maxCts = " + dbSession.getCts());
    }

    //按照服务器时间戳更新显示
    private void handleUnreadBySts(SyncRead siItem) {
        boolean isInChat = IMClient.getInstance().getSessionProcessor().isInSession(siItem.getSessionId());
        String chatKey = siItem.getChatKey();
        DBSession dbSession = DBProxy.getInstance().getSessionDBProxy().getDBSession(chatKey);
        if (dbSession == null || isInChat) { //暂时不处理没有会话或正在会话中的同步已读
            return;
        }
        DBSession oldSession = dbSession.clone();

        long currentMaxSts = 0;
        SessionStamp sessionStamp = DBProxy.getInstance().getSessionStampDBProxy().get(chatKey);
        if (sessionStamp != null) {
            currentMaxSts = sessionStamp.getMaxSts();
        }
        if (currentMaxSts <= siItem.getRsts() && currentMaxSts != 0) {
            if (dbSession.getUnRead() > 0) {
                dbSession.setUnRead(0);
                DBProxy.getInstance().getSessionDBProxy().setUnread(chatKey, 0, null);
                if (dbSession.getMsgStatus() == IMConstant.Message.STATE_RECEIVED) {
                    dbSession.setMsgStatus(IMConstant.Message.STATE_READ);
                    DBProxy.getInstance().getSessionDBProxy().updateStatus(chatKey, dbSession.getMsgStatus(), null);
                }
            }
            DBProxy.getInstance().getMessageDBProxy().updateSessionReadStatusBySts(siItem.getSessionId());
            if (dbSession.equals(oldSession)) {
                IMLog.i("_______________DBSyncServerReadTask.handleUnreadBySts,new sync read item =" + siItem.toString() + "/unread=" + dbSession.getUnRead() + "/session no change");
                return;
            }
            mChangedChats.add(MessageUtils.dbSessionToSession(dbSession));
        } else {
            DBProxy.getInstance().getMessageDBProxy().updateSessionReadStatusBySts(siItem.getSessionId(), siItem.getRsts());
            if (dbSession.getUnRead() > 0) {
                dbSession.setUnRead(DBProxy.getInstance().getMessageDBProxy().calculateUnread(siItem.getSessionId()));
                DBProxy.getInstance().getSessionDBProxy().setUnread(chatKey, dbSession.getUnRead(), null);
            }
            if (dbSession.equals(oldSession)) {
                IMLog.i("_______________DBSyncServerReadTask.handleUnreadBySts,new sync read item =" + siItem.toString() + "/unread=" + dbSession.getUnRead() + "/session no change");
                return;
            }
            mChangedChats.add(MessageUtils.dbSessionToSession(dbSession));
        }
        IMLog.i("_______________DBSyncServerReadTask.handleUnreadBySts,new sync read item =" + siItem.toString() + "/unread=" + dbSession.getUnRead() + "/session currentMaxSts = " + currentMaxSts);
    }
}
