/*
 * Receives LoginSDK events and turns them into IM state: status changes go to ConnectManager and
 * protocol packets go to IMProtoHandler. A successful login runs a fixed sequence: reset the
 * per-user processors if the user changed, set up preferences, upload credentials and uid, then
 * open the user's database. Only after that does it report CONNECTED and start the remote sync.
 * mCurrentUserID holds the last logged-in user and is used for kickoff filtering, reset and
 * corp-change sync.
 */
package com.sankuai.xm.im.connection;

import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.db.DBProxy;
import com.sankuai.xm.im.proto.IMProtoHandler;
import com.sankuai.xm.im.transfer.upload.UploadManager;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.im.utils.IMSharedPreference;
import com.sankuai.xm.login.AccountManager;
import com.sankuai.xm.login.LoginSDK;

public class LoginListenerImpl implements LoginSDK.ILoginInnerListener {
    /**
     * Starts at 0, so the first non-visitor login always counts as a user change in reset. A
     * visitor login also stores 0.
     */
    private long mCurrentUserID;

    private ConnectManager mConnectManager;

    private IMProtoHandler mHandler;

    public LoginListenerImpl(ConnectManager manager) {
        mConnectManager = manager;
        mHandler = new IMProtoHandler();
    }

    @Override
    public void onConnecting() {
        if (mConnectManager != null) {
            mConnectManager.onStatusChanged(ConnectStatus.CONNECTING);
        }
    }

    @Override
    public void onConnected() {
        if (mConnectManager != null) {
            // A connected transport is still reported as CONNECTING. CONNECTED is sent only from
            // handleLoginSuccess, after both the login result and the database open succeed.
            mConnectManager.onStatusChanged(ConnectStatus.CONNECTING);
        }
    }

    @Override
    public void onDisconnected() {
        if (mConnectManager != null) {
            mConnectManager.onStatusChanged(ConnectStatus.DISCONNECTED);
        }
    }

    @Override
    public void onKickoff(long preUid, int reason) {
        // A kickoff for any user other than the current one is ignored. The nickname is cleared
        // only when mConnectManager is non-null.
        if (preUid != mCurrentUserID) {
            return;
        }

        if (mConnectManager != null) {
            mConnectManager.onStatusChanged(ConnectStatus.KICKOFF);
            IMClient.getInstance().setNickName(null);
        }
    }

    @Override
    public void onLogoff(boolean isRegistered) {
        if (mConnectManager != null) {
            mConnectManager.onStatusChanged(ConnectStatus.LOGOFF);
        }
        IMClient.getInstance().setNickName(null);
    }

    @Override
    public void onLoginRes(int result, long uid, int appResCode, String imToken, String lastDeviceData) {
        if (result == 0) {
            // A visitor session is handled as uid 0, which makes handleOpenDBSuccess skip
            // migration, resend and remote sync.
            if (AccountManager.getInstance().isVisitor()) {
                uid = 0;
            }
            handleLoginSuccess(uid, appResCode, imToken);
        } else if (mConnectManager != null) {
            mConnectManager.onStatusChanged(ConnectStatus.AUTH_FAILURE);
            mConnectManager.onAuthError(result);
        }
    }

    @Override
    public void onProto(int uri, byte[] data) {
        if (mHandler != null) {
            mHandler.onProto(uri, data);
        }
    }

    @Override
    public void onSStampDelta(long delta) {
        //暂时无需处理
    }

    @Override
    public void onClearSDKData(int clearDataFlags) {
        //清理数据
        IMClient.getInstance().cleanCache(clearDataFlags);
    }

    @Override
    public void onCorpChanged(boolean happenInOffline) {
        // A corp change while offline triggers a full sync (session list plus message pull); while
        // online, only the session list is queried again.
        if (happenInOffline) {
            syncRemoteData(mCurrentUserID);
        } else {
            IMClient.getInstance().getSessionProcessor().querySessionList(mCurrentUserID, false, 0, (short) 0);
        }
    }

    private void handleLoginSuccess(final long uid, final int appResCode, final String data) {
        // reset must run before mCurrentUserID is overwritten, because it compares the new uid
        // with the previous one.
        reset(uid);

        mCurrentUserID = uid;

        IMSharedPreference.getInstance().init(IMClient.getInstance().getContext(), uid, IMClient.getInstance().getAppId());

        UploadManager.getInstance().setUidAndToken(uid,
                AccountManager.getInstance().getAlToken(), AccountManager.getInstance().getDevice(IMClient.getInstance().getContext()));

        IMClient.getInstance().setUid(uid);
        // Everything after this point runs in the database callback. handleOpenDBSuccess runs
        // before listeners get onConnected, and onConnected comes before the CONNECTED status.
        DBProxy.getInstance().createOrOpenDB(uid, new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean changeDB) {
                LoginListenerImpl.this.handleOpenDBSuccess(changeDB, uid, appResCode);
                if (mConnectManager != null) {
                    mConnectManager.onConnected(uid, data);
                    mConnectManager.onStatusChanged(ConnectStatus.CONNECTED);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the status is reported as DISCONNECTED, so listeners are told and
                // the status never becomes CONNECTED.
                IMLog.e("zxc onLoginRes, createOrOpenDB failure, err = " + msg);
                if (mConnectManager != null) {
                    mConnectManager.onStatusChanged(ConnectStatus.DISCONNECTED);
                }
            }
        });
    }

    private void handleOpenDBSuccess(Boolean changeDB, long uid, int appResCode) {
        if (uid != 0) {
            // When changeDB is true, data migration runs instead of the retry of pending sends.
            // checkSendFailedMessageFromServer runs in both cases.
            if (changeDB) {
                IMClient.getInstance().getDataMigrateProcessor().dataMigrate(IMClient.getInstance().getContext(), uid, IMClient.getInstance().getAppId());
            } else {
                IMClient.getInstance().getMessageProcessor().retrySendForReLogin();
            }

            IMClient.getInstance().getMessageProcessor().checkSendFailedMessageFromServer();

            // Remote sync is skipped when AccountManager says SDK data is to be cleaned now for
            // this appResCode.
            boolean cleanSDKDataNow = AccountManager.getInstance().isCleanSDKDataNow(appResCode);
            if (!cleanSDKDataNow) {
                syncRemoteData(uid);
            }
        }
    }

    private void reset(long uid) {
        if (mCurrentUserID != uid) {
            IMClient.getInstance().getMessageProcessor().reset();
            IMClient.getInstance().getSessionProcessor().reset();
            IMClient.getInstance().getDataMigrateProcessor().reset();
        }
    }

    private void syncRemoteData(final long uid) {
        // The return value of the session query tells the message pull whether this is the first
        // pull.
        boolean isFirstPull = IMClient.getInstance().getSessionProcessor().querySessionList(uid, false, 0, (short) 0);
        IMClient.getInstance().getMessageProcessor().pullFromServer(uid, isFirstPull);
    }

}
