/*
 * Starts file downloads and uploads as tasks keyed by a string, and lets callers stop, suspend or
 * resume them by task id or by key. Each start method first validates its input. Under the object
 * lock it then rejects a key already in use, takes the next id from the shared counter, builds and
 * prepares the task, and stores it in the inherited map. It announces STATE_INIT to listeners and
 * hands the task to a pool runnable, which runs it and removes it from the map unless it ended
 * suspended. Suspended tasks stay in the map, with their callback registered, until resume or stop
 * handles them.
 */
package com.sankuai.xm.file.transfer;

import android.text.TextUtils;

import com.sankuai.xm.file.FileConstants;
import com.sankuai.xm.file.bean.FileInfoBean;
import com.sankuai.xm.file.bean.TransferContext;
import com.sankuai.xm.file.transfer.download.im.FileDownloadTask;
import com.sankuai.xm.file.transfer.download.rhino.DownloadShareTask;
import com.sankuai.xm.file.transfer.download.rhino.DownloadTask;
import com.sankuai.xm.file.transfer.upload.rhino.RhinoPartUploadTask;
import com.sankuai.xm.file.transfer.upload.rhino.RhinoSingleUploadTask;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.io.File;
import java.util.Set;

/**
 * Task ids come from pre-incrementing sTaskId, which starts at 0, so every id handed out is at
 * least 1; this is why stop, suspend and resume reject ids of zero or below.
 */
public class CoreTransferManager extends TransferManager {

    /**
     * Keyed by the file's server path, so a second download of the same server file gets
     * TASK_CONFLICT while the first is still held, even if it targets a different local path.
     */
    public int download(String filePath, FileInfoBean fileInfo) {
        int taskId;
        if (TextUtils.isEmpty(filePath) || null == fileInfo) {
            return FileConstants.TASK_INVALID_PARAM;
        }

        final String key = fileInfo.getServerPath();
        AbstractTask task;
        // The conflict check, the id assignment and the insertion share one lock, so two callers
        // with the same key cannot both pass isContainTask before either adds its task.
        synchronized (this) {
            if (isContainTask(key)) {
                return FileConstants.TASK_CONFLICT;
            }
            taskId = ++sTaskId;
            task = new DownloadTask(filePath, fileInfo);
            task.prepareContext();
            task.getContext().setKey(key);
            task.getContext().setTaskId(taskId);
            this.addTask(key, task);
        }
        // Notified outside the lock, so listeners run without holding this manager's monitor; the
        // task is already in the map, so a listener can look it up by id or key.
        onStateChanged(task.getContext(), FileConstants.STATE_INIT);
        DownloadRunnable download = new DownloadRunnable(key, task);
        ThreadPoolScheduler.getInstance().runOnPoolThread(1, 5, download);

        return taskId;
    }

    /**
     * Keyed by the local target path, so two downloads into the same file conflict even when their
     * server paths differ.
     */
    public int download(String filePath, int ownerType, long ownerId, String serverPath) {
        if (TextUtils.isEmpty(serverPath) || TextUtils.isEmpty(filePath)) {
            return FileConstants.TASK_INVALID_PARAM;
        }
        final String key = filePath;
        AbstractTask task;
        int taskId;
        synchronized (this) {
            if (isContainTask(key)) {
                return FileConstants.TASK_CONFLICT;
            }
            taskId = ++sTaskId;
            task = new DownloadTask(ownerType, ownerId, serverPath, filePath);
            task.prepareContext();
            task.getContext().setKey(key);
            task.getContext().setTaskId(taskId);
            this.addTask(key, task);
        }
        onStateChanged(task.getContext(), FileConstants.STATE_INIT);
        DownloadRunnable download = new DownloadRunnable(key, task);
        ThreadPoolScheduler.getInstance().runOnPoolThread(1, 5, download);
        return taskId;
    }

