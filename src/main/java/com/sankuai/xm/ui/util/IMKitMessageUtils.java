/*
 * Builds typed IM message beans and copies an existing message into a fresh one. Each public
 * create method makes one message subclass, sets its message type and payload fields, and marks
 * audio, video, image and file messages with OPERATION_UPLOAD. copy switches on the source's
 * message type, rebuilds a new bean through the matching factory, sets the fields that factory
 * does not take, then passes the result to the source's copyTo. No state is kept, and every method
 * is static.
 */
package com.sankuai.xm.ui.util;

import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.im.message.bean.AudioMessage;
import com.sankuai.xm.im.message.bean.CalendarMessage;
import com.sankuai.xm.im.message.bean.CallMessage;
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
import com.sankuai.xm.im.message.bean.VCardMessage;
import com.sankuai.xm.im.message.bean.VideoMessage;

public class IMKitMessageUtils {

    /**
     * Returns a new message of the same kind as originMsg, or the caller's targetMsg when no case
     * builds one. originMsg must be non-null because getMsgType is called on it directly. When the
     * type matches and the bean is the expected subclass, the passed targetMsg is dropped and
     * replaced by a fresh bean. Example: a message reporting TYPE_TEXT that is not a TextMessage
     * skips the case body, so the passed targetMsg, possibly null, reaches the copyTo step
     * unchanged.
     */
    public static IMMessage copy(IMMessage originMsg, IMMessage targetMsg) {
        switch (originMsg.getMsgType()) {
            case IMConstant.Message.TYPE_TEXT:
                // The instanceof check guards the casts below, so a type code that disagrees with
                // the runtime class leaves targetMsg as passed instead of throwing
                // ClassCastException.
                if (originMsg instanceof TextMessage) {
                    // createTextMessage takes only the text, so cipher type, bold flag, font name
                    // and font size are copied one by one afterwards.
                    targetMsg = createTextMessage(((TextMessage) originMsg).getText());
                    ((TextMessage) targetMsg).setCipherType(((TextMessage) originMsg).getCipherType());
                    ((TextMessage) targetMsg).setBold(((TextMessage) originMsg).isBold());
                    ((TextMessage) targetMsg).setFontName(((TextMessage) originMsg).getFontName());
                    ((TextMessage) targetMsg).setFontSize(((TextMessage) originMsg).getFontSize());
                }
                break;
            case IMConstant.Message.TYPE_AUDIO:
                if (originMsg instanceof AudioMessage) {
                    // The factory sets OPERATION_UPLOAD. The lines after it carry over the remote
                    // URL and then overwrite the operation type with OPERATION_FORWARD_DX. These
                    // setters must come after the factory call, because that call replaces
                    // targetMsg.
                    targetMsg = createAudioMessage(((AudioMessage) originMsg).getPath(),
                            ((AudioMessage) originMsg).getCodec(), ((AudioMessage) originMsg).getDuration());
                    ((AudioMessage) targetMsg).setUrl(((AudioMessage) originMsg).getUrl());
                    ((AudioMessage) targetMsg).setOperationType(IMConstant.Message.OPERATION_FORWARD_DX);
                }
                break;
            case IMConstant.Message.TYPE_VIDEO:
                if (originMsg instanceof VideoMessage) {
                    // Audio's pattern again: local path, screenshot path, timestamp, duration,
                    // width, height and size go through the factory. The video URL and screenshot
                    // URL are set afterwards, and the operation type becomes OPERATION_FORWARD_DX.
                    targetMsg = createVideoMessage(((VideoMessage) originMsg).getPath(),
                            ((VideoMessage) originMsg).getScreenshotPath(), ((VideoMessage) originMsg).getTimestamp(),
                            ((VideoMessage) originMsg).getDuration(), ((VideoMessage) originMsg).getWidth(),
                            ((VideoMessage) originMsg).getHeight(), ((VideoMessage) originMsg).getSize());
                    ((VideoMessage) targetMsg).setUrl(((VideoMessage) originMsg).getUrl());
                    ((VideoMessage) targetMsg).setScreenshotUrl(((VideoMessage) originMsg).getScreenshotUrl());
                    ((VideoMessage) targetMsg).setOperationType(IMConstant.Message.OPERATION_FORWARD_DX);
                }
                break;
            case IMConstant.Message.TYPE_IMAGE:
                if (originMsg instanceof ImageMessage) {
                    // Only the path and the upload-origin flag go through the factory. The origin,
                    // normal and thumbnail URLs and the image type are set afterwards, together
                    // with OPERATION_FORWARD_DX.
                    targetMsg = createImageMessage(((ImageMessage) originMsg).getPath(),
                            ((ImageMessage) originMsg).isUploadOrigin());
                    ((ImageMessage) targetMsg).setOriginUrl(((ImageMessage) originMsg).getOriginUrl());
                    ((ImageMessage) targetMsg).setNormalUrl(((ImageMessage) originMsg).getNormalUrl());
                    ((ImageMessage) targetMsg).setThumbnailUrl(((ImageMessage) originMsg).getThumbnailUrl());
                    ((ImageMessage) targetMsg).setType(((ImageMessage) originMsg).getType());
                    ((ImageMessage) targetMsg).setOperationType(IMConstant.Message.OPERATION_FORWARD_DX);
                }
                break;
            case IMConstant.Message.TYPE_CALENDAR:
                if (originMsg instanceof CalendarMessage) {
                    // The calendar, link, multi-link, GPS, vCard, emotion, event, custom, notice
                    // and call cases use only their factory arguments. None of them sets an
                    // operation type.
                    targetMsg = createCalendarMessage(((CalendarMessage) originMsg).getDateStart(),
                            ((CalendarMessage) originMsg).getDateEnd(), ((CalendarMessage) originMsg).getSummary(),
                            ((CalendarMessage) originMsg).getLocation(), ((CalendarMessage) originMsg).getTrigger());
                }
                break;
            case IMConstant.Message.TYPE_LINK:
                if (originMsg instanceof LinkMessage) {
                    targetMsg = createLinkMessage(((LinkMessage) originMsg).getLink(),
                            ((LinkMessage) originMsg).getTitle(), ((LinkMessage) originMsg).getImage(),
                            ((LinkMessage) originMsg).getContent());
                }
                break;
            case IMConstant.Message.TYPE_MULTI_LINK:
                if (originMsg instanceof MultiLinkMessage) {
                    targetMsg = createMultiLinkMessage(((MultiLinkMessage) originMsg).getContent(),
                            ((MultiLinkMessage) originMsg).getNum());
                }
                break;
            case IMConstant.Message.TYPE_FILE:
                if (originMsg instanceof FileMessage) {
                    // File copies keep path, name and format, take the source URL, and change from
                    // OPERATION_UPLOAD to OPERATION_FORWARD_DX, as the audio, video and image
                    // cases do.
                    targetMsg = createFileMessage(((FileMessage) originMsg).getPath(),
                            ((FileMessage) originMsg).getName(), ((FileMessage) originMsg).getFormat());
                    ((FileMessage) targetMsg).setUrl(((FileMessage) originMsg).getUrl());
                    ((FileMessage) targetMsg).setOperationType(IMConstant.Message.OPERATION_FORWARD_DX);
                }
                break;
            case IMConstant.Message.TYPE_GPS:
                if (originMsg instanceof GPSMessage) {
                    targetMsg = createGPSMessage(((GPSMessage) originMsg).getLatitude(),
                            ((GPSMessage) originMsg).getLongitude(), ((GPSMessage) originMsg).getName(),
                            ((GPSMessage) originMsg).getImgUrl());
                }
                break;
            case IMConstant.Message.TYPE_VCARD:
                if (originMsg instanceof VCardMessage) {
                    targetMsg = createVCardMessage(((VCardMessage) originMsg).getUid(),
                            ((VCardMessage) originMsg).getName(), ((VCardMessage) originMsg).getAccount(),
                            ((VCardMessage) originMsg).getType(), ((VCardMessage) originMsg).getSubType());
                }
                break;
            case IMConstant.Message.TYPE_EMOTION:
                if (originMsg instanceof EmotionMessage) {
                    targetMsg = createEmotionMessage(((EmotionMessage) originMsg).getGroup(),
                            ((EmotionMessage) originMsg).getType(), ((EmotionMessage) originMsg).getName());
                }
                break;
            case IMConstant.Message.TYPE_EVENT:
                if (originMsg instanceof EventMessage) {
                    targetMsg = createEventMessage(((EventMessage) originMsg).getText());
                }
                break;
            case IMConstant.Message.TYPE_CUSTOM:
                // TYPE_CUSTOM is rebuilt only when the bean is a TemplateMessage. Its template
                // name, content, content title, link and link name are passed to
                // createCustomMessage.
                if (originMsg instanceof TemplateMessage) {
                    targetMsg = createCustomMessage(((TemplateMessage) originMsg).getTemplateName(),
                            ((TemplateMessage) originMsg).getContent(),
                            ((TemplateMessage) originMsg).getContentTitle(), ((TemplateMessage) originMsg).getLink(),
                            ((TemplateMessage) originMsg).getLinkName());
                }
                break;
            case IMConstant.Message.TYPE_NOTICE:
                if (originMsg instanceof NoticeMessage) {
                    targetMsg = createNoticeMessage(((NoticeMessage) originMsg).getTitle(),
                            ((NoticeMessage) originMsg).getContent(), ((NoticeMessage) originMsg).getImage(),
                            ((NoticeMessage) originMsg).getLink());
                }
                break;
            case IMConstant.Message.TYPE_CALL:
                if (originMsg instanceof CallMessage) {
                    targetMsg = createCallMessage(((CallMessage) originMsg).getCallUid(),
                            ((CallMessage) originMsg).getCallPeerUid(), ((CallMessage) originMsg).getRoles(),
                            ((CallMessage) originMsg).getCallStatus(), ((CallMessage) originMsg).getCallType(),
                            ((CallMessage) originMsg).getStartCallTs(), ((CallMessage) originMsg).getStartTalkTs(),
                            ((CallMessage) originMsg).getEndTs(), ((CallMessage) originMsg).getCallDur(),
                            ((CallMessage) originMsg).isHasCallback());
                }
                break;
            // Any other type, TYPE_GENERAL included, builds nothing here, so the caller's
            // targetMsg is what the copyTo step and the return see.
            default:
                break;
        }
        // copyTo runs after all type-specific setters, so anything it writes onto targetMsg is
        // applied last. The null check skips it when no case built a bean and the caller passed
        // null.
        if (targetMsg != null) {
            originMsg.copyTo(targetMsg);
        }
        return targetMsg;
    }

