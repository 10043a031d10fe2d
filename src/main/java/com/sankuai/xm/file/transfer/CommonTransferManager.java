/*
 * Starts image, file, audio and video uploads and downloads, plus third-party image and file
 * uploads, as background tasks, and stops them by local path or download URL. Each start method
 * first checks its arguments. Then, under this object's lock, it rejects a key already in use,
 * takes the next id from sTaskId, builds and prepares the task, stamps the key and id on its
 * context and records it with addTask. Outside the lock it reports STATE_INIT through
 * onStateChanged and hands an UploadRunnable or DownloadRunnable to ThreadPoolScheduler. The
 * runnable makes this manager the task's callback, runs the task, then unregisters and removes it,
 * except for a suspended download.
 */
package com.sankuai.xm.file.transfer;

import android.text.TextUtils;

import com.sankuai.xm.file.FileConstants;
import com.sankuai.xm.file.transfer.download.im.AudioDownloadTask;
import com.sankuai.xm.file.transfer.download.im.FileDownloadTask;
import com.sankuai.xm.file.transfer.download.im.ImageDownloadTask;
import com.sankuai.xm.file.transfer.download.im.SimpleDownloadTask;
import com.sankuai.xm.file.transfer.download.im.VideoDownloadTask;
import com.sankuai.xm.file.transfer.upload.apps.AppsPartFileUploadTask;
import com.sankuai.xm.file.transfer.upload.apps.AppsPartImageUploadTask;
import com.sankuai.xm.file.transfer.upload.apps.AppsSingleFileUploadTask;
import com.sankuai.xm.file.transfer.upload.apps.AppsSingleImageUploadTask;
import com.sankuai.xm.file.transfer.upload.im.IMAudioUploadTask;
import com.sankuai.xm.file.transfer.upload.im.IMImageUploadTask;
import com.sankuai.xm.file.transfer.upload.im.IMPartFileUploadTask;
import com.sankuai.xm.file.transfer.upload.im.IMSingleFileUploadTask;
import com.sankuai.xm.file.transfer.upload.im.IMVideoUploadTask;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.io.File;
import java.util.Set;

public class CommonTransferManager extends TransferManager {

    /**
     * Passed to ThreadPoolScheduler.runOnPoolThread as its second argument by every IM upload and
     * download; the third-party uploads pass 5 in that position instead.
     */
    protected static final int DEFAULT_IM_THREAD_COUNT = 3;

    /**
     * Fills in fromAppId and toAppId as 1 each: uploadImage(p, b, s, true, false, false, "jpg")
     * runs as uploadImage(p, b, s, true, false, false, "jpg", 1, 1).
     */
    public int uploadImage(String path, int businessId, long sessionId, boolean big, boolean thumb, boolean originAsBig, String ext) {
        return uploadImage(path, businessId, sessionId, big, thumb, originAsBig, ext, 1, 1);
    }

