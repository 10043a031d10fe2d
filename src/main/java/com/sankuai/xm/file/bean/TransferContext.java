/*
 * Holds the live record of one transfer that a task fills and its callbacks read.
 * SingleUploadTask.prepareContext sets the owner, paths, length and initial state; AbstractTask's
 * notify methods update the state and progress; the file info is set once an upload finishes. Only
 * mState is volatile, so a state written by the transferring thread is visible to other threads
 * that call getState. The statistic entry is one object for the context's whole life and is filled
 * in as each run goes.
 */
package com.sankuai.xm.file.bean;

/**
 * The state of one transfer task as listeners see it. Transfer type 1 is a download and 2 an
 * upload; the state is one of FileConstants.STATE_*.
 */
public class TransferContext {
    private int mTaskId;
    private String mKey;
    private int mTransferType;
    private int mTaskType;
    private int mOwnerType;
    private long mOwnerId;
    private String mServerPath;
    private String mLocalPath;
    /**
     * The progress value before the latest report: AbstractTask.notifyProgress copies
     * mCurrentProgress here before overwriting it. So after reports of 4096 and then 8192 bytes,
     * the pair is 4096 and 8192.
     */
    private long mLastProgress;
    private long mCurrentProgress;
    /**
     * Total bytes. Uploads take it from the local file's length. SimpleDownloadTask takes it from
     * the file info size, which is FileConstants.DEFAULT_FILE_SIZE when the length passed in is 0
     * or less.
     */
    private long mLength;
    private volatile int mState;
    private FileInfoBean mFileInfo;
    /**
     * Tasks write their times, codes and messages straight into this one entry. A resumed run
     * therefore overwrites the values of the earlier run.
     */
    private final StatisticEntry mStatisticEntry = new StatisticEntry();

    public int getTaskId() {
        return mTaskId;
    }

    public void setTaskId(int taskId) {
        mTaskId = taskId;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public int getTransferType() {
        return mTransferType;
    }

    public void setTransferType(int transferType) {
        mTransferType = transferType;
    }

    public int getTaskType() {
        return mTaskType;
    }

    public void setTaskType(int taskType) {
        mTaskType = taskType;
    }

    public int getOwnerType() {
        return mOwnerType;
    }

    public void setOwnerType(int ownerType) {
        mOwnerType = ownerType;
    }

    public long getOwnerId() {
        return mOwnerId;
    }

    public void setOwnerId(long ownerId) {
        mOwnerId = ownerId;
    }

    public String getServerPath() {
        return mServerPath;
    }

    public void setServerPath(String serverPath) {
        mServerPath = serverPath;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public void setLocalPath(String localPath) {
        mLocalPath = localPath;
    }

    public long getLastProgress() {
        return mLastProgress;
    }

    public void setLastProgress(long lastProgress) {
        mLastProgress = lastProgress;
    }

    public long getCurrentProgress() {
        return mCurrentProgress;
    }

    public void setCurrentProgress(long currentProgress) {
        mCurrentProgress = currentProgress;
    }

    public long getLength() {
        return mLength;
    }

    public void setLength(long length) {
        mLength = length;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public FileInfoBean getFileInfo() {
        return mFileInfo;
    }

    public void setFileInfo(FileInfoBean fileInfo) {
        mFileInfo = fileInfo;
    }

    public StatisticEntry getStatisticEntry() {
        return mStatisticEntry;
    }
}
