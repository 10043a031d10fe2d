package com.sankuai.xm.ui.service;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.entity.UIInfo;

import java.util.List;

/**
 * 会话界面的回调接口，由ListenerManager按会话界面id保存
 */
public interface ISessionFragmentListener {

    void onSendMessageUIRes(IMMessage message);

    void onRecvMessageUIRes(List<IMMessage> msgs);

    void onQueryMessageUIRes(int res, String errMsg, List<IMMessage> uiMessages);

    void onNotifyPubMenuChanges(boolean hasMenu);

    void onQueryUInfoRes(long uid, UIInfo uinfo);

    void onDeleteMessageRes(int res, String msgUuid);

    void onChatTitleChange(CharSequence title);

    List<IMMessage> getMsgLists();

    void onSendPanelAvailable(boolean available, String hint);
}