    /**
     * 上传图片
     *
     * @param path        路径
     * @param businessId  业务Id
     * @param sessionId   业务附属id
     * @param big         是否上传大图
     * @param thumb       是否上传缩略图
     * @param originAsBig 是否以原图作为大图
     * @param ext         文件后缀
     * @return taskId
     */
    public int uploadImage(String path, int businessId, long sessionId, boolean big, boolean thumb, boolean originAsBig, String ext, int fromAppId, int toAppId) {
        // The result is either the id taken from sTaskId or one of the FileConstants codes
        // TASK_INVALID_PARAM or TASK_CONFLICT, so callers check for those codes before treating
        // the value as a task id.
        int result = 0;
        // Both an empty path and a path naming no existing file are rejected before the lock is
        // taken, so no id is used up.
        if (TextUtils.isEmpty(path)) {
            return FileConstants.TASK_INVALID_PARAM;
        } else {
            File f = new File(path);
            if (!f.exists())
                return FileConstants.TASK_INVALID_PARAM;
        }
        // Upload keys join path and session id: "/sdcard/a.jpg" with sessionId 42 gives
        // "/sdcard/a.jpg42". The same file can therefore upload to two sessions at once, but not
        // twice to one session.
        String key = getKey(path, sessionId);
        IMImageUploadTask task;
        // The conflict check, the id increment and addTask share one lock, so two threads with the
        // same key cannot both pass isContainTask and register duplicate tasks.
        synchronized (this) {
            if (isContainTask(key)) {
                result = FileConstants.TASK_CONFLICT;
                return result;
            }
            // 添加任务
            result = ++sTaskId;
            task = new IMImageUploadTask(businessId, sessionId, path, fromAppId, toAppId);
            task.setSuffix(ext);
            task.setBig(big);
            task.setThumb(thumb);
            task.setOriginAsBig(originAsBig);
            // prepareContext runs after the suffix and image flags are set and before
            // getContext(), whose key and task id are filled in next.
            task.prepareContext();
            task.getContext().setKey(key);
            task.getContext().setTaskId(result);
            addTask(key, task);
        }
        // Reported outside the lock, after the task is in the table and before it is scheduled.
        // The callback that carries later states is registered only when UploadRunnable.run
        // begins.
        onStateChanged(task.getContext(), FileConstants.STATE_INIT);
        UploadRunnable uploadRunnable = new UploadRunnable(key, task);
        // All IM uploads pass 2 as the first argument, IM downloads pass 3 and third-party uploads
        // pass 1.
        ThreadPoolScheduler.getInstance().runOnPoolThread(2, DEFAULT_IM_THREAD_COUNT, uploadRunnable);
        return result;
    }


    /**
     * Short form with an empty name and cachePath; the task is still keyed by urlLocalPath.
     */
    public int downloadImage(long length, String urlLocalPath, String downloadUrl) {
        return downloadImage("", length, urlLocalPath, "", downloadUrl);
    }

    /**
     * 下载图片
     *
     * @param name          原始文件名字
     * @param length        文件长度
     * @param urlLocalPath  本地路径
     * @param downloadUrl   下载路径
     * @param cachePath     缓存路径
     * @return taskId
     */
    public int downloadImage(String name, long length, String urlLocalPath, String cachePath, String downloadUrl) {
        // Returns TASK_INVALID_PARAM when urlLocalPath or downloadUrl is empty, and TASK_CONFLICT
        // when urlLocalPath is already a key; otherwise the new id.
        int result = 0;
        if (TextUtils.isEmpty(urlLocalPath) || TextUtils.isEmpty(downloadUrl)) {
            return FileConstants.TASK_INVALID_PARAM;
        }
        ImageDownloadTask task;
        synchronized (this) {
            // Downloads are keyed by urlLocalPath alone, not by URL or session. Two URLs aimed at
            // one local path conflict, while one URL may be fetched to two different paths at
            // once.
            if (isContainTask(urlLocalPath)) {
                result = FileConstants.TASK_CONFLICT;
                return result;
            }
            // 添加任务
            result = ++sTaskId;
            task = new ImageDownloadTask(name, length, urlLocalPath, cachePath, downloadUrl);
            task.prepareContext();
            task.getContext().setKey(urlLocalPath);
            task.getContext().setTaskId(result);
            addTask(urlLocalPath, task);
        }
        onStateChanged(task.getContext(), FileConstants.STATE_INIT);
        DownloadRunnable uploadRunnable = new DownloadRunnable(urlLocalPath, task);
        ThreadPoolScheduler.getInstance().runOnPoolThread(3, DEFAULT_IM_THREAD_COUNT, uploadRunnable);
        return result;
    }

    /**
     * Short form that passes 1 for both fromAppId and toAppId.
     */
    public int uploadFile(String path, int businessId, long sessionId, String ext) {
        return uploadFile(path, businessId, sessionId, ext, 1, 1);
    }

