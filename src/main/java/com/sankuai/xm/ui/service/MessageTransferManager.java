/*
 * Serves as a process-wide singleton bridge between chat UI code and the IM client and login SDK.
 * init() must run first: it sets up the IM client, registers this object and other listeners for
 * connection, session, message, receipt and notice events, and schedules asyncInit() to finish
 * storage, cache, logging and message-menu setup on an IO thread. Login, media, sending and vcard
 * calls then delegate to those SDKs, and results are routed to the current session fragment and
 * list listeners found through ListenerManager and SessionCenter. The current uid and third-party
 * id are mirrored to default SharedPreferences: onConnected() saves them and logoff() clears them.
 */
package com.sankuai.xm.ui.service;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.sankuai.xm.base.tinyorm.ResultValue;
import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.base.util.StorageSettingsUtils;
import com.sankuai.xm.base.voicemail.IAudioPlayListener;
import com.sankuai.xm.base.voicemail.IRecordListener;
import com.sankuai.xm.chatkit.util.UILog;
import com.sankuai.xm.chatkit.util.UiUtils;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.im.OperationUICallback;
import com.sankuai.xm.im.connection.ConnectStatus;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.MediaMessage;
import com.sankuai.xm.im.message.bean.Receipt;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.log.MLog;
import com.sankuai.xm.login.AccountManager;
import com.sankuai.xm.login.LoginSDK;
import com.sankuai.xm.login.setting.EnvType;
import com.sankuai.xm.monitor.MonitorUtils;
import com.sankuai.xm.protobase.ProtoMyInfo;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;
import com.sankuai.xm.ui.activity.PickRecentChatActivity;
import com.sankuai.xm.ui.chatbridge.ListenerManager;
import com.sankuai.xm.ui.chatbridge.UIMessageHandler;
import com.sankuai.xm.ui.chatbridge.callback.OnMsgMenuListener;
import com.sankuai.xm.ui.chatbridge.listener.ConnectListener;
import com.sankuai.xm.ui.chatbridge.listener.IMClientListenerImpl;
import com.sankuai.xm.ui.controller.db.PersonalDBProxy;
import com.sankuai.xm.ui.controller.group.GroupController;
import com.sankuai.xm.ui.controller.vcard.VCardController;
import com.sankuai.xm.ui.entity.ChatMsgMenuType;
import com.sankuai.xm.ui.entity.PubMenu;
import com.sankuai.xm.ui.entity.UIChatlistInfo;
import com.sankuai.xm.ui.entity.UIInfo;
import com.sankuai.xm.ui.session.ISessionFragmentProvider;
import com.sankuai.xm.ui.session.SessionActivity;
import com.sankuai.xm.ui.session.SessionCenter;
import com.sankuai.xm.ui.session.SessionParam;
import com.sankuai.xm.ui.session.SessionSetting;
import com.sankuai.xm.video.VideoAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Implements IMClient.ConnectListener so IMClientInit can register this instance; connection
 * callbacks update local user state and are then forwarded to the optional mLoginListener.
 */
public class MessageTransferManager implements IMClient.ConnectListener {
    public static final int QUERY_MESSAGE_COUNT_A_TIME = 30;

    /**
     * Every access is synchronized on the list itself, and getSendMessageListeners hands out a
     * copy, so callers can iterate while others register or unregister.
     */
    private final ArrayList<SendMessageUIListener> mSendMessageListeners = new ArrayList<>();

    private Context mContext;
    private IMClient mIMClient = null;
    private LoginSDK mLoginSDK = null;
    /**
     * Set true only at the very end of init(), and always read or written under
     * synchronized(this), so the guard in init() and isInitInstance() see the same value across
     * threads.
     */
    private boolean initInstance = false;
    /**
     * Zero means no known user. login(uid, sid), bindCurrentUserInfo and asyncInit set it, and
     * resetUserInfo clears it. getCurrentUid() reloads it from preferences whenever it is zero.
     */
    private long mCurrentUid;
    /**
     * Empty means unknown; getCurrentThirdUserId then falls back to the value saved under
     * "thirdUserId".
     */
    private String mCurrentThirdUserId = "";
    private String mCurrentUserName;
    /**
     * volatile so the double-checked locking in getInstance() publishes a fully constructed
     * instance to other threads.
     */
    private static volatile MessageTransferManager mMessageTransferManager = null;
    /**
     * Optional app-supplied listener for connect, auth-failure and status callbacks; while null
     * those events are only logged or dropped here.
     */
    private ConnectListener mLoginListener;
    /**
     * Time-change receiver, created on the first initIMKitReceiver call and reused when it is
     * registered again.
     */
    private IMKitReceiver mIMKitReceiver;

    /**
     * Custom session fragment providers keyed by the short passed in; startSessionActivity uses
     * the session channel as the key. This map is not synchronized.
     */
    private HashMap<Short, ISessionFragmentProvider> mChatFragmentProviderHashMap =
            new HashMap<>();

    /**
     * The unlocked null check avoids taking the class lock on every call, and the second check
     * inside the lock stops two threads that both saw null from each creating an instance.
     */
    public static MessageTransferManager getInstance() {
        if (mMessageTransferManager == null) {
            synchronized (MessageTransferManager.class) {
                if (mMessageTransferManager == null) {
                    UILog.e("MessageTransferManager.new MessageTransferManager");
                    mMessageTransferManager = new MessageTransferManager();
                }
            }
        }

        return mMessageTransferManager;
    }

