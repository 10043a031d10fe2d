/*
 * Keeps chat screen settings per channel id: title bar, avatar and send panel configs, long-press
 * menus per message type, and the labels and handlers of menu items. Callers register settings
 * through the setters and the chat screen reads them through the getters, which return a fixed
 * default for a channel with nothing registered. Avatar and title bar click listeners are also
 * passed on to ListenerManager when they are set. resetChatKitConfig copies a channel's avatar and
 * send panel configs into the global chat kit Config when a session opens. Menu item labels are
 * looked up by channel first and then under the key -1, which initMsgMenuDefault fills.
 */
package com.sankuai.xm.ui.session;

import android.util.SparseArray;

import com.sankuai.xm.chatkit.AvatarConfig;
import com.sankuai.xm.chatkit.Config;
import com.sankuai.xm.ui.action.actionInterface.BackBtnClickListener;
import com.sankuai.xm.ui.action.actionInterface.RightImgClickListener;
import com.sankuai.xm.ui.chatbridge.ListenerManager;
import com.sankuai.xm.ui.chatbridge.callback.OnMsgMenuListener;
import com.sankuai.xm.ui.entity.ChatMsgMenuContext;
import com.sankuai.xm.ui.entity.ChatMsgMenuType;
import com.sankuai.xm.ui.session.config.SendPanelConfig;
import com.sankuai.xm.ui.session.config.SessionAvatarConfig;
import com.sankuai.xm.ui.session.config.SessionTitleBarConfig;

import java.util.HashMap;

/**
 * 会话页面的设置接口，包括菜单设置、标题栏设置、输入面板设置
 **/
public class SessionSetting {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object.
     */
    private static volatile SessionSetting mChatSetting;

    /**
     * Keyed by channel id; the short is widened to the int key that SparseArray uses.
     */
    private SparseArray<SessionTitleBarConfig> mTitleBarConfigs = new SparseArray<>();
    private SparseArray<SessionAvatarConfig> mAvatarConfigs = new SparseArray<>();
    private SparseArray<SendPanelConfig> mSendPanelConfigs = new SparseArray<>();

    /**
     * Stays 0 until setAudioMsgStampLimit is called.
     */
    private int mAudioMsgStampLimit;
    /**
     * Maps a channel id, then a message type, to the ordered items shown on long press.
     */
    private HashMap<Short, HashMap<Integer, ChatMsgMenuType[]>> mMsgMenus = new HashMap<>();
    /**
     * Maps a menu item, then a channel id, to its label and handler; the key -1 holds the default
     * for channels that have no entry of their own.
     */
    private HashMap<ChatMsgMenuType, HashMap<Short, ChatMsgMenuContext>> mMenuTypes = new HashMap<>();

    private SessionSetting() {
    }

    public static SessionSetting getInstance() {
        // The first check skips locking once the instance exists; the second check stops two
        // threads that both saw null from each creating an instance.
        if (mChatSetting == null) {
            synchronized (SessionSetting.class) {
                if (mChatSetting == null) {
                    mChatSetting = new SessionSetting();
                }
            }
        }
        return mChatSetting;
    }

    /**
     * 重新初始化不同channel的AvatarConfig、SendPanelConfig
     */
    public void resetChatKitConfig(short appId) {
        // SessionCenter.setSessionInfo calls this with the channel of the session being opened.
        SessionAvatarConfig config = mAvatarConfigs.get(appId);
        SendPanelConfig sendPanelConfig = mSendPanelConfigs.get(appId);
        // For a channel with no config this leaves the global Config unchanged, so the setting
        // from the previous channel stays in effect.
        if (config != null) {
            AvatarConfig temp = config;
            Config.get().setAvatarConfig(temp);
        }
        if (sendPanelConfig != null) {
            Config.get().setSendPanelConfig(sendPanelConfig);
        }
    }

    public void setAvatarConfig(short appId, SessionAvatarConfig config) {
        mAvatarConfigs.put(appId, config);
        // Only a non-null listener is passed on; a null config or a null listener leaves any
        // listener registered earlier for the channel in ListenerManager.
        if (config != null) {
            if (config.getClickListener() != null) {
                ListenerManager.getInstance().setAvatarClickListener(appId, config.getClickListener());
            }
        }
    }

    public void setSendPanelConfig(short appId, SendPanelConfig config) {
        mSendPanelConfigs.put(appId, config);
    }

    /**
     * 判断是否使用圆角头像
     */
    public boolean isUseRoundPortrait(short appId) {
        SessionAvatarConfig config = mAvatarConfigs.get(appId);
        if (config != null) {
            return config.isRoundPortrait();
        } else {
            return false;
        }

    }

