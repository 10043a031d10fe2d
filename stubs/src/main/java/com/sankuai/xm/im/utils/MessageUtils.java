// Stand-in for the IM SDK's message helpers: the channel rule, the message/row/packet conversions and the status check its callers use.
package com.sankuai.xm.im.utils;

import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.im.db.bean.DBMessage;
import com.sankuai.xm.im.db.bean.DBSession;
import com.sankuai.xm.im.message.bean.AudioMessage;
import com.sankuai.xm.im.message.bean.CalendarMessage;
import com.sankuai.xm.im.message.bean.CallMessage;
import com.sankuai.xm.im.message.bean.EmotionMessage;
import com.sankuai.xm.im.message.bean.EventMessage;
import com.sankuai.xm.im.message.bean.FileMessage;
import com.sankuai.xm.im.message.bean.ForceCancelMessage;
import com.sankuai.xm.im.message.bean.GPSMessage;
import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.LinkMessage;
import com.sankuai.xm.im.message.bean.Message;
import com.sankuai.xm.im.message.bean.MultiLinkMessage;
import com.sankuai.xm.im.message.bean.NoticeMessage;
import com.sankuai.xm.im.message.bean.TTMessage;
import com.sankuai.xm.im.message.bean.TemplateMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.message.bean.UNKnownMessage;
import com.sankuai.xm.im.message.bean.VCardMessage;
import com.sankuai.xm.im.message.bean.VideoMessage;
import com.sankuai.xm.im.session.entry.Session;

import org.json.JSONException;
import org.json.JSONObject;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.SyncRead;
import com.sankuai.xm.im.notice.bean.IMNotice;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.proto.im.PIMCancelGroupMsg;
import com.sankuai.xm.proto.im.PIMCancelMsg;
import com.sankuai.xm.proto.im.PIMGroupNotice;
import com.sankuai.xm.proto.im.PIMNotice;
import com.sankuai.xm.proto.im.PIMSendGroupMsg;
import com.sankuai.xm.proto.im.PIMSendMsg;
import com.sankuai.xm.proto.im.PIMSyncRead;
import com.sankuai.xm.proto.im.PIMSyncReadItem;
import com.sankuai.xm.proto.im.ProtoIMIds;
import com.sankuai.xm.proto.kefu.PKFNotice;
import com.sankuai.xm.proto.kefu.PKFSendMsgKFReq;
import com.sankuai.xm.proto.kefu.PKFSendMsgReq;
import com.sankuai.xm.proto.kefu.PKFSyncRead;
import com.sankuai.xm.proto.kefu.PKFSyncReadItem;
import com.sankuai.xm.proto.kefu.PKFSyncReadKF;
import com.sankuai.xm.proto.kefu.ProtoKfIds;
import com.sankuai.xm.proto.pub.PPubBoardcastMsgReq;
import com.sankuai.xm.proto.pub.PPubCancelMsg;
import com.sankuai.xm.proto.pub.PPubSendMsgKFReq;
import com.sankuai.xm.proto.pub.PPubSendMsgReq;
import com.sankuai.xm.proto.pub.PPubSendTTReq;
import com.sankuai.xm.proto.pub.PPubSyncRead;
import com.sankuai.xm.proto.pub.ProtoPubIds;
import com.sankuai.xm.protobase.ProtoPacket;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

public class MessageUtils {

    /**
     * The channel a message or session of this category is stored under: MULTI only filters
     * several business lines at once and group chats carry no business line, so both fall back
     * to DEFAULT.
     */
    public static short getSuitableChannel(short channel, int category) {
        if (channel == IMConstant.Channel.MULTI || category == IMConstant.Message.CATEGORY_GROUP) {
            return IMConstant.Channel.DEFAULT;
        }
        return channel;
    }

