/*
 * Gives message providers default tap and long-press handling, along with empty layout, view and
 * bind methods that subclasses override. A tap goes to the click listener registered for the
 * message's channel. A long press builds a menu from the items SessionSetting configures for the
 * message type and channel, filters the cancel item, and shows the rest in a dialog. Picking an
 * item fetches the message by uuid, then calls that item's listener on the UI thread.
 */
package com.sankuai.xm.ui.session.provider;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.xm.chatkit.provider.IMessageProvider;
import com.sankuai.xm.chatkit.provider.MessageLayoutConfig;
import com.sankuai.xm.chatkit.util.UILog;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.im.OperationUICallback;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.ui.action.ActionManager;
import com.sankuai.xm.ui.action.actionInterface.MessageClickListener;
import com.sankuai.xm.ui.chatbridge.callback.OnMsgMenuListener;
import com.sankuai.xm.ui.entity.ChatMsgMenuType;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.session.SessionCenter;
import com.sankuai.xm.ui.session.SessionSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：基类，处理默认的点击事件
 */
public class BaseMsgProvider implements IMessageProvider {

    @Override
    public MessageLayoutConfig getMessageLayoutConfig(Object obj, long currentUid) {
        // Returns null here; subclasses supply the content layout and the position.
        return null;
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup, int viewType) {
        return null;
    }

    @Override
    public void bindView(View view, int position, Object obj) {

    }

    @Override
    public void onMsgClick(View view, final Object message) {
        // The object is cast to IMMessage, so callers must pass IMMessage instances; nothing
        // happens when no listener is registered for the channel or when the view is null.
        MessageClickListener messageClickListener =
                ActionManager.getInstance().getMessageClickListeners(((IMMessage)message).getChannel());
        if (messageClickListener != null && view != null) {
            IMMessage imMessage = (IMMessage) message;
            messageClickListener.onClick(view.getContext(), imMessage);
        }
    }

    @Override
    public void onMsgLongClick(final View view, final Object message) {
        if (view != null) {
            try {
                final IMMessage imMessage = (IMMessage) message;
                // 聊天界面弹出列表
                if (SessionSetting.getInstance().hasMsgLongClickItems(((IMMessage) message).getMsgType(),
                        ((IMMessage) message).getChannel())) {
                    ChatMsgMenuType[] menuList = SessionSetting.getInstance().getMsgLongClickItems(
                            ((IMMessage) message).getMsgType(), ((IMMessage) message).getChannel());

                    List<String> list = new ArrayList<>();
                    List<ChatMsgMenuType> realMenu = new ArrayList<>();
                    // list holds the display names and realMenu holds the matching types at the
                    // same indexes, so the dialog position which maps back to the chosen type.
                    for (int i = 0; i < menuList.length; i++) {
                        // 撤销菜单仅在自己发送且类别不为3、4、5的消息上显示
                        if (!(menuList[i] == ChatMsgMenuType.CANCEL)) {
                            realMenu.add(menuList[i]);
                            list.add(SessionSetting.getInstance()
                                    .getMenuContext(menuList[i], imMessage.getChannel()).getName());
                        } else if (imMessage.getFromUid() == MessageTransferManager.getInstance().getCurrentUid()
                                && imMessage.getCategory() != IMConstant.Message.CATEGORY_KF_BUSINESS
                                && imMessage.getCategory() != IMConstant.Message.CATEGORY_KF_CUSTOM
                                && imMessage.getCategory() != IMConstant.Message.CATEGORY_PUB) {
                            // CANCEL is kept only when the sender is the current user and the
                            // category is none of CATEGORY_KF_BUSINESS, CATEGORY_KF_CUSTOM or
                            // CATEGORY_PUB; for example, a message sent by someone else keeps
                            // every configured item except CANCEL.
                            realMenu.add(menuList[i]);
                            list.add(SessionSetting.getInstance()
                                    .getMenuContext(menuList[i], imMessage.getChannel()).getName());
                        }
                    }
                    String[] countries = new String[list.size()];
                    list.toArray(countries);
                    final ChatMsgMenuType[] realMenuTypes = new ChatMsgMenuType[realMenu.size()];
                    realMenu.toArray(realMenuTypes);

                    AlertDialog alertDialog = new AlertDialog.Builder(view.getContext()).setItems(
                            countries, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, final int which) {

                                    // The message is looked up again by uuid in the current
                                    // session category, and the item's listener is resolved and
                                    // called only inside the UI-thread callback, with the message
                                    // captured at long-press time.
                                    IMClient.getInstance().getMessage(SessionCenter.getInstance().getCategory(),
                                            ((IMMessage) message).getMsgUuid(), new OperationUICallback<IMMessage>() {
                                                @Override
                                                public void onResultOnUIThread(IMMessage result) {
                                                    OnMsgMenuListener listener =
                                                            SessionSetting.getInstance().
                                                                    getMenuContext(realMenuTypes[which],
                                                                            imMessage.getChannel()).getListener();
                                                    if (listener != null) {
                                                        listener.onClick(view.getContext(), realMenuTypes[which],
                                                                imMessage.getMsgUuid(), imMessage);
                                                    }
                                                }
                                            });
                                }
                            }
                    ).create();
                    // Touching outside the dialog closes it without choosing an item.
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.show();
                }
            } catch (Resources.NotFoundException ex) {
                // A NotFoundException raised while building the menu is logged and the long press
                // is dropped; other exceptions are not caught here.
                UILog.e("MessageFragment.msgLongClick,getMsgLongClickItems,设置的长按事件的id无效，取消长按事件,ex="
                        + ex.toString());
            }
        }
    }
}