    /**
     * This private helper and the three below it are used only by copy. They set only the fields
     * passed in and, unlike the public factories, never call setMsgType.
     */
    private static NoticeMessage createNoticeMessage(String title, String content, String image, String link) {
        NoticeMessage msg = new NoticeMessage();
        msg.setTitle(title);
        msg.setContent(content);
        msg.setImage(image);
        msg.setLink(link);
        return msg;
    }

    private static MultiLinkMessage createMultiLinkMessage(String content, short num) {
        MultiLinkMessage msg = new MultiLinkMessage();
        msg.setContent(content);
        msg.setNum(num);
        return msg;
    }

    private static TemplateMessage createCustomMessage(String templateName, String content, String contentTitle, String link, String linkName) {
        TemplateMessage msg = new TemplateMessage();
        msg.setTemplateName(templateName);
        msg.setContent(content);
        msg.setContentTitle(contentTitle);
        msg.setLink(link);
        msg.setLinkName(linkName);
        return msg;
    }

    /**
     * All ten call fields pass straight through: caller and peer uids, roles, status, type, the
     * three timestamps, duration and the callback flag.
     */
    private static CallMessage createCallMessage(long callUid, long callPeerUid, int roles, int callStatus, int callType, long startCallTs, long startTalkTs, long endTs, long callDur, boolean hasCallback) {
        CallMessage msg = new CallMessage();
        msg.setCallUid(callUid);
        msg.setCallPeerUid(callPeerUid);
        msg.setRoles(roles);
        msg.setCallStatus(callStatus);
        msg.setCallType(callType);
        msg.setStartCallTs(startCallTs);
        msg.setStartTalkTs(startTalkTs);
        msg.setEndTs(endTs);
        msg.setCallDur(callDur);
        msg.setHasCallback(hasCallback);
        return msg;
    }

