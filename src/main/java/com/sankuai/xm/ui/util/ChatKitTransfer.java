/*
 * Converts IM-layer messages into ChatKitMessage objects for the chat kit.
 * uiMessageToChatKitMessage copies the shared header fields, uses msgStatus2uiMsgStatus to fold
 * the message and file states into one display status, and uses uiMsgBody2ChatKitMsgBody to build
 * the typed body. The body converter picks its branch from the type code, then checks the
 * message's class before casting, so a code and class that disagree give a null body. The display
 * name and avatar come from the optional UIInfo when one is passed.
 */
package com.sankuai.xm.ui.util;

import com.sankuai.xm.chatkit.msg.entity.ChatKitAudioInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitCalendarInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitCustomInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitEmotionInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitEventInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitFileInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitGeneralInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitImageInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitLinkInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitLocationInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMultiLinkInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitPubNoticeInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitTextInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitVCardInfo;
import com.sankuai.xm.chatkit.msg.entity.ChatKitVideoInfo;
import com.sankuai.xm.chatkit.util.UiUtils;
import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.im.message.bean.AudioMessage;
import com.sankuai.xm.im.message.bean.CalendarMessage;
import com.sankuai.xm.im.message.bean.EmotionMessage;
import com.sankuai.xm.im.message.bean.EventMessage;
import com.sankuai.xm.im.message.bean.FileMessage;
import com.sankuai.xm.im.message.bean.GPSMessage;
import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.LinkMessage;
import com.sankuai.xm.im.message.bean.MultiLinkMessage;
import com.sankuai.xm.im.message.bean.NoticeMessage;
import com.sankuai.xm.im.message.bean.TemplateMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.message.bean.UNKnownMessage;
import com.sankuai.xm.im.message.bean.VCardMessage;
import com.sankuai.xm.im.message.bean.VideoMessage;
import com.sankuai.xm.ui.entity.UIInfo;

public class ChatKitTransfer {

    /**
     * Always returns a new ChatKitMessage; a null uiMessage gives one with no fields set, and
     * uiInfo is then ignored.
     */
    public static ChatKitMessage uiMessageToChatKitMessage(IMMessage uiMessage, UIInfo uiInfo) {
        ChatKitMessage message = new ChatKitMessage();

        if (uiMessage != null) {

            message.msgUUid = uiMessage.getMsgUuid();
            message.sender = uiMessage.getFromUid();
            message.stamp = uiMessage.getCts();
            // Both the message state and the file transfer state feed this status, so a sent
            // message whose attachment is still uploading shows as sending.
            message.msgStatus = msgStatus2uiMsgStatus(uiMessage.getMsgStatus(), uiMessage.getFileStatus());
            message.fromNick = uiMessage.getFromName();
            // Here the type code comes from the message itself, so the code and the class normally
            // agree.
            message.body = uiMsgBody2ChatKitMsgBody(uiMessage, uiMessage.getMsgType());
            message.extension = uiMessage.getExtension();
            message.receipt = uiMessage.isReceipt();

            // When uiInfo is given, its name replaces the sender name from the message even if
            // that name is null, and status 3 replaces it with a fixed notice text instead.
            if (uiInfo != null) {
                message.avatarUrl = uiInfo.avatarUrl;
                if (uiInfo.status == 3) {
                    message.fromNick = "此用户已离职";
                } else {
                    message.fromNick = uiInfo.name;
                }
            }
            message.rawMessage = uiMessage;
        }
        return message;
    }