    /**
     * Gives each message without a channel the given one (MULTI gives none), then the channel its
     * category is stored under.
     */
    public static void checkAndSupplyChannel(List<IMMessage> messages, short channel) {
        if (messages == null) {
            return;
        }
        for (IMMessage message : messages) {
            if (message == null) {
                continue;
            }
            if (message.getChannel() == IMConstant.Channel.DEFAULT && channel != IMConstant.Channel.MULTI) {
                message.setChannel(channel);
            }
            message.setChannel(getSuitableChannel(message.getChannel(), message.getCategory()));
        }
    }

    /**
     * True for the message states of IMConstant.Message, the send-failure codes from 900 and the
     * forbidden state.
     */
    public static boolean isVaildMessageStatus(int status) {
        switch (status) {
            case IMConstant.Message.STATE_UNKNOWN:
            case IMConstant.Message.STATE_DRAFT:
            case IMConstant.Message.STATE_SENDING:
            case IMConstant.Message.STATE_SEND_FAILED:
            case IMConstant.Message.STATE_SENT:
            case IMConstant.Message.STATE_RECEIVED:
            case IMConstant.Message.STATE_READ:
            case IMConstant.Message.STATE_PLAYED:
            case IMConstant.Message.STATE_DELETE:
            case IMConstant.Message.STATE_CANCELING:
            case IMConstant.Message.STATE_CANCEL_SUCCESS:
            case IMConstant.Message.STATE_CANCEL_FAILED:
            case IMConstant.Message.STATE_RECEIPTED:
                return true;
            default:
                return status >= IMConstant.Message.STATE_SEND_FAIL_BEGIN;
        }
    }

    /**
     * A new, empty message of the class that carries msgType; unknown types give UNKnownMessage.
     */
    public static IMMessage createMessageByType(int msgType) {
        switch (msgType) {
            case IMConstant.Message.TYPE_TEXT:
                return new TextMessage();
            case IMConstant.Message.TYPE_AUDIO:
                return new AudioMessage();
            case IMConstant.Message.TYPE_VIDEO:
                return new VideoMessage();
            case IMConstant.Message.TYPE_IMAGE:
                return new ImageMessage();
            case IMConstant.Message.TYPE_CALENDAR:
                return new CalendarMessage();
            case IMConstant.Message.TYPE_LINK:
                return new LinkMessage();
            case IMConstant.Message.TYPE_MULTI_LINK:
                return new MultiLinkMessage();
            case IMConstant.Message.TYPE_FILE:
                return new FileMessage();
            case IMConstant.Message.TYPE_GPS:
                return new GPSMessage();
            case IMConstant.Message.TYPE_VCARD:
                return new VCardMessage();
            case IMConstant.Message.TYPE_EMOTION:
                return new EmotionMessage();
            case IMConstant.Message.TYPE_EVENT:
                return new EventMessage();
            case IMConstant.Message.TYPE_CUSTOM:
                return new TemplateMessage();
            case IMConstant.Message.TYPE_NOTICE:
                return new NoticeMessage();
            case IMConstant.Message.TYPE_CALL:
                return new CallMessage();
            case IMConstant.Message.TYPE_GENERAL:
                return new GeneralMessage();
            case IMConstant.Message.TYPE_TT:
                return new TTMessage();
            case IMConstant.Message.TYPE_FORCE_CANCEL:
                return new ForceCancelMessage();
            default:
                return new UNKnownMessage();
        }
    }