    /**
     * Also keyed by the local path, so it conflicts with the download overloads and
     * downloadFileWithUrl when they use the same local file as key.
     */
    public int downloadShareLink(String filePath, int ownerType, long ownerId, String shareLinkId, String serverPath) {
        if (TextUtils.isEmpty(shareLinkId) || TextUtils.isEmpty(serverPath) || TextUtils.isEmpty(filePath)) {
            return FileConstants.TASK_INVALID_PARAM;
        }
        final String key = filePath;
        AbstractTask task;
        int taskId;
        synchronized (this) {
            if (isContainTask(key)) {
                return FileConstants.TASK_CONFLICT;
            }
            taskId = ++sTaskId;
            task = new DownloadShareTask(ownerType, ownerId, shareLinkId, serverPath, filePath);
            task.prepareContext();
            task.getContext().setKey(key);
            task.getContext().setTaskId(taskId);
            this.addTask(key, task);
        }
        onStateChanged(task.getContext(), FileConstants.STATE_INIT);
        DownloadRunnable download = new DownloadRunnable(key, task);
        ThreadPoolScheduler.getInstance().runOnPoolThread(1, 5, download);
        return taskId;
    }

    public int downloadShareLink(String filePath, String shareLinkId, FileInfoBean fileInfo) {
        int taskId;
        if (TextUtils.isEmpty(shareLinkId) || null == fileInfo || TextUtils.isEmpty(filePath)) {
            return FileConstants.TASK_INVALID_PARAM;
        }

        // The share link id is joined directly to the server path with no separator; for example
        // "s1" and "/a/b" give the key "s1/a/b".
        final String key = shareLinkId + fileInfo.getServerPath();
        AbstractTask task;
        synchronized (this) {
            if (isContainTask(key)) {
                return FileConstants.TASK_CONFLICT;
            }
            taskId = ++sTaskId;
            task = new DownloadShareTask(shareLinkId, fileInfo, filePath);
            task.prepareContext();
            task.getContext().setKey(key);
            task.getContext().setTaskId(taskId);
            this.addTask(key, task);
        }
        onStateChanged(task.getContext(), FileConstants.STATE_INIT);
        DownloadRunnable download = new DownloadRunnable(key, task);
        ThreadPoolScheduler.getInstance().runOnPoolThread(1, 5, download);
        return taskId;
    }

    /**
     * Keyed by localPath; only localPath and downloadUrl are required, so name and cachePath go to
     * the task unchecked.
     */
    public int downloadFileWithUrl(String name, long length, String localPath, String cachePath, String downloadUrl) {
        if (TextUtils.isEmpty(localPath) || TextUtils.isEmpty(downloadUrl)) {
            return FileConstants.TASK_INVALID_PARAM;
        }
        final String key = localPath;
        FileDownloadTask task;
        int taskId;
        synchronized (this) {
            if (isContainTask(key)) {
                return FileConstants.TASK_CONFLICT;
            }
            taskId = ++sTaskId;
            task = new FileDownloadTask(name, length, localPath, cachePath, downloadUrl);
            task.prepareContext();
            task.getContext().setKey(key);
            task.getContext().setTaskId(taskId);
            this.addTask(key, task);
        }
        onStateChanged(task.getContext(), FileConstants.STATE_INIT);
        DownloadRunnable download = new DownloadRunnable(key, task);
        ThreadPoolScheduler.getInstance().runOnPoolThread(1, 5, download);
        return taskId;
    }


    /**
     * Uses 1 as both fromAppId and toAppId.
     */
    public int upload(String filePath, int ownerType, long ownerId, String serverPath) {
        return this.upload(filePath, ownerType, ownerId, serverPath, 1, 1);
    }

