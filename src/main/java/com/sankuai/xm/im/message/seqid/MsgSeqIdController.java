/*
 * Tracks server sequence ids of incoming messages for each conversation to detect gaps and
 * duplicates. Each key, built from the uid or chat id plus the cluster id, keeps the lowest and
 * highest id seen. An id outside that range extends it and records the skipped ids as lost, while
 * an id inside it either fills a recorded gap or is logged as a duplicate. Each new gap pushes a
 * pull task on the protocol worker to 10 seconds later; the task logs the missing ids, requests
 * offline pulls for personal and group keys that have gaps, and then clears all lost ids.
 */
package com.sankuai.xm.im.message.seqid;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.MessageProcessor;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.login.util.LogRecordUtils;
import com.sankuai.xm.protobase.ProtoLog;
import com.sankuai.xm.protobase.ProtoWorker;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * seqid; s2s,所有消息都会分配一个唯一的id,客户端可以通过此id来维护消息的完整性
 * chatid 单聊按照uid作为两边的chatId 分配序列号，群组按照chatId 分配序列号
 */
public class MsgSeqIdController {
    /**
     * Key to the inclusive range [start, end] of seq ids received for that conversation.
     */
    private ConcurrentHashMap<String, Pair> recvSeqIdMap = new ConcurrentHashMap<String, Pair>();
    /**
     * Key to the set of missing seq ids; each entry's value equals its key, so the map works as a
     * concurrent set.
     */
    private ConcurrentHashMap<String, ConcurrentHashMap<Long, Object>> lostSeqIdMap = new ConcurrentHashMap<String, ConcurrentHashMap<Long, Object>>();
    private MessageProcessor mProcessor;

    public MsgSeqIdController(MessageProcessor processor) {
        mProcessor = processor;
    }

    public void reset() {
        recvSeqIdMap.clear();
        lostSeqIdMap.clear();
    }

    /**
     * Null messages and seq ids of 0 or below are ignored.
     */
    public void checkMsgSeqId(IMMessage msg) {
        if (msg == null || msg.getSeqId() <= 0) {
            return;
        }

        switch (msg.getCategory()) {
            case 1: {
                // Category 1 is counted only when the message is addressed to the local uid, so
                // every personal key begins with the local uid, which lostMsg and lostGrpMsg rely
                // on.
                if (msg.getToUid() != IMClient.getInstance().getUid()) {
                    break;
                }

                String uid = msg.getToUid() + "-" + msg.getClusterId();
                checkMsgSeqId(uid, msg.getSeqId());
                break;
            }
            case 2: {
                String gid = msg.getChatId() + "-" + msg.getClusterId();
                checkMsgSeqId(gid, msg.getSeqId());
                break;
            }
            default:
                break;
        }
    }

    /**
     * Runs 10 seconds after the most recent gap. Lost ids are dropped after both checks have
     * reported them, so ids missing before this run are not reported again.
     */
    private Runnable mPullOffLineTask = new Runnable() {
        @Override
        public void run() {
            checkPullMsg();
            checkPullGrpMsg();
            lostSeqIdMap.clear();
        }

        private void checkPullMsg() {
            if (lostMsg()) {
                ProtoLog.error("MsgSeqIdCheckHelper.mPullOffLineTask,checkPullMsg");
                mProcessor.getOfflineController().pullOfflineMessages(1,
                        1);
            }
        }

        private void checkPullGrpMsg() {
            if (lostGrpMsg()) {
                ProtoLog.error("MsgSeqIdCheckHelper.mPullOffLineTask,checkPullGrpMsg");
                mProcessor.getOfflineController().pullOfflineMessages(1,
                        2);
            }
        }
    };

