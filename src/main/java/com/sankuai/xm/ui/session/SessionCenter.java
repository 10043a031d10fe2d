/*
 * Holds the state of the one chat screen that is currently open, in a singleton created when the
 * class loads. setSessionInfo starts a new chat with a fresh random screen id and has
 * SessionSetting apply that channel's avatar and send panel settings to the chat kit config.
 * setChatParam, setPubMenu and setSendPanelAvailableAndHint attach more data, which the getters
 * read back, and each getter falls back to a fixed default when nothing is set. clear tears the
 * state down only when both the session id and the screen id match the current chat, so a screen
 * that closes late cannot wipe a newer chat's state.
 */
package com.sankuai.xm.ui.session;

import com.sankuai.xm.chatkit.util.UILog;
import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.ui.chatbridge.ListenerManager;
import com.sankuai.xm.ui.entity.PubMenu;
import com.sankuai.xm.ui.service.ISessionFragmentListener;
import com.sankuai.xm.ui.session.config.SessionHistoryFillType;

import java.util.List;
import java.util.UUID;

/**
 * 保存当前会话界面的信息
 */
public class SessionCenter {
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static SessionCenter mInstance = new SessionCenter();

    public static final String HISTORY_RANGE = "h_range";

    private Chat mCurrentChat;
    /**
     * Set by setPubMenu and dropped by both clearInnerInfo and clear.
     */
    private List<PubMenu> mPubMenus = null;
    /**
     * setSessionInfo does not touch this, so params set before or after a session starts both
     * survive it; only a matching clear drops them.
     */
    private SessionParam mParams = null;
    private boolean mSendPanelAvailable = true;//发送面板显示标志
    private String mSendPanelHint = "禁止输入";

    public static SessionCenter getInstance() {
        return mInstance;
    }

    /**
     * 设置当前会话相关的信息
     */
    public void setSessionInfo(SessionId sessionId) {
        // Runs first so that a public-account menu and a disabled send panel from the previous
        // chat do not carry over into the new one.
        clearInnerInfo();
        //创建新的Chat对象
        mCurrentChat = new Chat(sessionId);
        // The session's channel picks which per-channel settings are applied.
        SessionSetting.getInstance().resetChatKitConfig(sessionId.getChannel());
        UILog.i("ChatCenter.setSessionInfo:" + mCurrentChat.toString());
    }

    /**
     * 设置当前聊天的参数信息
     */
    public void setChatParam(SessionParam param) {
        mParams = param;
    }

    /**
     * 获取当前聊天的参数信息
     */
    public SessionParam getSessionParam() {
        return mParams;
    }

    /**
     * 获取当前消息消息对方名称的显示状态
     */
    public SessionParam.SenderNameState getSenderNameState() {
        return mParams == null ? SessionParam.SenderNameState.DEFAULT : mParams.getShowSenderNameState();
    }

    /**
     * 获取Customer用户id
     */
    public long getCustomerUid() {
        return mCurrentChat == null ? 0 : mCurrentChat.mSessionId.getSubChatId();
    }

    /**
     * 获取session id
     */
    public long getChatId() {
        return mCurrentChat == null ? 0 : mCurrentChat.mSessionId.getChatId();
    }

    /**
     * 获取session type
     */
    public int getCategory() {
        // Falls back to 1 when no chat is open; isPub is computed from this value.
        return mCurrentChat == null ? 1 : mCurrentChat.mSessionId.getCategory();
    }

    public SessionId getSessionId() {
        // Returns a new empty SessionId instead of null when no chat is open, so callers can
        // dereference the result; each such call makes a new instance.
        return mCurrentChat == null ? new SessionId() : mCurrentChat.mSessionId;
    }

    /**
     * 是否是公共号session
     */
    public boolean isPub() {
        return getCategory() == IMConstant.Message.CATEGORY_PUB;
    }

    /**
     * 获取对端场景id
     */
    public short getToAppID() {
        // Public-account sessions report a peer app id of 0, as does the case with no open chat.
        return (mCurrentChat == null || isPub()) ? 0 : mCurrentChat.mSessionId.getPeerAppId();
    }

    /**
     * 获取Activity ID
     */
    public String getChatActivityID() {
        // Callers must pass this id back to clear; "xm" is returned when no chat is open.
        return mCurrentChat == null ? "xm" : mCurrentChat.mId;
    }

