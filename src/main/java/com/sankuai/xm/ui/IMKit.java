package com.sankuai.xm.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sankuai.xm.chatkit.provider.IMessageProvider;
import com.sankuai.xm.chatkit.util.UILog;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.ModuleConfig;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.login.LoginSDK;
import com.sankuai.xm.login.setting.EnvType;
import com.sankuai.xm.ui.action.ActionManager;
import com.sankuai.xm.ui.action.actionInterface.OnTextLinkClickListener;
import com.sankuai.xm.ui.action.actionInterface.PictureLongClickListener;
import com.sankuai.xm.ui.chatbridge.ListenerManager;
import com.sankuai.xm.ui.chatbridge.UIMessageHandler;
import com.sankuai.xm.ui.chatbridge.callback.OnMsgMenuListener;
import com.sankuai.xm.ui.chatbridge.listener.ConnectListener;
import com.sankuai.xm.ui.controller.db.CommonDBProxy;
import com.sankuai.xm.ui.controller.group.GroupController;
import com.sankuai.xm.ui.controller.group.OnGroupAnnouncementChangeListener;
import com.sankuai.xm.ui.controller.group.OnGroupMemberChangeListener;
import com.sankuai.xm.ui.controller.group.OnGroupStatusChangeListener;
import com.sankuai.xm.ui.controller.group.OnGroupVCardChangeListener;
import com.sankuai.xm.ui.controller.group.bean.GroupAnnouncement;
import com.sankuai.xm.ui.controller.group.bean.GroupMember;
import com.sankuai.xm.ui.entity.ChatMsgMenuType;
import com.sankuai.xm.ui.entity.PubMenu;
import com.sankuai.xm.ui.entity.UIChatlistInfo;
import com.sankuai.xm.ui.entity.UIInfo;
import com.sankuai.xm.ui.sendpanel.plugins.PluginDetail;
import com.sankuai.xm.ui.sendpanel.plugins.PluginsManager;
import com.sankuai.xm.ui.service.ISessionFragmentListener;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.session.ISessionFragmentProvider;
import com.sankuai.xm.ui.session.SessionCenter;
import com.sankuai.xm.ui.session.SessionParam;
import com.sankuai.xm.ui.session.SessionSetting;
import com.sankuai.xm.ui.session.config.SendPanelConfig;
import com.sankuai.xm.ui.session.config.SessionAvatarConfig;
import com.sankuai.xm.ui.session.config.SessionTitleBarConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is used for the interaction methods of the im sdk used.You are recommended to init {@link MessageTransferManager}
 * or initialize the page in the custom application
 */
public class IMKit {

    /**
     * The single instance is created lazily by getInstance.
     */
    private static volatile IMKit mInstance;
    /**
     * This is set only by init and is null until then. The plugin methods read it only after the
     * manager reports that it is initialized.
     */
    private Context mContext;

    /**
     * Holds message template providers keyed by "bizType-type", as built by
     * registerMessageTemplate.
     */
    private HashMap<String, IMessageProvider> mMessageProviderHashMap = new HashMap<>();

    /**
     * The constructor is private, so instances come only from getInstance.
     */
    private IMKit() {

    }

    /**
     * Double-checked locking on the class, so concurrent first callers create only one instance.
     */
    public static IMKit getInstance() {
        if (mInstance == null) {
            synchronized (IMKit.class) {
                if (mInstance == null) {
                    mInstance = new IMKit();
                }
            }
        }
        return mInstance;
    }

    @Deprecated
    public static EnvType getLastRunEnvironment(Context pContext) {
        // This always uses ENV_RELEASE as the fallback environment.
        return MessageTransferManager.getEnvType(pContext, EnvType.ENV_RELEASE);
    }

    /**
     * A null defaultEnv falls back to ENV_RELEASE, which gives the same result as the deprecated
     * single-argument overload.
     */
    public static EnvType getLastRunEnvironment(Context pContext, EnvType defaultEnv) {
        return (defaultEnv == null) ? MessageTransferManager.getEnvType(pContext, EnvType.ENV_RELEASE) : MessageTransferManager.getEnvType(pContext, defaultEnv);
    }

