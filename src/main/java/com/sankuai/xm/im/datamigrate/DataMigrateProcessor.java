package com.sankuai.xm.im.datamigrate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sankuai.xm.base.ElephantSharedPreference;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.im.db.DBProxy;
import com.sankuai.xm.im.db.SQLiteHelper;
import com.sankuai.xm.im.db.bean.DBSession;
import com.sankuai.xm.im.db.bean.DBSyncRead;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.SessionStamp;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.login.AccountManager;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataMigrateProcessor implements SQLiteHelper.OnDatabaseUpgradeListener {

    private static final String TAG = "DataMigrateProcessor";
    private static final String DATA_MIGRATE_VERSION = "DATA_MIGRATE_VERSION";
    private static final String OLD_DB_DELETE = "OLD_DB_DELETE";
    private static List<IMClient.OnDataMigrateListener> mListeners = new ArrayList<>();

    private List<IMMessage> peerMessages = new ArrayList<>();
    private List<IMMessage> groupMessages = new ArrayList<>();
    private List<IMMessage> pubMessages = new ArrayList<>();

    public DataMigrateProcessor() {
        SQLiteHelper.setOnDatabaseUpgradeListener(this);
    }

    public static synchronized void registerOnDataMigrateListener(IMClient.OnDataMigrateListener listener) {
        mListeners.add(listener);
    }

    public static synchronized void unregisterOnDataMigrateListener(IMClient.OnDataMigrateListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, int newVersion) {
        if (oldVersion == newVersion) {
            return;
        }

        final List<IMClient.OnDataMigrateListener> finalListeners;
        synchronized (DataMigrateProcessor.class) {
            if (mListeners.isEmpty()) {
                finalListeners = null;
            } else {
                finalListeners = new ArrayList<>(mListeners);
            }
        }

        DBProxy.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean start = false;
                short channel = 0;
                switch (oldVersion) {
                    case 1:
                        if (null != finalListeners) {
                            if (!start) {
                                for (IMClient.OnDataMigrateListener listener : finalListeners) {
                                    listener.onBegin();
                                }
                            }
                        }
                        channel = AccountManager.getInstance().getMainChannel();
                        start = true;
                        updateByChannel(db, channel);
                    default:
                }

                if (start && null != finalListeners) {
                    for (IMClient.OnDataMigrateListener listener : finalListeners) {
                        listener.onEnd();
                    }
                }
            }
        });
    }

    public synchronized void reset() {
        peerMessages.clear();
        groupMessages.clear();
        pubMessages.clear();
    }

    public synchronized List<IMMessage> getOriginMessagesByCategory(int category) {
        List<IMMessage> list;
        switch (category) {
            case 1:
                list = new ArrayList<>(peerMessages);
                break;
            case 2:
                list = new ArrayList<>(groupMessages);
                break;
            case 3:
                list = new ArrayList<>(pubMessages);
                break;
            default:
                list = new ArrayList<>(peerMessages);
        }

        return list;
    }

    public void clearOriginMessagesByCategory(long uid, int category) {
        if (!checkDataMigrated(uid)) {
            synchronized (DataMigrateProcessor.this) {
                switch (category) {
                    case 1:
                        peerMessages.clear();
                        break;
                    case 2:
                        groupMessages.clear();
                        break;
                    case 3:
                        pubMessages.clear();
                        break;
                    default:
                }
            }

            if (peerMessages.isEmpty() && groupMessages.isEmpty() && pubMessages.isEmpty()) {
                updateDataMigrateVersion(uid, true);
                deleteOldDBFile(uid);
            }
        }
    }

    public void dataMigrate(final Context context, final long uid, final short appId) {
        if (!checkDataMigrated(uid) && context != null) {
            DBProxy.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    SQLiteDatabase db = null;
                    try {
                        String path = getOriginalDBPath(context, uid, appId, "im");
                        if (new File(path).exists()) {
                            db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
                            if (null != db) {
                                loadOriginUnreadSessions(db, "chat_list", uid, false);
                                db.close();
                            }
                        }

                        path = getOriginalDBPath(context, uid, appId, "pub");
                        if (new File(path).exists()) {
                            db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
                            if (null != db) {
                                loadOriginUnreadSessions(db, "pub_chat_list", uid, true);
                                db.close();
                            }
                        }
                    } finally {
                        if (null != db && db.isOpen()) {
                            db.close();
                        }
                    }
                }
            });
        }
    }

    private void updateByChannel(SQLiteDatabase db, short channel) {

        if (null == db) {
            return;
        }

        try {
            DBProxy.getInstance().beginTransaction(db);
            DBProxy.getInstance().getMessageDBProxy().reset();
            ContentValues contentValues = new ContentValues();
            contentValues.put("channel", Short.valueOf(channel));
            db.update("msg_info", contentValues, "channel=?", new String[]{"0"});
            db.update("grp_msg_info", contentValues, "channel=?", new String[]{"0"});
            db.update("pub_msg_info", contentValues, "channel=?", new String[]{"0"});

            List<DBSession> sessions = DBProxy.getInstance().getSessionDBProxy().getAllDBSession(db);
            if (null != sessions) {
                HashMap<String, SessionStamp> sessionStampHashMap = DBProxy.getInstance().getSessionStampDBProxy().getAll(db);
                HashMap<String, DBSyncRead> dbSyncReadHashMap = DBProxy.getInstance().getSyncReadDBProxy().getAll(db);
                List<SessionStamp> newSessionStampList = new ArrayList<>();
                List<DBSyncRead> newSyncReadList = new ArrayList<>();
                for (DBSession dbSession : sessions) {
                    dbSession.setChannel(channel);
                    String oldSessionKey = dbSession.getKey();
                    String sessionKey = SessionId.obtain(dbSession).getIDKey();
                    dbSession.setKey(sessionKey);

                    if (sessionStampHashMap.containsKey(oldSessionKey)) {
                        SessionStamp sessionStamp = sessionStampHashMap.get(oldSessionKey);
                        sessionStamp.setChatKey(sessionKey);
                        newSessionStampList.add(sessionStamp);
                    }

                    if (dbSyncReadHashMap.containsKey(oldSessionKey)) {
                        DBSyncRead dbSyncRead = dbSyncReadHashMap.get(oldSessionKey);
                        dbSyncRead.setChannel(channel);
                        dbSyncRead.setChatKey(sessionKey);
                        dbSyncRead.setPeerAppid(dbSession.getPeerAppId());
                        newSyncReadList.add(dbSyncRead);
                    }
                }

                DBProxy.getInstance().getSessionDBProxy().removeAll(db);
                DBProxy.getInstance().getSessionDBProxy().saveDBSessionList(db, sessions, null);

                DBProxy.getInstance().getSessionStampDBProxy().removeAll(db);
                DBProxy.getInstance().getSessionStampDBProxy().add(db, newSessionStampList);

                DBProxy.getInstance().getSyncReadDBProxy().removeAll(db);
                DBProxy.getInstance().getSyncReadDBProxy().add(db, newSyncReadList, null);

                sessionStampHashMap.clear();
                sessionStampHashMap.clear();
                newSessionStampList.clear();
                dbSyncReadHashMap.clear();
                newSyncReadList.clear();
            } else {
                DBProxy.getInstance().getSessionDBProxy().removeAll(db);
                DBProxy.getInstance().getSessionStampDBProxy().removeAll(db);
                DBProxy.getInstance().getSyncReadDBProxy().removeAll(db);
            }

            DBProxy.getInstance().setTransactionSuccessful(db);
        } finally {
            DBProxy.getInstance().endTransaction(db);
        }
    }

    private void deleteOldDBFile(final long uid) {
        if (!checkOldDBDeleted(uid)) {
            // deletion runs on the IO thread after a 60 second delay
            ThreadPoolScheduler.getInstance().runOnIOThread(new Runnable() {
                @Override
                public void run() {
                    if (!checkOldDBDeleted(uid)) {
                        if (IMClient.getInstance().getContext() == null) {
                            return;
                        }
                        Context context = IMClient.getInstance().getContext();
                        int count = 0;
                        File[] files = context.getFilesDir().listFiles();
                        if (files != null) {
                            try {
                                for (File file : files) {
                                    if (file.getName().startsWith(Long.toString(uid) + "-") &&
                                            (file.getName().endsWith(".db") || file.getName().endsWith(".db-journal"))) {
                                        file.delete();
                                        count++;
                                    }
                                }

                                IMLog.i(TAG + "deleteOldDBFile, delete count = " + count);
                                ElephantSharedPreference.apply(ElephantSharedPreference.getInstance().edit().putBoolean(uid + "_" + OLD_DB_DELETE, true));
                            } catch (Exception ex) {
                                IMLog.e(TAG + "deleteOldDBFile, delete.ex=" + ex.toString());
                            }
                        }
                    }
                }
            }, 60000L);
        }
    }

    private boolean checkDataMigrated(long uid) {
        return checkOldDBDeleted(uid) || ElephantSharedPreference.getInstance().getBoolean(uid + "_" + DATA_MIGRATE_VERSION, false);
    }

    private void updateDataMigrateVersion(long uid, boolean res) {
        if (null != ElephantSharedPreference.getInstance().edit()) {
            ElephantSharedPreference.apply(ElephantSharedPreference.getInstance().edit().putBoolean(uid + "_" + DATA_MIGRATE_VERSION, res));
        }
    }

    private String getOriginalDBPath(Context context, long uid, short appId, String type) {
        return context.getFilesDir() + File.separator + Long.toString(uid) + "-" + Short.toString(appId) + "_" + type + ".db";
    }

    private void loadOriginUnreadSessions(SQLiteDatabase db, String table, long currentUid, boolean pub) {
        String select = "unread" + " > ?";
        Cursor cursor = db.query(table, null, select, new String[]{"0"}, null, null, "sstamp" + " DESC");
        if (null != cursor) {
            if (cursor.getCount() <= 0) {
                cursor.close();
            } else {
                try {
                    cursor.moveToFirst();
                    int col_unread = cursor.getColumnIndex("unread");
                    do {
                        int category;
                        IMMessage message = new IMMessage();
                        if (pub) {
                            message.setCategory(IMConstant.Message.CATEGORY_PUB);
                            message.setPeerAppId((short) 0);
                            message.setPeerUid(cursor.getLong(cursor.getColumnIndex("peerUid")));
                            message.setChatId(cursor.getLong(cursor.getColumnIndex("pubUid")));
                            if (message.getPeerUid() != 0) {
                                message.setPubCategory(IMConstant.Message.PUB_CATEGORY_KF);
                            } else {
                                message.setPubCategory(IMConstant.Message.PUB_CATEGORY_PUB);
                            }
                            synchronized (DataMigrateProcessor.this) {
                                pubMessages.add(message);
                            }
                        } else {
                            long sender = cursor.getLong(cursor.getColumnIndex("sender"));
                            long receiver = cursor.getLong(cursor.getColumnIndex("recver"));
                            category = cursor.getInt(cursor.getColumnIndex("category"));
                            short peerAppId = cursor.getShort(cursor.getColumnIndex("peerAppid"));
                            if (peerAppId == 0) {
                                peerAppId = IMClient.getInstance().getAppId();
                            }

                            message.setPeerAppId(peerAppId);
                            message.setCategory(category);
                            message.setPeerUid(0);
                            if (category == IMConstant.Message.CATEGORY_PERSONAL) {
                                if (sender != currentUid) {
                                    receiver = sender;
                                }
                                message.setChatId(receiver);
                                synchronized (DataMigrateProcessor.this) {
                                    peerMessages.add(message);
                                }
                            } else {
                                message.setChatId(receiver);
                                synchronized (DataMigrateProcessor.this) {
                                    groupMessages.add(message);
                                }
                            }
                        }

                        int unread = cursor.getInt(col_unread);
                        IMLog.i(TAG + "loadOriginUnreadSessions:: chatId=" + message.getChatId() + ",category = " + message.getCategory() + ", unread = " + unread);
                    } while (cursor.moveToNext());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }

    private boolean checkOldDBDeleted(long uid) {
        return ElephantSharedPreference.getInstance().getBoolean(uid + "_" + OLD_DB_DELETE, false);
    }
}