    private static int msgStatus2uiMsgStatus(int msgStatus, int fileStatus) {

        // Sending is the default and remains the result when the message is still sending or its
        // file is still uploading.
        int status = ChatKitMessage.MsgStatus.MSG_STATUS_SENDING;

        // && binds tighter than ||, so this means send-failed or any code from 900 to 1000
        // inclusive; e.g. 950 gives FAILED whatever the file state.
        if (msgStatus == IMConstant.Message.STATE_SEND_FAILED
                || msgStatus >= 900
                && msgStatus <= 1000) {
            status = ChatKitMessage.MsgStatus.MSG_STATUS_FAILED;
        } else if (msgStatus == IMConstant.Message.STATE_PLAYED) {
            status = ChatKitMessage.MsgStatus.MSG_STATUS_READ;
        } else if (msgStatus != IMConstant.Message.STATE_SENDING) {
            if (fileStatus == IMConstant.Message.FILE_STATE_UPLOAD_FAIL) {
                status = ChatKitMessage.MsgStatus.MSG_STATUS_FAILED;
            } else if (fileStatus != IMConstant.Message.FILE_STATE_UPLOADING) {
                status = ChatKitMessage.MsgStatus.MSG_STATUS_SUCCEED;
            }
        }

        return status;
    }


    /**
     * Returns null for a null message, for a type code with no case, and for a message whose class
     * does not fit its case; e.g. TYPE_TEXT with an ImageMessage gives null.
     */
    public static Object uiMsgBody2ChatKitMsgBody(IMMessage uiMessage, int msgType) {

        Object object = null;

        if (uiMessage == null) {
            return object;
        }

        switch (msgType) {
            case IMConstant.Message.TYPE_TEXT:
                // Each case checks instanceof before casting, so a class that does not fit falls
                // through to break with object still null instead of throwing ClassCastException.
                if (uiMessage instanceof TextMessage) {
                    ChatKitTextInfo textMessage = new ChatKitTextInfo();
                    textMessage.bold = ((TextMessage) uiMessage).isBold();
                    textMessage.fontName = ((TextMessage) uiMessage).getFontName();
                    textMessage.fontSize = ((TextMessage) uiMessage).getFontSize();
                    textMessage.text = ((TextMessage) uiMessage).getText();
                    // The text and its cipher type are copied unchanged; nothing here processes
                    // the text according to that type.
                    textMessage.cipher_type = ((TextMessage) uiMessage).getCipherType();
                    object = textMessage;
                }
                break;
            case IMConstant.Message.TYPE_AUDIO:
                if (uiMessage instanceof AudioMessage) {
                    ChatKitAudioInfo audioMessage = new ChatKitAudioInfo();
                    audioMessage.codec = ((AudioMessage) uiMessage).getCodec();
                    audioMessage.duration = ((AudioMessage) uiMessage).getDuration();
                    audioMessage.filepath = ((AudioMessage) uiMessage).getPath();
                    audioMessage.url = ((AudioMessage) uiMessage).getUrl();
                    object = audioMessage;
                }
                break;
            case IMConstant.Message.TYPE_IMAGE:
                if (uiMessage instanceof ImageMessage) {
                    ChatKitImageInfo imageMessage = new ChatKitImageInfo();
                    imageMessage.thumbnailWidth = ((ImageMessage) (uiMessage)).getThumbnailWidth();
                    imageMessage.thumbnailHeight = ((ImageMessage) (uiMessage)).getThumbnailHeight();
                    // picPath takes the thumbnail path, and the width and height are also the
                    // thumbnail's.
                    imageMessage.picPath = ((ImageMessage) uiMessage).getThumbnailPath();
                    imageMessage.type = ((ImageMessage) uiMessage).getType();
                    object = imageMessage;
                }
                break;
            case IMConstant.Message.TYPE_VIDEO:
                // When video is unsupported, the body becomes an event with a fixed notice text,
                // and the message's class is not checked in that branch.
                if (UiUtils.isSupportVideo()) {
                    if (uiMessage instanceof VideoMessage) {
                        ChatKitVideoInfo videoMessage = new ChatKitVideoInfo();
                        videoMessage.videoUrl = ((VideoMessage) uiMessage).getUrl();
                        videoMessage.videoPath = ((VideoMessage) uiMessage).getPath();
                        videoMessage.screenshotUrl = ((VideoMessage) uiMessage).getScreenshotUrl();
                        videoMessage.screenshotPath = ((VideoMessage) uiMessage).getScreenshotPath();
                        videoMessage.duration = ((VideoMessage) uiMessage).getDuration();
                        videoMessage.timestamp = ((VideoMessage) uiMessage).getTimestamp();
                        videoMessage.size = ((VideoMessage) uiMessage).getSize();
                        videoMessage.width = ((VideoMessage) uiMessage).getWidth();
                        videoMessage.height = ((VideoMessage) uiMessage).getHeight();
                        object = videoMessage;
                    }
                } else {
                    ChatKitEventInfo eventInfo = new ChatKitEventInfo();
                    eventInfo.text = "系统版本太低，不支持该消息类型";
                    object = eventInfo;
                }
                break;
            case IMConstant.Message.TYPE_FILE:
                if (uiMessage instanceof FileMessage) {
                    ChatKitFileInfo fileMessage = new ChatKitFileInfo();
                    fileMessage.format = ((FileMessage) uiMessage).getFormat();
                    fileMessage.path = ((FileMessage) uiMessage).getPath();
                    fileMessage.name = ((FileMessage) uiMessage).getName();
                    fileMessage.url = ((FileMessage) uiMessage).getUrl();
                    fileMessage.size = ((FileMessage) uiMessage).getSize();
                    object = fileMessage;
                }
                break;
            case IMConstant.Message.TYPE_LINK:
                if (uiMessage instanceof LinkMessage) {
                    ChatKitLinkInfo linkMessage = new ChatKitLinkInfo();
                    linkMessage.content = ((LinkMessage) uiMessage).getContent();
                    linkMessage.image = ((LinkMessage) uiMessage).getImage();
                    linkMessage.link = ((LinkMessage) uiMessage).getLink();
                    linkMessage.title = ((LinkMessage) uiMessage).getTitle();
                    object = linkMessage;
                }
                break;
            case IMConstant.Message.TYPE_MULTI_LINK:
                if (uiMessage instanceof MultiLinkMessage) {
                    ChatKitMultiLinkInfo linkList = new ChatKitMultiLinkInfo();
                    linkList.content = ((MultiLinkMessage) uiMessage).getContent();
                    // Only the content and the count are copied into the multi-link body.
                    linkList.num = ((MultiLinkMessage) uiMessage).getNum();
                    object = linkList;
                }
                break;
            case IMConstant.Message.TYPE_GENERAL:
                if (uiMessage instanceof GeneralMessage) {
                    ChatKitGeneralInfo generalMessage = new ChatKitGeneralInfo();
                    // The general body carries the message data as returned by getData.
                    generalMessage.data = ((GeneralMessage) uiMessage).getData();
                    object = generalMessage;
                }
                break;
            case IMConstant.Message.TYPE_EMOTION:
                if (uiMessage instanceof EmotionMessage) {
                    ChatKitEmotionInfo emotionMessage = new ChatKitEmotionInfo();
                    emotionMessage.name = ((EmotionMessage) uiMessage).getName();
                    emotionMessage.type = ((EmotionMessage) uiMessage).getType();
                    object = emotionMessage;
                }
                break;
            case IMConstant.Message.TYPE_CUSTOM:
                // The custom type code maps to TemplateMessage and fills a ChatKitCustomInfo with
                // its template name, title, content and link.
                if (uiMessage instanceof TemplateMessage) {
                    ChatKitCustomInfo customMessage = new ChatKitCustomInfo();
                    customMessage.templateName = ((TemplateMessage) uiMessage).getTemplateName();
                    customMessage.contentTitle = ((TemplateMessage) uiMessage).getContentTitle();
                    customMessage.content = ((TemplateMessage) uiMessage).getContent();
                    customMessage.link = ((TemplateMessage) uiMessage).getLink();
                    customMessage.linkName = ((TemplateMessage) uiMessage).getLinkName();
                    object = customMessage;
                }
                break;
            case IMConstant.Message.TYPE_NOTICE:
                if (uiMessage instanceof NoticeMessage) {
                    ChatKitPubNoticeInfo pubNoticeMessage = new ChatKitPubNoticeInfo();
                    pubNoticeMessage.title = ((NoticeMessage) uiMessage).getTitle();
                    pubNoticeMessage.image = ((NoticeMessage) uiMessage).getImage();
                    pubNoticeMessage.content = ((NoticeMessage) uiMessage).getContent();
                    pubNoticeMessage.link = ((NoticeMessage) uiMessage).getLink();
                    // image and imagePath both receive getImage(), so the two fields hold the same
                    // value.
                    pubNoticeMessage.imagePath = ((NoticeMessage) uiMessage).getImage();
                    object = pubNoticeMessage;
                }
                break;
            case IMConstant.Message.TYPE_VCARD:
                if (uiMessage instanceof VCardMessage) {
                    ChatKitVCardInfo vCardMessage = new ChatKitVCardInfo();
                    vCardMessage.account = ((VCardMessage) uiMessage).getAccount();
                    vCardMessage.name = ((VCardMessage) uiMessage).getName();
                    vCardMessage.uid = ((VCardMessage) uiMessage).getUid();
                    vCardMessage.type = ((VCardMessage) uiMessage).getType();
                    // getSubType feeds subtype, next to the account, name, uid and type.
                    vCardMessage.subtype = ((VCardMessage) uiMessage).getSubType();
                    object = vCardMessage;
                }
                break;
            case IMConstant.Message.TYPE_CALENDAR:
                if (uiMessage instanceof CalendarMessage) {
                    ChatKitCalendarInfo calendarMessage = new ChatKitCalendarInfo();
                    // The calendar getters map one to one, with getDateStart and getDateEnd
                    // feeding dtstart and dtend.
                    calendarMessage.dtstart = ((CalendarMessage) uiMessage).getDateStart();
                    calendarMessage.dtend = ((CalendarMessage) uiMessage).getDateEnd();
                    calendarMessage.location = ((CalendarMessage) uiMessage).getLocation();
                    calendarMessage.summary = ((CalendarMessage) uiMessage).getSummary();
                    calendarMessage.trigger = ((CalendarMessage) uiMessage).getTrigger();
                    calendarMessage.participant = ((CalendarMessage) uiMessage).getParticipant();
                    calendarMessage.remark = ((CalendarMessage) uiMessage).getRemark();
                    calendarMessage.calendarID = ((CalendarMessage) uiMessage).getCalendarId();
                    object = calendarMessage;
                }
                break;
            case IMConstant.Message.TYPE_GPS:
                if (uiMessage instanceof GPSMessage) {
                    ChatKitLocationInfo gpsMessage = new ChatKitLocationInfo();
                    // Coordinates, map image URL and place name are copied as they stand.
                    gpsMessage.latitude = ((GPSMessage) uiMessage).getLatitude();
                    gpsMessage.longitude = ((GPSMessage) uiMessage).getLongitude();
                    gpsMessage.imgUrl = ((GPSMessage) uiMessage).getImgUrl();
                    gpsMessage.name = ((GPSMessage) uiMessage).getName();
                    object = gpsMessage;
                }
                break;
            case IMConstant.Message.TYPE_EVENT:
                if (uiMessage instanceof EventMessage) {
                    ChatKitEventInfo eventMessage = new ChatKitEventInfo();
                    // An event message keeps its own text and type, unlike the fixed-text event
                    // built for unsupported video.
                    eventMessage.text = ((EventMessage) uiMessage).getText();
                    eventMessage.type = ((EventMessage) uiMessage).getType();
                    object = eventMessage;
                }
                break;
            case IMConstant.Message.TYPE_UNKNOWN:
                if (uiMessage instanceof UNKnownMessage) {
                    // An unknown message becomes a text body holding a fixed notice, so it
                    // displays like an ordinary text message.
                    ChatKitTextInfo unknownMessage = new ChatKitTextInfo();
                    unknownMessage.text = "低版本不支持，请升级高版本查看";
                    object = unknownMessage;
                }
                break;
            default:
                // Any type code without a case leaves the body null.
                break;
        }
        return object;
    }

}