    /**
     * Reads the environment that setEnvType saved under "env" and returns defaultValue when
     * context is null or nothing was saved. A stored string that is not an EnvType constant name
     * makes EnvType.valueOf throw IllegalArgumentException.
     */
    public static EnvType getEnvType(Context context, EnvType defaultValue) {
        EnvType xmTpe = defaultValue;
        if (context != null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String tmp = sp.getString("env", null);
            if (tmp != null) {
                xmTpe = EnvType.valueOf(tmp);
            }
        }
        return xmTpe;
    }

    /**
     * Private so getInstance() is the only way to obtain an instance.
     */
    private MessageTransferManager() {
        initInstance = false;
    }

    /**
     * Only the first call does work; later calls log and return. Order matters: IMClientInit must
     * run before mLoginSDK is taken from the IM client, and both must be set before asyncInit,
     * whose IO task uses mIMClient and mLoginSDK. initInstance is raised only after asyncInit has
     * been scheduled, so methods gated on isInitInstance(), such as setAppToken, refuse until
     * then.
     */
    public void init(Context context, short appId, short appType, String dxId, EnvType xmType) {
        synchronized (this) {
            if (initInstance) {
                UILog.i("IMKit has init");
                return;
            }
        }

        // Stored first so asyncInit, the preference helpers and the delayed receiver registration
        // can all reach it.
        mContext = context;

        // Monitoring is switched on unconditionally, and dxId serves both as the monitor app
        // version and as the version passed to the IM client.
        MonitorUtils.openOrCloseMonitor(true);
        MonitorUtils.setDXAppVersion(dxId);

        //初始化IMClient
        IMClientInit(context, mCurrentUid, xmType, appId, appType, dxId);

        //初始化LoginSDK
        mLoginSDK = mIMClient.getLoginSDK();

        // mCurrentUid has not yet been loaded from preferences at this point; asyncInit reads the
        // saved uid and opens the database for it.
        PersonalDBProxy.getInstance().init(context, mCurrentUid);

        // Returns at once; the remaining setup runs on an IO thread and may still be pending when
        // init() returns.
        asyncInit();

        synchronized (this) {
            initInstance = true;
        }
    }

    /**
     * Reads the flag under the same monitor as init(), so other threads see the value set at the
     * end of init().
     */
    public boolean isInitInstance() {
        synchronized (this) {
            return initInstance;
        }
    }

    /**
     * Initializes the IM client singleton and wires its listeners. This object handles connection
     * events, and one shared IMClientListenerImpl handles session changes, incoming messages and
     * media downloads. An inline receipt listener only logs, and GroupController receives notices.
     * terminal carries the appType given to init and version carries dxId.
     */
    private void IMClientInit(Context context, long uid, EnvType env, short appId, short terminal,
            String version) {
        mIMClient = IMClient.getInstance();
        mIMClient.init(context, appId, version, env, uid, terminal);

        mIMClient.registerConnectListener(this);
        IMClientListenerImpl listener = new IMClientListenerImpl();
        mIMClient.registerSessionChangeListener((short) -1, listener);
        mIMClient.registerReceiveMessageListener((short) -1, listener);
        mIMClient.registerMediaMessageDownloadListener(listener);
        mIMClient.registerReadReceiptListener(new IMClient.ReadReceiptListener() {
            @Override
            public void onReceiptCountChanged(Receipt receipt) {
                // Null receipts are ignored; otherwise only a log line is written, so receipt
                // count changes cause no UI update from here.
                if (receipt != null) {
                    UILog.i("MessageTransferManager.IMClientInit,onReceiptCountChanged,msgUuid=" +
                            receipt.getMsgUuid() + ",count:" + receipt.getUnReceiptCount() + "/" +
                            receipt.getReceiptUids() + receipt.getUnReceiptCount());
                }
            }
        });

        mIMClient.registerReceiveNoticeListener(GroupController.getInstance());
    }

    /**
     * Requires a completed init(), because mLoginSDK is assigned only there.
     */
    public void setAppToken(String token) {
        if (!isInitInstance()) {
            UILog.e("IMKit is uninitialized");
            return;
        }
        mLoginSDK.setAppToken(token);
    }

    /**
     * Name and password go straight to the login SDK. Unlike the uid overload, this method is not
     * synchronized and does not touch mCurrentUid; onConnected fills the uid in later.
     */
    public void login(String name, String password) {
        if (mLoginSDK == null) {
            UILog.e("MessageTransferManager.login, mLoginSDK is null. ");
            return;
        }
        mLoginSDK.login(name, password);
    }

    /**
     * Stores uid at once, so getCurrentUid() returns it before the connection completes, then
     * connects through the IM client singleton with the sid unchanged. The mLoginSDK check only
     * acts as a test that init ran, because this path never calls the login SDK.
     */
    public synchronized void login(long uid, String sid) {
        if (mLoginSDK == null) {
            UILog.e("MessageTransferManager.login, mLoginSDK is null. ");
            return;
        }
        mCurrentUid = uid;
        IMClient.getInstance().connect(uid, sid);
    }

    /**
     * Visitor login. When AccountManager reports a visitor, onConnected later opens the database
     * for uid 0 and binds no user info.
     */
    public synchronized void loginForVisitor() {
        if (mLoginSDK == null) {
            UILog.e("MessageTransferManager.login, mLoginSDK is null. ");
            return;
        }
        mLoginSDK.loginForVisitor();
    }

    /**
     * Clears the in-memory and saved uid and third-party id and resets the IM client before
     * logging off, so anything reading getCurrentUid afterwards no longer sees the old user. Any
     * exception is logged and swallowed, so callers get no failure signal.
     */
    public synchronized void logoff() {
        if (mLoginSDK == null) {
            UILog.e("MessageTransferManager.logoff, mLoginSDK is null. ");
            return;
        }
        try {
            resetUserInfo();
            mLoginSDK.logoff();
        } catch (Exception e) {
            UILog.e("MessageTransferManager.logoff, ex=" + e.getMessage());
        }
    }