    /**
     * Sets OPERATION_UPLOAD. copy later overwrites it with OPERATION_FORWARD_DX for copied files
     * and sets the URL, which this method leaves unset.
     */
    public static FileMessage createFileMessage(String pathName, String fileName, String fileType) {
        FileMessage msg = new FileMessage();
        msg.setMsgType(IMConstant.Message.TYPE_FILE);
        msg.setPath(pathName);
        msg.setName(fileName);
        msg.setFormat(fileType);
        msg.setOperationType(IMConstant.Message.OPERATION_UPLOAD);
        return msg;
    }

    /**
     * In the signature timestamp comes before duration, unlike the setter order inside. The
     * parameter high is stored through setHeight, and width and high are shorts.
     */
    public static VideoMessage createVideoMessage(String path, String screenshotPath, long timestamp, int duration,
            short width, short high, long size) {
        VideoMessage msg = new VideoMessage();
        msg.setMsgType(IMConstant.Message.TYPE_VIDEO);
        msg.setPath(path);
        msg.setScreenshotPath(screenshotPath);
        msg.setDuration(duration);
        msg.setTimestamp(timestamp);
        msg.setWidth(width);
        msg.setHeight(high);
        msg.setSize(size);
        msg.setOperationType(IMConstant.Message.OPERATION_UPLOAD);
        return msg;
    }