    /**
     * 上传文件
     *
     * @param path       路径
     * @param businessId 业务Id
     * @param sessionId  业务附属id
     * @param ext        文件后缀
     * @return taskId
     */
    public int uploadFile(String path, int businessId, long sessionId, String ext, int fromAppId, int toAppId) {
        // Same results as uploadImage: TASK_INVALID_PARAM for an empty or missing path,
        // TASK_CONFLICT for a key in use, otherwise the new id.
        int result = 0;
        if (TextUtils.isEmpty(path)) {
            return FileConstants.TASK_INVALID_PARAM;
        } else {
            File f = new File(path);
            if (!f.exists())
                return FileConstants.TASK_INVALID_PARAM;
        }
        String key = getKey(path, sessionId);
        AbstractTask task;
        synchronized (this) {
            if (isContainTask(key)) {
                result = FileConstants.TASK_CONFLICT;
                return result;
            }
            // 添加任务
            result = ++sTaskId;
            // The size is read inside the lock. File.length() gives 0 for a file deleted since the
            // exists() check, so such a file takes the single-upload branch.
            File f = new File(path);
            // 超过 30MB 的文件分片上传
            if (f.length() > 31457280L) {
                task = new IMPartFileUploadTask(businessId, sessionId, path, fromAppId, toAppId);
                ((IMPartFileUploadTask)task).setSuffix(ext);
                // Both branches prepare the context and stamp key and id the same way; only the
                // task class differs.
                task.prepareContext();
                task.getContext().setKey(key);
                task.getContext().setTaskId(result);
            } else {
                task = new IMSingleFileUploadTask(businessId, sessionId, path, fromAppId, toAppId);
                ((IMSingleFileUploadTask) task).setSuffix(ext);
                task.prepareContext();
                task.getContext().setKey(key);
                task.getContext().setTaskId(result);
            }
            // Registered under the path-plus-session key from getKey, the same key UploadRunnable
            // later removes.
            addTask(key, task);
        }
        onStateChanged(task.getContext(), FileConstants.STATE_INIT);
        UploadRunnable uploadRunnable = new UploadRunnable(key, task);
        ThreadPoolScheduler.getInstance().runOnPoolThread(2, DEFAULT_IM_THREAD_COUNT, uploadRunnable);
        return result;
    }

    /**
     * Short form with an empty name and cachePath.
     */
    public int downloadFile(long length, String urlLocalPath, String downloadUrl) {
        return downloadFile("", length, urlLocalPath, "", downloadUrl);
    }

    /**
     * 下载文件
     *
     * @param name          原始文件名字
     * @param length        文件长度
     * @param urlLocalPath  本地路径
     * @param downloadUrl   下载路径
     * @param cachePath     缓存路径
     * @return taskId
     */
    public int downloadFile(String name, long length, String urlLocalPath, String cachePath, String downloadUrl) {
        int result = 0;
        if (TextUtils.isEmpty(urlLocalPath) || TextUtils.isEmpty(downloadUrl)) {
            return FileConstants.TASK_INVALID_PARAM;
        }
        FileDownloadTask task;
        synchronized (this) {
            // Keyed by urlLocalPath, as in downloadImage, so a pending download of any kind to
            // this path blocks this one.
            if (isContainTask(urlLocalPath)) {
                result = FileConstants.TASK_CONFLICT;
                return result;
            }
            // 添加任务
            result = ++sTaskId;
            task = new FileDownloadTask(name, length, urlLocalPath, cachePath, downloadUrl);
            task.prepareContext();
            task.getContext().setKey(urlLocalPath);
            task.getContext().setTaskId(result);
            addTask(urlLocalPath, task);
        }
        onStateChanged(task.getContext(), FileConstants.STATE_INIT);
        DownloadRunnable uploadRunnable = new DownloadRunnable(urlLocalPath, task);
        ThreadPoolScheduler.getInstance().runOnPoolThread(3, DEFAULT_IM_THREAD_COUNT, uploadRunnable);
        return result;
    }

    /**
     * Short form that passes 1 for both fromAppId and toAppId.
     */
    public int uploadAudio(String path, int businessId, long sessionId) {
        return uploadAudio(path, businessId, sessionId, 1, 1);
    }

