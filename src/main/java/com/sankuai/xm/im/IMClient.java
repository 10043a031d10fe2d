/*
 * Central singleton for the IM library: one init call wires the login SDK, connection manager,
 * message, session, notice and data-migration processors and the local database, and most public
 * methods then check the initialized flag and forward to one of those parts. Most calls made
 * before init log an error and either return early, return a placeholder (10021, 0, null, an empty
 * string or an empty File), or report failure 10021 to the callback. Async queries usually wrap
 * the caller's callback in CallbackAsyncDecorator, and bad arguments fail with 10011 before
 * anything is delegated. The class also holds state shared across processors: the current uid and
 * nickname, the external media root, a strictly increasing client timestamp and the set of
 * accepted channels.
 */
package com.sankuai.xm.im;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sankuai.xm.base.BaseConst;
import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.base.util.ImageUtils;
import com.sankuai.xm.base.voicemail.IAudioPlayListener;
import com.sankuai.xm.base.voicemail.IRecordListener;
import com.sankuai.xm.corp.CorpConfig;
import com.sankuai.xm.im.connection.ConnectManager;
import com.sankuai.xm.im.connection.ConnectStatus;
import com.sankuai.xm.im.datamigrate.DataMigrateProcessor;
import com.sankuai.xm.im.db.DBProxy;
import com.sankuai.xm.im.db.bean.DBMessage;
import com.sankuai.xm.im.message.MessageProcessor;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.MediaMessage;
import com.sankuai.xm.im.message.bean.Receipt;
import com.sankuai.xm.im.message.bean.SearchMessageRequest;
import com.sankuai.xm.im.message.bean.SearchMessageResult;
import com.sankuai.xm.im.message.bean.SyncRead;
import com.sankuai.xm.im.message.bean.TTMessage;
import com.sankuai.xm.im.message.history.HistoryController;
import com.sankuai.xm.im.notice.NoticeProcessor;
import com.sankuai.xm.im.notice.bean.IMLocalNotice;
import com.sankuai.xm.im.notice.bean.IMNotice;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.SessionProcessor;
import com.sankuai.xm.im.session.entry.KFSession;
import com.sankuai.xm.im.session.entry.MarkRead;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.im.transfer.download.DownloadManager;
import com.sankuai.xm.im.transfer.download.DownloadOperationListener;
import com.sankuai.xm.im.transfer.download.DownloadRequest;
import com.sankuai.xm.im.transfer.upload.UploadManager;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.im.utils.IMSharedPreference;
import com.sankuai.xm.im.utils.MessageUtils;
import com.sankuai.xm.login.AccountManager;
import com.sankuai.xm.login.LoginSDK;
import com.sankuai.xm.login.setting.EnvType;
import com.sankuai.xm.monitor.MonitorUtils;
import com.sankuai.xm.monitor.elephant.DayTraffic;
import com.sankuai.xm.monitor.elephant.TrafficStatisticsContext;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All state lives in instance fields of the single instance; the private constructor means
 * getInstance is the only way to reach it, so every caller shares the same uid, folders and
 * processors.
 */
public class IMClient {

    /**
     * Wildcard channel: while it is in mSupportChannel, supportChannel returns true for every
     * channel. The constructor puts it there, and so does setSupportChannels when given a null or
     * empty set.
     */
    public final static short MULTI_CHANNEL = -1;

    private Context mContext = null;
    private short mAppId = 0;
    /**
     * Set by init, connect(uid, ticket) or setUid, and cleared by reset; 0 means unset. getUid
     * then falls back to AccountManager, but getMediaFolder, getInternalCacheFolder and
     * querySession read this field directly and see the 0.
     */
    private long mUid = 0;
    /**
     * Empty means unset, in which case getNickName asks AccountManager instead.
     */
    private String mNickName = "";

    /**
     * initDefaultModuleConfig overwrites this on every init, so a value from setMessageKeepTime
     * only lasts if it is set after init.
     */
    private long mMessageKeepTime;

    /**
     * Root of the external media folders. While it is empty, getMediaFolder returns null and
     * cleanMediaCache(0) skips the external folders.
     */
    private String mFolder = "";

    /**
     * Chosen by appId during init; setUseMemoryCache called after init overrides that choice.
     */
    private boolean mUseMemory;

    /**
     * Last timestamp handed out by getLastCts, read and written under the instance lock; 0 means
     * none has been issued yet.
     */
    private long mLastCts = 0;

    /**
     * Channels this client accepts. It starts holding only MULTI_CHANNEL, which means every
     * channel.
     */
    private Set<Short> mSupportChannel = new HashSet<>();

    /**
     * Created in init and read without a lock afterwards. They stay null until init runs, which is
     * why most methods check checkIMLibUnInit before touching them.
     */
    private MessageProcessor mMessageProcessor = null;
    private SessionProcessor mSessionProcessor;
    private NoticeProcessor mNoticeProcessor = null;
    private ConnectManager mConnectManager = null;
    private DataMigrateProcessor mDataMigrateProcessor = null;

    /**
     * Seeds the wildcard so that supportChannel accepts every channel until setSupportChannels
     * narrows the set.
     */
    private IMClient() {
        mSupportChannel.add(MULTI_CHANNEL);
    }

    /**
     * Holder idiom: the JVM creates IMCLIENT on the first getInstance call, and class
     * initialization guarantees that happens once even when several threads call at the same time.
     */
    private static class IMClientHolder {
        private static IMClient IMCLIENT = new IMClient();
    }

    public static IMClient getInstance() {
        return IMClientHolder.IMCLIENT;
    }

    /**
     * Passes "3.2.25" as the version string and continues through the appId overload.
     */
    public void init(Context ctx, short appId, EnvType envType, long uid, short channel) {
        init(ctx, appId, "3.2.25", envType, uid, channel);
    }

    /**
     * Initializes the shared LoginSDK singleton with appId and envType first, because the final
     * overload takes the app id from that SDK rather than from its own arguments.
     */
    public void init(Context ctx, short appId, String dxAppVersion, EnvType envType, long uid, short channel) {
        MonitorUtils.setDXAppVersion(dxAppVersion);
        LoginSDK loginSDK = LoginSDK.getInstance();
        loginSDK.init(ctx, appId, envType);
        init(ctx, loginSDK, dxAppVersion, uid, channel);
    }

    /**
     * Same default version string as the first overload, but for a caller that already configured
     * its LoginSDK.
     */
    public void init(Context ctx, LoginSDK loginSDK, long uid, short channel) {
        init(ctx, loginSDK, "3.2.25", uid, channel);
    }

