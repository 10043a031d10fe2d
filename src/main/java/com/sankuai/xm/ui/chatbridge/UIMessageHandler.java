/*
 * Converts IM sessions into chat-list UI entries and maps push chat type strings onto numeric
 * categories and UI info types. chatList2UIChatlistInfos passes each session through
 * chatList2UIChatlistInfo, which copies fields from the session's message and then calls
 * getDefaultContentSummary to fill the preview text. pushChatTypeToCategory and
 * categoryToUIInfoType chain: a push type string gives a category from 0 to 5, which then maps to
 * a type from 1 to 4.
 */
package com.sankuai.xm.ui.chatbridge;

import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.im.message.bean.EmotionMessage;
import com.sankuai.xm.im.message.bean.EventMessage;
import com.sankuai.xm.im.message.bean.NoticeMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.message.bean.UNKnownMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.ui.entity.UIChatlistInfo;

import java.util.ArrayList;
import java.util.List;

public class UIMessageHandler {
    // IM的chat数据转化为UI的chat数据, 从数据中取出会话
    public static List<UIChatlistInfo> chatList2UIChatlistInfos(List<Session> chatList) {
        // Always returns a list, empty for a null input; a null element becomes a blank entry, so
        // the output keeps the input's size and order.
        List<UIChatlistInfo> uiChatlistInfos = new ArrayList<>();
        if (chatList != null) {
            for (Session chatInfo : chatList) {
                UIChatlistInfo uiChatlistInfo = chatList2UIChatlistInfo(chatInfo);
                uiChatlistInfos.add(uiChatlistInfo);
            }
        }
        return uiChatlistInfos;
    }

    // 将会话Message转换为UIChatListInfo
    public static UIChatlistInfo chatList2UIChatlistInfo(Session imChatList) {
        // A null session yields an entry left with its field defaults. For a non-null session,
        // getIMMessage must return a message, since every field below dereferences it.
        UIChatlistInfo uiChatlistInfo = new UIChatlistInfo();
        if (imChatList != null) {
            uiChatlistInfo.chatFormat = imChatList.getIMMessage().getCategory();
            uiChatlistInfo.msgType = imChatList.getIMMessage().getMsgType();
            uiChatlistInfo.msgStatus = imChatList.getIMMessage().getMsgStatus();

            uiChatlistInfo.unread = imChatList.getUnRead();
            // body keeps the message object itself; getDefaultContentSummary later casts it to the
            // message class chosen by msgType.
            uiChatlistInfo.body = imChatList.getIMMessage();

            uiChatlistInfo.fromNick = imChatList.getIMMessage().getFromName();

            uiChatlistInfo.msgUuid = imChatList.getIMMessage().getMsgUuid();
            uiChatlistInfo.chatId = imChatList.getIMMessage().getChatId();

            uiChatlistInfo.sender = imChatList.getIMMessage().getFromUid();
            uiChatlistInfo.stamp = imChatList.getIMMessage().getCts();
            uiChatlistInfo.groupName = imChatList.getIMMessage().getGroupName();
            uiChatlistInfo.peerAppid = imChatList.getIMMessage().getPeerAppId();

            uiChatlistInfo.pub_kf_uid = imChatList.getIMMessage().getPeerUid();

            // 公众号客服会话且没有对端uid时, 从会话id中取子会话id
            if (imChatList.getIMMessage().getCategory() == IMConstant.Message.CATEGORY_PUB && imChatList.getIMMessage().getPubCategory() == IMConstant.Message.PUB_CATEGORY_KF && uiChatlistInfo.pub_kf_uid == 0) {
                SessionId sessionId = SessionId.obtain(imChatList.getIMMessage());
                uiChatlistInfo.pub_kf_uid = sessionId.getSubChatId();
            }

            uiChatlistInfo.extension = imChatList.getIMMessage().getExtension();

            // Must run after msgType and body are set, since the summary is chosen by msgType and
            // read from body; the call also writes contentSummary itself, so this assignment
            // stores the same value.
            uiChatlistInfo.contentSummary = getDefaultContentSummary(uiChatlistInfo);
            uiChatlistInfo.channel = imChatList.getIMMessage().getChannel();
        }
        return uiChatlistInfo;
    }