    /**
     * 获取默认头像的左Res id,未设置用默认
     */
    public int getDefaultAvatarResourceLeft(short appId) {
        SessionAvatarConfig config = mAvatarConfigs.get(appId);
        if (config != null) {
            return config.getDefaultAvatarResourceLeft();
        } else {
            return SessionAvatarConfig.DEFAULT_AVATAR_RESOURCE_LEFT;
        }
    }

    /**
     * 获取默认头像的右Res id, 未设置用默认
     */
    public int getDefaultAvatarResourceRight(short appId) {
        SessionAvatarConfig config = mAvatarConfigs.get(appId);
        if (config != null) {
            return config.getDefaultAvatarResourceRight();
        } else {
            return SessionAvatarConfig.DEFAULT_AVATAR_RESOURCE_RIGHT;
        }
    }

    /**
     * 判断是否对该类型消息进行设置
     *
     * @param msgType 消息类型
     * @return true：已设置，false：未设置
     */
    public boolean hasMsgLongClickItems(int msgType, short appId) {
        // Both levels must hold the key, so a channel that has menus only for other message types
        // returns false.
        return mMsgMenus.containsKey(appId) && mMsgMenus.get(appId).containsKey(msgType);
    }

    /**
     * 判断是否使用默认title
     */
    public boolean isUseDefaultTitle(short appId) {
        SessionTitleBarConfig config = mTitleBarConfigs.get(appId);
        // A channel with no title bar config uses the default title.
        return config == null || config.isUserDefaultTitle();
    }

    /**
     * 获取message长按菜单的选项
     */
    public ChatMsgMenuType[] getMsgLongClickItems(int msgType, short appId) {
        HashMap<Integer, ChatMsgMenuType[]> menuTypeHashMap = mMsgMenus.get(appId);
        // Returns a new empty array instead of null when nothing is registered, so callers can
        // loop over the result directly.
        return menuTypeHashMap != null && menuTypeHashMap.containsKey(msgType) ? menuTypeHashMap.get(msgType) : new ChatMsgMenuType[]{};
    }

    /**
     * 获得录音最大时间
     */
    public int getAudioMsgStampLimit() {
        return mAudioMsgStampLimit;
    }

    /**
     * 设置录音最大时间
     */
    public void setAudioMsgStampLimit(int stampLimit) {
        mAudioMsgStampLimit = stampLimit;
    }

    /**
     * 判断是否使用默认emoji,未设置用默认
     */
    public boolean isUseDefaultSmiley(short appId) {
        SendPanelConfig config = mSendPanelConfigs.get(appId);
        if (config != null) {
            return config.isUseDefaultSmiley();
        } else {
            // Without a send panel config the default emoji set is used.
            return true;
        }
    }

    /**
     * 判断未读消息数是否显示在title上
     */
    public boolean showUnreadOnTitleBar(short appId) {
        SessionTitleBarConfig config = mTitleBarConfigs.get(appId);
        // Returns false for any channel that has no title bar config.
        return config != null && config.showChatUnread();
    }

    /**
     * 获取title背景,未设置用默认
     */
    public int getChatTitleBarBackground(short appId) {
        SessionTitleBarConfig config = mTitleBarConfigs.get(appId);
        // Returns -1 when no background is configured for the channel.
        return config == null ? -1 : config.getTitleBarBackground();
    }

    /**
     * 设置标题栏配置
     */
    public void setTitleBarConfig(short appId, SessionTitleBarConfig titleBarConfig) {
        mTitleBarConfigs.put(appId, titleBarConfig);
        if (titleBarConfig != null) {
            if (titleBarConfig.getRightImgClickListener() != null) {
                ListenerManager.getInstance().setRightImgClickListener(appId, titleBarConfig.getRightImgClickListener());
            }

        }
    }

    /**
     * 获取右边图标,未设置用默认
     */
    public int getRightImgRes(short appId) {
        SessionTitleBarConfig config = mTitleBarConfigs.get(appId);
        // Returns 0 when the channel has no title bar config.
        return config == null ? 0 : config.getRightIconResource();
    }

    /**
     * 获取右边第一个图标
     */
    public int getRightFirstImgRes(short appId) {
        SessionTitleBarConfig config = mTitleBarConfigs.get(appId);
        return config == null ? 0 : config.getRightFirstIconResource();
    }

    /**
     * 获取返回icon的点击listener
     */
    public BackBtnClickListener getTitleBarBackListener(short appId) {
        SessionTitleBarConfig config = mTitleBarConfigs.get(appId);
        return config == null ? null : config.getBackClickListener();
    }

