/*
 * Decodes incoming packets from the IM, Pub and KF protocol families and passes them to the
 * client's processors, and wraps outgoing payloads for sending. onProto switches on the URI. Each
 * private handler unmarshalls the bytes into the matching proto object, usually converts it
 * through MessageUtils, and then calls the message, notice or session processor taken from the
 * IMClient singleton. IM_URIS holds the same URIs that onProto has cases for. sendTransUp works in
 * the other direction: it stamps a payload with the current app id and uid and sends it through
 * the connection manager's login SDK.
 */
package com.sankuai.xm.im.proto;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.connection.ConnectManager;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.TTMessage;
import com.sankuai.xm.im.notice.bean.IMNotice;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.MarkRead;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.im.utils.MessageUtils;
import com.sankuai.xm.proto.im.PIMCancelGroupMsg;
import com.sankuai.xm.proto.im.PIMCancelGroupMsgRes;
import com.sankuai.xm.proto.im.PIMCancelMsg;
import com.sankuai.xm.proto.im.PIMCancelMsgRes;
import com.sankuai.xm.proto.im.PIMGroupNotice;
import com.sankuai.xm.proto.im.PIMMarkRead;
import com.sankuai.xm.proto.im.PIMMarkReads;
import com.sankuai.xm.proto.im.PIMNotice;
import com.sankuai.xm.proto.im.PIMReceiptGroupMsgRes;
import com.sankuai.xm.proto.im.PIMReceiptMsgRes;
import com.sankuai.xm.proto.im.PIMSendGroupMsg;
import com.sankuai.xm.proto.im.PIMSendGroupMsgRes;
import com.sankuai.xm.proto.im.PIMSendMsg;
import com.sankuai.xm.proto.im.PIMSendMsgRes;
import com.sankuai.xm.proto.im.PIMSyncRead;
import com.sankuai.xm.proto.im.ProtoIMIds;
import com.sankuai.xm.proto.kefu.PKFNotice;
import com.sankuai.xm.proto.kefu.PKFSendMsgKFReq;
import com.sankuai.xm.proto.kefu.PKFSendMsgKFRes;
import com.sankuai.xm.proto.kefu.PKFSendMsgReq;
import com.sankuai.xm.proto.kefu.PKFSendMsgRes;
import com.sankuai.xm.proto.kefu.PKFSyncRead;
import com.sankuai.xm.proto.kefu.PKFSyncReadKF;
import com.sankuai.xm.proto.kefu.ProtoKfIds;
import com.sankuai.xm.proto.pub.PPubBoardcastMsgReq;
import com.sankuai.xm.proto.pub.PPubBroadcastNotify;
import com.sankuai.xm.proto.pub.PPubCancelMsg;
import com.sankuai.xm.proto.pub.PPubMarkRead;
import com.sankuai.xm.proto.pub.PPubMarkReads;
import com.sankuai.xm.proto.pub.PPubSendMsgKFReq;
import com.sankuai.xm.proto.pub.PPubSendMsgKFRes;
import com.sankuai.xm.proto.pub.PPubSendMsgReq;
import com.sankuai.xm.proto.pub.PPubSendMsgRes;
import com.sankuai.xm.proto.pub.PPubSendTTReq;
import com.sankuai.xm.proto.pub.PPubSendTTRes;
import com.sankuai.xm.proto.pub.PPubSyncRead;
import com.sankuai.xm.proto.pub.ProtoPubIds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class IMProtoHandler {

    /**
     * Holds the same 34 URIs as the case labels of onProto, so a URI added to one should be added
     * to the other. Every value is also a case label in one switch, and the compiler rejects
     * duplicate labels, so the values are distinct and the set really has 34 entries. The
     * double-brace initializer builds an anonymous HashSet subclass.
     */
    public static final HashSet<Integer> IM_URIS = new HashSet<Integer>(){{
        add(ProtoIMIds.URI_IM_SEND_MSG);
        add(ProtoIMIds.URI_IM_SEND_MSG_RES);
        add(ProtoIMIds.URI_IM_SEND_GROUP_MSG);
        add(ProtoIMIds.URI_IM_SEND_GROUP_MSG_RES);
        add(ProtoIMIds.URI_IM_SYNC_READ);
        add(ProtoIMIds.URI_IM_GROUP_NOTICE);
        add(ProtoIMIds.URI_IM_NOTICE);
        add(ProtoIMIds.URI_IM_CANCEL_GROUP_MSG);
        add(ProtoIMIds.URI_IM_CANCEL_GROUP_MSG_RES);
        add(ProtoIMIds.URI_IM_CANCEL_MSG);
        add(ProtoIMIds.URI_IM_CANCEL_MSG_RES);
        add(ProtoIMIds.URI_IM_RECEIPT_MSG_RES);
        add(ProtoIMIds.URI_IM_RECEIPT_GROUP_MSG_RES);
        add(ProtoIMIds.URI_IM_MARK_READ);
        add(ProtoIMIds.URI_IM_MARK_READS);
        add(ProtoPubIds.URI_PUB_SEND_MSG_KF_REQ);
        add(ProtoPubIds.URI_PUB_SEND_MSG_KF_RES);
        add(ProtoPubIds.URI_PUB_SEND_MSG_REQ);
        add(ProtoPubIds.URI_PUB_SEND_MSG_RES);
        add(ProtoPubIds.URI_PUB_BC_MSG_REQ);
        add(ProtoPubIds.URI_PUB_BC_NOTIFY);
        add(ProtoPubIds.URI_PUB_SEND_TT_REQ);
        add(ProtoPubIds.URI_PUB_SEND_TT_RES);
        add(ProtoPubIds.URI_PUB_SYNC_READ);
        add(ProtoPubIds.URI_PUB_MARK_READ);
        add(ProtoPubIds.URI_PUB_MARK_READS);
        add(ProtoPubIds.URI_PUB_CANCEL_MSG);
        add(ProtoKfIds.URI_KF_SEND_KF_MSG_REQ);
        add(ProtoKfIds.URI_KF_SEND_KF_MSG_RES);
        add(ProtoKfIds.URI_KF_SEND_MSG_REQ);
        add(ProtoKfIds.URI_KF_SEND_MSG_RES);
        add(ProtoKfIds.URI_KF_SYNC_READ);
        add(ProtoKfIds.URI_KF_SYNC_READ_KF);
        add(ProtoKfIds.URI_KF_NOTICE);
    }};

    /**
     * Wraps buf in a PTransUp that carries the app id and uid read from IMClient at call time and
     * the given svid, marshals it, and sends it through the login SDK. When either the connect
     * manager or its login SDK is null, the packet is dropped with only an error log, and the
     * caller gets no signal of this.
     */
    public static void sendTransUp(short svid, byte[] buf){
        PTransUp req = new PTransUp();
        req.setAppId(IMClient.getInstance().getAppId());
        req.setSvid(svid);
        req.setUid(IMClient.getInstance().getUid());
        req.setBuf(buf);

        ConnectManager manager = IMClient.getInstance().getConnectManager();
        if(manager != null && manager.getLoginSDK() != null){
            manager.getLoginSDK().send(req.marshall());
        }else{
            IMLog.e("LoginSDK is null");
        }
    }

    /**
     * Entry point for a received packet. The uri picks exactly one handler, and buf is passed to
     * it unparsed.
     */
    public void onProto(int uri, byte[] buf){
        try {
            switch(uri){
                case ProtoIMIds.URI_IM_SEND_MSG:
                    onReceiveIMMessage(buf);
                    break;
                case ProtoIMIds.URI_IM_SEND_MSG_RES:
                    onIMSendMsgRes(buf);
                    break;
                case ProtoIMIds.URI_IM_SEND_GROUP_MSG:
                    onReceiveIMGroupMessage(buf);
                    break;
                case ProtoIMIds.URI_IM_SEND_GROUP_MSG_RES:
                    onIMSendGroupMsgRes(buf);
                    break;
                case ProtoIMIds.URI_IM_SYNC_READ:
                    onIMSyncRead(buf);
                    break;
                case ProtoIMIds.URI_IM_GROUP_NOTICE:
                    onIMGroupNotice(buf);
                    break;
                case ProtoIMIds.URI_IM_NOTICE:
                    onIMNotice(buf);
                    break;
                case ProtoIMIds.URI_IM_RECEIPT_MSG_RES:
                    onIMReceiptMsgRead(buf);
                    break;
                case ProtoIMIds.URI_IM_RECEIPT_GROUP_MSG_RES:
                    onIMGroupReceiptMsgRead(buf);
                    break;
                case ProtoIMIds.URI_IM_MARK_READ:
                    onIMMarkReadOrUnread(buf);
                    break;
                case ProtoIMIds.URI_IM_MARK_READS:
                    onIMMarkReads(buf);
                    break;   
                case ProtoPubIds.URI_PUB_SEND_MSG_REQ:
                    onPubReceivePubMessage(buf);
                    break;
                case ProtoPubIds.URI_PUB_SEND_MSG_RES:
                    onPubSendMsgRes(buf);
                    break;
                case ProtoPubIds.URI_PUB_SEND_TT_REQ:
                    onReceiveTTMessage(buf);
                    break;
                case ProtoPubIds.URI_PUB_SEND_TT_RES:
                    onSendTTRes(buf);
                    break;
                case ProtoPubIds.URI_PUB_BC_MSG_REQ:
                    onPubReceiveBCMessage(buf);
                    break;
                case ProtoPubIds.URI_PUB_BC_NOTIFY:
                    onPubReceiveBCNotify(buf);
                    break;
                case ProtoPubIds.URI_PUB_SEND_MSG_KF_REQ:
                    onPubReceiveKFMessage(buf);
                    break;
                case ProtoPubIds.URI_PUB_SEND_MSG_KF_RES:
                    onPubSendKFMsgRes(buf);
                    break;
                case ProtoPubIds.URI_PUB_SYNC_READ:
                    onPubSyncRead(buf);
                    break;    
                case ProtoPubIds.URI_PUB_MARK_READ:
                    onPubMarkRead(buf);
                    break;
                case ProtoPubIds.URI_PUB_MARK_READS:
                    onPubMarkReads(buf);
                    break;
                case ProtoPubIds.URI_PUB_CANCEL_MSG:
                    onReceiveCancelMessage(buf);
                    break;
                case ProtoKfIds.URI_KF_SEND_MSG_REQ:
                    onKFCReceiveMessage(buf);
                    break;
                case ProtoKfIds.URI_KF_SEND_MSG_RES:
                    onKFCSendMsgRes(buf);
                    break;
                case ProtoKfIds.URI_KF_SYNC_READ:
                    onKFCSyncRead(buf);
                    break;
                    
                case ProtoKfIds.URI_KF_SEND_KF_MSG_REQ:
                    onKFBReceiveMessage(buf);
                    break;
                case ProtoKfIds.URI_KF_SEND_KF_MSG_RES:
                    onKFBSendMsgRes(buf);
                    break;
                case ProtoKfIds.URI_KF_SYNC_READ_KF:
                    onKFBSyncRead(buf);
                    break;
                case ProtoKfIds.URI_KF_NOTICE:
                    onKFNotice(buf);
                    break;

                case ProtoIMIds.URI_IM_CANCEL_MSG:
                    onIMReceiveCancelMsg(buf);
                    break;
                case ProtoIMIds.URI_IM_CANCEL_MSG_RES:
                    onIMCancelMsgRes(buf);
                    break;
                case ProtoIMIds.URI_IM_CANCEL_GROUP_MSG:
                    onIMReceiveCancelGroupMsg(buf);
                    break;
                    case ProtoIMIds.URI_IM_CANCEL_GROUP_MSG_RES:
                    onIMCancelGroupMsgRes(buf);
                    break;
                // A URI with no case is logged and ignored, not thrown.
                default:
                    IMLog.e("IMProtoHandler.onProto, unknow uri=" + uri);
            }
        }catch (Exception e){
            IMLog.e("IMProtoHandler.onProto, uri=" + uri + ", ex=" +e.getMessage());
        }
    }

    
    /**
     * Shows the receive pattern that the other message handlers repeat: build an empty proto, fill
     * it from buf, convert it to an IMMessage, and hand it to onReceiveMessage.
     */
    private void onReceiveIMMessage(byte[] buf){
        PIMSendMsg req = new PIMSendMsg();
        req.unmarshall(buf);
        IMMessage msg = MessageUtils.protoToIMMessage(req);
        IMClient.getInstance().getMessageProcessor().onReceiveMessage(msg);
    }

    private void onReceiveIMGroupMessage(byte[] buf){
        PIMSendGroupMsg req = new PIMSendGroupMsg();
        req.unmarshall(buf);
        IMMessage msg = MessageUtils.protoToIMMessage(req);
        IMClient.getInstance().getMessageProcessor().onReceiveMessage(msg);
    }


    private void onPubReceiveKFMessage(byte[] buf) {
        PPubSendMsgKFReq req = new PPubSendMsgKFReq();
        req.unmarshall(buf);
        IMMessage msg = MessageUtils.protoToIMMessage(req);
        IMClient.getInstance().getMessageProcessor().onReceiveMessage(msg);
    }

    private void onPubReceivePubMessage(byte[] buf){
        PPubSendMsgReq req = new PPubSendMsgReq();
        req.unmarshall(buf);
        IMMessage msg = MessageUtils.protoToIMMessage(req);
        IMClient.getInstance().getMessageProcessor().onReceiveMessage(msg);
    }

    /**
     * TT packets are converted to a TTMessage rather than an IMMessage, and they go to a separate
     * notifyReceiveTTMessage path.
     */
    private void onReceiveTTMessage(byte[] buf){
        PPubSendTTReq req = new PPubSendTTReq();
        req.unmarshall(buf);
        TTMessage msg = MessageUtils.protoToTTMessage((req));
        IMClient.getInstance().getMessageProcessor().notifyReceiveTTMessage(msg);
    }

    private void onPubReceiveBCMessage(byte[] buf){
        PPubBoardcastMsgReq req = new PPubBoardcastMsgReq();
        req.unmarshall(buf);
        IMMessage msg = MessageUtils.protoToIMMessage(req);
        IMClient.getInstance().getMessageProcessor().onReceiveMessage(msg);
    }

    /**
     * Builds no message object. Only the target app id, message id and sender uid are forwarded.
     */
    private void onPubReceiveBCNotify(byte[] buf){
        PPubBroadcastNotify req = new PPubBroadcastNotify();
        req.unmarshall(buf);
        IMClient.getInstance().getMessageProcessor().onReceiveBCNotify(req.getToAppId(), req.getMsgId(), req.getFromUid());
    }

    /**
     * Unlike the other incoming messages, this one goes to onReceiveKFBMessage instead of
     * onReceiveMessage.
     */
    private void onKFBReceiveMessage(byte[] buf) {
        PKFSendMsgKFReq req = new PKFSendMsgKFReq();
        req.unmarshall(buf);
        IMMessage msg = MessageUtils.protoToIMMessage(req);
        IMClient.getInstance().getMessageProcessor().onReceiveKFBMessage(msg);
    }

    private void onKFCReceiveMessage(byte[] buf) {
        PKFSendMsgReq req = new PKFSendMsgReq();
        req.unmarshall(buf);
        IMMessage msg = MessageUtils.protoToIMMessage(req);
        IMClient.getInstance().getMessageProcessor().onReceiveMessage(msg);
    }

    /**
     * Every send-result handler feeds the same onSendMessageResult call. A single IM message has
     * no sequence or cluster data, so it passes 0L and 0 for them, and it ends with the code 1.
     */
    private void onIMSendMsgRes(byte[] buf){
        PIMSendMsgRes req = new PIMSendMsgRes();
        req.unmarshall(buf);
        IMClient.getInstance().getMessageProcessor().onSendMessageResult(req.getRescode(),
                req.getMsgUuid(), req.getMsgId(), req.getCts(), 0L, 0, 1);
    }

    /**
     * The group result is the only one that passes a real seqId and clusterId, and it ends with
     * code 2.
     */
    private void onIMSendGroupMsgRes(byte[] buf){
        PIMSendGroupMsgRes req = new PIMSendGroupMsgRes();
        req.unmarshall(buf);
        IMClient.getInstance().getMessageProcessor().onSendMessageResult(req.getRescode(),
                req.getMsgUuid(), req.getMsgId(), req.getCts(), req.getSeqId(), req.getClusterId(), 2);
    }


    /**
     * This handler and onPubSendMsgRes both end with code 3, so the result processor cannot tell
     * these two Pub responses apart by that argument.
     */
    private void onPubSendKFMsgRes(byte[] buf) {
        PPubSendMsgKFRes res = new PPubSendMsgKFRes();
        res.unmarshall(buf);
        IMClient.getInstance().getMessageProcessor().onSendMessageResult(res.getRescode(), res.getMsgUuid(), res.getMsgId(), res.getCts(), 0L, 0, 3);
    }

    private void onPubSendMsgRes(byte[] buf){
        PPubSendMsgRes res = new PPubSendMsgRes();
        res.unmarshall(buf);
        IMClient.getInstance().getMessageProcessor().onSendMessageResult(res.getRescode(), res.getMsgUuid(), res.getMsgId(), res.getCts(), 0L, 0, 3);
    }

    /**
     * The TT result uses its own callback and carries no sequence, cluster or trailing code.
     */
    private void onSendTTRes(byte[] buf){
        PPubSendTTRes res = new PPubSendTTRes();
        res.unmarshall(buf);
        IMClient.getInstance().getMessageProcessor().onSendTTMessageResult(res.getRescode(), res.getMsgUuid(), res.getMsgId(), res.getCts());
    }

    /**
     * KF results end with codes 4 for this response and 5 for the other.
     */
    private void onKFBSendMsgRes(byte[] buf) {
        PKFSendMsgKFRes res = new PKFSendMsgKFRes();
        res.unmarshall(buf);
        IMClient.getInstance().getMessageProcessor().onSendMessageResult(res.getRescode(), res.getMsgUuid(), res.getMsgId(), res.getCts(), 0L, 0, 4);
    }

    private void onKFCSendMsgRes(byte[] buf) {
        PKFSendMsgRes res = new PKFSendMsgRes();
        res.unmarshall(buf);
        IMClient.getInstance().getMessageProcessor().onSendMessageResult(res.getRescode(), res.getMsgUuid(), res.getMsgId(), res.getCts(), 0L, 0, 5);
    }

    /**
     * Incoming cancels for single IM, group IM and Pub messages are all converted to an IMMessage
     * and go through the one onReceiveCancelMessage path.
     */
    private void onIMReceiveCancelMsg(byte[] buf){
        PIMCancelMsg msg = new PIMCancelMsg();
        msg.unmarshall(buf);
        IMMessage message = MessageUtils.protoToIMMessage(msg);
        IMClient.getInstance().getMessageProcessor().onReceiveCancelMessage(message);
    }

    private void onIMReceiveCancelGroupMsg(byte[] buf){
        PIMCancelGroupMsg msg = new PIMCancelGroupMsg();
        msg.unmarshall(buf);
        IMMessage message = MessageUtils.protoToIMMessage(msg);
        IMClient.getInstance().getMessageProcessor().onReceiveCancelMessage(message);
    }

    private void onReceiveCancelMessage(byte[] buf){
        PPubCancelMsg msg = new PPubCancelMsg();
        msg.unmarshall(buf);
        IMMessage message = MessageUtils.protoToIMMessage(msg);
        IMClient.getInstance().getMessageProcessor().onReceiveCancelMessage(message);
    }

    /**
     * A cancel result carries only the result code and the uuid of the cancelled message, so the
     * processor has to match it by uuid. The group variant below forwards the same two fields.
     */
    private void onIMCancelMsgRes(byte[] buf){
        PIMCancelMsgRes res = new PIMCancelMsgRes();
        res.unmarshall(buf);
        IMClient.getInstance().getMessageProcessor().onCancelMessageResult(res.getResCode(), res.getMsgUuid());
    }

    private void onIMCancelGroupMsgRes(byte[] buf){
        PIMCancelGroupMsgRes res = new PIMCancelGroupMsgRes();
        res.unmarshall(buf);
        IMClient.getInstance().getMessageProcessor().onCancelMessageResult(res.getResCode(), res.getMsgUuid());
    }

    /**
     * The group notice, IM notice and KF notice protos are each normalised to IMNotice and sent to
     * the same notice processor.
     */
    private void onIMGroupNotice(byte[] buf){
        PIMGroupNotice req = new PIMGroupNotice();
        req.unmarshall(buf);
        IMNotice notice = MessageUtils.protoToIMNotice(req);
        IMClient.getInstance().getNoticeProcessor().onReceiveNotice(notice);
    }

    private void onIMNotice(byte[] buf) {
        PIMNotice req = new PIMNotice();
        req.unmarshall(buf);
        IMNotice notice = MessageUtils.protoToIMNotice(req);
        IMClient.getInstance().getNoticeProcessor().onReceiveNotice(notice);
    }

    private void onKFNotice(byte[] buf) {
        PKFNotice req = new PKFNotice();
        req.unmarshall(buf);
        IMNotice notice = MessageUtils.protoToIMNotice(req);
        IMClient.getInstance().getNoticeProcessor().onReceiveNotice(notice);
    }

    /**
     * Reports that a single message was read by fromUid. The final argument 1 separates it from
     * the group receipt, which passes 2.
     */
    private void onIMReceiptMsgRead(byte[] buf){
        PIMReceiptMsgRes msg = new PIMReceiptMsgRes();
        msg.unmarshall(buf);
        IMClient.getInstance().getMessageProcessor().getReceiptController()
                .onReceiveReceiptReadMessage(msg.getMsgId(), msg.getMsgUuid(), msg.getFromUid(), 1);
    }

    private void onIMGroupReceiptMsgRead(byte[] buf){
        PIMReceiptGroupMsgRes msg = new PIMReceiptGroupMsgRes();
        msg.unmarshall(buf);
        IMClient.getInstance().getMessageProcessor().getReceiptController()
                .onReceiveReceiptReadMessage(msg.getMsgId(), msg.getMsgUuid(), msg.getFromUid(), 2);
    }
    
    /**
     * The four sync-read handlers pass the unmarshalled proto straight to onSyncServerRead without
     * converting it.
     */
    private void onIMSyncRead(byte[] buf){
        PIMSyncRead req = new PIMSyncRead();
        req.unmarshall(buf);
        IMClient.getInstance().getMessageProcessor().onSyncServerRead(req);
    }
    private void onPubSyncRead(byte[] buf) {
        PPubSyncRead req = new PPubSyncRead();
        req.unmarshall(buf);
        IMClient.getInstance().getMessageProcessor().onSyncServerRead(req);
    }
    private void onKFCSyncRead(byte[] buf) {
        PKFSyncRead req = new PKFSyncRead();
        req.unmarshall(buf);
        IMClient.getInstance().getMessageProcessor().onSyncServerRead(req);
    }

    private void onKFBSyncRead(byte[] buf) {
        PKFSyncReadKF req = new PKFSyncReadKF();
        req.unmarshall(buf);
        IMClient.getInstance().getMessageProcessor().onSyncServerRead(req);
    }
    /**
     * Wraps one mark in a one-element list, so single and batch marks share a single
     * notifySessionMarkRead call.
     */
    private void onIMMarkReadOrUnread(byte[] buf) {
        PIMMarkRead msg = new PIMMarkRead();
        msg.unmarshall(buf);
        MarkRead markRead = new MarkRead();
        // IM marks key the session by chat id, chat type and app id taken from the packet, with
        // peer uid fixed at 0L and the last field fixed at 0.
        markRead.setSessionId(SessionId.obtain(msg.getChatId(), 0L, msg.getChatType(), msg.getChatAppId(),
                (short) 0));
        markRead.setOpt(msg.getOpt());
        List<MarkRead> markReads = new ArrayList<>();
        markReads.add(markRead);
        IMClient.getInstance().getSessionProcessor().notifySessionMarkRead(markReads);
    }

    /**
     * getMarkReads returns an array in which each element is a separately marshalled PIMMarkRead,
     * so every entry is unmarshalled on its own.
     */
    private void onIMMarkReads(byte[] buf) {
        PIMMarkReads msg = new PIMMarkReads();
        msg.unmarshall(buf);
        byte[][] marks = msg.getMarkReads();
        List<MarkRead> markReads = new ArrayList<>();
        for (byte[] mark : marks) {
            PIMMarkRead mr = new PIMMarkRead();
            mr.unmarshall(mark);
            MarkRead markRead = new MarkRead();
            markRead.setSessionId(SessionId.obtain(mr.getChatId(), 0L, mr.getChatType(), mr.getChatAppId(),
                    (short) 0));
            markRead.setOpt(mr.getOpt());
            markReads.add(markRead);
        }
        // The whole batch is delivered in one call. An empty array still produces a call with an
        // empty list.
        IMClient.getInstance().getSessionProcessor().notifySessionMarkRead(markReads);
    }

    /**
     * Pub marks differ from IM marks in two ways: they take the peer uid from the packet and they
     * hard-code chat type 3 rather than reading it.
     */
    private void onPubMarkRead(byte[] buf) {
        PPubMarkRead msg = new PPubMarkRead();
        msg.unmarshall(buf);
        MarkRead markRead = new MarkRead();
        markRead.setSessionId(SessionId.obtain(msg.getChatId(), msg.getPeerUid(), 3,
                msg.getAppid(), (short) 0));
        markRead.setOpt(msg.getOpt());
        List<MarkRead> markReads = new ArrayList<>();
        markReads.add(markRead);
        IMClient.getInstance().getSessionProcessor().notifySessionMarkRead(markReads);
    }

    /**
     * The batch form of onPubMarkRead. Each element is unmarshalled as a PPubMarkRead, and all of
     * them are delivered together in one call.
     */
    private void onPubMarkReads(byte[] buf) {
        PPubMarkReads msg = new PPubMarkReads();
        msg.unmarshall(buf);
        byte[][] marks = msg.getMarkReads();
        List<MarkRead> markReads = new ArrayList<>();
        for (byte[] mark : marks) {
            PPubMarkRead mr = new PPubMarkRead();
            mr.unmarshall(mark);
            MarkRead markRead = new MarkRead();
            markRead.setSessionId(SessionId.obtain(mr.getChatId(), mr.getPeerUid(), 3,
                    mr.getAppid(), (short) 0));
            markRead.setOpt(mr.getOpt());
            markReads.add(markRead);
        }
        IMClient.getInstance().getSessionProcessor().notifySessionMarkRead(markReads);
    }
}