    /**
     * 上传音频文件
     *
     * @param path       路径
     * @param businessId 业务Id
     * @param sessionId  业务附属id
     * @return taskId
     */
    public int uploadAudio(String path, int businessId, long sessionId, int fromAppId, int toAppId) {
        int result = 0;
        // Unlike uploadImage and uploadFile, only emptiness is checked here; whether the file
        // exists is left to IMAudioUploadTask.
        if (TextUtils.isEmpty(path)) {
            return FileConstants.TASK_INVALID_PARAM;
        }
        String key = getKey(path, sessionId);
        IMAudioUploadTask task;
        synchronized (this) {
            if (isContainTask(key)) {
                result = FileConstants.TASK_CONFLICT;
                return result;
            }
            // 添加任务
            result = ++sTaskId;
            task = new IMAudioUploadTask(businessId, sessionId, path, fromAppId, toAppId);
            task.prepareContext();
            task.getContext().setKey(key);
            task.getContext().setTaskId(result);
            addTask(key, task);
        }
        onStateChanged(task.getContext(), FileConstants.STATE_INIT);
        UploadRunnable uploadRunnable = new UploadRunnable(key, task);
        ThreadPoolScheduler.getInstance().runOnPoolThread(2, DEFAULT_IM_THREAD_COUNT, uploadRunnable);
        return result;
    }

    public int downloadAudio(long length, String urlLocalPath, String downloadUrl) {
        return downloadAudio("", length, urlLocalPath, "", downloadUrl);
    }

    /**
     * 下载Audio
     *
     * @param name          原始文件名字
     * @param length        文件长度
     * @param urlLocalPath  本地路径
     * @param downloadUrl   下载路径
     * @param cachePath     缓存路径
     * @return taskId
     */
    public int downloadAudio(String name, long length, String urlLocalPath, String cachePath, String downloadUrl) {
        int result = 0;
        if (TextUtils.isEmpty(urlLocalPath) || TextUtils.isEmpty(downloadUrl)) {
            return FileConstants.TASK_INVALID_PARAM;
        }
        AudioDownloadTask task;
        synchronized (this) {
            if (isContainTask(urlLocalPath)) {
                result = FileConstants.TASK_CONFLICT;
                return result;
            }
            // 添加任务
            result = ++sTaskId;
            task = new AudioDownloadTask(name, length, urlLocalPath, cachePath, downloadUrl);
            task.prepareContext();
            task.getContext().setKey(urlLocalPath);
            task.getContext().setTaskId(result);
            addTask(urlLocalPath, task);
        }
        onStateChanged(task.getContext(), FileConstants.STATE_INIT);
        DownloadRunnable uploadRunnable = new DownloadRunnable(urlLocalPath, task);

        ThreadPoolScheduler.getInstance().runOnPoolThread(3, DEFAULT_IM_THREAD_COUNT, uploadRunnable);
        return result;
    }

    /**
     * Short form that passes 1 for both fromAppId and toAppId.
     */
    public int uploadVideo(String path, int businessId, long sessionId, boolean buildPic) {
        return uploadVideo(path, businessId, sessionId, buildPic, 1, 1);
    }

    /**
     * 上传视频文件
     *
     * @param path        路径
     * @param businessId  业务Id
     * @param sessionId   业务附属id
     * @param buildPic   是否生成视频第一帧图片
     * @return taskId
     */
    public int uploadVideo(String path, int businessId, long sessionId, boolean buildPic, int fromAppId, int toAppId) {
        int result = 0;
        // As in uploadAudio, only emptiness is checked; a path naming no file still gets an id and
        // a task.
        if (TextUtils.isEmpty(path)) {
            return FileConstants.TASK_INVALID_PARAM;
        }
        String key = getKey(path, sessionId);
        IMVideoUploadTask task;
        synchronized (this) {
            if (isContainTask(key)) {
                result = FileConstants.TASK_CONFLICT;
                return result;
            }
            // 添加任务
            result = ++sTaskId;
            task = new IMVideoUploadTask(businessId, sessionId, path, fromAppId, toAppId);
            // buildPic reaches the task through setScreenshot before prepareContext, like the
            // other task options.
            task.setScreenshot(buildPic);
            task.prepareContext();
            task.getContext().setKey(key);
            task.getContext().setTaskId(result);
            addTask(key, task);
        }
        onStateChanged(task.getContext(), FileConstants.STATE_INIT);
        UploadRunnable uploadRunnable = new UploadRunnable(key, task);
        ThreadPoolScheduler.getInstance().runOnPoolThread(2, DEFAULT_IM_THREAD_COUNT, uploadRunnable);
        return result;
    }