    /**
     * 获取右边第一个icon的点击listener
     */
    public RightImgClickListener getRightFirstClickListener(short appId) {
        SessionTitleBarConfig config = mTitleBarConfigs.get(appId);
        return config == null ? null : config.getRightFirstImgClickListener();
    }

    /**
     * 获取右边第二个icon的点击listener
     */
    public RightImgClickListener getRightClickListener(short appId) {
        SessionTitleBarConfig config = mTitleBarConfigs.get(appId);
        return config == null ? null : config.getRightImgClickListener();
    }

    /**
     * 默认的消息菜单
     */
    public void initMsgMenuDefault(OnMsgMenuListener listener) {
        // Clearing the map also drops every channel-specific label, so this must run before
        // setMsgMenuType or those entries are lost.
        mMenuTypes.clear();
        setDefaultMessageMenuContext(ChatMsgMenuType.MSG_STATUS, new ChatMsgMenuContext("消息状态", listener));
        setDefaultMessageMenuContext(ChatMsgMenuType.COPY, new ChatMsgMenuContext("复制", listener));
        setDefaultMessageMenuContext(ChatMsgMenuType.FORWARD, new ChatMsgMenuContext("转发", listener));
        setDefaultMessageMenuContext(ChatMsgMenuType.DELETE, new ChatMsgMenuContext("删除", listener));
        setDefaultMessageMenuContext(ChatMsgMenuType.COLLECT, new ChatMsgMenuContext("收藏", listener));
        setDefaultMessageMenuContext(ChatMsgMenuType.SAVE, new ChatMsgMenuContext("保存", listener));
        setDefaultMessageMenuContext(ChatMsgMenuType.CANCEL, new ChatMsgMenuContext("撤回", listener));
        setDefaultMessageMenuContext(ChatMsgMenuType.QUOTE, new ChatMsgMenuContext("引用", listener));
        setDefaultMessageMenuContext(ChatMsgMenuType.MORE, new ChatMsgMenuContext("更多", listener));
    }

    /**
     * 设置菜单的默认内容，以-1作为默认channel的key
     */
    private void setDefaultMessageMenuContext(ChatMsgMenuType type, ChatMsgMenuContext context) {
        // Replaces the whole map for this item, leaving only the -1 default entry.
        HashMap<Short, ChatMsgMenuContext> defMenuMap = new HashMap<>();
        defMenuMap.put((short) -1, context);
        mMenuTypes.put(type, defMenuMap);
    }


    /**
     * 根据channel来初始化消息菜单
     */
    public void setMsgMenuType(short appId, ChatMsgMenuType type, String menuName, OnMsgMenuListener listener) {
        // Adds to the existing map for the item, so its -1 default stays as a fallback for other
        // channels.
        if (mMenuTypes.containsKey(type)) {
            HashMap<Short, ChatMsgMenuContext> menuContextHashMap = mMenuTypes.get(type);
            menuContextHashMap.put(appId, new ChatMsgMenuContext(menuName, listener));
        } else {
            HashMap<Short, ChatMsgMenuContext> menuContextHashMap = new HashMap<>();
            menuContextHashMap.put(appId, new ChatMsgMenuContext(menuName, listener));
            mMenuTypes.put(type, menuContextHashMap);
        }
    }

    /**
     * 注册菜单
     */
    public void registerMsgMenus(short appId, int msgType, ChatMsgMenuType[] types) {
        // Null or empty arrays are ignored, so an earlier registration cannot be removed through
        // this method.
        if (types != null && types.length > 0) {
            if (mMsgMenus.containsKey(appId)) {
                // A later call for the same channel and message type replaces the earlier array.
                mMsgMenus.get(appId).put(msgType, types);
            } else {
                HashMap<Integer, ChatMsgMenuType[]> menu = new HashMap<>();
                menu.put(msgType, types);
                mMsgMenus.put(appId, menu);
            }
        }
    }

    /**
     * 获取消息菜单内容
     */
    public ChatMsgMenuContext getMenuContext(ChatMsgMenuType type, short appId) {
        // Example: after initMsgMenuDefault and then setMsgMenuType(5, COPY, ...), channel 5 gets
        // its own COPY entry and channel 7 gets the default one; if initMsgMenuDefault never ran,
        // channel 7 gets null.
        HashMap<Short, ChatMsgMenuContext> menuContextHashMap = mMenuTypes.get(type);
        if (menuContextHashMap != null && menuContextHashMap.containsKey(appId)) {
            return menuContextHashMap.get(appId);
        } else {
            //取出默认的消息菜单内容
            return menuContextHashMap != null ? menuContextHashMap.get((short) -1) : null;
        }
    }
}