    public static VCardMessage createVCardMessage(long uid, String name, String account, short type, short subType) {
        VCardMessage msg = new VCardMessage();
        msg.setMsgType(IMConstant.Message.TYPE_VCARD);
        msg.setUid(uid);
        msg.setName(name);
        msg.setAccount(account);
        msg.setType(type);
        msg.setSubType(subType);
        return msg;
    }

    public static GPSMessage createGPSMessage(double latitude, double longitude, String name, String imgUrl) {
        GPSMessage msg = new GPSMessage();
        msg.setMsgType(IMConstant.Message.TYPE_GPS);
        msg.setLatitude(latitude);
        msg.setLongitude(longitude);
        msg.setName(name);
        msg.setImgUrl(imgUrl);
        return msg;
    }

    public static LinkMessage createLinkMessage(String link, String title, String image, String content) {
        LinkMessage msg = new LinkMessage();
        msg.setMsgType(IMConstant.Message.TYPE_LINK);
        msg.setLink(link);
        msg.setTitle(title);
        msg.setImage(image);
        msg.setContent(content);
        return msg;
    }

    /**
     * No URLs are set here; copy adds the origin, normal and thumbnail URLs when it rebuilds an
     * image.
     */
    public static ImageMessage createImageMessage(String pathName, boolean isUploadOrigin) {
        ImageMessage msg = new ImageMessage();
        msg.setMsgType(IMConstant.Message.TYPE_IMAGE);
        msg.setPath(pathName);
        msg.setUploadOrigin(isUploadOrigin);
        msg.setOperationType(IMConstant.Message.OPERATION_UPLOAD);
        return msg;
    }

    public static CalendarMessage createCalendarMessage(long dateStart, long dateEnd, String summary, String location, String trigger) {
        CalendarMessage msg = new CalendarMessage();
        msg.setMsgType(IMConstant.Message.TYPE_CALENDAR);
        msg.setDateStart(dateStart);
        msg.setDateEnd(dateEnd);
        msg.setSummary(summary);
        msg.setLocation(location);
        msg.setTrigger(trigger);
        return msg;
    }

    public static EmotionMessage createEmotionMessage(String group, String type, String name) {
        EmotionMessage msg = new EmotionMessage();
        msg.setMsgType(IMConstant.Message.TYPE_EMOTION);
        msg.setGroup(group);
        msg.setType(type);
        msg.setName(name);
        return msg;
    }

    /**
     * Sets only the text and the type; copy adds the cipher type and font settings separately.
     */
    public static TextMessage createTextMessage(String text) {
        TextMessage msg = new TextMessage();
        msg.setMsgType(IMConstant.Message.TYPE_TEXT);
        msg.setText(text);
        return msg;
    }

    /**
     * The signature puts codec before duration, both shorts, and copy passes the source's values
     * in that same order.
     */
    public static AudioMessage createAudioMessage(String pathName, short codec, short duration) {
        AudioMessage msg = new AudioMessage();
        msg.setMsgType(IMConstant.Message.TYPE_AUDIO);
        msg.setPath(pathName);
        msg.setDuration(duration);
        msg.setCodec(codec);
        msg.setOperationType(IMConstant.Message.OPERATION_UPLOAD);
        return msg;
    }

    public static EventMessage createEventMessage(String text) {
        EventMessage msg = new EventMessage();
        msg.setMsgType(IMConstant.Message.TYPE_EVENT);
        msg.setText(text);
        return msg;
    }

    /**
     * copy has no TYPE_GENERAL case, so it never rebuilds a message through this factory.
     */
    public static GeneralMessage createGeneralMessage(byte[] data) {
        GeneralMessage msg = new GeneralMessage();
        msg.setMsgType(IMConstant.Message.TYPE_GENERAL);
        msg.setData(data);
        return msg;
    }

}