    /**
     * Every overload ends here. Order matters: mContext and mAppId are set before
     * initDefaultModuleConfig, which branches on the app id; the processors exist before the
     * database and asyncInit run; and mHasInitial is set last, so guarded methods keep refusing
     * calls until every field is assigned. A second call replaces the ConnectManager and all
     * processors with new instances.
     */
    public void init(Context ctx, LoginSDK loginSDK, String dxAppVersion, long uid, short channel) {
        mContext = ctx;
        mAppId = loginSDK.getAppid();

        initDefaultModuleConfig();

        mUid = uid;
        // The main channel is stored in AccountManager, not in this class.
        AccountManager.getInstance().setMainChannel(channel);
        mConnectManager = new ConnectManager(ctx, loginSDK);
        mNoticeProcessor = new NoticeProcessor();
        mMessageProcessor = new MessageProcessor();
        mSessionProcessor = new SessionProcessor();

        mDataMigrateProcessor = new DataMigrateProcessor();

        TrafficStatisticsContext.getInstance().setContext(ctx);
        // Traffic validation is switched on only for appId 1; for any other app the flag keeps
        // whatever value TrafficStatisticsContext already had.
        if (mAppId == 1){
            TrafficStatisticsContext.getInstance().setValidate(true);
        }

        // The database layer always receives the uid, even 0, but a database is only created or
        // opened for a non-zero uid. With uid 0, initCache(uid) is the shown way to open one
        // later.
        DBProxy.getInstance().init(ctx, uid);
        if (uid != 0) {
            DBProxy.getInstance().createOrOpenDB(uid, null);
        }

        // Repeated here for callers that enter through the LoginSDK overloads, which skip the
        // setDXAppVersion call at the top of the appId overload.
        MonitorUtils.setDXAppVersion(dxAppVersion);

        // Upload setup and the network-change receiver run later on other threads, so init returns
        // before either has finished.
        asyncInit(dxAppVersion);
        // Written last. Because the field is volatile, a thread that sees true also sees every
        // field assigned above.
        mHasInitial = true;
    }

    /**
     * Only init sets this flag, and nothing in the class clears it, not even reset.
     */
    private volatile boolean mHasInitial;

