/*
 * Downloads one file on behalf of a group of DownloadTasks that share it, and reports the outcome
 * to every task still open. addTask merges each task's wifi, retry, priority and progress settings
 * into the cell, wraps the task in a Session and posts it to a shared session thread, where the
 * Session can send a late start callback and arm an expiry timer. execute (reached through run)
 * loads or creates a BreakPointModel, skips the network when a complete file already exists, and
 * otherwise loops over attempts that write the response into a RandomAccessFile while saving
 * resume progress. Success and failure go through onCellFinish or onCellFail, and cancel and
 * expiry paths post failure callbacks on a second shared thread. isFinish, cellStatus and
 * runningSessions are guarded by SYNC, and the first path to set isFinish is the only one that
 * notifies tasks.
 */
package com.dianping.starman;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dianping.starman.action.AsyncDownLoanderLisenter;
import com.dianping.starman.action.DownloadCellAction;
import com.dianping.starman.action.DownloadConnectionAction;
import com.dianping.starman.breakpoint.BreakPointModel;
import com.dianping.starman.listener.DownloadCellListener;
import com.dianping.starman.util.ByteArrayPool;
import com.dianping.starman.util.Log;
import com.dianping.starman.util.NetworkUtil;
import com.dianping.starman.util.Utiltool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.security.cert.CertPathValidatorException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class represents a physical file request corresponding to multiple request logic.
 * Segmented download, breakpoint continuation operations, including the number of calls
 * to create a Factory (HTTP, HTTPS) were called in this class.
 * 逻辑文件请求类， 该类中包含断点续传， 业务逻辑相关信息， 断点分段下载，网络请求连接建立， 以及Callback回调，都在该类里面执行
 * <p/>
 * 同个文件的下载会被封装到一个DownloadCell中， 因此DownloadCell并不是单个请求任务， 封装了该下载任务下的所有Task列表.
 */

