package com.sankuai.xm.im.message.syncread;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.im.db.DBProxy;
import com.sankuai.xm.im.db.bean.DBSyncRead;
import com.sankuai.xm.im.message.bean.SyncRead;
import com.sankuai.xm.im.proto.IMProtoHandler;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.utils.MessageUtils;
import com.sankuai.xm.proto.kefu.PKFSyncReadKF;
import com.sankuai.xm.protobase.ProtoPacket;
import com.sankuai.xm.protobase.ProtoSvid;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Read stamps shared between this user's devices: sends the local ones to the server, answers
 * the stored ones and tells the customer-service listeners of those the server syncs.
 */
public class SyncReadController {

    private final CopyOnWriteArraySet<IMClient.OnKFBSyncReadListener> mOnKFBSyncReadListeners = new CopyOnWriteArraySet<>();

    public void registerOnKFBSyncReadListener(IMClient.OnKFBSyncReadListener listener) {
        if (listener != null) {
            mOnKFBSyncReadListeners.add(listener);
        }
    }

    public void unregisterOnKFBSyncReadListener(IMClient.OnKFBSyncReadListener listener) {
        mOnKFBSyncReadListeners.remove(listener);
    }

    /**
     * The stored read stamps of the session, or null when none were synced.
     */
    public SyncRead getSyncReadTimeByChatId(SessionId sessionId) {
        if (sessionId == null) {
            return null;
        }
        DBSyncRead dbSyncRead = DBProxy.getInstance().getSyncReadDBProxy().get(sessionId.getIDKey());
        if (dbSyncRead == null) {
            return null;
        }
        SyncRead syncRead = new SyncRead(sessionId);
        syncRead.setRsts(dbSyncRead.getRsts());
        syncRead.setRcts(dbSyncRead.getRcts());
        syncRead.setLsts(dbSyncRead.getLsts());
        syncRead.setLcts(dbSyncRead.getLcts());
        return syncRead;
    }

    /**
     * Sends the read stamps to the server, one packet per service: peer and group chats (401),
     * public chats (410), customer service (415).
     */
    public void sendSyncRead(List<SyncRead> syncReads) {
        if (syncReads == null || syncReads.isEmpty()) {
            return;
        }
        List<SyncRead> im = new ArrayList<>();
        List<SyncRead> pub = new ArrayList<>();
        List<SyncRead> kf = new ArrayList<>();
        for (SyncRead syncRead : syncReads) {
            int category = syncRead.getSessionId().getCategory();
            if (category == IMConstant.Message.CATEGORY_PUB) {
                pub.add(syncRead);
            } else if (category == IMConstant.Message.CATEGORY_KF_BUSINESS || category == IMConstant.Message.CATEGORY_KF_CUSTOM) {
                kf.add(syncRead);
            } else {
                im.add(syncRead);
            }
        }
        if (!im.isEmpty()) {
            IMProtoHandler.sendTransUp(ProtoSvid.SVID_IM, MessageUtils.syncReadsToProto(im, 1).marshall());
        }
        if (!pub.isEmpty()) {
            IMProtoHandler.sendTransUp(ProtoSvid.SVID_PUB, MessageUtils.syncReadsToProto(pub, 3).marshall());
        }
        if (!kf.isEmpty()) {
            IMProtoHandler.sendTransUp(ProtoSvid.SVID_KEFU, MessageUtils.syncReadsToProto(kf, 4).marshall());
        }
    }

    /**
     * Stamps synced for customer-service sessions (PKFSyncReadKF) go to the KFB listeners.
     */
    public void notifyKFBSyncRead(ProtoPacket packet, List<SyncRead> syncReads) {
        if (!(packet instanceof PKFSyncReadKF) || syncReads == null || syncReads.isEmpty()) {
            return;
        }
        for (IMClient.OnKFBSyncReadListener listener : mOnKFBSyncReadListeners) {
            listener.onData(syncReads);
        }
    }
}