    /**
     * The transfer manager is set up first, then the context is stored and the database proxy is
     * initialized with the same context.
     */
    public void init(Context pContext, short pAppId, short pOSType, String pAppVersion, EnvType envType) {
        MessageTransferManager.getInstance().init(pContext, pAppId, pOSType, pAppVersion, envType);
        mContext = pContext;
        CommonDBProxy.getInstance().init(pContext);
    }

    /**
     * The module config is set statically on ModuleConfig, not on this instance.
     */
    public void setSupportModuleConfig(Map<ModuleConfig.Module, ModuleConfig.Config> config) {
        ModuleConfig.setSupportModuleConfig(config);
    }

    public LoginSDK getLoginSDK() {
        return MessageTransferManager.getInstance().getLoginSDK();
    }

    /**
     * set the environment for debugging
     *
     * @param pEnvType the {@link EnvType} you want to set
     */
    public void setEnvironment(EnvType pEnvType) {
        MessageTransferManager.getInstance().setRunEnv(pEnvType);
    }

    /**
     * IMKit login method base on the ucid&token(normally using http api to get the token)
     *
     * @param pUcid  your user id
     * @param pToken token baed on your ucid
     */
    public void connect(long pUcid, String pToken) {
        MessageTransferManager.getInstance().login(pUcid, pToken);
    }

    /**
     * IMKit login method base on the passport& password
     *
     * @param pPassport your user passport
     * @param pPassword your user password
     */
    public void connect(String pPassport, String pPassword) {
        MessageTransferManager.getInstance().login(pPassport, pPassword);
    }

    /**
     * 游客登录
     */
    public void loginForVisitor() {
        MessageTransferManager.getInstance().loginForVisitor();
    }

    /**
     * 发送登出消息
     */
    public void disconnect() {
        MessageTransferManager.getInstance().disconnect();
    }

    /**
     * 退出登录
     */
    public void logOff() {
        MessageTransferManager.getInstance().logoff();
    }

    /**
     * 检查IMLogin是否处于已连接状态
     *
     * @return
     */
    public boolean checkConnected() {
        // 状态 4 表示已连接
        return MessageTransferManager.getInstance().getLoginSDK() != null && MessageTransferManager.getInstance().getLoginSDK().getStatus() == 4;
    }

    /**
     * 设置当前用户昵称(聊天Activity中设置其他用户昵称请使用{@link SessionParam})
     *
     * @param userName
     * @return
     */
    public boolean setCurrentUserNickName(String userName) {
        // A null or empty name is rejected with false, and the stored user name is left unchanged.
        if (TextUtils.isEmpty(userName)) {
            return false;
        } else {
            MessageTransferManager.getInstance().setCurrentUserName(userName);
            return true;
        }
    }

    /**
     * get current session param
     *
     * @return
     */
    public SessionParam getSessionParam() {
        return SessionCenter.getInstance().getSessionParam();
    }

    /**
     * use this method to start the session activity
     *
     * @param pContext       context
     * @param pSessionId     sessionid
     * @param sessionParam   the session param for the list activity
     * @param sessionFragmentProvider the session fragment provider used to new a fragment
     * @return the result of the method
     */
    public int startSessionActivity(Context pContext, @NonNull SessionId pSessionId, SessionParam sessionParam, ISessionFragmentProvider sessionFragmentProvider) {
        return MessageTransferManager.getInstance().startSessionActivity(pContext, pSessionId, sessionParam, sessionFragmentProvider);
    }

    /**
     * delete all chats
     *
     * @param deleteMsg          whether to delete the messages too
     * @param iCommonCallback    result callback
     * @return the result of the method
     */
    public boolean deleteAllSessions(boolean deleteMsg, Callback<Void> iCommonCallback) {
        // The boolean result comes straight from the manager's deleteAllChat, and the outcome is
        // also reported through the callback.
        return MessageTransferManager.getInstance().deleteAllChat(deleteMsg, iCommonCallback);
    }

    /**
     * set the max recording duration
     *
     * @param duration the recording time max value
     */
    public void setRecordMaxDuration(int duration) {
        MessageTransferManager.getInstance().setRecordMaxDuration(duration);
    }

    /**
     * use this method to set apptoken
     *
     * @param appToken the app token
     */
    public void setAppToken(String appToken) {
        MessageTransferManager.getInstance().setAppToken(appToken);
    }

    /**
     * set the uinfo provider listener
     *
     * @param pBusinessType business type
     * @param pProvider     the user info provider
     */
    public void setUInfoProvider(short pBusinessType, UIInfoProvider pProvider) {
        ListenerManager.getInstance().setUIInfoProvider(pBusinessType, pProvider);
    }