    public int downloadVideo(long length, String urlLocalPath, String downloadUrl) {
        return downloadVideo("", length, urlLocalPath, "", downloadUrl);
    }

    /**
     * 下载Video
     *
     * @param name          原始文件名字
     * @param length        文件长度
     * @param urlLocalPath  本地路径
     * @param downloadUrl   下载路径
     * @param cachePath     缓存路径
     * @return taskId
     */
    public int downloadVideo(String name, long length, String urlLocalPath, String cachePath, String downloadUrl) {
        int result = 0;
        if (TextUtils.isEmpty(urlLocalPath) || TextUtils.isEmpty(downloadUrl)) {
            return FileConstants.TASK_INVALID_PARAM;
        }
        VideoDownloadTask task;
        synchronized (this) {
            if (isContainTask(urlLocalPath)) {
                result = FileConstants.TASK_CONFLICT;
                return result;
            }
            // 添加任务
            result = ++sTaskId;
            task = new VideoDownloadTask(name, length, urlLocalPath, cachePath, downloadUrl);
            task.prepareContext();
            task.getContext().setKey(urlLocalPath);
            task.getContext().setTaskId(result);
            addTask(urlLocalPath, task);
        }
        onStateChanged(task.getContext(), FileConstants.STATE_INIT);
        DownloadRunnable uploadRunnable = new DownloadRunnable(urlLocalPath, task);
        ThreadPoolScheduler.getInstance().runOnPoolThread(3, DEFAULT_IM_THREAD_COUNT, uploadRunnable);
        return result;
    }

    /**
     * Uses an empty microAppKey, app ids of 1 and companyId -1; the key is built from microAppId.
     */
    public int uploadThirdPartyImage(String path, long microAppId, boolean big, boolean thumb, String ext) {
        return uploadThirdPartyImage(path, microAppId, "", big, thumb, ext, 1, 1, -1L);
    }

    /**
     * microAppId is -1, so "/sdcard/a.png" is keyed as "/sdcard/a.png-1". Two uploads of one path
     * with different microAppKey values therefore conflict.
     */
    public int uploadThirdPartyImage(String path, String microAppKey, boolean big, boolean thumb, String ext) {
        return uploadThirdPartyImage(path, -1L, microAppKey, big, thumb, ext, 1, 1, -1L);
    }

    /**
     * Same defaults as the shorter forms: app ids 1 and companyId -1.
     */
    public int uploadThirdPartyImage(String path, long microAppId, String microAppKey, boolean big, boolean thumb, String ext) {
        return uploadThirdPartyImage(path, microAppId, microAppKey, big, thumb, ext, 1, 1, -1L);
    }