    /**
     * Unlike logoff(), this leaves user state alone, so the saved uid stays available for the next
     * start. Exceptions are logged and swallowed.
     */
    public synchronized void disconnect() {
        if (mLoginSDK == null) {
            UILog.e("MessageTransferManager.disconnect, mLoginSDK is null. ");
            return;
        }
        try {
            mLoginSDK.disconnect();
        } catch (Exception e) {
            UILog.e("MessageTransferManager.disconnect, ex=" + e.getMessage());
        }
    }

    /**
     * Switches the IM client environment and saves it under "env" for getEnvType. The save step is
     * skipped, with only a log line, if init() has not set mContext.
     */
    public void setRunEnv(EnvType env) {
        IMClient.getInstance().setEnvironment(env);
        setEnvType(env);
    }

    /**
     * Picks the IM working folder: under the app's external files directory when the storage state
     * is "mounted", otherwise under internal files, with the same subfolders and a trailing
     * separator in both cases. The directory is created if missing. A mkdirs failure is only
     * logged, and the path is still returned.
     */
    private String initPath(Context context) {
        String network = StorageSettingsUtils.getStorageState(context);
        String filePath = "";
        if ("mounted".equals(network)) {
            filePath = getExternalPath(context) + File.separator + "elephent" +
                    File.separator + "im" + File.separator;

        } else {
            filePath = context.getFilesDir() + File.separator + "elephent" +
                    File.separator + "im" + File.separator;
        }

        File baseFile = new File(filePath);
        if (!baseFile.exists()) {
            if (!baseFile.mkdirs()) {
                UILog.e("MessageTransferManager.initPath, mkdirs failed ,path=" + filePath);
            }
        }

        UILog.i("MessageTransferManager.initPath, imFolder=" + filePath);
        return filePath;
    }

    /**
     * getExternalFilesDir can return null when external storage is unavailable. The resulting
     * NullPointerException, or any other exception, switches the path to the internal files
     * directory.
     */
    private String getExternalPath(Context context) {
        String byDefault;
        try {
            byDefault = context.getExternalFilesDir(null).getPath();
        } catch (Exception e) {
            // Fall back to internal storage
            byDefault = context.getFilesDir().getPath();
        }

        return byDefault;
    }

    /**
     * 注册聊天界面以便回调
     *
     * @param context        context 上下文
     * @param chatInfo       chatInfo 要聊天用户的信息
     * @param chatParam      chatParam 聊天时界面显示配置项
     * @param customFragment 聊天时自定义Fragment
     * @return 结果码 0为成功 其他为失败
     */
    public int startSessionActivity(Context context, SessionId chatInfo,
            SessionParam chatParam,
            ISessionFragmentProvider customFragment) {
        // Returns -1 before init. Otherwise it returns 0 once the activity start has not thrown,
        // because the vcard and menu lookups below finish asynchronously.
        if (!isInitInstance()) {
            return -1;
        }

        // chatInfo must be non-null, because its channel keys the provider. A null customFragment
        // leaves any earlier registration for that channel in place.
        registerCustomSessionFragment(chatInfo.getChannel(), customFragment);

        // The session identity and display settings travel through SessionCenter; the intent
        // carries only the title.
        SessionCenter.getInstance().setSessionInfo(chatInfo);
        SessionCenter.getInstance().setChatParam(chatParam);

        Intent intent = new Intent();
        intent.setClass(context, SessionActivity.class);
        // The title falls back to the chat id when no chatParam is given.
        intent.putExtra("chat_title", chatParam == null
                ? chatInfo.getChatId()
                : chatParam.getTitle());
        // On ActivityNotFoundException the intent data is cleared and the explicit class is set
        // again before one retry; a second failure propagates to the caller.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(null);
            intent.setClass(context, SessionActivity.class);
            context.startActivity(intent);
        }