    /**
     * 查询某一业务下用户的vcard
     *
     * @param pUid       用户uid
     * @param pVCardType vcard类型
     * @param bizType    业务类型
     * @param vCallback  结果回调
     */
    public void queryUserInfoByChannel(short bizType, long pUid, int pVCardType, Callback<UIInfo> vCallback) {
        // The vCard type is narrowed to short, so values outside -32768..32767 wrap; 65537 becomes
        // 1. The manager takes uid, vCard type and then bizType, an order that differs from this
        // method's parameters.
        MessageTransferManager.getInstance().getVCard(pUid, (short) pVCardType, bizType, vCallback);
    }

    /**
     * 拉取session列表
     */
    public void getSessionList(IMClient.OperationCallback<List<UIChatlistInfo>> localSessionListCallback) {
        // A null callback means no request is made at all, because there is nowhere to deliver the
        // result.
        if (null != localSessionListCallback) {
            MessageTransferManager.getInstance().getSessionListInfos(localSessionListCallback);
        }
    }

    /**
     * 获取最新的聊天
     *
     * @param callback
     */
    public void getLatestSession(final IMClient.OperationCallback<UIChatlistInfo> callback) {
        // With a null callback nothing is queried.
        if (callback != null) {
            IMClient.getInstance().getLatestSession(new IMClient.OperationCallback<Session>() {
                @Override
                public void onResult(Session result) {
                    // A null session is passed to the caller as null rather than being converted,
                    // so callbacks must handle the case of no latest session.
                    if (result == null) {
                        callback.onResult(null);
                    } else {
                        callback.onResult(UIMessageHandler.chatList2UIChatlistInfo(result));
                    }
                }
            });
        }
    }

    /**
     * 获取全部未读
     *
     * @param callback
     */
    public void getUnreadCount(IMClient.OperationCallback<Integer> callback) {
        // A null callback skips the unread query entirely.
        if (callback != null) {
            // -1 表示全部业务
            IMClient.getInstance().getUnreadByChannel((short) -1, callback);
        }
    }

    /**
     * 插入一条消息到本地数据库
     *
     * @param pMessage
     * @param pTag
     * @return
     */
    public int insertLocalMessage(IMMessage pMessage, short pTag) {
        // The tag and the returned code are passed through from the manager unchanged.
        return MessageTransferManager.getInstance().insertLocalMessage(pMessage, pTag);
    }

    /**
     * set the menu type and onclick listener
     *
     * @param pBizType          types you will to open
     * @param pChatMsgMenuType  the {@link ChatMsgMenuType} you want to set
     * @param pChatMsgMenuTitle the {@link ChatMsgMenuType} name you want to set
     * @param pListener         the on click listener
     */
    public void setMsgMenuType(short pBizType, ChatMsgMenuType pChatMsgMenuType, String pChatMsgMenuTitle, OnMsgMenuListener pListener) {
        SessionSetting.getInstance().setMsgMenuType(pBizType, pChatMsgMenuType, pChatMsgMenuTitle, pListener);
    }

    /**
     * 对某种类型的消息注册长按菜单. 如果未注册，消息默认按照基类菜单显示.
     *
     * @param pBizType 业务类型
     * @param type     消息类型
     * @param menuType 菜单类型
     */
    public void registerMsgMenus(short pBizType, int type, ChatMsgMenuType... menuType) {
        SessionSetting.getInstance().registerMsgMenus(pBizType, type, menuType);
    }

    /**
     * 设置 sessionFragment 标题栏 {@link SessionTitleBarConfig}
     *
     * @param pBizType
     * @param pSessionTitleBarConfig
     */
    public void setSessionTitleBarConfig(short pBizType, SessionTitleBarConfig pSessionTitleBarConfig) {
        SessionSetting.getInstance().setTitleBarConfig(pBizType, pSessionTitleBarConfig);
    }

    /**
     * 设置头像 {@link SessionAvatarConfig}
     *
     * @param pBizType
     * @param pSessionAvatarConfig
     */
    public void setAvatarConfig(short pBizType, SessionAvatarConfig pSessionAvatarConfig) {
        SessionSetting.getInstance().setAvatarConfig(pBizType, pSessionAvatarConfig);
    }