    public int uploadThirdPartyImage(String path, long microAppId, String microAppKey, boolean big, boolean thumb, String ext, int fromAppId, int toAppId, long companyId) {
        // Returns TASK_INVALID_PARAM for an empty or missing path, TASK_CONFLICT when the path
        // plus microAppId key is in use, otherwise the new id.
        int result = 0;
        if (TextUtils.isEmpty(path)) {
            return FileConstants.TASK_INVALID_PARAM;
        } else {
            File f = new File(path);
            if (!f.exists())
                return FileConstants.TASK_INVALID_PARAM;
        }
        AbstractTask task;
        // The key uses microAppId only; microAppKey and companyId play no part in conflict
        // detection.
        String key = getKey(path, microAppId);
        synchronized (this) {
            if (isContainTask(key)) {
                result = FileConstants.TASK_CONFLICT;
                return result;
            }
            // 添加任务
            result = ++sTaskId;
            File f = new File(path);
            // 超过 20MB 的图片分片上传
            if (f.length() > 20971520L) {
                // Both Apps image classes get the same arguments, with a fixed 100 first. big and
                // thumb are applied, but this path has no originAsBig option.
                task = new AppsPartImageUploadTask(100, microAppId, microAppKey, path, fromAppId, toAppId, companyId);
                ((AppsPartImageUploadTask) task).setSuffix(ext);
                ((AppsPartImageUploadTask) task).setBig(big);
                ((AppsPartImageUploadTask) task).setThumb(thumb);
                task.prepareContext();
                ((AppsPartImageUploadTask) task).getContext().setKey(key);
                ((AppsPartImageUploadTask) task).getContext().setTaskId(result);
            } else {
                task = new AppsSingleImageUploadTask(100, microAppId, microAppKey, path, fromAppId, toAppId, companyId);
                ((AppsSingleImageUploadTask) task).setSuffix(ext);
                ((AppsSingleImageUploadTask) task).setBig(big);
                ((AppsSingleImageUploadTask) task).setThumb(thumb);
                task.prepareContext();
                ((AppsSingleImageUploadTask) task).getContext().setKey(key);
                ((AppsSingleImageUploadTask) task).getContext().setTaskId(result);
            }
            addTask(key, task);
        }
        onStateChanged(task.getContext(), FileConstants.STATE_INIT);
        UploadRunnable uploadRunnable = new UploadRunnable(key, task);
        // Third-party uploads use pool arguments 1 and 5 instead of 2 and DEFAULT_IM_THREAD_COUNT.
        ThreadPoolScheduler.getInstance().runOnPoolThread(1, 5, uploadRunnable);
        return result;
    }

    /**
     * Keyed by microAppId, with an empty microAppKey, app ids of 1 and companyId -1.
     */
    public int uploadThirdPartyFile(String path, long microAppId, String ext) {
        return uploadThirdPartyFile(path, microAppId, "", ext, 1, 1, -1L);
    }

    /**
     * microAppId -1 makes the key the path followed by "-1", as in the matching image overload.
     */
    public int uploadThirdPartyFile(String path, String microAppKey, String ext) {
        return uploadThirdPartyFile(path, -1L, microAppKey, ext, 1, 1, -1L);
    }

    /**
     * Forwards companyId, with 1 for both fromAppId and toAppId.
     */
    public int uploadThirdPartyFile(String path, long microAppId, String microAppKey, String ext, long companyId) {
        return uploadThirdPartyFile(path, microAppId, microAppKey, ext, 1, 1, companyId);
    }

    public int uploadThirdPartyFile(String path, long microAppId, String microAppKey, String ext, int fromAppId, int toAppId, long companyId) {
        int result = 0;
        if (TextUtils.isEmpty(path)) {
            return FileConstants.TASK_INVALID_PARAM;
        } else {
            File f = new File(path);
            if (!f.exists())
                return FileConstants.TASK_INVALID_PARAM;
        }
        AbstractTask task;
        String key = getKey(path, microAppId);
        synchronized (this) {
            if (isContainTask(key)) {
                result = FileConstants.TASK_CONFLICT;
                return result;
            }
            // 添加任务
            result = ++sTaskId;
            File f = new File(path);
            // 超过 20MB 的文件分片上传
            if (f.length() > 20971520L) {
                task = new AppsPartFileUploadTask(100, microAppId, microAppKey, path, fromAppId, toAppId, companyId);
                ((AppsPartFileUploadTask) task).setSuffix(ext);
                task.prepareContext();
                ((AppsPartFileUploadTask) task).getContext().setKey(key);
                ((AppsPartFileUploadTask) task).getContext().setTaskId(result);
            } else {
                task = new AppsSingleFileUploadTask(100, microAppId, microAppKey, path, fromAppId, toAppId, companyId);
                ((AppsSingleFileUploadTask) task).setSuffix(ext);
                task.prepareContext();
                ((AppsSingleFileUploadTask) task).getContext().setKey(key);
                ((AppsSingleFileUploadTask) task).getContext().setTaskId(result);
            }
            addTask(key, task);
        }
        onStateChanged(task.getContext(), FileConstants.STATE_INIT);
        UploadRunnable uploadRunnable = new UploadRunnable(key, task);
        ThreadPoolScheduler.getInstance().runOnPoolThread(1, 5, uploadRunnable);
        return result;
    }