        // Any menu from the previous session is cleared first. For public-account sessions the
        // vcard is queried with category 3 and the session channel. The menu is fetched only when
        // the result has menu_feature 1 and a menu provider is registered, using the chat id and
        // category that SessionCenter holds when the result arrives.
        SessionCenter.getInstance().setPubMenu(null);
        if (chatInfo.getCategory() == IMConstant.Message.CATEGORY_PUB) {
            getVCard(chatInfo.getChatId(), (short) 3, chatInfo.getChannel(),
                    new OperationUICallback<UIInfo>() {
                        @Override
                        public void onResultOnUIThread(UIInfo info) {
                            if (info != null && info.menu_feature == 1 &&
                                    ListenerManager.getInstance().getMenuProvider() != null) {
                                ListenerManager.getInstance().getMenuProvider().getMenu(
                                        SessionCenter.getInstance().getChatId(),
                                        SessionCenter.getInstance().getCategory(),
                                        new OperationUICallback<List<PubMenu>>() {
                                            @Override
                                            public void onResultOnUIThread(List<PubMenu> pubMenus) {
                                                SessionCenter.getInstance().setPubMenu(pubMenus);
                                            }
                                        });
                            }
                        }
                    });
        }
        return 0;
    }

    /**
     * Audio, video, image and file messages are cast to MediaMessage and go through
     * sendMediaMessage; every other type goes through sendMessage. Each send gets a new
     * ImKitSendMessageCallBack, and the IM client's return code is passed back unchanged. A
     * media-typed message that is not a MediaMessage throws ClassCastException.
     */
    public int sendMessage(IMMessage message, boolean supportOffline) {
        int ret = 0;
        switch (message.getMsgType()) {
            case IMConstant.Message.TYPE_AUDIO: {
                ret = mIMClient.sendMediaMessage((MediaMessage) message, supportOffline,
                        new ImKitSendMessageCallBack());
            }
            break;
            case IMConstant.Message.TYPE_VIDEO:
            case IMConstant.Message.TYPE_IMAGE:
            case IMConstant.Message.TYPE_FILE: {
                ret = mIMClient.sendMediaMessage((MediaMessage) message, supportOffline,
                        new ImKitSendMessageCallBack());
            }
            break;
            default: {
                ret = mIMClient.sendMessage(message, supportOffline, new ImKitSendMessageCallBack());
            }
            break;
        }
        return ret;
    }

    // 注册发送消息回调
    public void registerSendMessageListener(SendMessageUIListener listener) {
        // Duplicates are not checked, so a listener registered twice appears twice in
        // getSendMessageListeners. null is accepted here, although unRegisterSendMessageListener
        // ignores null.
        synchronized (mSendMessageListeners) {
            mSendMessageListeners.add(listener);
        }
    }

    /**
     * ArrayList.remove(Object) drops one occurrence per call, so a listener registered twice needs
     * two calls.
     */
    public void unRegisterSendMessageListener(SendMessageUIListener listener) {
        if (listener != null) {
            synchronized (mSendMessageListeners) {
                mSendMessageListeners.remove(listener);
            }
        }
    }

    /**
     * Copies the list under its lock. Callers may iterate the copy while registrations change, and
     * changes to the copy do not affect registration.
     */
    public ArrayList<SendMessageUIListener> getSendMessageListeners() {
        synchronized (mSendMessageListeners) {
            ArrayList<SendMessageUIListener> listeners = new ArrayList<>();
            listeners.addAll(mSendMessageListeners);
            return listeners;
        }
    }

    public void stopPlayVoiceMail() {
        mIMClient.stopPlayVoiceMail();
    }

    public int startRecordVoice(IRecordListener startRecordListener) {
        return mIMClient.startRecordVoice(startRecordListener);
    }

    public void stopRecordVoice() {
        mIMClient.stopRecordVoice();
    }

    public void cancelRecordVoice() {
        mIMClient.cancelRecordVoice();
    }

    /**
     * When read is true the message keyed by mediaUrl is first set to status 11 under
     * SessionCenter's current category, and playback starts afterwards. The status callback is
     * null, so that update's outcome is not observed.
     */
    public void playVoiceMail(boolean read, String mediaUrl, String savePath,
            IAudioPlayListener listener) {
        if (read) {
            mIMClient.modifyMessageStatus(mediaUrl, 11, SessionCenter.getInstance().getCategory(), null);
        }
        mIMClient.playVoiceMail(mediaUrl, savePath, listener);
    }

    public void changeSpeakPhoneMode(boolean isSpeakPhone, boolean isPlaying) {
        mIMClient.changeSpeakPhoneMode(isSpeakPhone, isPlaying);
    }

    public double getAmplitude() {
        return mIMClient.getAmplitude();
    }

    /**
     * Stored in default preferences under "voiceEnergy"; getVoiceEnergy returns 0 when nothing was
     * saved. Both methods take a Context, so they work before init().
     */
    public void setVoiceEnergy(Context context, int threshold) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt("voiceEnergy", threshold).apply();
    }

    public int getVoiceEnergy(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt("voiceEnergy", 0);
    }

    /**
     * onConnected passes this folder to VideoAgent.init.
     */
    public String getVideoFolder() {
        return mIMClient.getMediaFolder(IMConstant.Message.TYPE_VIDEO);
    }

    /**
     * Runs the query on an IO thread. The message category is mapped to a UI info type, and
     * VCardController is asked for that id with appType as its first argument. On success the
     * optional caller callback runs before onQueryUInfoRes sends the info to the open fragments.
     * On failure the caller callback runs and the error is logged.
     */
    public void getVCard(final long infoId, final short categoty, final short appType,
            final Callback<UIInfo> callback) {
        ThreadPoolScheduler.getInstance().runOnIOThread(new Runnable() {
            @Override
            public void run() {
                short category = UIMessageHandler.categoryToUIInfoType(categoty);
                VCardController.getInstance().queryUIInfo(appType, infoId, category,
                        new Callback<UIInfo>() {
                            @Override
                            public void onSuccess(UIInfo info) {
                                if (callback != null) {
                                    callback.onSuccess(info);
                                }
                                onQueryUInfoRes(info);
                            }

                            @Override
                            public void onFailure(int code, String reason) {
                                if (callback != null) {
                                    callback.onFailure(code, reason);
                                }
                                UILog.e("MessageTransferManger=>getVCard=>queryUIInfo=>code:" +
                                        code + ", message:" + reason);
                            }
                        });
            }
        });
    }

    /**
     * Follows the same flow as getVCard, but VCardController resolves the info from the message
     * itself.
     */
    public void getVCardByMessage(final IMMessage message, final Callback<UIInfo> callback) {
        ThreadPoolScheduler.getInstance().runOnIOThread(new Runnable() {
            @Override
            public void run() {
                VCardController.getInstance().queryUIInfoByMessage(message, new Callback<UIInfo>() {
                    @Override
                    public void onSuccess(UIInfo info) {
                        if (callback != null) {
                            callback.onSuccess(info);
                        }
                        onQueryUInfoRes(info);
                    }

                    @Override
                    public void onFailure(int code, String reason) {
                        if (callback != null) {
                            callback.onFailure(code, reason);
                        }
                        UILog.e("MessageTransferManger=>getVCardByMessage=>queryUIInfoByMessage=>code:" +
                                code + ", message:" + reason);
                    }
                });
            }
        });
    }

    /**
     * Both lifecycle hooks have empty bodies, so calling them has no effect.
     */
    public void onResumeNotify() {
    }

    public void onPauseNotify() {
    }

    /**
     * Turns the asynchronous getSession into a blocking call. The callback stores the unread
     * count, or 0 for a missing session, and releases the latch, while the caller waits at most
     * 500 ms. On timeout the value returned is whatever the callback has written by then, which is
     * the initial 0 if it has not run. A call on the UI thread blocks that thread for up to the
     * full wait.
     */
    public int getCurrentUnReadMsgCount() {
        final ResultValue<Integer> count = new ResultValue<>(0);
        final CountDownLatch latch = new CountDownLatch(1);
        mIMClient.getSession(SessionCenter.getInstance().getSessionId(),
                new IMClient.OperationCallback<Session>() {
                    @Override
                    public void onResult(Session entry) {
                        if (entry == null) {
                            count.setValue(0);
                        } else {
                            count.setValue(entry.getUnRead());
                        }
                        latch.countDown();
                    }
                });
        try {
            latch.await(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            count.setValue(0);
        }

        return count.getValue();
    }

    /**
     * A callback stored in ListenerManager marks a delete-all as in flight and is cleared on
     * success or failure. The method returns true only when one is already pending, and the new
     * request is then dropped. It returns false both before init and when a new delete starts, so
     * false does not mean failure. A null callback leaves the marker null and so does not block a
     * later call.
     */
    public boolean deleteAllChat(boolean clearMsg, final Callback<Void> callback) {
        if (isInitInstance()) {
            if (ListenerManager.getInstance().getDeleteAllChatCallback() == null) {
                ListenerManager.getInstance().setDeleteAllChatCallback(callback);
                IMClient.getInstance().deleteAllSession(clearMsg, new Callback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }

                        ListenerManager.getInstance().setDeleteAllChatCallback(null);
                    }

                    @Override
                    public void onFailure(int code, String reason) {
                        if (callback != null) {
                            callback.onFailure(code, reason);
                        }

                        ListenerManager.getInstance().setDeleteAllChatCallback(null);
                    }
                });
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing before init; otherwise passes the clock change to the login SDK.
     */
    public synchronized void notifySystemTimeChange() {
        if (!isInitInstance() || mLoginSDK == null) {
            return;
        }
        mLoginSDK.notifySystemTimeChange();
    }

    /**
     * Routes a menu click for SessionCenter's current chat to the registered menu provider and is
     * ignored when none is registered.
     */
    public void onPubMenuClick(String event) {
        if (ListenerManager.getInstance().getMenuProvider() != null) {
            ListenerManager.getInstance().getMenuProvider().onClick(
                    SessionCenter.getInstance().getChatId(),
                    SessionCenter.getInstance().getCategory(), event);
        }
    }

    /**
     * Converts all sessions to UI list entries and returns them through iCallback. A null or empty
     * session list yields null, not an empty list. The converted entries are copied into a new
     * list, and the list received from the IM client is cleared after conversion.
     */
    public void getSessionListInfos(final IMClient.OperationCallback<List<UIChatlistInfo>> iCallback) {
        IMClient.getInstance().getAllSession(new IMClient.OperationCallback<List<Session>>() {
            @Override
            public void onResult(List<Session> chatList) {
                if (chatList != null && !chatList.isEmpty()) {
                    List<UIChatlistInfo> chatlistInfoList = new ArrayList<>();
                    List<UIChatlistInfo> tmpList = UIMessageHandler.chatList2UIChatlistInfos(chatList);
                    chatlistInfoList.addAll(tmpList);
                    chatList.clear();

                    if (iCallback != null) {
                        iCallback.onResult(chatlistInfoList);
                    }
                } else {
                    if (iCallback != null) {
                        iCallback.onResult(null);
                    }
                }
            }
        });
    }

    /**
     * Empty body; the count is discarded.
     */
    public void notifyMsgCountChange(int unReadCount) {
    }

    /**
     * Always returns null, and setDraft below discards its argument, so no draft is kept.
     */
    public String getDraft() {
        return null;
    }

    public void setDraft(String draft) {
    }

    /**
     * Builds a SessionId for each entry from its chat id, pub_kf_uid, format, peer app id and
     * channel, then syncs the read state for all of them in one IM client call. An empty input
     * skips the call, and a null input throws NullPointerException in the loop. Success is ignored
     * and failure is only logged.
     */
    public void notifyChatsRead(ArrayList<UIChatlistInfo> chatInfos) {
        List<SessionId> chatids = new ArrayList<>();
        for (UIChatlistInfo item : chatInfos) {
            SessionId sessionid = SessionId.obtain(item.chatId, item.pub_kf_uid,
                    item.chatFormat, item.peerAppid, item.channel);
            chatids.add(sessionid);
        }
        if (!chatids.isEmpty()) {
            IMClient.getInstance().readSessionSync(chatids,
                    new Callback<String>() {
                        @Override
                        public void onSuccess(String data) {
                        }

                        @Override
                        public void onFailure(int code, String reason) {
                            UILog.e("notifyChatsRead, syncSessionReadStamp," + code + ":" +
                                    reason);
                        }
                    });
        }
    }

    /**
     * Sends fetched vcard info to three places. These are the fragment registered for
     * SessionCenter's current chat activity id, every registered session-list listener, and a
     * callback waiting on this info id and type, obtained through unregisterUIInfoCallback. It
     * runs on whatever thread delivered the query result.
     */
    public void onQueryUInfoRes(UIInfo info) {
        if (info == null) {
            UILog.e("MessageFragment, onQueryUInfoRes, info is null");
            return;
        }
        ISessionFragmentListener currentFragment =
                ListenerManager.getInstance().getISessionFragmentListener(
                        SessionCenter.getInstance().getChatActivityID());
        if (currentFragment != null) {
            currentFragment.onQueryUInfoRes(info.infoId, info);

            // 聊天界面监听器回调
            if (info.infoId == SessionCenter.getInstance().getChatId() &&
                    !TextUtils.isEmpty(info.name)) {
                currentFragment.onChatTitleChange(info.name);
            }
        }
        for (ISessionListFragmentListener currentFragment1 : ListenerManager.getInstance().getISessionListFragmentListeners().values()) {
            currentFragment1.onQueryUIInfoRes(info.infoId, info);
        }
        IMClient.OperationCallback<UIInfo> callback =
                ListenerManager.getInstance().unregisterUIInfoCallback(info.infoId, info.type);
        if (callback != null) {
            callback.onResult(info);
        }
    }

    /**
     * Updates both the recorder limit in the IM client and the audio stamp limit in SessionSetting
     * so they stay equal. asyncInit's IO task writes 60000 to both, so a call that completes
     * before that task runs is replaced by 60000.
     */
    public void setRecordMaxDuration(int time) {
        if (!isInitInstance()) {
            UILog.e("IMKit is uninitialized");
            return;
        }
        mIMClient.setRecordMaxDuration(time);
        SessionSetting.getInstance().setAudioMsgStampLimit(time);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Only one listener is kept. A new call replaces the previous one, and null stops forwarding.
     */
    public void setConnectListener(ConnectListener listener) {
        mLoginListener = listener;
    }

    public LoginSDK getLoginSDK() {
        return mLoginSDK;
    }

    /**
     * Returns 10021 before init and -1 for a null message. Otherwise it returns 0 at once while
     * the insert finishes asynchronously. The message's category is overwritten. For CATEGORY_PUB,
     * a peer uid of 0 selects PUB_CATEGORY_PUB and any other peer uid selects PUB_CATEGORY_KF.
     */
    public int insertLocalMessage(IMMessage msg, short category) {
        if (!isInitInstance()) {
            UILog.e("IMKit is uninitialized");
            return 10021;
        }
        if (msg == null) {
            return -1;
        }
        msg.setCategory(category);
        if (category == IMConstant.Message.CATEGORY_PUB) {
            if (msg.getPeerUid() == 0) {
                msg.setPubCategory(IMConstant.Message.PUB_CATEGORY_PUB);
            } else {
                msg.setPubCategory(IMConstant.Message.PUB_CATEGORY_KF);
            }
        }
        ArrayList<IMMessage> list = new ArrayList<>();
        list.add(msg);
        // Only a non-empty result reaches the fragment of the current chat activity, which
        // receives it as incoming messages.
        mIMClient.insertLocalMessages(list, new IMClient.OperationCallback<List<IMMessage>>() {
            @Override
            public void onResult(List<IMMessage> result) {
                if (result != null && !result.isEmpty()) {
                    ISessionFragmentListener currentFragment =
                            ListenerManager.getInstance().getISessionFragmentListener(
                                    SessionCenter.getInstance().getChatActivityID());
                    if (currentFragment != null) {
                        currentFragment.onRecvMessageUIRes(result);
                    }
                }
            }
        });
        return 0;
    }

    /**
     * When AccountManager does not report a visitor, the uid and passport are bound and saved, the
     * personal DB is opened for that uid, and the IM client uid is updated. For a visitor the DB
     * is opened for uid 0 and nothing is saved. Afterwards the app listener is notified,
     * ProtoMyInfo gets the uid, the sid as cookie and any non-empty passport, and VideoAgent
     * starts with the video folder.
     */
    @Override
    public void onConnected(long uid, String sid) {
        UILog.i("MessageTransferManager.onConnected");
        if (!AccountManager.getInstance().isVisitor()) {
            bindCurrentUserInfo(uid, AccountManager.getInstance().getPassport());
            PersonalDBProxy.getInstance().createOrOpenDB(uid);
            mIMClient.setUid(uid);
        } else {
            PersonalDBProxy.getInstance().createOrOpenDB(0);
        }
        if (mLoginListener != null) {
            mLoginListener.onConnected(uid, sid);
        }
        ProtoMyInfo.getInstance().setUid(uid);
        ProtoMyInfo.getInstance().setCookie(sid);
        String loginId = AccountManager.getInstance().getPassport();
        if (!TextUtils.isEmpty(loginId)) {
            ProtoMyInfo.getInstance().setPassport(loginId);
        }

        VideoAgent.getInstance().init(getVideoFolder());
    }

    /**
     * A null provider is ignored, so it never clears an existing registration;
     * unregisterCustomSessionFragment removes one.
     */
    public void registerCustomSessionFragment(short appId, ISessionFragmentProvider fragment) {
        if (fragment != null) {
            mChatFragmentProviderHashMap.put(appId, fragment);
        }
    }

    public void unregisterCustomSessionFragment(short appId) {
        mChatFragmentProviderHashMap.remove(appId);
    }

    /**
     * Returns null when no provider is registered for appId.
     */
    public ISessionFragmentProvider getCustomSessionFragment(short appId) {
        return mChatFragmentProviderHashMap.get(appId);
    }

    /**
     * Passes the same code to the app listener as onAuthFailed; no local user state is reset.
     */
    @Override
    public void onAuthError(int res) {
        UILog.i("MessageTransferManager.onAuthError");
        if (mLoginListener != null) {
            mLoginListener.onAuthFailed(res);
        }
    }

    @Override
    public void onStatusChanged(ConnectStatus status) {
        if (mLoginListener != null) {
            mLoginListener.onStatusChanged(status);
        }
    }

    /**
     * A zero uid triggers a reload from preferences on every call. After logoff this keeps
     * returning 0, because resetUserInfo saved 0, and for a visitor it always returns 0.
     */
    public long getCurrentUid() {
        if (mCurrentUid == 0) {
            mCurrentUid = getLastLoginUidFromDisk();
        }
        return mCurrentUid;
    }

    /**
     * Falls back to the uid as text; for example, uid 12345 with no name set gives "12345".
     */
    public String getCurrentUserName() {
        return TextUtils.isEmpty(mCurrentUserName) ? String.valueOf(getCurrentUid()) : mCurrentUserName;
    }

    /**
     * Pushes the nickname to the IM client and caches it. bindCurrentUserInfo calls this with the
     * cached name, so the client receives it again after each connect.
     */
    public void setCurrentUserName(String currentUserName) {
        IMClient.getInstance().setNickName(currentUserName);
        mCurrentUserName = currentUserName;
    }

    /**
     * Needs the mContext set by init(); otherwise nothing is saved. The toString() value written
     * here is what getEnvType later passes to EnvType.valueOf.
     */
    public void setEnvType(EnvType env) {
        if (env == null || mContext == null) {
            UILog.e("setEnv, env = null or not initialized");
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        sp.edit().putString("env", env.toString()).apply();
    }

    /**
     * The in-memory id takes precedence. When it is empty, the id saved under "thirdUserId" is
     * read, which is "" if none was saved.
     */
    public String getCurrentThirdUserId() {
        return TextUtils.isEmpty(mCurrentThirdUserId) ? getLastLoginThirdUserIDFromDisk() : mCurrentThirdUserId;
    }

    /**
     * Visitors always yield 0. Without a context the in-memory uid is returned as is; otherwise
     * the saved "uid" value is returned, or 0 if none was saved.
     */
    private long getLastLoginUidFromDisk() {
        if (AccountManager.getInstance().isVisitor()) {
            // 游客是没有Uid的
            return 0;
        }

        long currentUid;
        if (mContext == null) {
            currentUid = mCurrentUid;
        } else {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            currentUid = sp.getLong("uid", 0);
        }

        return currentUid;
    }

    /**
     * Skipped silently before init because no context is available; apply() writes asynchronously.
     */
    private void setLastLoginUidToDisk(long uid) {
        if (mContext == null) {
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        sp.edit().putLong("uid", uid).apply();
    }

    /**
     * Without a context the in-memory id is returned as is; otherwise the saved "thirdUserId"
     * value is returned, or "" if none was saved.
     */
    private String getLastLoginThirdUserIDFromDisk() {
        String userID;
        if (mContext == null) {
            userID = mCurrentThirdUserId;
        } else {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            userID = sp.getString("thirdUserId", "");
        }

        return userID;
    }

    /**
     * Saves under "thirdUserId" and is skipped silently when no context is available.
     */
    private void setLastLoginThirdUserIDFromDisk(String userID) {
        if (mContext == null) {
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        sp.edit().putString("thirdUserId", userID).apply();
    }

    /**
     * Fields are set before disk, so getCurrentUid and getCurrentThirdUserId already see the new
     * values. The name pushed last is whatever setCurrentUserName cached most recently, which may
     * be null.
     */
    private void bindCurrentUserInfo(long uid, String userID) {
        mCurrentUid = uid;
        mCurrentThirdUserId = userID;

        setLastLoginUidToDisk(mCurrentUid);
        setLastLoginThirdUserIDFromDisk(mCurrentThirdUserId);
        setCurrentUserName(mCurrentUserName);
    }


    /**
     * Clears memory and disk together, so the disk fallback in getCurrentUid and
     * getCurrentThirdUserId cannot bring the old user back, then resets the IM client. The cached
     * user name is kept.
     */
    private void resetUserInfo() {
        mCurrentThirdUserId = "";
        mCurrentUid = 0;
        setLastLoginUidToDisk(0);
        setLastLoginThirdUserIDFromDisk("");
        IMClient.getInstance().reset();
    }

    /**
     * The IO task reloads the saved uid and opens its DB when the uid is non-zero. It then points
     * the IM client at the working folder, loads its cache and starts SDK logging under the
     * default storage directory. Finally it sets the 60000 record limit, installs the default
     * message-menu handler and clears the login SDK's local data cache. Separately, the
     * time-change receiver is registered on the UI thread after a 5000 delay.
     */
    private void asyncInit() {
        ThreadPoolScheduler.getInstance().runOnIOThread(new Runnable() {
            @Override
            public void run() {
                mCurrentUid = getLastLoginUidFromDisk();
                // A zero uid, from a visitor or from no saved user, skips opening the DB here;
                // onConnected opens one later.
                if (mCurrentUid != 0)
                    PersonalDBProxy.getInstance().createOrOpenDB(mCurrentUid);

                if (mIMClient != null) {
                    mIMClient.setFolder(initPath(getContext()));
                    mIMClient.initCache(mCurrentUid);
                }

                if (mContext != null) {
                    MLog.init(FileUtils.getDefaultStorageDir(mContext) + "/sdkLog");
                }

                mIMClient.setRecordMaxDuration(60000);
                SessionSetting.getInstance().setAudioMsgStampLimit(60000);
                // COPY passes the text of text messages to UiUtils.setText and ignores other
                // messages. FORWARD opens the recent-chat picker limited to one choice for this
                // message uuid. DELETE and CANCEL call the IM client and report back on the UI
                // thread. All other menu types do nothing.
                SessionSetting.getInstance().initMsgMenuDefault(new OnMsgMenuListener() {
                    @Override
                    public void onClick(final Context context, ChatMsgMenuType menuType,
                            final String msgUuid, final IMMessage message) {
                        switch (menuType) {
                            case COPY: {
                                if (message instanceof TextMessage) {
                                    UiUtils.setText(context, ((TextMessage) message).getText());
                                }
                            }
                            break;
                            case FORWARD: {
                                // The picker result returns to the session fragment with request
                                // code 101. The cast needs the menu to be opened from a
                                // SessionActivity; any other context throws ClassCastException.
                                Intent forIntent =
                                        new Intent(context, PickRecentChatActivity.class);
                                forIntent.putExtra("limit", 1);
                                forIntent.putExtra("msgUuid", msgUuid);

                                ((SessionActivity) context).getSessionFragment().startActivityForResult(forIntent,
                                        101);
                            }
                            break;
                            case DELETE: {
                                // Both outcomes are posted to the UI thread, because the fragment
                                // callbacks and Toast touch views.
                                mIMClient.deleteMessage(message, new Callback<IMMessage>() {
                                    @Override
                                    public void onSuccess(final IMMessage param) {
                                        ThreadPoolScheduler.getInstance().runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ISessionFragmentListener currentFragment =
                                                        ListenerManager.getInstance().getISessionFragmentListener(
                                                                SessionCenter.getInstance().getChatActivityID());
                                                if (currentFragment != null) {
                                                    currentFragment.onDeleteMessageRes(0,
                                                            param.getMsgUuid());
                                                }
                                            }
                                        });

                                    }

                                    @Override
                                    public void onFailure(final int code, final String reason) {
                                        ThreadPoolScheduler.getInstance().runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ISessionFragmentListener currentFragment =
                                                        ListenerManager.getInstance().getISessionFragmentListener(
                                                                SessionCenter.getInstance().getChatActivityID());
                                                if (currentFragment != null) {
                                                    // The failure path reports the uuid captured at the
                                                    // menu click, because onFailure receives no message.
                                                    currentFragment.onDeleteMessageRes(code,
                                                            msgUuid);
                                                }

                                                Toast.makeText(context, reason,
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                });
                            }
                            break;
                            case CANCEL: {
                                // On success the returned message goes to the session fragment as
                                // a sent-message result. On failure the message status is updated
                                // with the error code and a toast is shown. Both paths act only
                                // when the context is a SessionActivity that has a fragment.
                                int ret = mIMClient.sendCancelMessage(message,
                                        new IMClient.SendMessageCallback() {
                                            @Override
                                            public void onAttached(IMMessage message1) {
                                            }

                                            @Override
                                            public void onSuccess(final IMMessage message1) {
                                                ThreadPoolScheduler.getInstance().runOnUIThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (context != null &&
                                                                context instanceof SessionActivity &&
                                                                ((SessionActivity) context).getSessionFragment() != null) {
                                                            ((SessionActivity) context).getSessionFragment().onSendMessageUIRes(message1);
                                                        }

                                                    }
                                                });
                                            }

                                            @Override
                                            public void onStatusChanged(IMMessage message,
                                                    int status) {
                                            }

                                            @Override
                                            public void onFailure(final IMMessage message,
                                                    final int code) {
                                                ThreadPoolScheduler.getInstance().runOnUIThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (context != null &&
                                                                context instanceof SessionActivity &&
                                                                ((SessionActivity) context).getSessionFragment() != null) {
                                                            ((SessionActivity) context).getSessionFragment().updateMessageStatus(message,
                                                                    code);
                                                            Toast.makeText(context, "撤回消息失败",
                                                                    Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });
                                            }

                                        });
                                // A non-zero immediate return code shows its own toast, separate
                                // from the callbacks above.
                                if (ret != 0) {
                                    ThreadPoolScheduler.getInstance().runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, "撤回失败！", Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    });
                                }
                            }
                            break;
                            default:
                                break;
                        }
                    }
                });

                mLoginSDK.clearLocalDataCache(-1);
            }
        });

        // Runs on the UI thread after the 5000 delay and uses mContext as it stands at that time.
        ThreadPoolScheduler.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                initIMKitReceiver(mContext);
            }
        }, 5000);
    }

    /**
     * Unregisters an existing receiver before registering it again, so repeated calls keep a
     * single registration; the first call creates the receiver. Any exception, such as
     * unregistering a receiver that is not registered, is swallowed and leaves it unregistered.
     */
    private void initIMKitReceiver(Context context) {
        if (context != null) {
            try {
                if (mIMKitReceiver != null) {
                    context.unregisterReceiver(mIMKitReceiver);
                } else {
                    mIMKitReceiver = new IMKitReceiver();
                }

                IntentFilter filter = new IntentFilter();
                // Listens for both timezone changes and manual clock changes.
                filter.addAction("android.intent.action.TIMEZONE_CHANGED");
                filter.addAction(Intent.ACTION_TIME_CHANGED);
                context.registerReceiver(mIMKitReceiver, filter);
            } catch (Exception e) {
            }
        }
    }
}