    /**
     * Keyed by the server path, so two uploads to the same destination conflict; a local path that
     * does not exist on disk is rejected before any id is taken.
     */
    public int upload(String filePath, int ownerType, long ownerId, String serverPath, int fromAppId, int toAppId) {
        if (TextUtils.isEmpty(serverPath) || TextUtils.isEmpty(filePath)) {
            return FileConstants.TASK_INVALID_PARAM;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return FileConstants.TASK_INVALID_PARAM;
        }
        final String key = serverPath;
        AbstractTask task;
        int taskId;
        synchronized (this) {
            if (isContainTask(key)) {
                return FileConstants.TASK_CONFLICT;
            }
            taskId = ++sTaskId;
            // files larger than 20 MB are uploaded in parts
            if (file.length() > 20971520L) {
                task = new RhinoPartUploadTask(ownerType, ownerId, serverPath, filePath, fromAppId, toAppId);
                task.prepareContext();
                task.getContext().setKey(key);
                task.getContext().setTaskId(taskId);
            } else {
                task = new RhinoSingleUploadTask(ownerType, ownerId, serverPath, filePath, fromAppId, toAppId);
                task.prepareContext();
                task.getContext().setKey(key);
                task.getContext().setTaskId(taskId);
            }
            this.addTask(key, task);
        }
        onStateChanged(task.getContext(), FileConstants.STATE_INIT);
        UploadRunnable upload = new UploadRunnable(key, task);
        ThreadPoolScheduler.getInstance().runOnPoolThread(1, 5, upload);
        return taskId;
    }

    /**
     * Finds the task by id with a linear scan. The state is read before stop() for a reason. A
     * task that was suspended has no runnable left to clean up after it, so it is unregistered and
     * removed here. A running task is removed by its own runnable once start() returns.
     */
    public synchronized int stop(int taskId) {
        if (taskId <= 0) {
            return FileConstants.TASK_INVALID_PARAM;
        }

        boolean isFind = false;
        Set<String> keySet = mTasks.keySet();
        for (String key : keySet) {
            AbstractTask task = mTasks.get(key);
            if (taskId == task.getContext().getTaskId()) {
                isFind = true;
                int state = task.getContext().getState();
                task.stop();
                if (state == FileConstants.STATE_SUSPENDED) {
                    task.unRegisterCallback(this);
                    mTasks.remove(key);
                }
                break;
            }
        }
        if (!isFind) {
            return FileConstants.TASK_NOT_FOUND;
        }
        return FileConstants.TASK_OK;
    }

    /**
     * Only asks the task to suspend. The runnable that is running it sees STATE_SUSPENDED after
     * start() returns. That runnable then keeps the task in the map with this manager still
     * registered, which is what lets resume find it later.
     */
    public synchronized int suspend(int taskId) {
        if (taskId <= 0) {
            return FileConstants.TASK_INVALID_PARAM;
        }

        boolean isFind = false;
        Set<String> keySet = mTasks.keySet();
        for (String key : keySet) {
            AbstractTask task = mTasks.get(key);
            if (taskId == task.getContext().getTaskId()) {
                task.suspend();
                isFind = true;
                break;
            }
        }

        if (!isFind) {
            return FileConstants.TASK_NOT_FOUND;
        }
        return FileConstants.TASK_OK;
    }

    /**
     * A task found in any state other than STATE_SUSPENDED yields TASK_INVALID_STATE, and nothing
     * is scheduled for it.
     */
    public int resume(int taskId) {
        if (taskId <= 0) {
            return FileConstants.TASK_INVALID_PARAM;
        }

        boolean isFind = false;
        int state = FileConstants.STATE_INIT;
        TransferContext transContext = null;
        synchronized (this) {
            Set<String> keySet = mTasks.keySet();
            for (String key : keySet) {
                AbstractTask task = mTasks.get(key);
                transContext = task.getContext();
                // state and transContext are overwritten on every pass. isFind is set only on the
                // matching entry just before break, so whenever isFind is true they hold that
                // task's values.
                state = transContext.getState();
                if (taskId == transContext.getTaskId()) {
                    if (state != FileConstants.STATE_SUSPENDED) {
                        return FileConstants.TASK_INVALID_STATE;
                    }
                    isFind = true;
                    // ResumeRunnable registers no callback itself; it relies on the registration
                    // the first runnable left in place when the task was suspended.
                    ResumeRunnable resume = new ResumeRunnable(key, task);
                    ThreadPoolScheduler.getInstance().runOnPoolThread(1, 5, resume);
                    break;
                }
            }
        }
        if (isFind && transContext != null && state == FileConstants.STATE_SUSPENDED) {
            // Sent outside the lock, after the resume has already been handed to the pool.
            onStateChanged(transContext, FileConstants.STATE_INIT);
        }

        if (!isFind) {
            return FileConstants.TASK_NOT_FOUND;
        }
        return FileConstants.TASK_OK;
    }