    /**
     * Matches on each task context's local path rather than the table key, so it finds uploads
     * (keyed by path plus id) and downloads (keyed by local path) alike. It holds the same lock as
     * the start methods.
     */
    public synchronized int stop(String path) {
        int result = 0;
        if (TextUtils.isEmpty(path)) {
            return FileConstants.TASK_INVALID_PARAM;
        }
        boolean flag = false;
        Set<String> keys = mTasks.keySet();
        // Only the first matching task is stopped. The loop breaks right after mTasks.remove, so
        // the key set is not iterated further once the map has changed.
        for (String key : keys) {
            AbstractTask t = mTasks.get(key);
            if (path.equals(t.getContext().getLocalPath())) {
                flag = true;
                t.stop();
                // Unregistered before removal, so the stopped task's later state changes no longer
                // reach this manager. Its runnable will still call removeTask for a key that is
                // already gone.
                t.unRegisterCallback(this);
                mTasks.remove(key);
                break;
            }
        }
        // TASK_NOT_FOUND when nothing matched, 0 when a task was stopped.
        if (!flag) {
            result = FileConstants.TASK_NOT_FOUND;
        }
        return result;
    }

    /**
     * Matches downloadUrl against getUrl() of SimpleDownloadTask entries; the first match is
     * stopped, unregistered and removed as in stop.
     */
    public synchronized int stopDownload(String downloadUrl) {
        int result = 0;
        if (TextUtils.isEmpty(downloadUrl)) {
            return FileConstants.TASK_INVALID_PARAM;
        }
        boolean flag = false;
        Set<String> keys = mTasks.keySet();
        for (String key : keys) {
            AbstractTask task = mTasks.get(key);
            // 上传任务与下载任务共用一个表，跳过非下载任务
            if (!(task instanceof SimpleDownloadTask)) {
                continue;
            }
            SimpleDownloadTask t = (SimpleDownloadTask) task;
            if (downloadUrl.equals(t.getUrl())) {
                flag = true;
                t.stop();
                t.unRegisterCallback(this);
                mTasks.remove(key);
                break;
            }
        }
        // TASK_NOT_FOUND when no SimpleDownloadTask had this URL, otherwise 0.
        if (!flag) {
            result = FileConstants.TASK_NOT_FOUND;
        }
        return result;
    }

    /**
     * Builds every upload key. The second part is the session id for IM uploads and the micro-app
     * id for third-party uploads, appended in decimal with no separator.
     */
    private String getKey(String path, long sessionId) {
        return path + String.valueOf(sessionId);
    }

    /**
     * Runs one upload on a pool thread, carrying the table key so the entry can be removed when
     * the task finishes.
     */
    private class UploadRunnable implements Runnable {
        private String mKey;
        private AbstractTask mTask;

        public UploadRunnable(String key, AbstractTask task) {
            this.mKey = key;
            this.mTask = task;
        }

        @Override
        public void run() {
            // The callback is registered on the pool thread just before start, so states raised
            // during start reach this manager.
            mTask.registerCallback(CommonTransferManager.this);
            mTask.start();
            // Runs once start returns, whatever the outcome, so an upload stays tracked under its
            // key only while start runs.
            mTask.unRegisterCallback(CommonTransferManager.this);
            removeTask(mKey);
        }
    }

    /**
     * Same as UploadRunnable, except that a download left in STATE_SUSPENDED is not cleaned up.
     */
    private class DownloadRunnable implements Runnable {
        private String mKey;
        private AbstractTask mTask;

        public DownloadRunnable(String key, AbstractTask task) {
            this.mKey = key;
            this.mTask = task;
        }

        @Override
        public void run() {
            mTask.registerCallback(CommonTransferManager.this);
            mTask.start();
            // 状态 4 时任务保留在表中并保持回调
            if (mTask.getContext().getState() != FileConstants.STATE_SUSPENDED) {
                mTask.unRegisterCallback(CommonTransferManager.this);
                removeTask(mKey);
            }
        }
    }
}