    /**
     * The fields a message class adds to IMMessage: its own and those of MediaMessage.
     */
    private static void forEachContentField(Class<?> messageClass, FieldVisitor visitor) throws Exception {
        for (Class<?> c = messageClass; c != null && c != IMMessage.class && c != Message.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    visitor.visit(field);
                }
            }
        }
    }

    private interface FieldVisitor {
        void visit(Field field) throws Exception;
    }

    /**
     * The row of a message: its common fields, and in content the text of a text message or a
     * JSON object of the type's own fields (by field name); a general message's data goes to data.
     */
    public static DBMessage imMessageToDBMessage(final IMMessage message) {
        if (message == null) {
            return null;
        }
        DBMessage dbMessage = new DBMessage();
        ((Message) message).copyTo(dbMessage);
        if (message instanceof TextMessage) {
            dbMessage.setContent(((TextMessage) message).getText());
            return dbMessage;
        }
        if (message instanceof GeneralMessage) {
            dbMessage.setData(((GeneralMessage) message).getData());
            return dbMessage;
        }
        final JSONObject content = new JSONObject();
        try {
            forEachContentField(message.getClass(), new FieldVisitor() {
                @Override
                public void visit(Field field) throws Exception {
                    Object value = field.get(message);
                    if (value != null && !(value instanceof byte[])) {
                        content.put(field.getName(), value);
                    }
                }
            });
        } catch (Exception e) {
            IMLog.e(e, "MessageUtils.imMessageToDBMessage");
        }
        dbMessage.setContent(content.length() == 0 ? null : content.toString());
        return dbMessage;
    }

    /**
     * The message of a row, of the class its type names; the reverse of imMessageToDBMessage.
     */
    public static IMMessage dbMessageToIMMessage(DBMessage dbMessage) {
        if (dbMessage == null) {
            return null;
        }
        final IMMessage message = createMessageByType(dbMessage.getMsgType());
        ((Message) dbMessage).copyTo(message);
        if (message instanceof TextMessage) {
            ((TextMessage) message).setText(dbMessage.getContent());
        } else if (message instanceof GeneralMessage) {
            ((GeneralMessage) message).setData(dbMessage.getData());
        } else if (dbMessage.getContent() != null) {
            try {
                final JSONObject content = new JSONObject(dbMessage.getContent());
                forEachContentField(message.getClass(), new FieldVisitor() {
                    @Override
                    public void visit(Field field) throws Exception {
                        if (content.has(field.getName())) {
                            field.set(message, fromJson(content, field.getName(), field.getType()));
                        }
                    }
                });
            } catch (JSONException e) {
                IMLog.e(e, "MessageUtils.dbMessageToIMMessage, bad content");
            } catch (Exception e) {
                IMLog.e(e, "MessageUtils.dbMessageToIMMessage");
            }
        }
        return message;
    }

    private static Object fromJson(JSONObject json, String name, Class<?> type) throws JSONException {
        if (type == int.class || type == Integer.class) {
            return json.getInt(name);
        } else if (type == long.class || type == Long.class) {
            return json.getLong(name);
        } else if (type == short.class || type == Short.class) {
            return (short) json.getInt(name);
        } else if (type == byte.class || type == Byte.class) {
            return (byte) json.getInt(name);
        } else if (type == boolean.class || type == Boolean.class) {
            return json.getBoolean(name);
        } else if (type == double.class || type == Double.class) {
            return json.getDouble(name);
        } else if (type == float.class || type == Float.class) {
            return (float) json.getDouble(name);
        } else if (type == String.class) {
            return json.getString(name);
        }
        return null;
    }

    /**
     * The session of a session row: its last message and unread count.
     */
    public static Session dbSessionToSession(DBSession dbSession) {
        if (dbSession == null) {
            return null;
        }
        Session session = new Session();
        session.setIMMessage(dbMessageToIMMessage(dbSession));
        session.setUnRead(dbSession.getUnRead());
        return session;
    }

    /**
     * The session row of a message, keyed by its session.
     */
    public static DBSession imMessageToDBSession(IMMessage message, String key, int unread) {
        DBMessage dbMessage = imMessageToDBMessage(message);
        DBSession dbSession = new DBSession();
        ((Message) dbMessage).copyTo(dbSession);
        dbSession.setContent(dbMessage.getContent());
        dbSession.setData(dbMessage.getData());
        dbSession.setKey(key);
        dbSession.setUnRead(unread);
        return dbSession;
    }

    //------------------------------------------------------------------ packets

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * The body a message packet carries: a general message's data, else the stored content
     * (the text of a text message, the JSON of the other types) as UTF-8.
     */
    static byte[] messageBody(IMMessage message) {
        if (message instanceof GeneralMessage) {
            return ((GeneralMessage) message).getData();
        }
        DBMessage dbMessage = imMessageToDBMessage(message);
        return dbMessage.getContent() == null ? new byte[0] : dbMessage.getContent().getBytes(UTF8);
    }

    /**
     * The message of a packet's fields: the body is read back as messageBody wrote it. The chat
     * is the other party of the two uids.
     */
    private static IMMessage toIMMessage(int category, int type, String msgUuid, long msgId, long fromUid, long toUid,
                                         short fromAppId, short toAppId, byte[] body, String fromName, long cts,
                                         long sts, String extension, short channel) {
        DBMessage dbMessage = new DBMessage();
        dbMessage.setCategory(category);
        dbMessage.setMsgType(type);
        dbMessage.setMsgUuid(msgUuid);
        dbMessage.setMsgId(msgId);
        dbMessage.setFromUid(fromUid);
        dbMessage.setToUid(toUid);
        dbMessage.setFromAppId(fromAppId);
        dbMessage.setToAppId(toAppId);
        dbMessage.setFromName(fromName);
        dbMessage.setCts(cts);
        dbMessage.setSts(sts);
        dbMessage.setExtension(extension);
        dbMessage.setChannel(channel);
        boolean mine = fromUid == IMClient.getInstance().getUid();
        dbMessage.setChatId(mine ? toUid : fromUid);
        dbMessage.setPeerAppId(mine ? toAppId : fromAppId);
        if (type == IMConstant.Message.TYPE_GENERAL) {
            dbMessage.setData(body);
        } else if (body != null && body.length > 0) {
            dbMessage.setContent(new String(body, UTF8));
        }
        return dbMessageToIMMessage(dbMessage);
    }

    public static IMMessage protoToIMMessage(PIMSendMsg p) {
        IMMessage m = toIMMessage(1, p.getType(), p.getMsgUuid(), p.getMsgId(), p.getFromUid(), p.getToUid(),
                p.getFromAppId(), p.getToAppId(), p.getMessage(), p.getFromName(), p.getCts(), p.getSts(),
                p.getExtension(), p.getChannel());
        m.setReceipt(p.getReceipt());
        return m;
    }

    public static IMMessage protoToIMMessage(PIMSendGroupMsg p) {
        IMMessage m = toIMMessage(2, p.getType(), p.getMsgUuid(), p.getMsgId(), p.getFromUid(), p.getGroupId(),
                p.getFromAppId(), p.getToAppId(), p.getMessage(), p.getFromName(), p.getCts(), p.getSts(),
                p.getExtension(), p.getChannel());
        m.setChatId(p.getGroupId());
        m.setGroupName(p.getGroupName());
        m.setSeqId(p.getSeqId());
        m.setClusterId(String.valueOf(p.getClusterId()));
        m.setReceipt(p.getReceipt());
        return m;
    }

    public static IMMessage protoToIMMessage(PPubSendMsgReq p) {
        IMMessage m = toIMMessage(3, p.getType(), p.getMsgUuid(), p.getMsgId(), p.getFromUid(), p.getToUid(),
                p.getFromAppId(), p.getToAppId(), p.getMessage(), p.getFromName(), p.getCts(), p.getSts(),
                p.getExtension(), p.getChannel());
        m.setPubCategory(IMConstant.Message.PUB_CATEGORY_PUB);
        return m;
    }

    public static IMMessage protoToIMMessage(PPubSendMsgKFReq p) {
        IMMessage m = toIMMessage(3, p.getType(), p.getMsgUuid(), p.getMsgId(), p.getFromUid(), p.getToUid(),
                p.getFromAppId(), p.getToAppId(), p.getMessage(), p.getFromName(), p.getCts(), p.getSts(),
                p.getExtension(), p.getChannel());
        m.setPeerUid(p.getPeerUid());
        m.setPubCategory(IMConstant.Message.PUB_CATEGORY_KF);
        return m;
    }

    public static IMMessage protoToIMMessage(PKFSendMsgReq p) {
        IMMessage m = toIMMessage(5, p.getType(), p.getMsgUuid(), p.getMsgId(), p.getSenderUid(), p.getReceiverUid(),
                (short) 0, p.getReceiverAppId(), p.getMessage(), p.getFromName(), p.getCts(), p.getCts(),
                p.getExtension(), p.getChannel());
        m.setChatId(p.getBid());
        return m;
    }

    public static IMMessage protoToIMMessage(PKFSendMsgKFReq p) {
        IMMessage m = toIMMessage(4, p.getType(), p.getMsgUuid(), p.getMsgId(), p.getSenderUid(), p.getReceiverUid(),
                (short) 0, p.getReceiverAppId(), p.getMessage(), p.getFromName(), p.getCts(), p.getCts(),
                p.getExtension(), p.getChannel());
        m.setPeerUid(m.getChatId());
        m.setChatId(p.getBid());
        return m;
    }

    public static IMMessage protoToIMMessage(PPubBoardcastMsgReq p) {
        IMMessage m = toIMMessage(3, p.getType(), p.getMsgUuid(), p.getMsgId(), p.getFromUid(),
                IMClient.getInstance().getUid(), p.getFromAppId(), p.getToAppId(), p.getMessage(), p.getFromName(),
                p.getCts(), p.getSts(), p.getExtension(), p.getChannel());
        m.setPubCategory(IMConstant.Message.PUB_CATEGORY_BC);
        return m;
    }

    public static IMMessage protoToIMMessage(PIMCancelMsg p) {
        return toIMMessage(1, p.getType(), p.getMsgUuid(), p.getMsgId(), p.getFromUid(), p.getToUid(),
                p.getFromAppId(), p.getToAppId(), null, p.getFromName(), p.getCts(), p.getSts(), null, p.getChannel());
    }

    public static IMMessage protoToIMMessage(PIMCancelGroupMsg p) {
        IMMessage m = toIMMessage(2, p.getType(), p.getMsgUuid(), p.getMsgId(), p.getFromUid(), p.getGroupId(),
                p.getFromAppId(), p.getToAppId(), null, p.getFromName(), p.getCts(), p.getSts(), null, p.getChannel());
        m.setChatId(p.getGroupId());
        return m;
    }

    public static IMMessage protoToIMMessage(PPubCancelMsg p) {
        IMMessage m = toIMMessage(3, p.getType(), p.getMsgUuid(), p.getMsgId(), p.getFromUid(), p.getToUid(),
                p.getFromAppId(), p.getToAppId(), null, p.getFromName(), p.getCts(), p.getSts(), null, p.getChannel());
        m.setPeerUid(p.getPeerUid());
        return m;
    }

    public static TTMessage protoToTTMessage(PPubSendTTReq p) {
        IMMessage m = toIMMessage(3, IMConstant.Message.TYPE_TT, p.getMsgUuid(), p.getMsgId(), p.getFromUid(),
                p.getToUid(), p.getFromAppId(), p.getToAppId(), p.getMessage(), null, p.getCts(), p.getSts(),
                p.getExtension(), p.getChannel());
        return (TTMessage) m;
    }

    public static IMNotice protoToIMNotice(PIMNotice p) {
        return toIMNotice(1, p.getType(), p.getFromUid(), p.getToUid(), p.getFromAppId(), p.getToAppId(), p.getData(),
                p.getCts(), p.getChannel());
    }

    public static IMNotice protoToIMNotice(PIMGroupNotice p) {
        return toIMNotice(2, p.getType(), p.getFromUid(), p.getGroupId(), p.getFromAppId(), p.getToAppId(),
                p.getData(), p.getCts(), p.getChannel());
    }

    public static IMNotice protoToIMNotice(PKFNotice p) {
        return toIMNotice(5, p.getType(), p.getFromUid(), p.getToUid(), p.getFromAppId(), p.getToAppId(), p.getData(),
                p.getCts(), p.getChannel());
    }

    private static IMNotice toIMNotice(int category, int type, long fromUid, long toUid, short fromAppId,
                                       short toAppId, String data, long cts, short channel) {
        IMNotice notice = new IMNotice();
        notice.setCategory(category);
        notice.setType(type);
        notice.setFromUid(fromUid);
        notice.setToUid(toUid);
        notice.setFromAppId(fromAppId);
        notice.setToAppId(toAppId);
        notice.setData(data);
        notice.setCts(cts);
        notice.setChannel(channel);
        return notice;
    }

    /**
     * The message of a whole message packet (header included), by its uri; null for packets that
     * carry no message or are shorter than a header.
     */
    public static IMMessage packetToIMMessage(byte[] buf) {
        if (buf == null || buf.length < 10) {
            return null;
        }
        ByteBuffer header = ByteBuffer.wrap(buf);
        header.getInt();
        int uri = header.getInt();
        switch (uri) {
            case ProtoIMIds.URI_IM_SEND_MSG: {
                PIMSendMsg p = new PIMSendMsg();
                p.unmarshall(buf);
                return protoToIMMessage(p);
            }
            case ProtoIMIds.URI_IM_SEND_GROUP_MSG: {
                PIMSendGroupMsg p = new PIMSendGroupMsg();
                p.unmarshall(buf);
                return protoToIMMessage(p);
            }
            case ProtoPubIds.URI_PUB_SEND_MSG_REQ: {
                PPubSendMsgReq p = new PPubSendMsgReq();
                p.unmarshall(buf);
                return protoToIMMessage(p);
            }
            case ProtoPubIds.URI_PUB_SEND_MSG_KF_REQ: {
                PPubSendMsgKFReq p = new PPubSendMsgKFReq();
                p.unmarshall(buf);
                return protoToIMMessage(p);
            }
            case ProtoKfIds.URI_KF_SEND_MSG_REQ: {
                PKFSendMsgReq p = new PKFSendMsgReq();
                p.unmarshall(buf);
                return protoToIMMessage(p);
            }
            default:
                return null;
        }
    }

    /**
     * The send packet of a message's category: 1 peer, 2 group, 3 public (KF public with a peer
     * uid), 4 and 5 customer service.
     */
    public static ProtoPacket imMessageToProto(IMMessage m) {
        byte[] body = messageBody(m);
        switch (m.getCategory()) {
            case 1: {
                PIMSendMsg p = new PIMSendMsg();
                p.setDeviceType((byte) 1);
                p.setMsgUuid(m.getMsgUuid());
                p.setFromUid(m.getFromUid());
                p.setToUid(m.getChatId());
                p.setFromAppId(m.getFromAppId());
                p.setToAppId(m.getToAppId());
                p.setType(m.getMsgType());
                p.setMessage(body);
                p.setFromName(m.getFromName());
                p.setCts(m.getCts());
                p.setRetries((byte) m.getRetries());
                p.setExtension(m.getExtension());
                p.setChannel(m.getChannel());
                p.setReceipt(m.isReceipt());
                return p;
            }
            case 2: {
                PIMSendGroupMsg p = new PIMSendGroupMsg();
                p.setDeviceType((byte) 1);
                p.setMsgUuid(m.getMsgUuid());
                p.setFromUid(m.getFromUid());
                p.setGroupId(m.getChatId());
                p.setFromAppId(m.getFromAppId());
                p.setToAppId(m.getToAppId());
                p.setType(m.getMsgType());
                p.setMessage(body);
                p.setFromName(m.getFromName());
                p.setGroupName(m.getGroupName());
                p.setCts(m.getCts());
                p.setRetries((byte) m.getRetries());
                p.setExtension(m.getExtension());
                p.setChannel(m.getChannel());
                p.setReceipt(m.isReceipt());
                return p;
            }
            case 3: {
                if (m.getPeerUid() != 0) {
                    PPubSendMsgKFReq p = new PPubSendMsgKFReq();
                    p.setDeviceType((byte) 1);
                    p.setMsgUuid(m.getMsgUuid());
                    p.setFromUid(m.getFromUid());
                    p.setToUid(m.getChatId());
                    p.setPeerUid(m.getPeerUid());
                    p.setFromAppId(m.getFromAppId());
                    p.setToAppId(m.getToAppId());
                    p.setType(m.getMsgType());
                    p.setMessage(body);
                    p.setFromName(m.getFromName());
                    p.setCts(m.getCts());
                    p.setRetries((byte) m.getRetries());
                    p.setExtension(m.getExtension());
                    p.setChannel(m.getChannel());
                    return p;
                }
                PPubSendMsgReq p = new PPubSendMsgReq();
                p.setDeviceType((byte) 1);
                p.setMsgUuid(m.getMsgUuid());
                p.setFromUid(m.getFromUid());
                p.setToUid(m.getChatId());
                p.setFromAppId(m.getFromAppId());
                p.setToAppId(m.getToAppId());
                p.setType(m.getMsgType());
                p.setMessage(body);
                p.setFromName(m.getFromName());
                p.setCts(m.getCts());
                p.setRetries((byte) m.getRetries());
                p.setExtension(m.getExtension());
                p.setChannel(m.getChannel());
                return p;
            }
            case 4:
            case 5: {
                PKFSendMsgReq p = new PKFSendMsgReq();
                p.setDeviceType((byte) 1);
                p.setMsgUuid(m.getMsgUuid());
                p.setSenderUid(m.getFromUid());
                p.setReceiverUid(m.getPeerUid());
                p.setReceiverAppId(m.getToAppId());
                p.setBid(m.getChatId());
                p.setType(m.getMsgType());
                p.setMessage(body);
                p.setFromName(m.getFromName());
                p.setCts(m.getCts());
                p.setRetries((byte) m.getRetries());
                p.setExtension(m.getExtension());
                p.setChannel(m.getChannel());
                return p;
            }
            default:
                return null;
        }
    }

    public static ProtoPacket ttMessageToProto(TTMessage m) {
        PPubSendTTReq p = new PPubSendTTReq();
        p.setDeviceType((byte) 1);
        p.setMsgUuid(m.getMsgUuid());
        p.setFromUid(m.getFromUid());
        p.setToUid(m.getChatId());
        p.setFromAppId(m.getFromAppId());
        p.setToAppId(m.getToAppId());
        p.setType(m.getMsgType());
        p.setMessage(messageBody(m));
        p.setCts(m.getCts());
        p.setExtension(m.getExtension());
        p.setChannel(m.getChannel());
        return p;
    }

    /**
     * The cancel packet of a sent message's category: group, public, else peer.
     */
    public static ProtoPacket imMessageToCancelProto(IMMessage m) {
        switch (m.getCategory()) {
            case 2: {
                PIMCancelGroupMsg p = new PIMCancelGroupMsg();
                p.setMsgUuid(m.getMsgUuid());
                p.setMsgId(m.getMsgId());
                p.setFromUid(m.getFromUid());
                p.setGroupId(m.getChatId());
                p.setFromAppId(m.getFromAppId());
                p.setToAppId(m.getToAppId());
                p.setType(m.getMsgType());
                p.setFromName(m.getFromName());
                p.setCts(m.getCts());
                p.setDeviceType((byte) 1);
                p.setChannel(m.getChannel());
                return p;
            }
            case 3: {
                PPubCancelMsg p = new PPubCancelMsg();
                p.setMsgUuid(m.getMsgUuid());
                p.setMsgId(m.getMsgId());
                p.setFromUid(m.getFromUid());
                p.setToUid(m.getChatId());
                p.setPeerUid(m.getPeerUid());
                p.setFromAppId(m.getFromAppId());
                p.setToAppId(m.getToAppId());
                p.setType(m.getMsgType());
                p.setFromName(m.getFromName());
                p.setCts(m.getCts());
                p.setDeviceType((byte) 1);
                p.setChannel(m.getChannel());
                return p;
            }
            default: {
                PIMCancelMsg p = new PIMCancelMsg();
                p.setMsgUuid(m.getMsgUuid());
                p.setMsgId(m.getMsgId());
                p.setFromUid(m.getFromUid());
                p.setToUid(m.getChatId());
                p.setFromAppId(m.getFromAppId());
                p.setToAppId(m.getToAppId());
                p.setType(m.getMsgType());
                p.setFromName(m.getFromName());
                p.setCts(m.getCts());
                p.setDeviceType((byte) 1);
                p.setChannel(m.getChannel());
                return p;
            }
        }
    }

    /**
     * The read stamps of a sync packet: peer and group items (PIMSyncRead) carry the category,
     * the read client stamp and server stamp; public (PPubSyncRead, category 3) and customer
     * service items (PKFSyncRead 5, PKFSyncReadKF 4) the server stamp.
     */
    public static List<SyncRead> protoToSyncReads(ProtoPacket packet) {
        List<SyncRead> list = new ArrayList<>();
        byte[][] items;
        int category;
        if (packet instanceof PIMSyncRead) {
            items = ((PIMSyncRead) packet).getSyncReadItems();
            category = 0;
        } else if (packet instanceof PPubSyncRead) {
            items = ((PPubSyncRead) packet).getSyncReadItems();
            category = 3;
        } else if (packet instanceof PKFSyncReadKF) {
            items = ((PKFSyncReadKF) packet).getSyncReadItems();
            category = 4;
        } else if (packet instanceof PKFSyncRead) {
            items = ((PKFSyncRead) packet).getSyncReadItems();
            category = 5;
        } else {
            return list;
        }
        if (items == null) {
            return list;
        }
        for (byte[] buf : items) {
            SyncRead syncRead;
            if (category == 0) {
                PIMSyncReadItem item = new PIMSyncReadItem();
                item.unmarshall(buf);
                syncRead = new SyncRead(SessionId.obtain(item.getChatId(), 0L, item.getType(), item.getPeerAppId(),
                        item.getChannel()));
                syncRead.setRcts(item.getStamp());
                syncRead.setRsts(item.getSts());
            } else {
                PKFSyncReadItem item = new PKFSyncReadItem();
                item.unmarshall(buf);
                syncRead = new SyncRead(SessionId.obtain(item.getChatId(), item.getPeerUid(), category,
                        item.getPeerAppId(), item.getChannel()));
                syncRead.setRsts(item.getSts());
            }
            list.add(syncRead);
        }
        return list;
    }

    /**
     * The sync packet of read stamps of one service: 1 peer and group, 3 public, else customer
     * service.
     */
    public static ProtoPacket syncReadsToProto(List<SyncRead> syncReads, int kind) {
        byte[][] items = new byte[syncReads.size()][];
        for (int i = 0; i < items.length; i++) {
            SyncRead syncRead = syncReads.get(i);
            SessionId sessionId = syncRead.getSessionId();
            if (kind == 1) {
                PIMSyncReadItem item = new PIMSyncReadItem();
                item.setChatId(sessionId.getChatId());
                item.setStamp(syncRead.getRcts());
                item.setType((byte) sessionId.getCategory());
                item.setPeerAppId(sessionId.getPeerAppId());
                item.setSts(syncRead.getRsts());
                item.setChannel(sessionId.getChannel());
                items[i] = item.marshall();
            } else {
                PKFSyncReadItem item = new PKFSyncReadItem();
                item.setChatId(sessionId.getChatId());
                item.setPeerUid(sessionId.getSubChatId());
                item.setSts(syncRead.getRsts());
                item.setPeerAppId(sessionId.getPeerAppId());
                item.setChannel(sessionId.getChannel());
                items[i] = item.marshall();
            }
        }
        long uid = IMClient.getInstance().getUid();
        if (kind == 1) {
            PIMSyncRead p = new PIMSyncRead();
            p.setUid(uid);
            p.setDeviceType((byte) 1);
            p.setSyncReadItems(items);
            return p;
        } else if (kind == 3) {
            PPubSyncRead p = new PPubSyncRead();
            p.setUid(uid);
            p.setDeviceType((byte) 1);
            p.setSyncReadItems(items);
            return p;
        }
        PKFSyncRead p = new PKFSyncRead();
        p.setUid(uid);
        p.setDeviceType((byte) 1);
        p.setSyncReadItems(items);
        return p;
    }
}