    /**
     * 获取从...开始的历史消息时间戳
     */
    public long getHistoryStartStamp() {
        return mParams == null ? 0 : mParams.getHistoryStartStamp();
    }

    /**
     * 获取到...的历史消息时间戳
     */
    public long getHistoryEndStamp() {
        return mParams == null ? 0 : mParams.getHistoryEndStamp();
    }

    /**
     * 获取聊天界面历史消息加载策略
     */
    public SessionHistoryFillType getHistoryType() {
        return mParams == null ? SessionHistoryFillType.DEFAULT : mParams.getHistoryType();
    }

    /**
     * 清空参数，必须是当前的chat才能删除参数信息
     */
    public void clear(SessionId sessionId, String activityId) {
        // Builds a probe Chat from the arguments so that equality checks both the screen id and
        // the session id. Example: if setSessionInfo(A) runs twice, the first screen's id differs
        // from the current one, so a clear call from that screen does nothing.
        Chat chat = new Chat(sessionId, activityId);
        if (mCurrentChat != null && chat.equals(mCurrentChat)) {
            if (mParams != null) {
                // Empties the extra-param map before the reference is dropped.
                mParams.clear();
                mParams = null;
            }
            if (mPubMenus != null) {
                mPubMenus.clear();
                mPubMenus = null;
            }
            mCurrentChat = null;
            // Re-enables the send panel but keeps its hint text.
            mSendPanelAvailable = true;
        }
    }

    /**
     * 清空参数
     */
    private void clearInnerInfo() {
        if (mPubMenus != null) {
            mPubMenus.clear();
            mPubMenus = null;
        }
        mCurrentChat = null;
        mSendPanelAvailable = true;
    }

    /**
     * 设置公共号菜单
     */
    public synchronized void setPubMenu(List<PubMenu> menus) {
        mPubMenus = menus;
        // Looks up the listener registered under the current screen id, so the notice reaches only
        // the screen of the active chat.
        ISessionFragmentListener listener = ListenerManager.getInstance().getISessionFragmentListener(getInstance().getChatActivityID());
        if (listener != null) {
            // Passes true for any non-null list, including an empty one.
            listener.onNotifyPubMenuChanges(menus != null);
        }
    }

    /**
     * 获取公共号菜单
     */
    public List<PubMenu> getPubMenus() {
        return mPubMenus;
    }

    /**
     * 发送面板是否显示
     */
    public boolean isSendPanelAvailable() {
        return mSendPanelAvailable;
    }

    /**
     * 设置发送面板显示标志、提示语
     */
    public void setSendPanelAvailableAndHint(boolean available, String sendPanelHint) {
        // The hint is never reset by clear or setSessionInfo, unlike the flag.
        mSendPanelAvailable = available;
        mSendPanelHint = sendPanelHint;
    }

    /**
     * 获取发送面板提示语
     */
    public String getSendPanelHint() {
        return mSendPanelHint;
    }

    /**
     * 由界面id和SessionId标识的一个会话界面
     **/
    private class Chat {
        private SessionId mSessionId;
        private String mId;

        /**
         * Used for new screens; the screen id is a random UUID that differs on every call.
         */
        public Chat(SessionId sessionId) {
            mId = UUID.randomUUID().toString();
            // A null session id is replaced by an empty one, so mSessionId is never null and
            // toString can call getIDKey on it.
            mSessionId = sessionId == null ? new SessionId() : sessionId;
        }

        public Chat(SessionId sessionId, String activityId) {
            mId = activityId;
            mSessionId = sessionId == null ? new SessionId() : sessionId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            Chat chat = (Chat) o;

            // Compares the screen ids first, null-safely, and compares the session ids only if
            // those match.
            if (mId != null ? !mId.equals(chat.mId) : chat.mId != null)
                return false;
            return mSessionId != null ? mSessionId.equals(chat.mSessionId) : chat.mSessionId == null;

        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares, which keeps the two methods
            // consistent.
            int result = mId != null ? mId.hashCode() : 0;
            result = 31 * result + (mSessionId != null ? mSessionId.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "Chat{"
                    + "mId='" + mId + '\''
                    + ", mSessionId=" + mSessionId.getIDKey()
                    + '}';
        }
    }
}