    /**
     * 设置is连接监听器
     *
     * @param listener {@link ConnectListener}
     */
    public void setConnectListener(ConnectListener listener) {
        MessageTransferManager.getInstance().setConnectListener(listener);
    }

    /**
     * 注册自定义插件类型
     *
     * @param pBizType
     * @param pNewPlugins
     */
    public void registerPluginType(short pBizType, HashMap<Integer, PluginDetail> pNewPlugins) {
        // Before init, the registration is only logged and then dropped. It is not kept for later,
        // so it has to be repeated after init.
        if (!MessageTransferManager.getInstance().isInitInstance()) {
            UILog.e("IMKit is uninitialized");
        } else {
            // mContext is the context stored by init, and the init check above is what guards its
            // use here.
            PluginsManager.getInstance(mContext).registerPluginType(pBizType, pNewPlugins);
        }
    }

    /**
     * 设置会话输入板加载的插件
     *
     * @param pPluginTypes
     */
    public void installPlugins(short pBizType, int... pPluginTypes) {
        // Before init, the plugin list is logged and discarded, the same as registerPluginType.
        if (!MessageTransferManager.getInstance().isInitInstance()) {
            UILog.e("IMKit is uninitialized");
        } else {
            PluginsManager.getInstance(mContext).installPlugins(pBizType, pPluginTypes);
        }
    }

    /**
     * 如果需监听回话页面图片长按事件，则集成此方法
     *
     * @param pListener
     */
    public void setPictureLongClickListener(PictureLongClickListener pListener) {
        ActionManager.getInstance().setPictureLongClickListener(pListener);
    }

    /**
     * 如果需监听回话页面文本中的链接点击点击事件，则集成此方法
     *
     * @param pBizType
     * @param pListener
     */
    public void setOnTextLinkClickListener(short pBizType, OnTextLinkClickListener pListener) {
        ActionManager.getInstance().setOnTextLinkClickListener(pBizType, pListener);
    }

    /**
     * 设置发送面板
     *
     * @param bizType
     * @param sendPanelConfig {@link SendPanelConfig}
     */
    public void setSendPanelConfig(short bizType, SendPanelConfig sendPanelConfig) {
        SessionSetting.getInstance().setSendPanelConfig(bizType, sendPanelConfig);
    }

    /**
     * 设置输入板是否可用，并设置提示
     *
     * @param enable
     */
    public void setInputAvailable(boolean enable, String tips) {
        // Only the session fragment listener registered for the current chat activity ID is told.
        // If none is registered, the call has no effect.
        ISessionFragmentListener contract = ListenerManager.getInstance().getISessionFragmentListener(SessionCenter.getInstance().getChatActivityID());
        if (contract != null) {
            contract.onSendPanelAvailable(enable, tips);
        }
    }

    /**
     * 用户信息提供接口
     */
    public interface UIInfoProvider {
        /**
         * 根据消息获取用户信息
         *
         * @param message
         * @param callback
         */
        void queryUserInfoByMessage(IMMessage message, IMClient.OperationCallback<UIInfo> callback);

        /**
         * 获取缓存的用户信息，立即返回
         *
         * @param uid  用户uid
         * @param type bustype
         */
        UIInfo getUserInfo(long uid, int type);

        /**
         * 通过网络获取用户信息，多次返回
         *
         * @param uid      用户uid
         * @param type     bustype
         * @param callback
         */
        void queryUserInfo(long uid, int type, IMClient.OperationCallback<UIInfo> callback);
    }

    /**
     * 注册消息模板
     *
     * @param bizType  bizType
     * @param type     消息类型
     * @param provider 注册
     */
    public void registerMessageTemplate(short bizType, int type, IMessageProvider provider) {
        // The key joins the business type and the message type with a dash. bizType 1 with type 23
        // gives "1-23" and bizType 12 with type 3 gives "12-3", so the two do not collide. A
        // negative bizType of -1 with type 3 gives "-1-3". Registering the same pair again
        // replaces the earlier provider.
        mMessageProviderHashMap.put(bizType + "-" + type, provider);
    }

    /**
     * 获取消息的模板接口
     *
     * @param bizType 业务type
     * @param type    消息类型
     * @return 模板接口
     */
    public IMessageProvider getMessageTemplate(short bizType, int type) {
        // Returns null when no provider was registered for this exact bizType and type pair.
        return mMessageProviderHashMap.get(bizType + "-" + type);
    }

