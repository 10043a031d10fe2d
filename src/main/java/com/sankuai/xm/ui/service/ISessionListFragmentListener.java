package com.sankuai.xm.ui.service;

import com.sankuai.xm.ui.entity.UIChatlistInfo;
import com.sankuai.xm.ui.entity.UIInfo;

import java.util.List;

/**
 * 会话列表界面的回调接口
 */
public interface ISessionListFragmentListener {

    void onChatListChange(List<UIChatlistInfo> chats);

    void onChatListDelete(List<UIChatlistInfo> chats);

    void onQueryUIInfoRes(long uid, UIInfo info);
}
