package com.sankuai.xm.file.transfer;

import com.sankuai.xm.file.FileConstants;
import com.sankuai.xm.file.FileError;
import com.sankuai.xm.file.bean.StatisticEntry;
import com.sankuai.xm.file.bean.TransferContext;
import com.sankuai.xm.network.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One upload or download. start, stop, suspend and resume drive it; its TransferContext carries
 * its state, and every change is passed on to the registered callbacks.
 */
public abstract class AbstractTask {
    protected TransferContext mContext;
    protected int mOwnerType;
    protected long mOwnerId;
    protected int mFromAppId;
    protected int mToAppId;
    // the last error code handed to notifyError, 0 while there is none
    protected int mLastError = FileError.ERROR_OK;

    private final List<TransferCallback> mCallbacks = new ArrayList<>();

    public AbstractTask(int ownerType, long ownerId, int fromAppId, int toAppId) {
        mOwnerType = ownerType;
        mOwnerId = ownerId;
        mFromAppId = fromAppId;
        mToAppId = toAppId;
    }

    /**
     * Builds mContext; called once before the task is queued.
     */
    protected abstract void prepareContext();

    public abstract int start();

    public abstract int stop();

    public abstract int suspend();

    public abstract int resume();

    public TransferContext getContext() {
        return mContext;
    }

    public long getOwnerId() {
        return mOwnerId;
    }

    public synchronized void registerCallback(TransferCallback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public synchronized void unRegisterCallback(TransferCallback callback) {
        mCallbacks.remove(callback);
    }

    private synchronized List<TransferCallback> copyCallbacks() {
        return new ArrayList<>(mCallbacks);
    }

    /**
     * The parameters every upload sends: owner and app ids.
     */
    protected Map<String, Object> getBaseParam() {
        Map<String, Object> params = new HashMap<>();
        params.put("ownerType", mOwnerType);
        params.put("ownerId", mOwnerId);
        params.put("fromAppId", mFromAppId);
        params.put("toAppId", mToAppId);
        return params;
    }

    protected void notifyStateChanged(int state) {
        mContext.setState(state);
        for (TransferCallback callback : copyCallbacks()) {
            callback.onStateChanged(mContext, state);
        }
    }

    protected void notifyProgress(long current, long total) {
        mContext.setLastProgress(mContext.getCurrentProgress());
        mContext.setCurrentProgress(current);
        for (TransferCallback callback : copyCallbacks()) {
            callback.onProgress(mContext, current, total);
        }
    }

    /**
     * Reports the error, then the error state (6), so listeners that drop the task on state 6
     * still get the error first.
     */
    protected void notifyError(int code) {
        mLastError = code;
        for (TransferCallback callback : copyCallbacks()) {
            callback.onError(mContext, code, FileError.getMessage(code));
        }
        notifyStateChanged(FileConstants.STATE_ERROR);
    }

    /**
     * The outcome of the run: 0 or a FileError code, with the time it ended.
     */
    protected void recordFinalBizCode(int code) {
        StatisticEntry entry = mContext.getStatisticEntry();
        entry.bizCode = code;
        entry.taskEndTime = System.currentTimeMillis();
    }

    protected void recordCodeMessage(Request.Error error) {
        StatisticEntry entry = mContext.getStatisticEntry();
        entry.httpCode = error.getStatusCode();
        entry.msg = error.getMessage();
    }

    protected void recordDefaultCodeMessage(String msg, String requestId) {
        StatisticEntry entry = mContext.getStatisticEntry();
        entry.msg = msg + ", RequestId:" + requestId;
    }
}