    /**
     * Writes the summary into the entry's contentSummary and returns it; returns null for a null
     * entry. Text, event, emotion, notice and unknown types read from body, which must be of the
     * matching message class or the cast throws ClassCastException; the other listed types get a
     * fixed bracketed label. A msgType with no case leaves contentSummary as it was.
     */
    public static String getDefaultContentSummary(UIChatlistInfo uiChatlistInfo) {
        String contentSummary = null;
        if (uiChatlistInfo != null) {
            switch (uiChatlistInfo.msgType) {
                case IMConstant.Message.TYPE_TEXT: {
                    uiChatlistInfo.contentSummary = ((TextMessage)uiChatlistInfo.body).getText();
                    break;
                }
                case IMConstant.Message.TYPE_IMAGE: {
                    uiChatlistInfo.contentSummary = "[图片]";
                    break;
                }
                case IMConstant.Message.TYPE_EMOTION: {
                    // Wraps the emotion's name in brackets, e.g. a name of smile gives "[smile]".
                    uiChatlistInfo.contentSummary = "[" + ((EmotionMessage)uiChatlistInfo.body).getName() + "]";
                    break;
                }
                case IMConstant.Message.TYPE_AUDIO: {
                    uiChatlistInfo.contentSummary = "[语音]";
                    break;
                }
                case IMConstant.Message.TYPE_VIDEO: {
                    uiChatlistInfo.contentSummary = "[视频]";
                    break;
                }
                case IMConstant.Message.TYPE_EVENT: {
                    uiChatlistInfo.contentSummary = ((EventMessage) uiChatlistInfo.body).getText();
                    break;
                }
                case IMConstant.Message.TYPE_GPS: {
                    uiChatlistInfo.contentSummary = "[位置]";
                    break;
                }
                case IMConstant.Message.TYPE_CUSTOM: {
                    uiChatlistInfo.contentSummary = "[模板消息]";
                    break;
                }
                case IMConstant.Message.TYPE_NOTICE: {
                    NoticeMessage pubnoticeUIMessage = (NoticeMessage) uiChatlistInfo.body;
                    // The title is appended right after the label with no space between.
                    uiChatlistInfo.contentSummary = "[公告]" +  pubnoticeUIMessage.getTitle();
                    break;
                }
                case IMConstant.Message.TYPE_VCARD: {
                    uiChatlistInfo.contentSummary = "[名片]";
                    break;
                }

                case IMConstant.Message.TYPE_FILE: {
                    uiChatlistInfo.contentSummary = "[文件]";
                    break;
                }
                case IMConstant.Message.TYPE_LINK: {
                    uiChatlistInfo.contentSummary = "[链接]";
                    break;
                }
                case IMConstant.Message.TYPE_MULTI_LINK: {
                    // Multi-link messages share the single-link label.
                    uiChatlistInfo.contentSummary = "[链接]";
                    break;
                }
                case IMConstant.Message.TYPE_CALENDAR: {
                    uiChatlistInfo.contentSummary = "[日历事件]";
                    break;
                }
                case IMConstant.Message.TYPE_GENERAL: {
                    uiChatlistInfo.contentSummary = "[自定义消息]";
                    break;
                }

                case IMConstant.Message.TYPE_UNKNOWN: {
                    UNKnownMessage uiMessage = (UNKnownMessage)uiChatlistInfo.body;
                    uiChatlistInfo.contentSummary = uiMessage.getStringData();
                    break;
                }

            }
            // Read back from the field, so the unmatched case returns whatever contentSummary held
            // before.
            contentSummary = uiChatlistInfo.contentSummary;
        }
        return contentSummary;
    }

    /**
     *@param chatType 推送信息的chatInfo
     * @return 对应的chatCategory
     */
    public static int pushChatTypeToCategory(String chatType) {
        // 0 is the result for null or any unrecognized string; equals is called on the literals,
        // so a null chatType does not throw. Both pub-service and pub-proxy map to 3, e.g.
        // "pub-proxy" gives 3.
        int chatCategory = 0;
        if ("im-peer".equals(chatType)) {
            chatCategory = 1;
        } else if ("im-group".equals(chatType)) {
            chatCategory = 2;
        } else if ("pub-service".equals(chatType) || "pub-proxy".equals(chatType)) {
            chatCategory = 3;
        } else if ("kf-b".equals(chatType)) {
            chatCategory = 4;
        } else if ("kf-c".equals(chatType)) {
            chatCategory = 5;
        }
        return chatCategory;
    }

    /**
     * Categories 1 to 3 keep their number, 4 and 5 both become 4, and anything else, including the
     * 0 from an unrecognized push type, becomes 1. Traced: pushChatTypeToCategory("kf-c") gives 5,
     * which maps here to 4.
     */
    public static short categoryToUIInfoType(short category) {
        int type;
        switch (category) {
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            case 3:
                type = 3;
                break;
            case 4:
            case 5:
                type = 4;
                break;
            default:
                type = 1;
                break;
        }
        // The int result is at most 4, so the narrowing cast loses nothing.
        return (short)type;
    }
}