public class DownloadCell implements DownloadCellAction, DownloadCellListener, Comparable<DownloadCell>,
                                    AsyncDownLoanderLisenter {

    /**
     * "rws" makes RandomAccessFile write content and metadata to storage on every write, so bytes
     * on disk keep pace with the breakpoint position saved after each chunk.
     */
    private static final String RANDOM_ACCESS_FILE_MODEL = "rws";
    /**
     * Size of the buffer start borrows from the pool; each inputStream.read fills at most this
     * many bytes before one write and one breakpoint save.
     */
    private static final int BUFFER_LENGTH = 1024 * 300; // 300K
    private static final int MAX_NUMBER = 10;
    /**
     * Lower bound in milliseconds for the progress interval; updateDownloadCell raises any task
     * interval at or below it to this value.
     */
    private static final int MIX_INTERVAL_CALLBACK_TIME = 100; // 100ms

    /**
     * Guards runningSessions, isFinish, cellStatus and per-task status changes; the callbacks to
     * outside code run after this lock is released.
     */
    private final Object SYNC = new Object(); // thread synchronized
    /**
     * Shared by every cell because it is static; mHandler posts Session runnables here, so the
     * start and expiry timers of all cells run on this one thread.
     */
    private static HandlerThread mSessionHandlerThread = new HandlerThread("StarmanSessionLoop"); //异步处理List<Session>
    /**
     * Shared by every cell; the onAsyncTask* methods post to it through mAsyncHandlerThreadLocal,
     * so those callbacks run here in the order they were posted.
     */
    private static HandlerThread mAsyncHandlerThread = new HandlerThread("StarmanDownloadCellLoop"); //回调异步线程
    /**
     * Static pool shared by all cells; start borrows one buffer per attempt and returns it in its
     * finally block.
     */
    private static final ByteArrayPool byteArrayPool = new ByteArrayPool(MAX_NUMBER); // 缓存10个缓存数组

    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_FAIL = 2;

    /**
     * Only ever switched from false to true by updateDownloadCell, so one wifi-only task makes the
     * whole cell wifi-only; execute rereads it on every attempt.
     */
    volatile boolean isWifiRequired; // mark bit

    static {
        // Runs once, before any constructor, so both loopers exist when the instance Handlers call
        // getLooper.
        mSessionHandlerThread.start();
        mAsyncHandlerThread.start();
    }

    /**
     * url is the original address, used for the breakpoint model and the etag check; requestUrl
     * starts out equal and is replaced by a redirect Location in onExecuteNetwork.
     */
    volatile String url;
    private volatile String taskId;
    private volatile String requestUrl;
    /**
     * Upper bound on attempts in execute: a value of 3 gives three attempts, while 0 or 1 both
     * give one.
     */
    private volatile int retry;
    private volatile String fileDirectory;
    private volatile String fileName;
    volatile Map<String, List<String>> header;
    private volatile int priority;
    volatile boolean isCallBackProcess;
    private volatile boolean isSupportBreakPoint = false;
    /**
     * Stays 0 until the first updateDownloadCell, which always leaves it at
     * MIX_INTERVAL_CALLBACK_TIME or higher.
     */
    private volatile int intervalCallbackProcess;
    /**
     * When true, execute deletes any existing file and downloads from scratch, whatever
     * checkBreakPointModel decided.
     */
    volatile boolean isRestoreDownload;

    /**
     * Moves NONE, START, RUNNING (on the first progress callback) and then FINISH or CANCEL;
     * Session.updateTaskStatus reads RUNNING to decide whether a task that joins late needs its
     * own start callback.
     */
    private volatile DownloadCellStatus cellStatus = DownloadCellStatus.NONE; //任务状态
    volatile DownloadTask.DOWNLOAD_TASK_TYPE downloadTaskStatus; //用户状态
    /**
     * Set by cancelAllTask and doneDownloadCell; execute and onExecuteNetwork check it between
     * steps so that a running download stops.
     */
    volatile boolean canceled; //该DownloadCell是否已经被取消
    /**
     * Cancel and expiry paths tell the dispatcher that the cell is done only for SYNC_QUEUE or
     * READY_QUEUE.
     */
    private volatile DOWNLOAD_CELL_QUEUE_TYPE downloadcellQueueType = DOWNLOAD_CELL_QUEUE_TYPE.NONE;

    /**
     * Set once, under SYNC, by whichever of fail, finish, cancel-all or doneDownloadCell runs
     * first; after that addTask refuses and the cell callbacks notify no task.
     */
    volatile boolean isFinish; //该DownloadCell是否已经被执行完成
    // Session是同个下载DownloadCell中不同的请求，异步操作该list队列
    private volatile SparseArray<Session> runningSessions = new SparseArray<Session>(); /* List<Session> */

    /**
     * Final path reported to tasks on finish or fail; processPath is the file actually written and
     * is the path reported during progress.
     */
    volatile String absolutePath;
    volatile String processPath;

    /**
     * Starts at -1, takes the model's total in inflateBreakPointModel, then Content-Length from
     * each response, and finally the model total after completion.
     */
    private long fileTotalLength = -1;

    /**
     * Counts onExecuteNetwork calls within one attempt, redirects included; start resets it to 0.
     */
    private volatile int redirectTimes = 0; //当前网络请求重定向的次数
    private boolean isSupportRedirect = true; //是否支持重定向
    //http错误code code
    private int statusCode;

    /**
     * Most recent exception thrown by an attempt in execute; passed to the debug monitor and used
     * to map statusCode.
     */
    private Throwable _exception = null;

    //Cell处理队列
    private Handler mHandler = new Handler(mSessionHandlerThread.getLooper());
    //Cell回调处理队列
    private Handler mAsyncHandlerThreadLocal = new Handler(mAsyncHandlerThread.getLooper());

    /**
     * @param task download task base class
     */
    DownloadCell(DownloadTask task) {
        // Copies the first task's settings; later tasks are merged only through
        // updateDownloadCell. If the task has no filename, its id is used instead, so a task with
        // id "42" is saved as "42".
        taskId = task.getId();
        url = task.getUrl();
        requestUrl = task.getUrl();
        retry = task.getRetry();
        fileDirectory = task.getFileDirectory();
        fileName =  TextUtils.isEmpty(task.getFilename()) ? String.valueOf(task.getId()) : task.getFilename();
        header = task.getHeaderMapFields();
        priority = task.getPriority();
        isCallBackProcess = task.isOpenIntervalCallbackProcess();
        isSupportBreakPoint = task.isSupportBreakPoint();
        isRestoreDownload = task.isRestoreDownload();
        absolutePath = task.getAbsolutePath();
        processPath = task.getProcessPath();
    }

    public String getTaskId() {
        return taskId;
    }

    void setDownloadCellQueueType(DOWNLOAD_CELL_QUEUE_TYPE type) {
        Log.d("starman setDownloadCellQueueType > " + type);
        downloadcellQueueType = type;
    }

    /**
     * Cell任务开始, 该DownloadCell的所有未结束任务都引导执行start回调方法
     */
    @Override
    public void onCellStart(DownloadCell cell) {

        // Takes a snapshot under the lock and iterates it outside the lock, so the dispatch
        // callbacks run without holding SYNC and tasks cancelled meanwhile do not disturb the
        // loop.
        SparseArray<Session> temp = null;
        synchronized (SYNC) {
            if (!isFinish) {
                cellStatus = DownloadCellStatus.START;
                temp = runningSessions.clone();
            }
        }

        if (temp != null) {

            for (int i = 0; i < temp.size(); i++) {
                Session session = temp.valueAt(i);

                boolean isNotify = false;
                synchronized (SYNC) {
                    // Rechecked per task under the lock, because a task may have been cancelled or
                    // expired after the snapshot; only tasks still open get a status change and a
                    // callback.
                    if (!session.task.isEnd()) {
                        session.task.setDownloadStatus(DownloadTask.DOWNLOAD_TASK_STATUS.START);
                        isNotify = true;
                    }
                }

                if (isNotify) {
                    DownloadCenter.instance().callbackDispatcher().dispatch().onTaskStart(session.task);
                }
            }
        }
    }

    /**
     * Cell任务执行过程中的回调
     * 1.当task任务被添加时，标志位isCallBackProcess是会根据task中的变化修改
     * 2.在用户调用addTask()时，最终还是调用onCellStart的，若没有打开执行状态，则不执行该方法
     * 3.对于相同的任务类型，出入的bit位都是一样的，例如同个资源加入了一个强行执行的task和一个普通task，那么该位是一定的bit位是一致的
     * 见 {@link}updateDownloadCell
     *
     * 调用时机：执行该cell请求后，切断出一定数量然后把数据 write(buffer, 0, bufferLength) 到物理文件时，每隔切片的
     * buffer都是分割的，这里回调该Cell中所有任务执行process状态
     *
     */
    @Override
    public void onCellProcess(DownloadCell cell, long curByte, long totalByte) {

        SparseArray<Session> temp = null;
        synchronized (SYNC) {
            // The cell-level flag is on if any task asked for progress; each task is then filtered
            // again by its own flag below.
            if (!isFinish && isCallBackProcess) {
                cellStatus = DownloadCellStatus.RUNNING;
                temp = runningSessions.clone();
            }
        }

        if (temp != null) {

            for (int i = 0; i < temp.size(); i++) {
                Session session = temp.valueAt(i);

                boolean isNotify = false;
                synchronized (SYNC) {
                    if (!session.task.isEnd() && session.task.isOpenIntervalCallbackProcess()) {
                        session.task.setFileTotalLength(fileTotalLength);
                        session.task.setDownloadStatus(DownloadTask.DOWNLOAD_TASK_STATUS.PROCESS);
                        // During progress tasks see processPath; finish and fail replace it with
                        // absolutePath.
                        session.task.setAbsolutePath(processPath);   //update cell member valiable`s state
                        isNotify = true;
                    }
                }

                //update real mean callback time
                if (isNotify) {
                    DownloadCenter.instance().callbackDispatcher().dispatch().onTaskProcess(session.task, curByte, totalByte);
                }
            }
        }
    }

    /**
     * 当失败的时候调用Cell失败， 将Cell状态设置为failure状态，并遍历所有数据状态修改为fail状态，最终调用到用户fail方法
     */
    @Override
    public void onCellFail(DownloadCell cell) {

        // Only the first finisher takes a snapshot, so later calls notify no task, though they
        // still call onFinishDownloadCellCallBack.
        SparseArray<Session> temp = null;
        synchronized (SYNC) {
            if (!isFinish) {
                isFinish = true;
                // Failure uses the CANCEL status, the same one used for cancellation.
                cellStatus = DownloadCellStatus.CANCEL;
                temp = runningSessions.clone();
            }
        }
        /* 任务失败，则通知DownloadDispater删除该缓存的记录 */
        onFinishDownloadCellCallBack();

        if (temp != null) {

            for (int i = 0; i < temp.size(); i++) {

                boolean isNotify = false;
                Session session = temp.valueAt(i);

                synchronized (SYNC) {
                    if (!session.task.isEnd()) {
                        // set info
                        session.task.setStatusCode(statusCode);
                        session.task.setAbsolutePath(absolutePath);
                        session.task.setDownloadStatus(DownloadTask.DOWNLOAD_TASK_STATUS.CANCEL);
                        isNotify = true;
                    }
                }

                // Removes the session's pending expiry post, so the expiry cannot fire after this
                // failure callback.
                unScheduleRun(session);

                if (isNotify) {
                    // These callbacks run on the thread that called execute, not on the async
                    // callback thread.
                    printfDownloadTaskResult(session.task, RESULT_FAIL);
                    DownloadCenter.instance().callbackDispatcher().dispatch().onTaskFail(session.task);
                }
            }
        }
    }

    /**
     * 在debug模式时ude 打印
     * task 任务结果
     * @param task
     * @param status
     */
    private void printfDownloadTaskResult(DownloadTask task,int status) {
        // Does nothing unless StarmanConfig debug is on; then it calls task.intervalTime() before
        // reading getIntervalTime and passes the cell's last exception to the monitor.
        if (StarmanConfig.getDebug()) {
            task.intervalTime();
            if (status == RESULT_SUCCESS) {
                DownloadCenter.instance().downloadMonitor().printfDownloadTaskSuccess(task.getUrl(),
                        task.getStatusCode(), task.getIntervalTime(), task.getFileTotalLength(),_exception);
            } else if (status == RESULT_FAIL) {
                DownloadCenter.instance().downloadMonitor().printfDownloadTaskFail(task.getUrl(),
                        task.getStatusCode(), task.getIntervalTime(),task.getFileTotalLength(),_exception);
            }
        }
    }

    /**
     * 当任务执行完成后，回调Cell的finish方法
     */
    @Override
    public void onCellFinish(DownloadCell cell) {
        // Same protocol as onCellFail, except that the tasks also receive fileTotalLength and the
        // FINISH status.
        SparseArray<Session> temp = null;
        synchronized (SYNC) {
            if (!isFinish) {
                isFinish = true;
                cellStatus = DownloadCellStatus.FINISH;
                temp = runningSessions.clone();
            }
        }

        // 在Cell执行结束后，需要回调DownloadDispater的finish方法，做一些移除处理
        onFinishDownloadCellCallBack();

        if (temp != null) {

            for (int i = 0; i < temp.size(); i++) {
                Session session = temp.valueAt(i);
                boolean isNotify = false;

                synchronized (SYNC) {
                    if (!session.task.isEnd()) {
                        // set info
                        session.task.setStatusCode(statusCode);
                        session.task.setAbsolutePath(absolutePath);
                        session.task.setFileTotalLength(fileTotalLength);
                        session.task.setDownloadStatus(DownloadTask.DOWNLOAD_TASK_STATUS.FINISH);
                        isNotify = true;
                    }
                }

                // don't know how to process outside code, so have to unschedule run first
                unScheduleRun(session);

                // Only tasks that were still open are reported, with status code, final path and
                // total length already set.
                if (isNotify) {
                    printfDownloadTaskResult(session.task, RESULT_SUCCESS);
                    DownloadCenter.instance().callbackDispatcher().dispatch().onTaskFinish(session.task);
                }
            }
        }
    }

    /**
     * 1. 任务执行成功的时候会执行，以删除DownloadDispater里面的缓存记录。
     * 2. 任务执行失败有两种情况。
     *    2.1 网络相关，任务网络失败，或者cancel任务最终调用到Cell的fail
     *    2.2 DownloadCell中所有任务全程取消
     */
    private void onFinishDownloadCellCallBack() {
        // Tells the dispatcher that this cell has ended; reached from finish, fail, cancel-all,
        // and from cancel or expiry once no session remains.
        DownloadCenter.instance().downloadDispatcher().finish(this);
    }

    @Override
    public int compareTo(DownloadCell another) {
        // Higher priority sorts first: for a cell with priority 5 compared against one with
        // priority 2, the result is 2 - 5 = -3, so the priority-5 cell comes first.
        return another.priority - priority;
    }

    @Override
    public void onAsyncTaskStart(final DownloadTask task) {
        // Posting returns at once; the callback runs later on the shared callback thread.
        mAsyncHandlerThreadLocal.post(new Runnable() {
            @Override
            public void run() {
                DownloadCenter.instance().callbackDispatcher().dispatch().onTaskStart(task);
            }
        });
    }

    @Override
    public void onAsyncTaskProcess(final DownloadTask task, final long curBytes, final long totalBytes) {
        mAsyncHandlerThreadLocal.post(new Runnable() {
            @Override
            public void run() {
                DownloadCenter.instance().callbackDispatcher().dispatch().onTaskProcess(task, curBytes, totalBytes);
            }
        });
    }

    /**
     * 用户任务完成回调处理
     * @param task
     */
    @Override
    public void onAsyncTaskFinish(final DownloadTask task) {
        // Unlike onCellFinish, the debug print runs on the callback thread just before the user
        // callback.
        mAsyncHandlerThreadLocal.post(new Runnable() {
            @Override
            public void run() {
                printfDownloadTaskResult(task, RESULT_SUCCESS);
                DownloadCenter.instance().callbackDispatcher().dispatch().onTaskFinish(task);
            }
        });
    }

    /**
     * 用户任务失败处理
     * @param task
     */
    @Override
    public void onAsyncTaskFail(final DownloadTask task) {
        mAsyncHandlerThreadLocal.post(new Runnable() {
            @Override
            public void run() {
                printfDownloadTaskResult(task,RESULT_FAIL);
                DownloadCenter.instance().callbackDispatcher().dispatch().onTaskFail(task);
            }
        });
    }

    /**
     * 加入任务
     * @param task
     * @return 是否成功加入，true为成功，false为该队列已经执行结束
     */
    @Override
    public boolean addTask(final DownloadTask task) {

        // False means the cell had already finished, and the task was neither scheduled nor
        // stored.
        final boolean isSuccess = addTaskLock(task);

        return isSuccess;
    }

    private boolean addTaskLock(DownloadTask task) {
        // The whole add holds SYNC, so it cannot interleave with finish or cancel; a task arriving
        // after isFinish is refused rather than left without callbacks.
        synchronized (SYNC) {
            boolean isSuccess = false;
            if (!isFinish) {
                // Settings are merged before the session exists, so the running download picks up
                // wifi, retry and progress flags on its next check.
                updateDownloadCell(task);
                Session newSession = new Session(task.getId(), task);
                // Posted with no delay; the session's first run records startTime, may send a late
                // start callback, and arms its expiry timer.
                scheduleRun(newSession, 0);
                // Keyed by the task's hashCode, so two tasks with equal hash codes share one slot
                // and the later one replaces the earlier.
                runningSessions.put(task.hashCode(), newSession);
                isSuccess = true;
            }
            return isSuccess;
        }
    }

    private void updateDownloadCell(DownloadTask task) {
        // update wifi require
        if (task.isWifiRequired() != isWifiRequired) { // add non-wifi first ,then add wifi
            // Only turns the flag on: adding a non-wifi task and then a wifi task makes the cell
            // wifi-only, and the reverse order leaves it wifi-only too.
            if (task.isWifiRequired()) {
                isWifiRequired = task.isWifiRequired();
            }
        }

        // update retry
        if (task.getRetry() > 0 && retry < task.getRetry()) {
            // Keeps the largest positive retry among all tasks; non-positive values never lower
            // it.
            retry = task.getRetry();
        }

        // update priority
        if (priority < task.getPriority()) {
            // The cell takes the highest priority among its tasks, which changes compareTo
            // ordering.
            priority = task.getPriority();
        }

        // update whether isCallBackProcess
        if (task.isOpenIntervalCallbackProcess() != isCallBackProcess) {  // add not need callback first ,then add callback
            // Like the wifi flag, progress callbacks can be switched on by a later task but never
            // off.
            if (task.isOpenIntervalCallbackProcess()) {
                isCallBackProcess = task.isOpenIntervalCallbackProcess();
            }
        }

        // update intervalCallbackProcess
        if (task.getIntervalCallbackProcess() > MIX_INTERVAL_CALLBACK_TIME && (intervalCallbackProcess <= 0 || intervalCallbackProcess > task.getIntervalCallbackProcess())) {
            // Keeps the smallest interval above 100 ms, and falls back to 100 otherwise. Trace: 0
            // then task 500 gives 500; task 300 gives 300; task 800 keeps 300; task 50 fails the
            // first test, and because 50 <= 100 the value becomes 100.
            intervalCallbackProcess = task.getIntervalCallbackProcess();
        } else if (intervalCallbackProcess <= 0 || task.getIntervalCallbackProcess() <= MIX_INTERVAL_CALLBACK_TIME) {
            intervalCallbackProcess = MIX_INTERVAL_CALLBACK_TIME;
        }

    }

    @Override
    public void cancelTask(DownloadTask task) {
        cancelTaskLock(task);
    }

    /**
     * Finds the session by task identity (==); if no session holds this task, for instance because
     * it already expired, no callback is sent.
     */
    private void cancelTaskLock(DownloadTask task) {

        Session session = null;
        boolean isNotify = false;
        boolean isDoneNotify = false;

        synchronized (SYNC) {
            // Scans all entries and keeps the last match, then removes that single entry.
            int index = -1;
            for (int i = 0; i < runningSessions.size(); i++) {
                Session ses = runningSessions.valueAt(i);
                if (ses.task == task) {
                    session = ses;
                    index = i;
                }
            }

            if (index >= 0) {
                runningSessions.removeAt(index);
            }

            // can remove DownloadCell, because it is async run
            if (doneDownloadCell() && (downloadcellQueueType == DOWNLOAD_CELL_QUEUE_TYPE.SYNC_QUEUE
                    || downloadcellQueueType == DOWNLOAD_CELL_QUEUE_TYPE.READY_QUEUE)) {
                // doneDownloadCell runs first in the condition, so the cell is marked cancelled
                // and finished whenever it is now empty, whatever the queue type; the dispatcher
                // is told only for SYNC or READY queues.
                isDoneNotify = true;
            }

            // Both the status change and the timer removal happen under SYNC, and the failure
            // callback is sent only if the task had not already ended.
            if (session != null && !task.isEnd()) {
                task.setDownloadStatus(DownloadTask.DOWNLOAD_TASK_STATUS.CANCEL);
                // -101 is the status code for cancelling a single task.
                task.setStatusCode(-101);
                unScheduleRun(session);
                isNotify = true;
            }
        }

        if (isDoneNotify) {
            onFinishDownloadCellCallBack();
        }

        if (isNotify) {
            // Posted to the callback thread after SYNC is released.
            onAsyncTaskFail(session.task);
        }
    }

    private void cancelAllTaskLock() {

        boolean isNotify = false;
        boolean isDoneNotify = false;

        SparseArray<Session> temp;

        synchronized (SYNC) {

            // The snapshot and the clear happen whether or not the cell had finished, so the map
            // is empty after any cancel-all.
            temp = runningSessions.clone();
            // Only the first finisher sends per-task failure callbacks; if the cell has already
            // finished, only the dispatcher notice below may follow.
            if (!isFinish) {
                canceled = true;
                isFinish = true;
                cellStatus = DownloadCellStatus.CANCEL;
                isNotify = true;
            }
            // Clearing the sessions while canceled is set makes execute's loop exit at its next
            // check.
            runningSessions.clear();

            // can remove DownloadCell, because it is async run
            if (downloadcellQueueType == DOWNLOAD_CELL_QUEUE_TYPE.SYNC_QUEUE
                    || downloadcellQueueType == DOWNLOAD_CELL_QUEUE_TYPE.READY_QUEUE) {
                // The dispatcher is told for SYNC and READY queues even when the cell had already
                // finished.
                isDoneNotify = true;
            }
        }

        if (isNotify) {
            for (int i = 0; i < temp.size(); i++) {
                Session session = temp.valueAt(i);

                boolean isTaskNotify = false;
                synchronized (SYNC) {
                    if (!session.task.isEnd()) {
                        isTaskNotify = true;
                        // -104 is the status code for cancelling every task of the cell.
                        session.task.setStatusCode(-104);
                        session.task.setDownloadStatus(DownloadTask.DOWNLOAD_TASK_STATUS.CANCEL);
                    }

                    // Here the timer removal sits inside the lock and runs for every session,
                    // whether or not its task had ended.
                    unScheduleRun(session);
                }

                if (isTaskNotify) {
                    onAsyncTaskFail(session.task);
                }
            }
        }

        if (isDoneNotify) {
            onFinishDownloadCellCallBack();
        }
    }

    void setDownloadTaskType(DownloadTask.DOWNLOAD_TASK_TYPE type) {
        downloadTaskStatus = type;
    }

    public DownloadTask.DOWNLOAD_TASK_TYPE getDownloadTaskType() {
        return downloadTaskStatus;
    }

    @Override
    public void cancelAllTask() {
        cancelAllTaskLock();
    }

    @Override
    public void execute() {

        // Counts completed attempts; it decides whether the etag check runs and when retries stop.
        int realRetry = 0; //记录重试的次数
        Throwable retryException = null;

        boolean isSuccess = false;

        // Start callbacks go out before any breakpoint or network work.
        onCellStart(this); //回调用户当前Cell已经开始

        // 该Cell需要做断点判断， 看当前的该Cell内部的下载资源，是否一个文件已经被下载成功了，或者需要断点下载
        BreakPointModel model = inflateBreakPointModel();
        // True only when the saved model reports both a finished state and a complete file; in
        // that case no network request is made.
        isSuccess = checkBreakPointModel(model);

        //如果指定了复位，则删除已有文件并复位
        if (isRestoreDownload) {
            // Restore overrides the breakpoint check: the file is deleted, the save path is reset
            // to processPath and a download is forced.
            model.removeFile();
            model.setSavePath(processPath);
            isSuccess = false;
        }

        if (!isSuccess) {
            // Ends on success, cancellation, missing wifi or exhausted retries.
            while (!canceled) {

                // 判断当前的网络状态
                boolean isMustWifi = isWifiRequired;

                //判断当前网络状态是否满足任务执行的条件
                if (isMustWifi) {
                    // Checked on every attempt, because a wifi-only task can be added while the
                    // cell is already running.
                    NetworkUtil networkUtil = DownloadCenter.instance().networkUtil();
                    if (networkUtil.getNetworkStatus() == NetworkUtil.NETWORK_TYPE.WIFI) {
                        /*network is ok ,wifi mode can continue*/
                    } else {
                        // Missing wifi stops at once without using retries, and the code -100 is
                        // what the tasks receive.
                        statusCode = -100; //wifi isn't connected
                        break;
                    }
                }

                //如果支持断点续传
                //1.判断是否在服务器上修改文件了，如果有，那么久重新下载
                if (realRetry == 0 && model.getIsSupportBpKey() && !TextUtils.isEmpty(model.getEtag())) {
                    // Runs only on the first attempt, and only when the model resumes and has a
                    // stored etag; a changed file, or a failed check, discards the partial file so
                    // the download starts fresh.
                    boolean isModify = remoteModify(model);
                    if (isModify) {
                        model.removeFile();
                        model.setSavePath(processPath);
                    }
                }

                // Cancellation can arrive during the etag request.
                if (canceled) break;

                try {
                    //执行通信下载
                    isSuccess = start(model);
                    // start can return false without throwing, for example when no usable response
                    // came back; that still counts as an attempt.
                    if (isSuccess) {
                        break;
                    }
                } catch (Throwable e) {
                    // Throwable is caught so that errors of any kind still lead to a retry; the
                    // last one is kept for reporting.
                    e.printStackTrace();
                    retryException = e;
                }

                realRetry++; //执行重试
                // With retry 3 the attempts run at realRetry 0, 1 and 2; after the third,
                // realRetry is 3 and the loop stops.
                if (realRetry >= retry) {
                    break;
                }
            }
        }

        if (isSuccess) {
            // 200 overwrites any code set by earlier failed attempts.
            statusCode = 200;
            onCellFinish(this);
            return;
        }

        // retryException is never cleared, so it may come from an earlier attempt even if later
        // attempts failed without throwing.
        _exception = retryException;
        // May overwrite the -103 that onExecuteNetwork set, with a more specific code.
        handlerException();
        onCellFail(this);
    }

    private void handlerException() {
        // Exception types other than the two below leave statusCode as it was.
        if (_exception == null) {
            return;
        }

        Throwable temp = _exception;
        if (temp instanceof CertPathValidatorException) {
            statusCode = -105;
        } else if (temp instanceof SocketTimeoutException) {
            statusCode = -106;
        }

        return;
    }

    /**
     * 如果支持文件断点续传， 则判断当前文件在远程服务器是否修改了
     * @param model          breakPoint model
     * @return
     */
    private boolean remoteModify(BreakPointModel model) {
        // Defaults to modified, so any failure during the check leads to a fresh download.
        boolean isModify = true;
        DownloadConnectionAction connectionAction = null;

        try {
            connectionAction = DownloadCenter.instance()
                    .getDownloadConnectionFactory()
                    .create(url);

            /*
             add etag header
             */
            connectionAction.addHeader("If-Match", model.getEtag());
            // Sends the stored etag as If-Match and asks for the remainder; a saved position of
            // 1024 gives "bytes=1024-".
            StringBuffer str = new StringBuffer("bytes=").append(model.getPosition()).append("-");
            connectionAction.addHeader("Range", str.toString());

            DownloadConnectionAction.Connected connected = connectionAction.exec();

            /*
            judge data is modify for server, if data has updated ,then , call  could be 412,
            otherwise , call could be 206(split download)
            * */

            String getHeaderEtag =  Utiltool.getHeadersValueString(connected.getResponseHeader(), "etag");

            // Unchanged only with a 206 reply and a stored etag that ends with the returned one;
            // any other reply counts as modified.
            if ((connected.getResponseCode() == 206) && (model.getEtag().endsWith(getHeaderEtag))) {
                isModify = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            //method call directly return true
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Only the response headers are used, so the connection is always released here.
            if (connectionAction != null) {
                connectionAction.release();
            }
        }

        return isModify;
    }

    private DownloadCellNetworkPkg onExecuteNetwork(BreakPointModel downLoadBlock) throws Exception {

        // Stops redirect recursion once the count exceeds the configured maximum; start treats the
        // null result as a failed attempt.
        if (redirectTimes > StarmanConfig.getRedirectMaxTimes()) {
            return null;
        }

        DownloadCellNetworkPkg downloadPackage = null;
        // Incremented before connecting, so each nested redirect call counts toward the limit.
        redirectTimes++;

        // open DownloadConnectionAction
        DownloadConnectionAction connectionAction = null;
        // Stays true unless a package takes over the connection; the finally block releases the
        // connection only in that case.
        boolean isClose = true;

        try {
            //通过工厂方法，创建Http, https 网络连接任务
            connectionAction = DownloadCenter.instance().getDownloadConnectionFactory().create(requestUrl);

            // add max header fields
            if (header != null) {
                // Every task header is added with all of its values.
                Iterator<Map.Entry<String, List<String>>> iterator = header.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, List<String>> entry = iterator.next();
                    String key = entry.getKey();
                    List<String> values = entry.getValue();
                    connectionAction.addHeader(key, values);
                }
            }

            // Resume requests ask for the bytes from the saved position onward.
            if (downLoadBlock.getIsSupportBpKey()) {
                StringBuffer str = new StringBuffer("bytes=").append(downLoadBlock.getPosition()).append("-");
                connectionAction.addHeader("Range", str.toString());
            }

            if (canceled) {
                return null;
            }

            //执行网络连接相关任务，并获取返回实体 DownloadConnectionAction.Connected
            DownloadConnectionAction.Connected connected = connectionAction.exec();

            // Checked on both sides of exec; returning null lets finally release the connection.
            if (canceled) {
                return null;
            }

            if (connected != null) { //正常返回支持断点处理实体

                /*
                建立文件存储所在的文件夹
                 */
                Utiltool.createFile(fileDirectory);
                // Creates the directory before the file inside it is opened.
                File apkFile = new File(processPath);

                String path_name = apkFile.getAbsolutePath();

                /*
                获取当前任务链接是DownloadConnectionAction.Connected实体中的两种类型中一种
                1、服务器是支持断点类型的资源请,返回文件存储名绝对路径
                2、不支持断点资源下载，返回该资源存储绝对路径
                 */
                downLoadBlock.setSavePath(processPath);

                // After the save path is reset to processPath, three reply kinds are tried in
                // order: resumable, plain full body, then redirect; any other reply returns null.
                if (connected.isBreakPointValid()) { //获取网络资源文件是否支持文件续传断点信息

                    // In a ranged reply Content-Length counts only the remaining bytes, so the
                    // total adds the position: position 1000 with Content-Length 4000 gives 5000.
                    long totalLength = downLoadBlock.getPosition() + Utiltool.getHeadersValueLong(connected.getResponseHeader(), "Content-Length");
                    downLoadBlock.setTotalLengthKey(totalLength);

                    //更新etag用于断点续传使用
                    String getHeaderEtag =  Utiltool.getHeadersValueString(connected.getResponseHeader(), "etag");
                    // The new etag is what remoteModify compares on the next resumed run.
                    downLoadBlock.setEtag(getHeaderEtag);

                    RandomAccessFile randomAccessFile = new RandomAccessFile(path_name, RANDOM_ACCESS_FILE_MODEL);
                    // Seeking to the saved position appends new bytes after the part already on
                    // disk.
                    randomAccessFile.seek(downLoadBlock.getPosition());

                    fileTotalLength = totalLength;

                    // package
                    downloadPackage = new DownloadCellNetworkPkg();
                    downloadPackage.connectionAction = connectionAction;
                    downloadPackage.randomAccessFile = randomAccessFile;
                    downloadPackage.connected = connected;
                    downloadPackage.isDownloadSuccess = true;
                    // The package now owns the connection and the file; start releases and closes
                    // both.
                    isClose = false;

                } else if (connected.isNetworkValid()) { //不支持断点，或者写入文件主要报错
                    /*
                    需要考虑是否删除断点文件， 再重新走原有的下载
                     */

                    //need to delete break point
                    downLoadBlock.removeFile();
                    // A full-body reply cannot resume, so breakpoint data is dropped and support
                    // is turned off for this model.
                    downLoadBlock.setIsSupportBpKey(false);

                    // No seek here, so writing starts at byte 0 of the file.
                    RandomAccessFile randomAccessFile = new RandomAccessFile(path_name, RANDOM_ACCESS_FILE_MODEL);

                    // The full Content-Length is the total here, with no position added.
                    long totalLength = Utiltool.getHeadersValueLong(connected.getResponseHeader(), "Content-Length");
                    downLoadBlock.setTotalLengthKey(totalLength);

                    fileTotalLength = totalLength;

                    // package
                    downloadPackage = new DownloadCellNetworkPkg();
                    downloadPackage.connectionAction = connectionAction;
                    downloadPackage.randomAccessFile = randomAccessFile;
                    downloadPackage.connected = connected;
                    downloadPackage.isDownloadSuccess = true;
                    isClose = false;

                } else if (connected.isRedirectValid()) { //重定向

                    /*
                    需要考虑是否删除断点文件，再重新走原有的下载
                     */
                    //need to delete break point
                    downLoadBlock.setIsSupportBpKey(false);
                    // A redirect also drops resume state before following the new location.
                    downLoadBlock.removeFile();

                    String relocation_link = Utiltool.getHeadersValueString(connected.getResponseHeader(), "Location");

                    // Followed only when Location is non-empty and redirects are switched on in
                    // StarmanConfig; otherwise the result is null.
                    if (!TextUtils.isEmpty(relocation_link) && StarmanConfig.getRedirectSwitch()) { //重定向
                        //change url request
                        requestUrl = relocation_link;

                        // The nested call opens its own connection; this call's connection is
                        // still released in finally because isClose remains true.
                        if (isSupportRedirect && (redirectTimes <= StarmanConfig.getRedirectMaxTimes())) { //重定向
                            downloadPackage = onExecuteNetwork(downLoadBlock);
                        }
                    }

                }
            }

        } catch (Throwable e) {
            // Any throw, from a nested redirect call too, sets -103 and propagates to execute's
            // retry loop.
            statusCode = -103;
            throw e;

        } finally {
            if (connectionAction != null && isClose) {
                connectionAction.release();
            }
        }

        return downloadPackage;
    }

    /**
     * 同个该类下面会记录保存成一个绝对资源
     * 一个DownloadCell是由同个最终资源地址组成的一组Task任务.
     * 本方法执行起来后该DownloadCell下的所有任务更新为当前Cell的请求信息
     *  @param downLoadBlock breakPoint model
     * @return
     */
    private boolean start(BreakPointModel downLoadBlock) throws Throwable {

        // Reset on each attempt, so every attempt gets the full redirect allowance.
        redirectTimes = 0;  //必须另外置0
        boolean isSuccess = false;

        DownloadCellNetworkPkg pkg = onExecuteNetwork(downLoadBlock);
        // No usable package means a failed attempt without an exception.
        if (pkg == null || !pkg.isDownloadSuccess) {
            return isSuccess;
        }

        // Borrowed here; returned in finally on every exit path, including the early return on
        // cancel.
        byte[] buffer = byteArrayPool.getBuf(BUFFER_LENGTH); //申请缓存判断

        try {
            if (canceled) {
                return isSuccess;
            }

            InputStream inputStream;
            int bufferLength;

            // Snapshot for this attempt; a smaller interval set by a task added later takes effect
            // only on the next attempt.
            int mInterval = intervalCallbackProcess;
            long currentTime = System.currentTimeMillis();

            //读取下载内容存贮到文件中
            inputStream = pkg.connected.getInputStream();
            // 数据分段显示

            // DOWNLOAD_RUNNING is written while data is still arriving, and DOWNLOAD_FINISH after
            // the stream ends.
            downLoadBlock.setDownloadStatus(BreakPointModel.DOWNLOAD_RUNNING);

            // 执行写入文件功能
            while ((bufferLength = inputStream.read(buffer)) != -1) {
                // Write first, then advance the position by the exact count read, then save; the
                // saved position thus never exceeds the bytes written.
                pkg.randomAccessFile.write(buffer, 0, bufferLength);

                downLoadBlock.appendPosition(bufferLength);

                if (downLoadBlock.getIsSupportBpKey()) { //如果支持断点
                    // write break file
                    downLoadBlock.setDownloadStatus(BreakPointModel.DOWNLOAD_RUNNING);
                    downLoadBlock.save();
                }

                long runTime = System.currentTimeMillis();
                // At most one progress callback per interval: with 100 ms, a callback fires only
                // once more than 100 ms have passed since the last one.
                if (isCallBackProcess && (runTime - currentTime > mInterval)) {
                    currentTime = System.currentTimeMillis();
                    onCellProcess(this, downLoadBlock.getPosition(), downLoadBlock.getTotalLength());
                }
            }

            // 根据任务的文件名重置文件名，然后重新写入新的断点文件
            downLoadBlock.modifyFileName(absolutePath, fileName);
            // After the stream ends, the file is renamed to fileName under absolutePath and the
            // total corrected; only then is FINISH saved, which checkBreakPointModel later accepts
            // as complete.
            downLoadBlock.modifyTotalLength(absolutePath);

            fileTotalLength = downLoadBlock.getTotalLength();
            downLoadBlock.setDownloadStatus(BreakPointModel.DOWNLOAD_FINISH);
            downLoadBlock.save();

            isSuccess = true;

        } catch (Exception e) {
            // Rethrown so execute records it and retries; finally still cleans up first.
            throw e;
        } finally {
            // Runs on every exit: the buffer goes back to the pool, the connection is released and
            // the file closed.
            byteArrayPool.returnBuf(buffer); //归还缓存

            if (pkg != null) {
                if (pkg.connectionAction != null) {
                    pkg.connectionAction.release();
                }

                if (pkg.randomAccessFile != null) {
                    pkg.randomAccessFile.close();
                }
            }
        }

        return isSuccess;
    }

    /**
     * Don't know how to save downloads , it will remove download file , when you can't sure download is success
     *
     * @return true        file has completed operation. you should callback on this
     *         , callback means download operation is success
     *         false       file has't completed operation. you should continue to download this
     */
    private boolean checkBreakPointModel(BreakPointModel downLoadBlock) {
        // Returns true only for a finished, complete file; otherwise it removes leftovers that
        // cannot be resumed and returns false so execute downloads.
        boolean isSuccess = false;
        boolean isTask = isSupportBreakPoint;
        if (downLoadBlock.isFinish() && downLoadBlock.isCompleteFile()) {
            isSuccess = true;
        }

        // do/while(false) runs the body once and lets break skip the cleanup when the file is
        // already complete.
        do { // do as one time
            // just return ,have succeed
            if (isSuccess) {
                break;
            }

            // now is task need to support breakPoint
            if (downLoadBlock.getIsSupportBpKey() == isTask) {
                // When the model agrees with the cell: a non-resuming model's file is always
                // removed, and a resuming model's file is removed only if it is not a valid
                // breakpoint file.
                if (!downLoadBlock.getIsSupportBpKey()) { // remove file,and calback
                    //need to delete break point
                    downLoadBlock.removeFile();
                } else if (!downLoadBlock.isBreakPointFile()) {  // check file is a breakPoint file
                    //need to delete break point
                    downLoadBlock.removeFile();
                }
            } else { // change task breakPoint bit ,and remove file
                //need to delete break point
                downLoadBlock.removeFile();
                // The flags disagree, for example a non-resumable earlier run and a resumable task
                // now, so the file is removed and the model takes the cell's setting.
                downLoadBlock.setIsSupportBpKey(isTask);
            }
        } while (false);

        return isSuccess;
    }

    //加载已经存在的断点信息，如果没有则新建一个
    private BreakPointModel inflateBreakPointModel() {
        // A saved model is looked up by taskId and keeps its stored fields; only a new model is
        // filled from this cell.
        BreakPointModel downLoadBlock = DownloadCenter.instance().breakPointManager().get(taskId);
        if (downLoadBlock == null) {
            downLoadBlock = new BreakPointModel();
            downLoadBlock.setIsSupportBpKey(isSupportBreakPoint);
            downLoadBlock.setFileName(fileName);
            downLoadBlock.setUrl(url);
            downLoadBlock.setDesk(fileDirectory);
            downLoadBlock.setId(taskId);
            downLoadBlock.setSavePath(processPath);
        }

        // fileTotalLength is copied from the model whether it was found or newly created.
        fileTotalLength = downLoadBlock.getTotalLength();

        return downLoadBlock;
    }

    @Override
    public void scheduleRun(Runnable runnable, long delay) {
        // All cells post here, so sessions of every cell share the one session thread.
        mHandler.postDelayed(runnable, delay);
    }

    @Override
    public void unScheduleRun(Runnable runnable) {
        // Removes pending posts of this runnable that have not run yet; a run already in progress
        // continues.
        mHandler.removeCallbacks(runnable);
    }

    @Override
    public boolean isFinishCell() {
        return isFinish;
    }

    @Override
    public void run() {
        // The download runs on whichever thread calls run.
        execute();
    }

    /**
     * Called after the session has already left runningSessions, so when the last session expires,
     * doneDownloadCell finds the cell empty and marks it cancelled.
     */
    private void expireTask(Session session) {
        boolean isNotify = false;
        boolean isDoneNotify = false;

        synchronized (SYNC) {
            // can remove DownloadCell, because it is async run
            if (doneDownloadCell() && (downloadcellQueueType == DOWNLOAD_CELL_QUEUE_TYPE.SYNC_QUEUE
                                            || downloadcellQueueType == DOWNLOAD_CELL_QUEUE_TYPE.READY_QUEUE)) {
                isDoneNotify = true;
            }

            // if task is canceled ,return
            if (!session.task.isEnd()) {
                // The status code -102 was already set by Session.run; only the status changes
                // here.
                session.task.setDownloadStatus(DownloadTask.DOWNLOAD_TASK_STATUS.CANCEL);
                isNotify = true;
            }
        }

        if (isDoneNotify) {
            onFinishDownloadCellCallBack();
        }

        if (isNotify) {
            // callback
            onAsyncTaskFail(session.task);
        }
    }

    /**
     * Marks the cell cancelled and finished once no sessions remain, returning true only for the
     * call that did so; setting canceled also stops a running execute.
     */
    private boolean doneDownloadCell() {
        synchronized (SYNC) {
            boolean isNotify = false;
            // A cell that has already finished is left alone, so this cannot undo a FINISH.
            if (runningSessions.size() == 0 && !isFinish) {
                canceled = true;
                isNotify = true;
                cellStatus = DownloadCellStatus.CANCEL;
                isFinish = true;
            }

            return isNotify;
        }
    }

    enum DownloadCellStatus {
        NONE,  //init
        START,
        RUNNING,
        FINISH, //成功执行结束
        /**
         * Used for failures as well as cancellation.
         */
        CANCEL //执行失败结束
    }

    /**
     * Set from outside through setDownloadCellQueueType; cancel and expiry paths consult it before
     * notifying the dispatcher.
     */
    static enum DOWNLOAD_CELL_QUEUE_TYPE {
        NONE, //init
        RUNNING_QUEUE,  // running queue
        READY_QUEUE, // ready queue
        SYNC_QUEUE      // sync queue
    }

    /**
     * 该子类维护的是，对于不同的DownloadTask，对于task需要执行的在线请求， 因此对于同个Cell，多个不同的 DownloadTask 需要加入时候，那么针对于用户
     * 应用的回调都是根据 task 维护的，因此这里将task包装在子类 Session中，并且最终cancel 跟 info回掉，都是在这里执行
     */
    class Session implements Runnable {
        /**
         * Lookups compare sessions and tasks by identity, never by this id.
         */
        String id;
        DownloadTask task;
        /**
         * 0 before the first run; the first run sets it, so a later run of the same object is
         * treated as expiry.
         */
        long startTime;

        boolean isMustWifi;

        public Session(String id, DownloadTask task) {
            this.id = id;
            this.task = task;
            this.isMustWifi = task.isWifiRequired();
        }

        private void updateTaskStatus() {
            boolean isAsync = false;
            synchronized (SYNC) {
                // A task that joins after progress has started missed onCellStart, so it gets its
                // own start callback on the async thread.
                if (cellStatus == DownloadCellStatus.RUNNING) {
                    isAsync = true;
                }
            }

            if (isAsync) {
                onAsyncTaskStart(task);
            }
        }

        @Override
        public void run() {
            if (startTime == 0) {
                startTime = Utiltool.getSystemTime();

                updateTaskStatus();

                // if time is zero , not to wait
                if (task.getExpireTime() > 0) {
                    // The same object is posted again after the expire time in milliseconds; a
                    // value of 0 or less means the task never expires.
                    scheduleRun(this, task.getExpireTime());  // than need run task wait time
                }

            } else { // local not  callback ,because have callback in cancel code
                //remove task
                boolean isExpire = false;

                synchronized (SYNC) {
                    // SparseArray.indexOfValue compares by reference; if the session was already
                    // removed by a cancel, the expiry does nothing.
                    int index = runningSessions.indexOfValue(this);
                    if (index >= 0) {
                        runningSessions.removeAt(index);

                        if (!task.isEnd() && !isFinish) {
                            // -102 marks an expired task, and is set only if the task is still
                            // open and the cell has not finished.
                            task.setStatusCode(-102);
                            isExpire = true;
                        }
                    }
                }

                if (isExpire) {
                    expireTask(this);
                }
            }
        }
    }

    /**
     * download a file in an inputstream transform to outputstream
     */
    static class DownloadCellNetworkPkg {
        /**
         * Filled by onExecuteNetwork; start owns the connection and the file from then on and
         * releases or closes both in its finally block.
         */
        private DownloadConnectionAction connectionAction;
        private DownloadConnectionAction.Connected connected;
        private RandomAccessFile randomAccessFile;
        private boolean isDownloadSuccess;
    }

}