    /**
     * Changes the run environment of the login SDK and of the upload manager together, so the
     * connection and uploads target the same environment.
     */
    public void setEnvironment(EnvType envType) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }
        mConnectManager.getLoginSDK().setUseRunEnv(envType);
        UploadManager.getInstance().setEnvironment(envType);
    }

    public long getMessageKeepTime() {
        return mMessageKeepTime;
    }

    public void setMessageKeepTime(long messageKeepTime) {
        this.mMessageKeepTime = messageKeepTime;
    }

    /**
     * Runs on every init. It resets the keep time, enables memory caching only for appId 1, and
     * installs per-module session limits for that app alone; other apps keep whatever ModuleConfig
     * already holds.
     */
    private void initDefaultModuleConfig() {
        mMessageKeepTime = 7776000000L;
        if (IMClient.getInstance().getAppId() == 1) {
            mUseMemory = true;
        } else {
            mUseMemory = false;
        }

        if (mAppId == 1) {
            // Peer, group and public chats each get a limit of 5000 sessions, and the KF business
            // module gets 0.
            int maxSessions = 5000;
            Map<ModuleConfig.Module, ModuleConfig.Config> map = new HashMap<ModuleConfig.Module, ModuleConfig.Config>();
            map.put(ModuleConfig.Module.PEER_CHAT, new ModuleConfig.Config(maxSessions));
            map.put(ModuleConfig.Module.GROUP_CHAT, new ModuleConfig.Config(maxSessions));
            map.put(ModuleConfig.Module.PUB_CHAT, new ModuleConfig.Config(maxSessions));
            map.put(ModuleConfig.Module.KF_BUSINESS, new ModuleConfig.Config(0));
            setSupportModuleConfig(map);
        }
    }

    public void setSupportModuleConfig(Map<ModuleConfig.Module, ModuleConfig.Config> map) {
        ModuleConfig.setSupportModuleConfig(map);
    }

    /**
     * Reports the total that ModuleConfig computes from the configured modules.
     */
    public int getSessionKeepCount() {
        return ModuleConfig.getSessionKeepTotalCount();
    }

    public void setUseMemoryCache(boolean useMemory) {
        mUseMemory = useMemory;
    }

    /**
     * Like the other plain getters, this only logs when uninitialized and still returns the field,
     * so callers get its default value rather than an error.
     */
    public boolean isUseMemory() {
        if (checkIMLibUnInit()) IMLog.e("IMClient is uninitialized");
        return mUseMemory;
    }

    public Context getContext() {
        if (checkIMLibUnInit()) IMLog.e("IMClient is uninitialized");
        return mContext;
    }

    public short getAppId() {
        if (checkIMLibUnInit()) IMLog.e("IMClient is uninitialized");
        return mAppId;
    }

    /**
     * Unlike the plain getters, this returns null before init, because the SDK is reached through
     * mConnectManager, which does not exist yet.
     */
    public LoginSDK getLoginSDK() {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return null;
        }
        return mConnectManager.getLoginSDK();
    }

    public MessageProcessor getMessageProcessor() {
        if (checkIMLibUnInit()) IMLog.e("IMClient is uninitialized");
        return mMessageProcessor;
    }

    public NoticeProcessor getNoticeProcessor() {
        if (checkIMLibUnInit()) IMLog.e("IMClient is uninitialized");
        return mNoticeProcessor;
    }

    public SessionProcessor getSessionProcessor() {
        if (checkIMLibUnInit()) IMLog.e("IMClient is uninitialized");
        return mSessionProcessor;
    }

    public ConnectManager getConnectManager() {
        if (checkIMLibUnInit()) IMLog.e("IMClient is uninitialized");
        return mConnectManager;
    }

    public DataMigrateProcessor getDataMigrateProcessor() {
        if (checkIMLibUnInit()) IMLog.e("IMClient is uninitialized");
        return mDataMigrateProcessor;
    }

    /**
     * Example: after init with uid 0 and before connect, this returns AccountManager's uid; once
     * connect(42, ticket) has run, it returns 42 whatever AccountManager says.
     */
    public long getUid() {
        return mUid == 0 ? AccountManager.getInstance().getUid() : mUid;
    }

    public void setUid(long uid) {
        mUid = uid;
    }

    /**
     * A non-empty local name wins. setNickName writes both places, so the two normally agree.
     */
    public String getNickName() {
        return TextUtils.isEmpty(mNickName) ? AccountManager.getInstance().getNick() : mNickName;
    }

    public void setNickName(String nickName) {
        mNickName = nickName;
        AccountManager.getInstance().setNick(nickName);
    }

    /**
     * Logs when uninitialized but carries on anyway. For a non-zero uid it prepares that user's
     * preferences and opens their database; uid 0 does nothing.
     */
    public void initCache(long uid) {
        if (checkIMLibUnInit()) IMLog.e("IMClient is uninitialized");

        if (uid != 0) {
            IMSharedPreference.getInstance().init(getContext(), uid, getAppId());
            DBProxy.getInstance().createOrOpenDB(uid, null);
        }
    }

    /**
     * Hands cleanConfig straight to the login SDK; cleanCache below is the method that tests the
     * bits locally.
     */
    public void setGlobleCacheCleanConfig(int cleanConfig) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }

        mConnectManager.getLoginSDK().clearLocalDataCache(cleanConfig);
    }

    /**
     * Bit 2 clears the session cache, and bit 1 or bit 4 clears the message cache plus all media
     * folders via cleanMediaCache(0). Example: 3 clears sessions and messages, 2 clears only
     * sessions, 4 clears messages and media, 0 clears nothing, and -1, with every bit set, clears
     * both.
     */
    public void cleanCache(int cleanConfig) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }

        // Any value below -1 is replaced by CorpConfig's setting before the bits are tested, so -1
        // itself is still taken literally.
        if (cleanConfig < -1) {
            cleanConfig = CorpConfig.getCleanConfig();
        }

        if ((cleanConfig & 2) != 0) {
            mSessionProcessor.cleanCache();
        }
        if ((cleanConfig & 1) != 0 || (cleanConfig & 4) != 0) {
            mMessageProcessor.cleanCache();
            cleanMediaCache(0);
        }
    }

    public void cleanMediaCache(int msgType) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }

        // Type 0 clears the four external media folders, when a media folder is set, but only the
        // internal img folder. Any type other than 0, 2, 3, 4 or 8 is ignored, so deleteDir never
        // receives the whole root.
        if (msgType == 0) {
            // Checking only the audio folder is enough: all four folders pass the same empty-root
            // and positive-uid test in getMediaFolder, so they are either all null or all
            // non-null.
            if (IMClient.getInstance().getMediaFolder(IMConstant.Message.TYPE_AUDIO) != null) {
                FileUtils.deleteDir(new File(IMClient.getInstance().getMediaFolder(IMConstant.Message.TYPE_AUDIO)));
                FileUtils.deleteDir(new File(IMClient.getInstance().getMediaFolder(IMConstant.Message.TYPE_VIDEO)));
                FileUtils.deleteDir(new File(IMClient.getInstance().getMediaFolder(IMConstant.Message.TYPE_IMAGE)));
                FileUtils.deleteDir(new File(IMClient.getInstance().getMediaFolder(IMConstant.Message.TYPE_FILE)));
            }

            FileUtils.deleteDir(new File(IMClient.getInstance().getInternalCacheFolder(IMConstant.Message.TYPE_IMAGE)));
        } else if (msgType == IMConstant.Message.TYPE_AUDIO || msgType == IMConstant.Message.TYPE_VIDEO || msgType == IMConstant.Message.TYPE_IMAGE || msgType == IMConstant.Message.TYPE_FILE) {
            FileUtils.deleteDir(new File(IMClient.getInstance().getMediaFolder(msgType)));
            FileUtils.deleteDir(new File(IMClient.getInstance().getInternalCacheFolder(msgType)));
        }
    }

    /**
     * Hands out strictly increasing timestamps: the current time corrected by the server offset,
     * bumped to 10 past the previous value whenever the clock has not moved forward. Example: last
     * 1000, corrected time 995, result 1010; a next call at 1005 gives 1020; a call at 1050 gives
     * 1050. It is synchronized so two threads never receive the same value, and it returns 0
     * before init.
     */
    public synchronized long getLastCts() {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return 0;
        }

        long cts = System.currentTimeMillis();
        cts = mConnectManager.getLoginSDK().adjustByServerStamp(cts);
        // An mLastCts of 0 means nothing has been issued yet, so the first corrected time is taken
        // as it is.
        if (mLastCts != 0 && cts <= mLastCts) {
            cts = mLastCts + 10;
        }
        setLastCts(cts);
        return cts;
    }

    /**
     * Setting a value ahead of the clock makes later getLastCts calls step 10 past it until the
     * corrected time overtakes it; setting a lower value has no effect once the clock is past it.
     */
    public synchronized void setLastCts(long cts) {
        mLastCts = cts;
    }

    public String getFolder() {
        return mFolder;
    }

    public void setFolder(String folder) {
        mFolder = folder;
    }

    /**
     * Builds root/uid/type/, creating it when missing; for example, root "/sdcard/im" and uid 42
     * give "/sdcard/im/42/audio/" for TYPE_AUDIO. Returns null while the root is empty or mUid is
     * not positive, and for any other type returns the bare root without creating anything. It has
     * no init check because it reads only these two fields.
     */
    public String getMediaFolder(int msgType) {
        String path = null;
        if (!TextUtils.isEmpty(mFolder) && mUid > 0) {
            switch (msgType) {
                case IMConstant.Message.TYPE_AUDIO:
                    path = mFolder + File.separator + mUid + File.separator + "audio" + File.separator;
                    break;
                case IMConstant.Message.TYPE_VIDEO:
                    path = mFolder + File.separator + mUid + File.separator + "video" + File.separator;
                    break;
                case IMConstant.Message.TYPE_IMAGE:
                    path = mFolder + File.separator + mUid + File.separator + "img" + File.separator;
                    break;
                case IMConstant.Message.TYPE_FILE:
                    path = mFolder + File.separator + mUid + File.separator + "file" + File.separator;
                    break;
                default:
                    // The early return skips the directory creation below, so the root is never
                    // created by this method.
                    path = getFolder();
                    return path;
            }

            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return path;
    }

    /**
     * Uses the same uid/type layout as getMediaFolder but under the app's private files directory,
     * so it works without an external root and even when mUid is 0. Returns "" before init and the
     * files-directory path for other types; type folders are created when missing.
     */
    public String getInternalCacheFolder(int msgType) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return "";
        }

        String folder = null;
        folder = mContext.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator;
        switch (msgType) {
            case IMConstant.Message.TYPE_AUDIO:
                folder = folder + File.separator + mUid + File.separator + "audio" + File.separator;
                break;
            case IMConstant.Message.TYPE_VIDEO:
                folder = folder + File.separator + mUid + File.separator + "video" + File.separator;
                break;
            case IMConstant.Message.TYPE_IMAGE:
                folder = folder + File.separator + mUid + File.separator + "img" + File.separator;
                break;
            case IMConstant.Message.TYPE_FILE:
                folder = folder + File.separator + mUid + File.separator + "file" + File.separator;
                break;
            default:
                return folder;
        }
        File file = new File(folder);
        if (!file.exists()) {
            file.mkdirs();
        }

        return folder;
    }

    /**
     * Maps a media URL to its local cache file and never returns null. Empty URLs, schemes other
     * than http, https and data:image, and calls before init all yield new File("").
     */
    public File getMediaMessageFile(int msgType, String url) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return new File("");
        }
        if (TextUtils.isEmpty(url)) return new File("");
        String path = getMediaFolder(msgType);
        String internalPath = getInternalCacheFolder(msgType);
        File file = null;
        // For http and https the cache name comes from the URL. The external folder is tried
        // first, then the internal one, and when neither holds the file the external candidate is
        // returned again, so the result may not exist.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            file = new File(path + FileUtils.getCacheFileName(url));
            if (!file.exists())
                file = new File(internalPath + FileUtils.getCacheFileName(url));

            if (!file.exists())
                file = new File(path + FileUtils.getCacheFileName(url));
        } else if (url.startsWith("data:image")) {
            // Base64 image data is resolved by ImageUtils under the external folder first, then
            // under the internal one when nothing exists there.
            file = ImageUtils.getImageFileFromBase64(url, path, null);
            if (!file.exists()) {
                file = ImageUtils.getImageFileFromBase64(url, internalPath, null);
            }
        } else {
            file = new File("");
        }

        return file;
    }

    /**
     * Silently ignores a non-positive uid or an empty ticket, without any callback. Otherwise the
     * uid is stored before connecting, so media folders and querySession use it.
     */
    public void connect(long uid, String ticket) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }

        if (uid <= 0 || TextUtils.isEmpty(ticket)) {
            return;
        }
        mUid = uid;
        mConnectManager.connect(uid, ticket);
    }

    /**
     * Unlike the uid overload, this leaves mUid unchanged.
     */
    public void connect(String id, String token) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(token)) {
            return;
        }
        mConnectManager.connect(id, token);
    }

    public void disconnect() {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }
        mConnectManager.disconnect();
    }

    /**
     * Builds a request from the url, target path and type and queues it on the DownloadManager
     * singleton; cancelDownload stops it by url.
     */
    public void addDownload(String url, String path, int msgType) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }
        DownloadRequest task = new DownloadRequest(url, path, msgType);
        DownloadManager.getInstance().addDownload(task);
    }

    /**
     * Same as the plain overload, but the request is built from the message together with a URI
     * prefix.
     */
    public void addDownload(MediaMessage msg, String URIPrefix, String path, int msgType) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }
        DownloadRequest task = new DownloadRequest(msg, URIPrefix, path, msgType);
        DownloadManager.getInstance().addDownload(task);
    }

    public void cancelDownload(String url) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }
        DownloadManager.getInstance().stop(url);
    }

    // 连接监听
    public interface ConnectListener {
        void onConnected(long uid, String appId);

        void onStatusChanged(ConnectStatus status);

        void onAuthError(int code);
    }

    /**
     * This and each register/unregister pair below forward to the component that keeps the
     * listener, and do nothing before init, so a listener registered too early is dropped with
     * only a log line.
     */
    public void registerConnectListener(ConnectListener listener) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }
        mConnectManager.registerConnectListener(listener);
    }

    public void unregisterConnectListener(ConnectListener listener) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }
        mConnectManager.unregisterConnectListener(listener);
    }

    //  会话变化监听
    public interface OnSessionChangeListener {
        void onSessionChanged(List<Session> sessions);

        void onSessionDeleted(List<Session> sessions);
    }

    /**
     * Session listeners are kept per channel, so unregistering must pass the same channel used
     * when registering.
     */
    public void registerSessionChangeListener(short channel, OnSessionChangeListener chatChangeListener) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }
        mSessionProcessor.registerSessionChangeListener(channel, chatChangeListener);
    }

    public void unregisterSessionChangeListener(short channel, OnSessionChangeListener chatChangeListener) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }
        mSessionProcessor.unregisterSessionChangeListener(channel, chatChangeListener);
    }

    //  标记已读监听
    public interface MarkReadListener {
        void onMarkChanged(List<MarkRead> marks);
    }

    /**
     * Mark-read listeners are not tied to a channel, unlike session and message listeners.
     */
    public void registerMarkReadListener(MarkReadListener markReadListener) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }
        mSessionProcessor.registerMarkReadListener(markReadListener);
    }

    public void unregisterMarkReadListener(MarkReadListener markReadListener) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }
        mSessionProcessor.unregisterMarkReadListener(markReadListener);
    }

    //  消息同步监听
    public interface SyncMessageListener {
        void onSyncMessageStart();

        void onSyncMessageComplete();
    }

    /**
     * Kept by MessageProcessor, which also owns message sync.
     */
    public void registerSyncMessageListener(SyncMessageListener syncMessageListener) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }
        mMessageProcessor.registerSyncMessageListener(syncMessageListener);
    }

    public void unregisterSyncMessageListener(SyncMessageListener syncMessageListener) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }
        mMessageProcessor.unregisterSyncMessageListener(syncMessageListener);
    }

    //  消息到达监听
    public interface ReceiveMessageListener {
        void onReceived(List<IMMessage> msgs, boolean isOffline);
    }

    /**
     * Message listeners are kept per channel, and the same channel is needed to unregister.
     */
    public void registerReceiveMessageListener(short channel, ReceiveMessageListener receiveMessageListener) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }
        mMessageProcessor.registerReceiveMessageListener(channel, receiveMessageListener);
    }

    public void unregisterReceiveMessageListener(short channel, ReceiveMessageListener receiveMessageListener) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }
        mMessageProcessor.unregisterReceiveMessageListener(channel, receiveMessageListener);
    }

    //  媒体消息下载监听
    public void registerMediaMessageDownloadListener(DownloadOperationListener listener) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }
        DownloadManager.getInstance().registerListener(listener);
    }

    public void unregisterMediaMessageDownloadListener(DownloadOperationListener listener) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }
        DownloadManager.getInstance().unregisterListener(listener);
    }

    //  透传消息接收监听
    public interface ReceiveTTMessageListener {
        void onReceivedTTMessage(TTMessage ttMsg);
    }

    /**
     * Pass-through message listeners are kept by MessageProcessor without a channel.
     */
    public void registerReceiveTTMessageListener(ReceiveTTMessageListener receiveMessageListener) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }
        mMessageProcessor.registerReceiveTTMessageListener(receiveMessageListener);
    }

    /**
     * The removal method's name orders "TT" and "Receive" differently from the register method's.
     */
    public void unregisterTTReceiveMessageListener(ReceiveTTMessageListener receiveMessageListener) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }
        mMessageProcessor.unregisterReceiveTTMessageListener(receiveMessageListener);
    }

    //  消息发送反馈
    public interface SendMessageCallback {
        void onAttached(IMMessage msg);

        void onSuccess(IMMessage msg);

        void onFailure(IMMessage msg, int code);

        void onStatusChanged(IMMessage message, int status);
    }

    //  媒体消息发送反馈
    public interface SendMediaMessageCallback extends SendMessageCallback {
        void onProgress(MediaMessage message, double progress, double current);

        void onMediaStatusChanged(MediaMessage message, int mediaStatus);
    }

    /**
     * Returns 10021 before init; otherwise the processor's result code, with later progress
     * reported through the callback.
     */
    public int sendMessage(IMMessage msg
            , final boolean overageContinue
            , final SendMessageCallback sendMessageCallback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return 10021;
        }
        return mMessageProcessor.sendMessage(msg, overageContinue, sendMessageCallback);
    }

    /**
     * Same contract as sendMessage, but the callback also receives media progress and media
     * status.
     */
    public int sendMediaMessage(MediaMessage message,
                                final boolean overageContinue,
                                final SendMediaMessageCallback callback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return 10021;
        }
        return mMessageProcessor.sendMediaMessage(message, overageContinue, callback);
    }

    /**
     * Pass-through messages take no overageContinue flag; returns 10021 before init.
     */
    public int sendTTMessage(TTMessage msg
            , final SendMessageCallback sendMessageCallback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return 10021;
        }
        return mMessageProcessor.sendTTMessage(msg, sendMessageCallback);
    }

    //  取消正在发送中的消息
    public int sendCancelMessage(IMMessage msg, final SendMessageCallback sendMessageCallback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return 10021;
        }
        if (msg == null) return -1;
        return mMessageProcessor.cancelMessage(msg, sendMessageCallback);
    }

    //  删除消息
    public void deleteMessage(IMMessage msg, final Callback<IMMessage> callback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            if (callback != null)
                callback.onFailure(10021, "IMLib 没有初始化");
            return;
        }
        final CallbackAsyncDecorator<IMMessage> callbackAsyncDecorator = new CallbackAsyncDecorator<>(callback);
        mMessageProcessor.deleteMessage(msg, new Callback<DBMessage>() {
            @Override
            public void onSuccess(DBMessage dbMessage) {
                mSessionProcessor.updateSessionForDeleteMessage(dbMessage);
                callbackAsyncDecorator.onSuccess(MessageUtils.dbMessageToIMMessage(dbMessage));
            }

            @Override
            public void onFailure(int code, String msg) {
                callbackAsyncDecorator.onFailure(code, msg);
            }
        });
    }

    //  按时间查询历史消息
    public void queryMessagesByTime(final SessionId sessionId, final long startStamp,
                                    final int limit, @NonNull HistoryController.HistoryMessageCallback callback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            callback.onFailure(10021, "IMLib 没有初始化");
            return;
        }

        if (sessionId == null) {
            if (callback != null)
                callback.onFailure(10011, "sessionId == null");
            return;
        }

        mMessageProcessor.getHistoryController().queryMessageHistoryByTime(sessionId,
                startStamp, limit, callback);
    }

    //  查询某个会话时间段的消息记录
    public void queryMessagesByTimeRange(SessionId sessionId,
                                         long startStamp,
                                         long endStamp,
                                         int count,
                                         @NonNull HistoryController.HistoryMessageCallback callback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            callback.onFailure(10021, "IMLib 没有初始化");
            return;
        }

        if (sessionId == null) {
            if (callback != null)
                callback.onFailure(10011, "sessionId == null");
            return;
        }

        mMessageProcessor.getHistoryController().queryMessageHistoryByTimeRange(sessionId,
                startStamp, endStamp, count, callback);
    }

    /**
     * Only sessionId is checked; msgId and limit go to the history controller unchanged.
     */
    public void queryMessageByMsgId(final SessionId sessionId, final long msgId,
                                    final int limit, @NonNull HistoryController.HistoryMessageCallback callback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            callback.onFailure(10021, "IMLib 没有初始化");
            return;
        }

        if (sessionId == null) {
            callback.onFailure(10011, "sessionId == null");
            return;
        }

        mMessageProcessor.getHistoryController().queryMessageHistoryByID(sessionId,
                msgId, limit, callback);
    }

    /**
     * KF business lookup by message id, with the same sessionId check as the other history
     * queries.
     */
    public void queryKFBMessageHistoryByID(SessionId sessionId, long msgId, int count,
                                           HistoryController.HistoryMessageCallback callback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            callback.onFailure(10021, "IMLib 没有初始化");
            return;
        }

        if (sessionId == null) {
            callback.onFailure(10011, "sessionId == null");
            return;
        }

        mMessageProcessor.getHistoryController().queryKFBMessageHistoryByID(sessionId, msgId, count, callback);
    }

    /**
     * bid is passed through unchecked together with the time range and count.
     */
    public void queryKFBMessageHistoryByTimeRange(SessionId sessionId, long startStamp, long endStamp,
                                                  long bid, int count, HistoryController.HistoryMessageCallback callback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            callback.onFailure(10021, "IMLib 没有初始化");
            return;
        }

        if (sessionId == null) {
            callback.onFailure(10011, "sessionId == null");
            return;
        }

        mMessageProcessor.getHistoryController().queryKFBMessageHistoryByTimeRange(
                sessionId, startStamp, endStamp, bid, count, callback);
    }

    /**
     * The message id comes first here, and category selects which kind of media messages the
     * controller returns.
     */
    public void queryMediaMessages(long msgID, SessionId sessionId,
                                   BaseConst.RhinoMsgCategory category, int limit,
                                   @NonNull HistoryController.HistoryMessageCallback callback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            callback.onFailure(10021, "IMLib 没有初始化");
            return;
        }

        if (sessionId == null) {
            callback.onFailure(10011, "sessionId == null");
            return;
        }

        mMessageProcessor.getHistoryController().queryMediaMessageById(msgID, sessionId,
                category, limit, callback);
    }

    /**
     * Adapts the list callback to a single result: the first element of the list, or null when the
     * list is null or empty, so a missing message arrives as onSuccess(null) rather than
     * onFailure. Ids of 0 or below fail with 10011 before any lookup.
     */
    public void queryOneMessage(long msgID, @NonNull final Callback<IMMessage> callback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            callback.onFailure(10021, "IMLib 没有初始化");
            return;
        }

        if (msgID <= 0) {
            callback.onFailure(10011, "msgId is invalid");
            return;
        }

        mMessageProcessor.getHistoryController().queryOneMessage(msgID, new HistoryController.HistoryMessageCallback() {
            @Override
            public void onFailure(int code, String reason) {
                callback.onFailure(code, reason);
            }

            @Override
            public void onSuccess(SessionId sessionId, List<IMMessage> list, boolean hasMore) {
                if (list != null && !list.isEmpty()) {
                    callback.onSuccess(list.get(0));
                } else {
                    callback.onSuccess(null);
                }
            }
        });
    }

    /**
     * Only msgID is checked. The controller takes msgID and size before sessionId, so the argument
     * order changes here.
     */
    public void queryContextMessages(SessionId sessionId, long msgID, int size, @NonNull HistoryController.HistoryMessageCallback callback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            callback.onFailure(10021, "IMLib 没有初始化");
            return;
        }

        if (msgID <= 0) {
            callback.onFailure(10011, "指定消息的MsgId <= 0");
            return;
        }

        mMessageProcessor.getHistoryController().queryMessageContextById(msgID, size, sessionId, callback);
    }

    //  获取指定消息
    public void getMessage(int category, String msgUuid,
                           @NonNull final OperationCallback<IMMessage> callback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            callback.onFailure(10021, "IMLib 没有初始化");
            return;
        }

        final CallbackAsyncDecorator<IMMessage> callbackAsyncDecorator = new CallbackAsyncDecorator<>(callback);
        if (TextUtils.isEmpty(msgUuid)) {
            callbackAsyncDecorator.onFailure(10011, "msgUuid为空");
            return;
        }
        mMessageProcessor.getMessage(category, msgUuid, callbackAsyncDecorator);
    }

    /**
     * Synchronous read straight from the message DB proxy, bypassing MessageProcessor; loadDb is
     * passed through as given. Returns null before init, for an empty uuid, or when nothing is
     * stored.
     */
    public IMMessage getMessage(int category, String msgUuid, boolean loadDb) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return null;
        }

        if (!TextUtils.isEmpty(msgUuid)) {
            DBMessage ret = DBProxy.getInstance().getMessageDBProxy().get(category, msgUuid, loadDb);
            if (ret != null) {
                return MessageUtils.dbMessageToIMMessage(ret);
            }
        }
        return null;
    }

    //  获取会话消息
    public void getMessages(SessionId sessionId, long stamp,
                            int limit, @NonNull final OperationCallback<List<IMMessage>> callback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            callback.onFailure(10021, "IMLib 没有初始化");
            return;
        }

        final CallbackAsyncDecorator<List<IMMessage>> callbackAsyncDecorator = new CallbackAsyncDecorator<>(callback);
        if (sessionId == null) {
            callbackAsyncDecorator.onFailure(10011, "sessionId为空");
            return;
        }
        mMessageProcessor.getMessages(sessionId, stamp, limit, callbackAsyncDecorator);
    }

    //  获取指定时间范围消息
    public void getMessagesByTimeRange(SessionId sessionId, long startStamp,
                                       long endStamp, int limit, short matchDirection,
                                       @NonNull final OperationCallback<List<IMMessage>> callback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            callback.onFailure(10021, "IMLib 没有初始化");
            return;
        }

        final CallbackAsyncDecorator<List<IMMessage>> callbackAsyncDecorator = new CallbackAsyncDecorator<>(callback);
        if (sessionId == null) {
            callbackAsyncDecorator.onFailure(10011, "sessionId为空");
            return;
        }
        mMessageProcessor.getMessagesByTimeRange(sessionId, startStamp,
                endStamp, limit, matchDirection, callbackAsyncDecorator);
    }

    //  获取某种类型的消息
    public void getMessagesByMessageType(SessionId sessionId,
                                         long stamp,
                                         int msgType,
                                         int limit,
                                         @NonNull final OperationCallback<List<IMMessage>> callback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            callback.onFailure(10021, "IMLib 没有初始化");
            return;
        }

        final CallbackAsyncDecorator<List<IMMessage>> callbackAsyncDecorator = new CallbackAsyncDecorator<>(callback);
        if (sessionId == null) {
            callbackAsyncDecorator.onFailure(10011, "sessionId为空");
            return;
        }
        mMessageProcessor.getMessagesByMsgType(sessionId, stamp, msgType, limit, callbackAsyncDecorator);
    }

    //  获取未读消息
    public void getUnreadMessages(SessionId sessionId,
                                  @NonNull final OperationCallback<List<IMMessage>> callback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            callback.onFailure(10021, "IMLib 没有初始化");
            return;
        }

        final CallbackAsyncDecorator<List<IMMessage>> callbackAsyncDecorator = new CallbackAsyncDecorator<>(callback);
        if (sessionId == null) {
            callbackAsyncDecorator.onFailure(10011, "sessionId为空");
            return;
        }
        mMessageProcessor.getUnreadMessages(sessionId, callbackAsyncDecorator);
    }

    //  本地插入消息
    public void insertLocalMessages(List<IMMessage> msgs, OperationCallback<List<IMMessage>> callback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            if (callback != null)
                callback.onFailure(10021, "IMLib 没有初始化");
            return;
        }

        final CallbackAsyncDecorator<List<IMMessage>> callbackAsyncDecorator = new CallbackAsyncDecorator<>(callback);
        if (msgs == null || msgs.isEmpty()) {
            callbackAsyncDecorator.onFailure(10011, "messages为空");
            return;
        }
        mMessageProcessor.insertLocalMessages(msgs, callbackAsyncDecorator);
    }

    // 修改消息的状态
    public void modifyMessageStatus(String msgUuid,
                                    int newMsgStatus,
                                    int category,
                                    OperationCallback<Boolean> callback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            if (callback != null)
                callback.onFailure(10021, "IMLib 没有初始化");
            return;
        }

        final CallbackAsyncDecorator<Boolean> callbackAsyncDecorator = new CallbackAsyncDecorator<>(callback);
        if (TextUtils.isEmpty(msgUuid) || !MessageUtils.isVaildMessageStatus(newMsgStatus)) {
            callbackAsyncDecorator.onSuccess(false);
            return;
        }
        mMessageProcessor.modifyMessageStatus(msgUuid, newMsgStatus, category, callbackAsyncDecorator);
    }

    // 更新消息
    public void updateMessage(IMMessage message, OperationCallback<IMMessage> callback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            if (callback != null)
                callback.onFailure(10021, "IMLib 没有初始化");
            return;
        }

        final CallbackAsyncDecorator<IMMessage> callbackAsyncDecorator = new CallbackAsyncDecorator<>(callback);
        if (message == null) {
            callbackAsyncDecorator.onFailure(10011, "更新消息体为空");
            return;
        }
        mMessageProcessor.updateMessage(message, callbackAsyncDecorator);
    }

    // 搜索消息
    public void searchMessage(final SearchMessageRequest request,
                              @NonNull final OperationCallback<SearchMessageResult> callback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            callback.onFailure(10021, "IMLib 没有初始化");
            return;
        }

        final CallbackAsyncDecorator<SearchMessageResult> callbackAsyncDecorator = new CallbackAsyncDecorator<>(callback);
        if (request == null || TextUtils.isEmpty(request.getSearchKey())) {
            callbackAsyncDecorator.onFailure(10011, "搜索关键字为空");
            return;
        }

        mMessageProcessor.searchMessage(request, callbackAsyncDecorator);
    }

    /**
     * Asks the processor to drop whatever search it is running; nothing is reported back.
     */
    public void cancelSearchMessageRequest() {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }

        mMessageProcessor.cancelSearchRequest();
    }

    /**
     * No argument check; appId is forwarded as given and may differ from this client's own.
     */
    public void getAllSessionByAppId(short appId, @NonNull final OperationCallback<List<Session>> callback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            callback.onFailure(10021, "IMLib 没有初始化");
            return;
        }

        CallbackAsyncDecorator<List<Session>> callbackAsyncDecorator = new CallbackAsyncDecorator<>(callback);
        mSessionProcessor.getAllSessionByAppId(appId, callbackAsyncDecorator);
    }

    // 按category获取会话列表
    public void getAllSessionByCategory(int category, @NonNull final OperationCallback<List<Session>> callback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            callback.onFailure(10021, "IMLib 没有初始化");
            return;
        }

        CallbackAsyncDecorator<List<Session>> callbackAsyncDecorator = new CallbackAsyncDecorator<>(callback);
        mSessionProcessor.getAllSessionByCategory(category, callbackAsyncDecorator);
    }

    // 按channel获取会话列表
    public void getAllSessionByChannel(short channel, @NonNull final OperationCallback<List<Session>> callback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            callback.onFailure(10021, "IMLib 没有初始化");
            return;
        }

        CallbackAsyncDecorator<List<Session>> callbackAsyncDecorator = new CallbackAsyncDecorator<>(callback);
        mSessionProcessor.getAllSessionByChannel(channel, callbackAsyncDecorator);
    }

    // 获取会话列表
    public void getAllSession(@NonNull final OperationCallback<List<Session>> callback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            callback.onFailure(10021, "IMLib 没有初始化");
            return;
        }

        CallbackAsyncDecorator<List<Session>> callbackAsyncDecorator = new CallbackAsyncDecorator<>(callback);
        mSessionProcessor.getAllSession(callbackAsyncDecorator);
    }

    //  获取最近会话
    public void getLatestSession(@NonNull final OperationCallback<Session> callback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            callback.onFailure(10021, "IMLib 没有初始化");
            return;
        }

        CallbackAsyncDecorator<Session> callbackAsyncDecorator = new CallbackAsyncDecorator<>(callback);
        mSessionProcessor.getLatestSession(callbackAsyncDecorator);
    }

    //  获取指定会话
    public void getSession(SessionId sessionId, @NonNull final OperationCallback<Session> callback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            callback.onFailure(10021, "IMLib 没有初始化");
            return;
        }

        CallbackAsyncDecorator<Session> callbackAsyncDecorator = new CallbackAsyncDecorator<>(callback);
        if (sessionId == null) {
            callbackAsyncDecorator.onFailure(10011, "SessionId 为空");
            return;
        }
        mSessionProcessor.getSession(sessionId.getIDKey(), callbackAsyncDecorator);
    }

    /**
     * Has no init check and calls getIDKey directly, so sessionId must be non-null and init must
     * already have run.
     */
    public Session getSession(SessionId sessionId, boolean isExpand) {
        return mSessionProcessor.getSession(sessionId.getIDKey(), isExpand);
    }

    //  按channel获取未读数
    public void getUnreadByChannel(final short channel, @NonNull Callback<Integer> callback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            callback.onFailure(10021, "IMLib 没有初始化");
            return;
        }

        ThreadPoolScheduler.getInstance().runOnIOThread(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(mSessionProcessor.getUnreadByChannel(channel));
            }
        });
    }

    /**
     * Returns 0 before init, the same value as a channel with nothing unread.
     */
    public int getUnreadByChannel(short channel) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return 0;
        }

        return mSessionProcessor.getUnreadByChannel(channel);
    }

    /**
     * range is forwarded unchecked; callback may be null only on the uninitialized path shown
     * here.
     */
    public void queryKFServingSessionList(long range, Callback<List<KFSession>> callback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            if (callback != null)
                callback.onFailure(10021, "IMLib 没有初始化");
            return;
        }

        mSessionProcessor.queryKFServingSessionList(range, callback);
    }

    /**
     * The processor takes the callback before startAt and limit, so the argument order changes
     * here.
     */
    public void queryKFDoneSessionList(long bid, long startAt, int limit, Callback<List<KFSession>> callback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            if (callback != null)
                callback.onFailure(10021, "IMLib 没有初始化");
            return;
        }

        mSessionProcessor.queryKFDoneSessionList(bid, callback, startAt, limit);
    }

    /**
     * Uses mUid directly rather than getUid(), so while mUid is 0 the processor receives 0 even if
     * AccountManager knows a uid.
     */
    public void querySession(int limit, short channel) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }

        mSessionProcessor.querySessionList(mUid, true, limit, channel);
    }

    /**
     * A null id is ignored without logging.
     */
    public void joinSession(SessionId sessionId) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }

        if (sessionId == null)
            return;
        mSessionProcessor.joinSession(sessionId);
    }

    public void leaveSession(SessionId sessionId) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }

        if (sessionId == null)
            return;
        mSessionProcessor.leaveSession(sessionId);
    }

    /**
     * Removes the session locally through the decorator; bClearMsgIfIgnored is passed through and
     * a null id fails with 10011.
     */
    public void deleteLocalSession(final SessionId sessionId, boolean bClearMsgIfIgnored, final Callback<Void> callback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            if (callback != null)
                callback.onFailure(10021, "IMLib 没有初始化");
            return;
        }

        CallbackAsyncDecorator<Void> callbackAsyncDecorator = new CallbackAsyncDecorator<>(callback);
        if (sessionId == null) {
            callbackAsyncDecorator.onFailure(10011, "会话信息为空");
            return;
        }

        mSessionProcessor.deleteLocalSession(sessionId, bClearMsgIfIgnored, callbackAsyncDecorator);
    }

    /**
     * Same checks as deleteLocalSession but routed to the processor's sync deletion path.
     */
    public void deleteSessionSync(final SessionId sessionId, boolean bClearMsgIfIgnored, final Callback<Void> callback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            if (callback != null)
                callback.onFailure(10021, "IMLib 没有初始化");
            return;
        }

        CallbackAsyncDecorator<Void> callbackAsyncDecorator = new CallbackAsyncDecorator<>(callback);
        if (sessionId == null) {
            callbackAsyncDecorator.onFailure(10011, "会话信息为空");
            return;
        }

        mSessionProcessor.deleteSessionSync(sessionId, bClearMsgIfIgnored, callbackAsyncDecorator);
    }

    /**
     * No argument check beyond init; the flag and the decorated callback go straight to the
     * processor.
     */
    public void deleteAllSession(boolean bClearMsgIfIgnored, final Callback<Void> callback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            if (callback != null)
                callback.onFailure(10021, "IMLib 没有初始化");
            return;
        }

        CallbackAsyncDecorator<Void> notifier = new CallbackAsyncDecorator<Void>(callback);
        mSessionProcessor.deleteAllSession(bClearMsgIfIgnored, notifier);
    }

    /**
     * Despite the method name, the processor call also takes category, so both channel and
     * category narrow the deletion.
     */
    public void deleteAllSessionByChannelAndCategory(short channel, int category, boolean bClearMsgIfIgnored, final Callback<Void> callback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            if (callback != null)
                callback.onFailure(10021, "IMLib 没有初始化");
            return;
        }

        CallbackAsyncDecorator<Void> notifier = new CallbackAsyncDecorator<Void>(callback);
        mSessionProcessor.deleteAllSessionByChannel(channel, category, bClearMsgIfIgnored, notifier);
    }

    //  同步会话已读信息
    public void readSessionSync(List<SessionId> sessionIds, Callback<String> callback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            if (callback != null)
                callback.onFailure(10021, "IMLib 没有初始化");
            return;
        }

        CallbackAsyncDecorator<String> callbackAsyncDecorator = new CallbackAsyncDecorator<>(callback);
        if (sessionIds == null || sessionIds.isEmpty()) {
            // A new list is built instead of adding to the caller's, which may be null or
            // unmodifiable.
            sessionIds = new ArrayList<>();
            SessionId sessionId = mSessionProcessor.getCurrentSession();
            if (sessionId != null) {
                sessionIds.add(sessionId);
            }
        }

        mMessageProcessor.syncSessionReadStamp(sessionIds, callbackAsyncDecorator);
        for (SessionId sessionId : sessionIds) {
            if (!mSessionProcessor.isInSession(sessionId)) {
                mMessageProcessor.processMessageReadStatus(sessionId, null);
            }
        }
    }

    //  KFB会话已读信息
    public void readKFBSessionSync(List<SyncRead> syncReads, Callback<String> callback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            if (callback != null)
                callback.onFailure(10021, "IMLib 没有初始化");
            return;
        }

        mMessageProcessor.syncKFBSessionReadStamp(syncReads, callback);
    }

    // 已读回执监听
    public interface ReadReceiptListener {
        void onReceiptCountChanged(Receipt receipt);
    }

    /**
     * Receipt listeners live on the receipt controller inside MessageProcessor.
     */
    public void registerReadReceiptListener(final ReadReceiptListener listener) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }

        mMessageProcessor.getReceiptController().registerReadReceiptListener(listener);
    }

    public void unregisterReadReceiptListener(final ReadReceiptListener listener) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }

        mMessageProcessor.getReceiptController().unRegisterReadReceiptListener(listener);
    }

    /**
     * Fire and forget: nothing reports whether the receipt was sent.
     */
    public void sendReceiptRead(final String msgUuid, final int chatType) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }

        mMessageProcessor.getReceiptController().sendReceiptRead(msgUuid, chatType);
    }

    /**
     * Synchronous; returns null before init, otherwise whatever the receipt controller holds for
     * mid.
     */
    public Receipt getReceipt(final String mid) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return null;
        }

        return mMessageProcessor.getReceiptController().getReceipt(mid);
    }

    /**
     * listener must be non-null, since the uninitialized path calls it without a check.
     */
    public void queryReceipt(final long sid, final String mid,
                                                 @NonNull final Callback<Receipt> listener) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            listener.onFailure(10021, "IMLib 没有初始化");
            return;
        }

        mMessageProcessor.getReceiptController().queryReceipt(sid, mid, listener);
    }

    /**
     * Same arguments as queryReceipt, but routed to the controller's count query.
     */
    public void queryReceiptCount(final long sid, final String mid,
                                  @NonNull final Callback<Receipt> listener) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            listener.onFailure(10021, "IMLib 没有初始化");
            return;
        }

        mMessageProcessor.getReceiptController().queryReceiptCount(sid, mid, listener);
    }

    /**
     * Returns null before init; otherwise the sync-read controller's record for the session.
     */
    public SyncRead querySyncReadTime(SessionId sessionId) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return null;
        }

        return mMessageProcessor.getSyncReadController().getSyncReadTimeByChatId(sessionId);
    }

    /**
     * A null chatId or a non-positive endStamp fails with 10011 before the controller is called.
     */
    public void queryLastNormalMessage(SessionId chatId, long endStamp, HistoryController.HistoryMessageCallback callback) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            if (callback != null)
                callback.onFailure(10021, "IMLib 没有初始化");
            return;
        }

        if (chatId == null) {
            callback.onFailure(10011, "会话信息为空");
            return;
        }

        if (endStamp <= 0) {
            callback.onFailure(10011, "指定消息的MsgId <= 0");
            return;
        }

        mMessageProcessor.getHistoryController().queryLastNormalMessage(chatId, endStamp, callback);
    }

    // notice监听
    public interface ReceiveNoticeListener {
        void onReceived(List<IMNotice> notices);
    }

    /**
     * Notice listeners are kept by NoticeProcessor, separately from message listeners.
     */
    public void registerReceiveNoticeListener(ReceiveNoticeListener receiveNoticeListener) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }

        mNoticeProcessor.registerReceiveNoticeListener(receiveNoticeListener);
    }

    public void unregisterReceiveNoticeListener(ReceiveNoticeListener receiveNoticeListener) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }

        mNoticeProcessor.unregisterReceiveNoticeListener(receiveNoticeListener);
    }

    // kfb同步消息已读状态监听
    public interface OnKFBSyncReadListener {
        void onData(List<SyncRead> sessionSynReads);
    }

    /**
     * Registered on the sync-read controller inside MessageProcessor, not on NoticeProcessor,
     * whatever the parameter's name suggests.
     */
    public void registerOnKFBSyncReadListener(OnKFBSyncReadListener
                                                      receiveNoticeListener) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }

        mMessageProcessor.getSyncReadController().registerOnKFBSyncReadListener(receiveNoticeListener);
    }

    public void unregisterOnKFBSyncReadListener(OnKFBSyncReadListener
                                                        receiveNoticeListener) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }

        mMessageProcessor.getSyncReadController().unregisterOnKFBSyncReadListener(receiveNoticeListener);
    }

    //  声音消息
    public int startRecordVoice(IRecordListener listener) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return 10021;
        }

        return mMessageProcessor.getVoiceMailController().startRecordVoice(listener);
    }

    /**
     * This and the voice methods below reach the same voice controller and do nothing before init.
     */
    public void stopRecordVoice() {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }

        mMessageProcessor.getVoiceMailController().stopRecordVoice();
    }

    public void cancelRecordVoice() {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }

        mMessageProcessor.getVoiceMailController().cancelRecordVoice();
    }

    public void stopPlayVoiceMail() {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }

        mMessageProcessor.getVoiceMailController().stopPlayVoiceMail();
    }

    public void playVoiceMail(String uuid, String url, IAudioPlayListener listener) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }

        mMessageProcessor.getVoiceMailController().playVoiceMail(uuid, url, listener);
    }

    public void changeSpeakPhoneMode(boolean isSpeakerPhoneOn, boolean needRestart) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }

        mMessageProcessor.getVoiceMailController().changeSpeakPhoneMode(isSpeakerPhoneOn, needRestart);
    }

    /**
     * Returns 0 before init, the same as silence.
     */
    public double getAmplitude() {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return 0;
        }

        return mMessageProcessor.getVoiceMailController().getAmplitude();
    }

    /**
     * duration is forwarded unchecked.
     */
    public void setRecordMaxDuration(final int duration) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }

        mMessageProcessor.getVoiceMailController().setRecordMaxDuration(duration);
    }

    /**
     * Feeds a locally built notice into the notice processor's receive entry point; a null notice
     * is ignored.
     */
    public void transmitLocalIMNotice(IMLocalNotice notice) {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }

        if (notice != null) {
            mNoticeProcessor.onReceiveNotice(notice);
        }
    }

    /**
     * Clears the uid and resets the message, session and migration processors and the database.
     * mHasInitial, the ConnectManager, the notice processor, the media root, the nickname,
     * mLastCts and the channel set are kept, so the client stays usable, and getUid falls back to
     * AccountManager until a new uid is set.
     */
    public void reset() {
        if (checkIMLibUnInit()) {
            IMLog.e("IMClient is uninitialized");
            return;
        }

        mUid = 0;
        mMessageProcessor.reset();
        mSessionProcessor.reset();
        mDataMigrateProcessor.reset();
        DBProxy.getInstance().resetDB();
    }

    //  流量监控
    public DayTraffic getTrafficByDate(String date) {
        return TrafficStatisticsContext.getInstance().getTrafficByDate(date);
    }

    /**
     * Replaces the whole set under the instance lock; a null or empty set restores the wildcard.
     * Example: {1, 2} makes supportChannel(1) true and supportChannel(3) false, while any set that
     * contains -1 accepts every channel.
     */
    public synchronized void setSupportChannels(Set<Short> channels) {
        mSupportChannel.clear();

        if (channels == null || channels.isEmpty()) {
            mSupportChannel.add(MULTI_CHANNEL);
        } else {
            mSupportChannel.addAll(channels);
        }
    }

    /**
     * A channel is accepted when it is listed or when the wildcard is present.
     */
    public synchronized boolean supportChannel(short channel) {
        return mSupportChannel.contains(channel) || mSupportChannel.contains(MULTI_CHANNEL);
    }

    /**
     * Returns the field itself, not a copy.
     */
    public Set<Short> getSupportChannel() {
        return mSupportChannel;
    }

    public interface OnDataMigrateListener {
        void onBegin();

        void onEnd();
    }

    /**
     * Upload manager setup runs on the I/O thread and reads the test-environment flag from the
     * login SDK at that moment. The network-change receiver is registered separately on the UI
     * thread after a delay.
     */
    private void asyncInit(final String dxAppVersion) {
        ThreadPoolScheduler.getInstance().runOnIOThread(new Runnable() {
            @Override
            public void run() {
                //init uploadmanager
                UploadManager.getInstance().init(mContext, mConnectManager.getLoginSDK().getUseTestEnv(), mAppId, dxAppVersion);
            }
        });

        ThreadPoolScheduler.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The null check covers the receiver task running while mConnectManager is still
                // unset.
                if (mConnectManager != null) {
                    mConnectManager.initNetworkChangeReceiver();
                }
            }
        }, 5 * 1000);
    }

    /**
     * True until init has completed once; because nothing clears the flag, it stays false after
     * that.
     */
    private boolean checkIMLibUnInit() {
        return !mHasInitial;
    }


    /**
     * Folds both outcomes into onResult: success passes the result, while failure passes null and
     * drops the code and reason, so onResult(null) can mean either a failure or an empty result.
     */
    public static abstract class OperationCallback<T> implements Callback<T> {
        @Override
        public void onSuccess(T result) {
            onResult(result);
        }

        @Override
        public void onFailure(int code, String reason) {
            onResult(null);
        }

        public abstract void onResult(T result);
    }
}