    /**
     * Example: range [5,5], then id 8 gives [5,8] and lost {6,7}, and the pull is rescheduled. Id
     * 6 then removes 6 from the lost set. A second 6 is logged as a duplicate. Id 3 gives [3,8]
     * and adds 4 to the lost set.
     */
    private void checkMsgSeqId(String uid, long msgSeqId) {
        Pair curSeqId = recvSeqIdMap.get(uid);

        // The first id for a key only sets the range; no gap can be detected yet.
        if (null == curSeqId) {
            recvSeqIdMap.put(uid, new Pair(msgSeqId, msgSeqId));
        } else {
            long start = curSeqId.start;
            long end = curSeqId.end;
            ConcurrentHashMap<Long, Object> lostSet = lostSeqIdMap.get(uid);
            if (start > msgSeqId) {
                curSeqId.start = msgSeqId;
                if ((start - msgSeqId) > 1) {
                    for (long miss = msgSeqId + 1; miss < start; miss++) {
                        if (lostSet == null) {
                            lostSet = new ConcurrentHashMap<Long, Object>();
                            lostSeqIdMap.put(uid, lostSet);
                        }
                        lostSet.put(miss, miss);
                        ProtoLog.error("MsgSeqIdCheckHelper.checkMsgSeqId,lost seqid=" + miss + ",start=" + start + ",end=" + end + ",recv=" + msgSeqId);
                    }
                    // Cancelling before posting means repeated gaps keep pushing the pull back, so
                    // it runs 10000 ms after the latest gap.
                    ProtoWorker.getInstance().cannel(mPullOffLineTask);
                    ProtoWorker.getInstance().post(mPullOffLineTask, 10000);
                }
            } else if (end < msgSeqId) {
                curSeqId.end = msgSeqId;
                if ((msgSeqId - end) > 1) {
                    for (long miss = end + 1; miss < msgSeqId; miss++) {
                        if (lostSet == null) {
                            lostSet = new ConcurrentHashMap<Long, Object>();
                            lostSeqIdMap.put(uid, lostSet);
                        }
                        lostSet.put(miss, miss);
                        ProtoLog.error("MsgSeqIdCheckHelper.checkMsgSeqId,lost seqid=" + miss + ",start=" + start + ",end=" + end + ",recv=" + msgSeqId);
                    }
                    ProtoWorker.getInstance().cannel(mPullOffLineTask);
                    ProtoWorker.getInstance().post(mPullOffLineTask, 10000);
                }
            } else {
                // ConcurrentHashMap.contains tests values, not keys; this works because every
                // value was stored equal to its key.
                if (lostSet != null && lostSet.contains(msgSeqId)) { //补充
                    ProtoLog.error("MsgSeqIdCheckHelper.checkMsgSeqId,start=" + start + ",end=" + end + ", recv & remove lost=" + msgSeqId);
                    lostSet.remove(msgSeqId);
                } else { //重复
                    // An id inside the range that is not in the lost set has already been
                    // received.
                    seqidDuplicateEvent(uid, msgSeqId);
                    ProtoLog.error("MsgSeqIdCheckHelper.checkMsgSeqId ,repeat seqid ,start=" + start + ",end=" + end + ", recv =" + msgSeqId);
                }
            }
        }
    }

    /**
     * Reports every key that starts with the local uid and has missing ids as a "seqmis" event,
     * and returns true if at least one did.
     */
    private boolean lostMsg() {
        boolean bret = false;
        for (Map.Entry<String, ConcurrentHashMap<Long, Object>> it : lostSeqIdMap.entrySet()) {
            if (it.getKey().startsWith(String.valueOf(IMClient.getInstance().getUid())) && !it.getValue().isEmpty()) {
                Enumeration<Long> keyList = it.getValue().keys();
                Long[] seqMiss = new Long[it.getValue().size()];
                int cnt = 0;
                while (keyList.hasMoreElements()) {
                    seqMiss[cnt++] = keyList.nextElement();
                }
                seqidMissEvent(it.getKey(), seqMiss);
                bret = true;
            }
        }
        return bret;
    }

    /**
     * Same as lostMsg, but for keys that do not start with the local uid, which are the category 2
     * chat keys.
     */
    private boolean lostGrpMsg() {
        boolean bret = false;
        for (Map.Entry<String, ConcurrentHashMap<Long, Object>> it : lostSeqIdMap.entrySet()) {
            if (!it.getKey().startsWith(String.valueOf(IMClient.getInstance().getUid())) && !it.getValue().isEmpty()) {
                Enumeration<Long> keyList = it.getValue().keys();
                Long[] seqMiss = new Long[it.getValue().size()];
                int cnt = 0;
                while (keyList.hasMoreElements()) {
                    seqMiss[cnt++] = keyList.nextElement();
                }
                seqidMissEvent(it.getKey(), seqMiss);
                bret = true;
            }
        }
        return bret;
    }

    /**
     * Same effect as reset.
     */
    public void clear() {
        recvSeqIdMap.clear();
        lostSeqIdMap.clear();
    }

    /**
     * Mutable range that checkMsgSeqId widens in place once it is stored in recvSeqIdMap.
     */
    private class Pair {
        long start;
        long end;

        Pair(long s, long e) {
            start = s;
            end = e;
        }

        @Override
        public String toString() {
            return "Pair{" +
                    "start=" + start +
                    ", end=" + end +
                    '}';
        }
    }

    private void seqidMissEvent(String chat, Long[] ids) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("chat", chat);
        // Ids are logged as text, for example "[6, 7]".
        params.put("ids", Arrays.toString(ids));
        LogRecordUtils.logEvent("seqmis", params);
    }

    private void seqidDuplicateEvent(String chat, long seqid) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("chat", chat);
        params.put("seqId", seqid);
        LogRecordUtils.logEvent("seqdup", params);
    }
}
