/*
 * Keeps per-key timeout timers on a private TaskQueue and, when one fires, either resends the
 * message or reports a failure; it also batches personal and group messages for a quick connection
 * check. mTaskMap maps each key to its queued task id and message, and every access to it or to
 * mDetectTask happens under mLock. Queue callbacks run onTimer for message timers or
 * DetectTask.execute for the check. A message timer key must start with a MessageProcessor.Type
 * name followed by ':', because retry and timeout parse that prefix; the detect timer uses the
 * bare DETECT name. Construction registers this object as the login SDK's quick-detect listener,
 * and release shuts the queue down.
 */
package com.sankuai.xm.im.message;

import android.text.TextUtils;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.TTMessage;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.login.LoginSDK;
import com.sankuai.xm.login.net.taskqueue.TaskQueue;
import com.sankuai.xm.login.net.taskqueue.base.Task;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 重试管理类
 *
 * 管理消息重试, 快速探测
 */

public class RetryController implements LoginSDK.IQuickDetectListener {

    /**
     * Delay in milliseconds before the shared DetectTask runs on its own if no quick-detect result
     * arrives first.
     */
    private final static long DETECT_TIME_OUT = 5500;
    private TaskQueue mQueue;
    /**
     * Key to scheduled task; the DETECT entry has a null message, which is why retryForReLogin
     * skips it.
     */
    private Map<String, TaskInfo> mTaskMap;
    private MessageProcessor mProcessor;
    private final Object mLock;
    /**
     * Single batch of messages waiting to be checked; detectConnectValid creates it lazily, and it
     * is set back to null when it executes or on release.
     */
    private DetectTask mDetectTask;

    public RetryController(MessageProcessor processor){
        mProcessor = processor;
        mQueue = new TaskQueue();
        mTaskMap = new HashMap<>();
        mLock = new Object();
        // The queue is started before any timer can be posted to it.
        mQueue.run();
        IMClient.getInstance().getLoginSDK().setQuickDetectListener(this);
    }

    public void release(){
        synchronized (mLock){
            // Cleared first so that a quick-detect result arriving during shutdown finds no task
            // to run.
            mDetectTask = null;
        }
        removeAllTimer();
        mQueue.quit(0, 500);
    }
    
    /**
     * 添加消息超时定时器
     * @param key 唯一key值
     * @param message 消息体
     * @param time 超时时间
     */
    public void addTimer(final String key, final IMMessage message, long time){
        synchronized (mLock) {
            // Only one timer is kept per key and a second addTimer for a pending key is ignored,
            // so re-arming needs removeTimer first, as retry does.
            if (mTaskMap.containsKey(key)) {
                return;
            }
            long id = mQueue.postDelayed(new Task() {
                @Override
                public void execute() {
                    onTimer(key, message);
                }
            }, time, false);
            // An id of -1 is treated as not scheduled: no entry is stored, so the key stays free
            // and a later addTimer can try again.
            if (id != -1) {
                final TaskInfo taskInfo = new TaskInfo();
                taskInfo.taskId = id;
                taskInfo.imMessage = message;
                mTaskMap.put(key, taskInfo);
            }
        }
    }

    /**
     * 删除消息超时定时器
     * @param key 唯一key值
     */
    public void removeTimer(String key){
        long id = -1;
        synchronized (mLock) {
            if (mTaskMap.containsKey(key)) {
                id = mTaskMap.get(key).taskId;
            }
            mTaskMap.remove(key);
        }
        if (id != -1) {
            // The task is discarded outside the lock; if it has already fired, onTimer finds the
            // key gone and does nothing.
            mQueue.discard(id);
        }
    }

    /**
     * 删除所有超时定时器
     */
    public void removeAllTimer(){
        // The queued tasks are dropped before the map is cleared, so a task that is already
        // running finds no entry and stops.
        mQueue.discardAll();
        synchronized (mLock) {
            mTaskMap.clear();
        }
    }

    /**
     * 重新登录时,重发所有超时定时器对应的消息
     */
    public void retryForReLogin(){
        Set<Map.Entry<String, TaskInfo>> cloneSet = null;
        synchronized (mLock){
            if (!mTaskMap.isEmpty()) {
                // The entries are copied so that retry, which takes the lock and rewrites
                // mTaskMap, runs without the lock held and without disturbing this iteration.
                final Map<String, TaskInfo> taskInfoMap = new HashMap<>(mTaskMap);
                cloneSet = taskInfoMap.entrySet();
            }
        }
        if (cloneSet == null) {
            return;
        }
        for (Map.Entry<String, TaskInfo> item :cloneSet){
            // The detect entry has no message and no ':' in its key, so it is never resent.
            if (!TextUtils.equals(item.getKey(), ""+MessageProcessor.Type.DETECT)){
                retry(item.getKey(), item.getValue().imMessage);
            }
        }
    }

    /**
     * 对单聊和群聊消息进行快速探测
     * @param message 消息体
     */
    public void detectConnectValid(IMMessage message) {
        if (message.getCategory() == IMConstant.Message.CATEGORY_PERSONAL || message.getCategory() == IMConstant.Message.CATEGORY_GROUP) {
            synchronized (mLock) {
                // Only one detect timer runs at a time; messages arriving within the 5500 ms
                // window join the existing batch instead of posting another timer.
                if (!mTaskMap.containsKey("" + MessageProcessor.Type.DETECT)) {
                    if (mDetectTask == null) {
                        mDetectTask = new DetectTask();
                    }
                    long id = mQueue.postDelayed(mDetectTask, DETECT_TIME_OUT, false);
                    if (id != -1) {
                        final TaskInfo taskInfo = new TaskInfo();
                        taskInfo.taskId = id;
                        mTaskMap.put("" + MessageProcessor.Type.DETECT, taskInfo);
                    }
                }
                if (mDetectTask != null) {
                    mDetectTask.addDetectMessage(message);
                }
            }
            // When testLogin returns false the detect timer is cancelled, and the batched messages
            // stay in mDetectTask until a later quick-detect result executes it.
            if (!IMClient.getInstance().getLoginSDK().testLogin()) {
                removeTimer("" + MessageProcessor.Type.DETECT);
            }
        }
    }

