/*
 * Starts media uploads and server-side copies for IM messages, and turns file-transfer events back
 * into callbacks for each message. Each upload method raises a per-message retry count and asks
 * the shared transfer manager for a task. It then files an UploadCallbackHolder under the returned
 * task id, or under the id of a task already running for the same path and chat. The singleton
 * registers itself as the transfer manager's callback, so onStateChanged, onProgress and onError
 * find holders by task id, fill in message URLs on completion, fire the caller's callbacks and log
 * a statistics event. The copy methods bypass the transfer manager and call the server proxy on an
 * IO thread.
 */
package com.sankuai.xm.im.transfer.upload;

import android.text.TextUtils;

import com.sankuai.xm.base.util.net.NetMonitor;
import com.sankuai.xm.file.FileAgent;
import com.sankuai.xm.file.bean.FileInfoBean;
import com.sankuai.xm.file.bean.StatisticEntry;
import com.sankuai.xm.file.bean.TransferContext;
import com.sankuai.xm.file.proxy.CommonServerProxy;
import com.sankuai.xm.file.proxy.WrapObject;
import com.sankuai.xm.file.transfer.CommonTransferManager;
import com.sankuai.xm.file.transfer.TransferCallback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.IMConstant;
import com.sankuai.xm.im.message.bean.AudioMessage;
import com.sankuai.xm.im.message.bean.FileMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.MediaMessage;
import com.sankuai.xm.im.message.bean.VideoMessage;
import com.sankuai.xm.im.message.handler.AbstractMediaMsgHandler;
import com.sankuai.xm.im.transfer.BaseLoadManager;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.login.util.LogRecordUtils;
import com.sankuai.xm.network.Request;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class UploadManager extends BaseLoadManager implements TransferCallback {

    /**
     * volatile is what makes the double-checked locking in getInstance work, because other threads
     * cannot see a reference to a half-built instance.
     */
    private static volatile UploadManager sInstance = null;

    /**
     * Keyed by message UUID. The value is how many times the same message was passed to an upload
     * method after its first attempt, so the first attempt stores 0. Every access synchronizes on
     * the map itself so that the read-then-write in addToRetry is atomic.
     */
    private ConcurrentHashMap<String, Integer> mUploadRetriesMap = new ConcurrentHashMap<>();

    /**
     * Keyed by transfer task id. A list holds more than one holder when several uploads of the
     * same path into the same chat join one running task. CopyOnWriteArrayList lets the event
     * handlers iterate a snapshot while addCallback appends.
     */
    private ConcurrentHashMap<Integer, List<UploadCallbackHolder>> mCallbackMap = new ConcurrentHashMap<>();

    private CommonTransferManager mCommonTransferManager;

    private CommonServerProxy mCommonServerProxy;

    private UploadManager() {
        mCommonTransferManager = FileAgent.getInstance().getCommonTransferManager();
        mCommonServerProxy = FileAgent.getInstance().getCommonServerProxy();
        // After registration this instance receives events for every transfer the manager runs,
        // which is why each handler first filters on transfer type and task type.
        mCommonTransferManager.registerCallback(this);
    }

    /**
     * Creates the instance lazily; the second null check inside the lock stops two racing threads
     * from each building one.
     */
    public static UploadManager getInstance() {
        if (sInstance == null) {
            synchronized (UploadManager.class) {
                if (sInstance == null) {
                    sInstance = new UploadManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Return-code contract, shared by all four upload methods: a non-negative nRet is the new task
     * id, -1 attaches this caller to the running task, and any other negative value is reported at
     * once as failure code 4 with an empty message. Other outcomes arrive later through
     * onStateChanged and onError.
     */
    public void uploadImage(final AbstractMediaMsgHandler.UploadOperationCallback callback, final ImageMessage imageMessage) {
        // The attempt is counted before the transfer is requested, so even an attempt that is
        // rejected at once raises the retry count.
        addToRetry(imageMessage);

        boolean isOrig = imageMessage.isUploadOrigin();
        String localPath = imageMessage.getPath();
        int taskType = transferChatType(imageMessage.getCategory());
        long chatId = imageMessage.getChatId();

        int nRet = mCommonTransferManager.uploadImage(
                localPath,
                taskType,
                chatId,
                true,
                true,
                isOrig,
                getSuffix(localPath),
                imageMessage.getFromAppId(),
                imageMessage.getToAppId()
        );
        UploadCallbackHolder holder = new UploadCallbackHolder(imageMessage, callback);
        // For an nRet below -1, addCallback registers nothing, so the direct onFailure below is
        // the only callback this attempt gets.
        addCallback(localPath, chatId, holder, nRet);

        if (nRet < 0 && nRet != -1) {
            callback.onFailure(imageMessage, 4, "");
        }
    }

    /**
     * Follows the same contract as uploadImage; the suffix is taken from the local path, e.g.
     * ".pdf" for "/sdcard/doc.pdf".
     */
    public void uploadFile(final AbstractMediaMsgHandler.UploadOperationCallback callback, final FileMessage fileMessage) {
        addToRetry(fileMessage);

        String localPath = fileMessage.getPath();
        int taskType = transferChatType(fileMessage.getCategory());
        long chatId = fileMessage.getChatId();
        int nRet = mCommonTransferManager.uploadFile(localPath, taskType, chatId, getSuffix(localPath), fileMessage.getFromAppId(), fileMessage.getToAppId());
        UploadCallbackHolder holder = new UploadCallbackHolder(fileMessage, callback);
        addCallback(localPath, chatId, holder, nRet);

        if (nRet < 0 && nRet != -1) {
            callback.onFailure(fileMessage, 4, "");
        }
    }

    /**
     * Follows the same contract as uploadImage; unlike the image, file and video calls, no suffix
     * is passed here.
     */
    public void uploadAudio(final AbstractMediaMsgHandler.UploadOperationCallback callback, final AudioMessage audioMessage) {
        addToRetry(audioMessage);

        String localPath = audioMessage.getPath();
        int taskType = transferChatType(audioMessage.getCategory());
        long chatId = audioMessage.getChatId();
        int nRet = mCommonTransferManager.uploadAudio(localPath, taskType, chatId, audioMessage.getFromAppId(), audioMessage.getToAppId());
        UploadCallbackHolder holder = new UploadCallbackHolder(audioMessage, callback);
        addCallback(localPath, chatId, holder, nRet);

        if (nRet < 0 && nRet != -1) {
            callback.onFailure(audioMessage, 4, "");
        }
    }

    /**
     * Follows the same contract as uploadImage, with one boolean flag passed as true.
     */
    public void uploadVideo(final AbstractMediaMsgHandler.UploadOperationCallback callback, final VideoMessage videoMessage) {
        addToRetry(videoMessage);

        String localPath = videoMessage.getPath();
        int taskType = transferChatType(videoMessage.getCategory());
        long chatId = videoMessage.getChatId();
        int nRet = mCommonTransferManager.uploadVideo(localPath, taskType, chatId, true, videoMessage.getFromAppId(), videoMessage.getToAppId());
        UploadCallbackHolder holder = new UploadCallbackHolder(videoMessage, callback);
        addCallback(localPath, chatId, holder, nRet);

        if (nRet < 0 && nRet != -1) {
            callback.onFailure(videoMessage, 4, "");
        }
    }

    /**
     * The proxy call runs on an IO thread and blocks it, so the callback fires on that thread and
     * not on the caller's. The caller gets control back before any result.
     */
    public void copyMessage(final AbstractMediaMsgHandler.OperationCallback callback, final MediaMessage mediaMessage) {
        ThreadPoolScheduler.getInstance().runOnIOThread(new Runnable() {
            @Override
            public void run() {
                String originUrl = mediaMessage.getUrl();
                String normalUrl = "";
                String thumbnailUrl = "";
                String screenShotUrl = "";
                int type = transferChatType(mediaMessage.getCategory());
                long chatId = mediaMessage.getChatId();
                WrapObject<FileInfoBean> fileInfoWrapObject = new WrapObject<>();
                Request.Error error;

                // Video keeps getUrl as the origin and adds the screenshot URL. Image replaces the
                // origin with its own origin URL and adds the normal and thumbnail URLs. Every
                // other type sends only getUrl, with empty strings for the rest.
                switch (mediaMessage.getMsgType()) {
                    case IMConstant.Message.TYPE_VIDEO:
                        screenShotUrl = ((VideoMessage) mediaMessage).getScreenshotUrl();
                        break;
                    case IMConstant.Message.TYPE_IMAGE:
                        originUrl = ((ImageMessage) mediaMessage).getOriginUrl();
                        normalUrl = ((ImageMessage) mediaMessage).getNormalUrl();
                        thumbnailUrl = ((ImageMessage) mediaMessage).getThumbnailUrl();
                        break;
                }

                error = mCommonServerProxy.copyMessage(originUrl, normalUrl, thumbnailUrl, screenShotUrl, type, chatId, fileInfoWrapObject);
                // Success needs both a null error and a filled FileInfoBean. A null error with an
                // empty wrapper fails with code 4 and an empty message.
                if (error == null && fileInfoWrapObject.getObject() != null) {
                    supplementMediaMessage(mediaMessage, fileInfoWrapObject.getObject());
                    callback.onSuccess(mediaMessage);
                } else {
                    callback.onFailure(mediaMessage, error != null ? error.getCode() : 4, error != null ? error.getMessage() : "");
                }
            }
        });
    }

    /**
     * Sends a single URL to the proxy; for images it is the origin URL instead of getUrl.
     * Threading and the success rule are the same as in copyMessage.
     */
    public void copyFile(final AbstractMediaMsgHandler.OperationCallback callback, final MediaMessage mediaMessage) {
        ThreadPoolScheduler.getInstance().runOnIOThread(new Runnable() {
            @Override
            public void run() {
                String url;
                if (mediaMessage.getMsgType() == IMConstant.Message.TYPE_IMAGE) { //取原图path
                    url = ((ImageMessage) mediaMessage).getOriginUrl();
                } else {
                    url = mediaMessage.getUrl();
                }
                int type = transferChatType(mediaMessage.getCategory());
                long chatId = mediaMessage.getChatId();
                WrapObject<FileInfoBean> fileInfoWrapObject = new WrapObject<>();
                Request.Error error = mCommonServerProxy.copyFile(url, type, chatId, fileInfoWrapObject);
                if (error == null && fileInfoWrapObject.getObject() != null) {
                    supplementMediaMessage(mediaMessage, fileInfoWrapObject.getObject());
                    callback.onSuccess(mediaMessage);
                } else {
                    callback.onFailure(mediaMessage, error != null ? error.getCode() : 4, error != null ? error.getMessage() : "");
                }
            }
        });
    }

    /**
     * Only file and image messages supply a link id; any other type sends an empty link id along
     * with getUrl.
     */
    public void copyFileShare(final AbstractMediaMsgHandler.OperationCallback callback, final MediaMessage mediaMessage) {
        ThreadPoolScheduler.getInstance().runOnIOThread(new Runnable() {
            @Override
            public void run() {
                String url = mediaMessage.getUrl();
                int type = transferChatType(mediaMessage.getCategory());
                long chatId = mediaMessage.getChatId();
                String linkId = "";
                if (mediaMessage.getMsgType() == IMConstant.Message.TYPE_FILE) {
                    linkId = ((FileMessage) mediaMessage).getLinkId();
                } else if (mediaMessage.getMsgType() == IMConstant.Message.TYPE_IMAGE) {
                    linkId = ((ImageMessage) mediaMessage).getLinkId();
                }
                WrapObject<FileInfoBean> fileInfoWrapObject = new WrapObject<>();
                Request.Error error = mCommonServerProxy.copyFileShare(url, linkId, type, chatId, fileInfoWrapObject);
                if (error == null && fileInfoWrapObject.getObject() != null) {
                    supplementMediaMessage(mediaMessage, fileInfoWrapObject.getObject());
                    callback.onSuccess(mediaMessage);
                } else {
                    callback.onFailure(mediaMessage, error != null ? error.getCode() : 4, error != null ? error.getMessage() : "");
                }
            }
        });
    }

    /**
     * Overwrites the size and URL with the server's values. Images also get thumbnail, normal and
     * origin URLs, and their origin URL is the same value as the base URL. Video also gets its
     * screenshot URL.
     */
    private void supplementMediaMessage(final MediaMessage mediaMessage, final FileInfoBean fileInfoBean) {
        if (fileInfoBean != null && mediaMessage != null) {
            mediaMessage.setSize(fileInfoBean.getSize());
            mediaMessage.setUrl(fileInfoBean.getUrl());

            switch (mediaMessage.getMsgType()) {
                case IMConstant.Message.TYPE_VIDEO:
                    ((VideoMessage) mediaMessage).setScreenshotUrl(fileInfoBean.getScreenshotUrl());
                    break;
                case IMConstant.Message.TYPE_IMAGE:
                    ((ImageMessage) mediaMessage).setThumbnailUrl(fileInfoBean.getThumbUrl());
                    ((ImageMessage) mediaMessage).setNormalUrl(fileInfoBean.getBigUrl());
                    ((ImageMessage) mediaMessage).setOriginUrl(fileInfoBean.getUrl());
                    ((ImageMessage) mediaMessage).setOriginSize((int) fileInfoBean.getSize());
                    break;
            }
        }
    }

    /**
     * Builds and sends an "imupload" statistics event. If reading the length, path or retry count
     * throws, the exception is logged and the event still goes out with the defaults: size -1,
     * empty name, 0 retries.
     */
    private void logUploadEvent(TransferContext context, String msgUUID) {
        if(context == null) {
            return;
        }

        long fileSize = -1;
        String fileName = "";
        int retries = 0;
        StatisticEntry statisticEntry = context.getStatisticEntry();
        try {
            fileSize = context.getLength();
            fileName = new File(context.getLocalPath()).getName();
            // This uses the same lock as addToRetry and removeFromRetry, so the count read here is
            // never half-updated.
            synchronized(mUploadRetriesMap) {
                if (mUploadRetriesMap.containsKey(msgUUID) && (mUploadRetriesMap.get(msgUUID) != null)) {
                    retries = mUploadRetriesMap.get(msgUUID);
                }
            }
        } catch (Exception e) {
            IMLog.e(e);
        }

        Map<String, Object> map = new HashMap<>();
        map.put("name", fileName);
        map.put("net", NetMonitor.detectNetwork(IMClient.getInstance().getContext()));
        map.put("size", fileSize);
        // Example: a start time of 1000 and an end time of 1500 give 500. An end time not after
        // the start gives 0.
        map.put("time", statisticEntry.taskEndTime > statisticEntry.taskStartTime ? statisticEntry.taskEndTime - statisticEntry.taskStartTime : 0L);
        map.put("type", context.getTaskType());
        map.put("result", statisticEntry.bizCode);
        map.put("code", statisticEntry.httpCode);
        map.put("msg", statisticEntry.msg);
        map.put("retries", retries);

        LogRecordUtils.logEvent("imupload", map);
    }

    /**
     * Example: the first call for a UUID stores 0, and a second and third call before success
     * store 1 and then 2. The value is only reset when removeFromRetry runs.
     */
    private void addToRetry(MediaMessage mediaMessage) {
        synchronized(mUploadRetriesMap) {
            if (mUploadRetriesMap.containsKey(mediaMessage.getMsgUuid()) && (mUploadRetriesMap.get(mediaMessage.getMsgUuid()) != null)) {
                int count = mUploadRetriesMap.get(mediaMessage.getMsgUuid());
                mUploadRetriesMap.put(mediaMessage.getMsgUuid(), ++count);
            } else {
                mUploadRetriesMap.put(mediaMessage.getMsgUuid(), 0);
            }
        }
    }

    /**
     * This runs only on completion in onStateChanged, so the next upload of the same UUID starts
     * its count at 0 again.
     */
    private void removeFromRetry(MediaMessage mediaMessage) {
        synchronized(mUploadRetriesMap) {
           mUploadRetriesMap.remove(mediaMessage.getMsgUuid());
        }
    }

    @Override
    public void onStateChanged(TransferContext context, int state) {
        int taskType = context.getTaskType();
        // Only events with transfer type 2 and task types 2 to 5 are handled; every other event
        // that reaches this shared callback is ignored.
        if (context.getTransferType() != 2
                || (taskType != 2 && taskType != 3 && taskType != 4 && taskType != 5)) {
            return;
        }

        // A task id with no holders is ignored: either this class did not start the task, or its
        // entry was already removed.
        List<UploadCallbackHolder> holderList = mCallbackMap.get(context.getTaskId());
        if (holderList != null) {
            for (UploadCallbackHolder holder : holderList) {
                AbstractMediaMsgHandler.UploadOperationCallback callback = holder.getCallback();
                MediaMessage message = holder.getMessage();
                // Every state is forwarded first, including 7, so callers see the state change
                // before onSuccess.
                callback.onStateChanged(message, state);
                // State 7 is the state this code treats as completion. The message takes its URLs
                // and local path from the context before onSuccess fires.
                if (state == 7) {
                    // The cast is chosen from the context's task type, so task type 2 must carry
                    // ImageMessage holders, 3 FileMessage, 4 AudioMessage and 5 VideoMessage, or
                    // the cast throws ClassCastException.
                    if (taskType == 2) {
                        ((ImageMessage) message).setNormalUrl(context.getFileInfo().getBigUrl());
                        ((ImageMessage) message).setOriginUrl(context.getFileInfo().getUrl());
                        ((ImageMessage) message).setThumbnailUrl(context.getFileInfo().getThumbUrl());
                        ((ImageMessage) message).setPath(context.getLocalPath());
                    } else if (taskType == 3) {
                        ((FileMessage) message).setUrl(context.getFileInfo().getUrl());
                        ((FileMessage) message).setPath(context.getLocalPath());
                    } else if (taskType == 4) {
                        ((AudioMessage) message).setUrl(context.getFileInfo().getUrl());
                        ((AudioMessage) message).setPath(context.getLocalPath());
                    } else {
                        ((VideoMessage) message).setUrl(context.getFileInfo().getUrl());
                        ((VideoMessage) message).setScreenshotUrl(context.getFileInfo().getScreenshotUrl());
                        ((VideoMessage) message).setPath(context.getLocalPath());
                    }
                    callback.onSuccess(message);

                    // The event is logged before removeFromRetry; the other order would always
                    // report 0 retries.
                    logUploadEvent(context, message.getMsgUuid());
                    removeFromRetry(message);
                }
            }
            // States 7, 6 and 5 end tracking for this task id, so later events for it find no
            // holders.
            if (state == 7
                    || state == 6
                    || state == 5) {
                mCallbackMap.remove(context.getTaskId());
            }
        }
    }

    /**
     * Passes progress and total to every holder of the task unchanged; this handler never changes
     * either map.
     */
    @Override
    public void onProgress(TransferContext context, double progress, double total) {
        int taskType = context.getTaskType();
        if (context.getTransferType() != 2
                || (taskType != 2 && taskType != 3 && taskType != 4 && taskType != 5)) {
            return;
        }

        List<UploadCallbackHolder> holderList = mCallbackMap.get(context.getTaskId());
        if (holderList != null) {
            for (UploadCallbackHolder holder : holderList) {
                AbstractMediaMsgHandler.UploadOperationCallback callback = holder.getCallback();
                MediaMessage message = holder.getMessage();
                callback.onProgress(message, progress, total);
            }
        }
    }

    /**
     * Reports the failure and logs the event for every holder. The map entry is cleared only by
     * onStateChanged with state 5, 6 or 7, and the retry count only on state 7. A new upload of
     * the same message therefore counts as a retry.
     */
    @Override
    public void onError(TransferContext context, int bizCode, String msg) {
        int taskType = context.getTaskType();
        if (context.getTransferType() != 2
                || (taskType != 2 && taskType != 3 && taskType != 4 && taskType != 5)) {
            return;
        }

        List<UploadCallbackHolder> holderList = mCallbackMap.get(context.getTaskId());
        if (holderList != null) {
            for (UploadCallbackHolder holder : holderList) {
                AbstractMediaMsgHandler.UploadOperationCallback callback = holder.getCallback();
                MediaMessage message = holder.getMessage();
                callback.onFailure(message, bizCode, msg);

                logUploadEvent(context, message.getMsgUuid());
            }
        }
    }

    private void addCallback(String localPath, long chatId, UploadCallbackHolder holder, int nRet) {
        // Any negative code other than -1 registers nothing.
        if(nRet < 0) {
            // -1: the same file is already being uploaded, attach to the running task
            if(nRet == -1 && holder != null) {
                // The key is the path followed by the chat id, e.g. "/sdcard/a.jpg" and 42 give
                // "/sdcard/a.jpg42". If the manager has no context under that key, the holder is
                // not registered and this attempt gets no callbacks.
                String taskKey = localPath + chatId;
                TransferContext context = mCommonTransferManager.getTransferContext(taskKey);
                if (context != null) {
                    addCallback(context.getTaskId(), holder);
                }
            }
        } else if (holder != null) {
            addCallback(nRet, holder);
        }
    }

    /**
     * The get and then putIfAbsent handle two threads creating the list for one task at once: the
     * loser appends its holder to the winner's list. contains compares by identity, because
     * UploadCallbackHolder does not override equals, so each new holder is added.
     */
    private void addCallback(int taskId, UploadCallbackHolder holder) {
        List<UploadCallbackHolder> holderList = mCallbackMap.get(taskId);
        if (holderList != null) {
            if (!holderList.contains(holder)) {
                holderList.add(holder);
            }
        } else {
            List<UploadCallbackHolder> list = new CopyOnWriteArrayList<>();
            list.add(holder);
            List<UploadCallbackHolder> existing = mCallbackMap.putIfAbsent(taskId, list);
            if (existing != null && !existing.contains(holder)) {
                existing.add(holder);
            }
        }
    }

    /**
     * Returns the text from the last dot onward, dot included, e.g. ".gz" for "a.tar.gz". A null
     * or empty path, or one with no dot, gives "".
     */
    private String getSuffix(String localPath) {
        String suffix = "";
        if (!TextUtils.isEmpty(localPath)) {
            if (localPath.contains(".")) {
                suffix = localPath.substring(localPath.lastIndexOf('.'));
            }
        }
        return suffix;
    }

    // Maps the IM chat category to the owner type used by the file service
    private int transferChatType(int chatType) {
        // Worked mapping: category 2 gives 3, 3 gives 4, and 4 and 5 both give 5. Any other
        // category, such as 1 or 0, keeps the default 2.
        int chat = 2;
        switch (chatType) {
            case 2:
                chat = 3;
                break;
            case 3:
                chat = 4;
                break;
            case 4:
            case 5:
                chat = 5;
                break;
        }
        return chat;
    }

    /**
     * Pairs the message that a caller uploaded with that caller's callback, so one task's events
     * can reach several messages. Fields are set once in the constructor and never reassigned.
     */
    private static class UploadCallbackHolder {
        private MediaMessage message;
        private AbstractMediaMsgHandler.UploadOperationCallback callback;

        public UploadCallbackHolder(MediaMessage message, AbstractMediaMsgHandler.UploadOperationCallback callback) {
            this.message = message;
            this.callback = callback;
        }

        public MediaMessage getMessage() {
            return message;
        }

        public AbstractMediaMsgHandler.UploadOperationCallback getCallback() {
            return callback;
        }
    }
}