    /**
     * Supplies public account menus. getMenu delivers the menu list through the callback, and
     * onClick receives the key of the clicked item.
     */
    public interface MenuProvider {
        /**
         * @param uid   uid
         * @param appId appId
         * @param cb    cb
         */
        void getMenu(long uid, int appId, IMClient.OperationCallback<List<PubMenu>> cb);

        /**
         * @param uid    uid
         * @param appId  appId
         * @param reqKey 点击的key
         */
        void onClick(long uid, int appId, String reqKey);
    }

    /**
     * The provider is held by ListenerManager, not by this class.
     */
    public void setMenuProvider(MenuProvider provider) {
        ListenerManager.getInstance().setMenuProvider(provider);
    }

    /**
     * 群组控制器，统一处理群成员，群公告等变更
     */

    /**
     * 获取群成员列表
     *
     * @param sessionId
     * @param update
     * @param callback
     */
    public void getGroupMemberList(SessionId sessionId, boolean update, Callback<List<GroupMember>> callback) {
        // This call goes straight to GroupController without the initialization check that the
        // announcement calls make.
        GroupController.getInstance().getGroupMemberList(sessionId, update, callback);
    }

    /**
     * 获取群公告
     *
     * @param sessionId
     * @param update
     * @param callback
     */
    public void getGroupAnnouncement(SessionId sessionId, boolean update, Callback<GroupAnnouncement> callback) {
        // Before init, the request is only logged and the callback is never invoked, so callers
        // must not wait on it.
        if (!MessageTransferManager.getInstance().isInitInstance()) {
            UILog.e("IMKit is uninitialized");
        } else {
            GroupController.getInstance().getGroupAnnouncement(sessionId, update, callback);
        }
    }

    /**
     * 发送群公告阅读确认
     *
     * @param sessionId
     */
    public void updateGroupAnnouncementRead(SessionId sessionId) {
        // Before init, the read confirmation is logged and not sent.
        if (!MessageTransferManager.getInstance().isInitInstance()) {
            UILog.e("IMKit is uninitialized");
        } else {
            GroupController.getInstance().updateGroupAnnouncementRead(sessionId);
        }
    }

    /**
     * 群公告监听接口
     *
     * @param listener
     */
    public void registerGroupAnnouncementChangeListener(OnGroupAnnouncementChangeListener listener) {
        // Every register call below has a matching unregister that takes the listener to remove.
        // Pairing them on the same listener object keeps listeners from staying registered after
        // their screen is gone.
        GroupController.getInstance().registerGAChangeListener(listener);
    }

    /**
     * 取消群公告监听
     *
     * @param listener
     */
    public void unregisterGroupAnnouncementChangeListener(OnGroupAnnouncementChangeListener listener) {
        GroupController.getInstance().unregisterGAChangeListener(listener);
    }

    /**
     * 群成员变导监听接口
     *
     * @param listener
     */
    public void registerGroupMemberChangeListener(OnGroupMemberChangeListener listener) {
        GroupController.getInstance().registerGMChangeListener(listener);
    }

    /**
     * 取消群成员变导监听接口
     *
     * @param listener
     */
    public void unregisterGroupMemberChangeListener(OnGroupMemberChangeListener listener) {
        GroupController.getInstance().unregisterGMChangeListener(listener);
    }

    /**
     * 群状态监听接口
     *
     * @param listener
     */
    public void registerGroupStatusChangeListener(OnGroupStatusChangeListener listener) {
        GroupController.getInstance().registerGSChangeListener(listener);
    }

    /**
     * 群状态监听接口
     *
     * @param listener
     */
    public void unregisterGroupStatusChangeListener(OnGroupStatusChangeListener listener) {
        GroupController.getInstance().unregisterGSChangeListener(listener);
    }

    /**
     * 群Vcard变更监听
     *
     * @param listener
     */
    public void registerGVChangeListener(OnGroupVCardChangeListener listener) {
        GroupController.getInstance().registerGVChangeListener(listener);
    }

    /**
     * 群Vcard变更监听
     *
     * @param listener
     */
    public void unregisterGVChangeListener(OnGroupVCardChangeListener listener) {
        GroupController.getInstance().unregisterGVChangeListener(listener);
    }
}