    /**
     * Maps the key to an id and then delegates. For an unknown key, getTaskId's negative result is
     * returned unchanged. Calling the synchronized id-based method while holding the lock works
     * because Java monitors are reentrant.
     */
    public synchronized int stop(String key) {
        int ret = getTaskId(key);
        if (ret > 0) {
            ret = stop(ret);
        }
        return ret;
    }

    public synchronized int suspend(String key) {
        int ret = getTaskId(key);
        if (ret > 0) {
            ret = suspend(ret);
        }
        return ret;
    }

    public synchronized int resume(String key) {
        int ret = getTaskId(key);
        if (ret > 0) {
            ret = resume(ret);
        }
        return ret;
    }

    /**
     * Exact string match, since compareTo returns 0 only for equal strings; -4 comes back when no
     * task holds the key.
     */
    public synchronized int getTaskId(String key) {
        int taskId = -4;
        Set<String> keySet = mTasks.keySet();
        for (String task : keySet) {
            if (task.compareTo(key) == 0) {
                AbstractTask transTask = mTasks.get(task);
                taskId = transTask.getContext().getTaskId();
                break;
            }
        }
        return taskId;
    }

    /**
     * Runs on a pool thread and blocks in start() for the whole transfer, so whether to remove the
     * task is decided from the state the task ends in.
     */
    private class DownloadRunnable implements Runnable {
        private String mKey;
        private AbstractTask mTask;

        public DownloadRunnable(String key, AbstractTask task) {
            mKey = key;
            mTask = task;
        }

        @Override
        public void run() {
            // Registered before start(), so every state, progress and error event from the task
            // passes through this manager's inherited callback methods to its listeners.
            mTask.registerCallback(CoreTransferManager.this);
            mTask.start();
            // In any state other than STATE_SUSPENDED the task is unregistered and dropped, which
            // frees its key for a new request; a suspended task is kept for resume or stop.
            if (mTask.getContext().getState() != FileConstants.STATE_SUSPENDED) {
                mTask.unRegisterCallback(CoreTransferManager.this);
                removeTask(mKey);
            }
        }
    }

    /**
     * Same lifecycle as DownloadRunnable, used for both the part and the single upload task.
     */
    private class UploadRunnable implements Runnable {
        private String mKey;
        private AbstractTask mTask;

        public UploadRunnable(String key, AbstractTask task) {
            mKey = key;
            mTask = task;
        }

        @Override
        public void run() {
            mTask.registerCallback(CoreTransferManager.this);
            mTask.start();
            if (mTask.getContext().getState() != FileConstants.STATE_SUSPENDED) {
                mTask.unRegisterCallback(CoreTransferManager.this);
                removeTask(mKey);
            }
        }
    }

    private class ResumeRunnable implements Runnable {
        private String mKey;
        private AbstractTask mTask;

        public ResumeRunnable(String key, AbstractTask task) {
            mKey = key;
            mTask = task;
        }

        @Override
        public void run() {
            // The state is checked after resume() returns; if the task is suspended again it stays
            // in the map, still registered, for another resume.
            mTask.resume();
            if (mTask.getContext().getState() != FileConstants.STATE_SUSPENDED) {
                mTask.unRegisterCallback(CoreTransferManager.this);
                removeTask(mKey);
            }
        }
    }
}