    /**
     * 快速探测结果回调
     * @param result true: 有效 false: 无效
     */
    @Override
    public void onQuickDetectResult(boolean result) {
        synchronized (mLock){
            if (mDetectTask!=null){
                // The result is stored, then the batch runs at once on the caller's thread instead
                // of waiting for the 5500 ms timer.
                mDetectTask.setDetectResult(result);
                mDetectTask.execute();
            }
        }
    }

    /**
     * 定时器超时回调处理
     * @param key 唯一key
     * @param message 消息体
     */
    private void onTimer(String key, IMMessage message) {
        if (message == null || TextUtils.isEmpty(key)) {
            return;
        }
        boolean isExist = false;
        synchronized (mLock){
            // Checked again because the timer may have been removed after the queue had already
            // taken the task.
            isExist = mTaskMap.containsKey(key);
        }
        if (!isExist) {
            return;
        }
        // With a fresh message, the first expiry resends it with retries 1, the second resends it
        // with retries 2, and the third reports a timeout, so there are at most two resends.
        if (message.getRetries() < 2) {
            retry(key, message);
        } else {
            timeout(key, message);
        }
    }

    private void retry(String key, IMMessage message) {
        // The type comes from the text before the first ':', e.g. "CANCEL:x" gives CANCEL.
        int index = key.indexOf(':');
        String sn = key.substring(0, index);
        MessageProcessor.Type type = MessageProcessor.Type.valueOf(sn);
        synchronized (mLock){
            // Nothing is resent if the timer was removed meanwhile, for example after the send
            // succeeded.
            if (!mTaskMap.containsKey(key)) {
                return;
            }
        }
        // The count goes up before sending, and onTimer compares against it on the next expiry.
        message.setRetries(message.getRetries() + 1);
        switch (type) {
            case NORMAL:
                mProcessor.sendMessage(message, true);
                break;
            case CANCEL:
                mProcessor.cancelMessage(message, true);
                break;
            case TRANSMIT:
                mProcessor.sendTTMessage((TTMessage) message, true);
                break;
            default:
                break;
        }
        // The timer is re-armed for 10000 ms only if the key survived the send; it is removed
        // first because addTimer ignores keys that are already present, and mLock is reentrant.
        synchronized (mLock){
            if (mTaskMap.containsKey(key)) {
                removeTimer(key);
                addTimer(key, message, 10000L);
            }
        }
    }

    private void timeout(String key, IMMessage message) {
        int index = key.indexOf(':');
        String sn = key.substring(0, index);
        MessageProcessor.Type type = MessageProcessor.Type.valueOf(sn);
        switch (type) {
            case NORMAL:
                // Reports the failure with code 10020, filling the fields this controller does not
                // know with zero.
                mProcessor.onSendMessageResult(10020,
                        message.getMsgUuid(), 0L, message.getCts(), 0L, 0, message.getCategory());
                break;
            case CANCEL:
                mProcessor.onCancelMessageResult(10020,
                        message.getMsgUuid());
                break;
            case TRANSMIT:
                mProcessor.onSendTTMessageResult(10020,
                        message.getMsgUuid(), 0L, message.getCts());
                break;
            default:
                break;
        }
    }

    /**
     * One pending timer: the queue id used to discard it and the message to resend.
     */
    private class TaskInfo {
        long taskId;
        IMMessage imMessage;
    }

    /**
     * Collects messages by category until a quick-detect result arrives or the 5500 ms timer
     * fires, then asks the processor for their send results.
     */
    private class DetectTask implements Task {
        private Map<Integer, Set<IMMessage>> messages = new HashMap<>();
        /**
         * Stays false when the timer fires without a result, so in that case nothing is queried.
         */
        private boolean detectRes = false;

        void addDetectMessage(IMMessage message) {
            synchronized (mLock){
                // Messages are grouped in one set per category, so that execute can issue one
                // query per category.
                if (messages.containsKey(message.getCategory())) {
                    messages.get(message.getCategory()).add(message);
                } else {
                    Set<IMMessage> tmp = new HashSet<>();
                    tmp.add(message);
                    messages.put(message.getCategory(), tmp);
                }
            }
        }

        void setDetectResult(boolean res) {
            IMLog.i("-----------DetectTask:setDetectResult: ping detect:" + res);
            detectRes = res;
        }

        @Override
        public void execute() {
            Map<Integer, Set<IMMessage>> tmp = null;
            synchronized (mLock) {
                if (!messages.isEmpty()) {
                    // Takes a snapshot and clears the batch under the lock, so the queries run
                    // without holding it.
                    tmp = new HashMap<>(messages);
                    messages.clear();
                }
                // Detaches this batch so that the next detectConnectValid starts a fresh
                // DetectTask and timer.
                mDetectTask = null;
                removeTimer("" + MessageProcessor.Type.DETECT);
            }
            if (tmp == null || tmp.isEmpty()) {
                return;
            }

            // Send results are queried only when the connection check reported true.
            if (detectRes) {
                for (Map.Entry<Integer, Set<IMMessage>> set : tmp.entrySet()) {
                    int category = set.getKey();
                    mProcessor.queryMessageSendResult(category, set.getValue());
                }
            }
        }
    }
}
