/*
 * Schedules DownloadTasks onto two thread pools, one for BIGFILE_STREAM and one for
 * PICTURE_STREAM, and groups tasks with the same id into one DownloadCell. exec builds the pools
 * on first use, then places the task in one of three id-keyed maps. The running map holds cells
 * submitted to a pool, the ready map holds cells waiting for a free slot (also kept sorted in
 * readyPriorityCells), and the sync map holds cells waiting for a running cell with the same id to
 * end. finish(cell) removes the cell, promotes a matching sync cell to ready, frees the slot and
 * starts the first ready cell of that type. Every map and list change happens under SYNC.
 */
package com.dianping.starman;

import com.dianping.starman.action.DownloadDispatcherAction;
import com.dianping.starman.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadDispatcher implements DownloadDispatcherAction {

    private final static String TAG = "DownloadDispatcher";

    private final static float THREAD_POOL_FACTOR = 1.5f;

    private final static int THREAD_POOL_KEEP_TIME = 300;

    //任务状态监控
    private final HashMap<String, DownloadCell> runningCellQueue = new HashMap<>();
    /**
     * The ready and sync maps, like the running map above, are keyed by task id; put replaces any
     * earlier cell under the same id.
     */
    private final HashMap<String, DownloadCell> readyCellQueue = new HashMap<>();
    private final HashMap<String, DownloadCell> syncCellQueue = new HashMap<>();

    /**
     * Holds the same cells as readyCellQueue, re-sorted by DownloadCell's natural ordering after
     * each insert so getDownloadCell can scan from the front.
     */
    private final List<DownloadCell> readyPriorityCells = new LinkedList<>();

    /**
     * Lock for the three HashMaps and the LinkedList, none of which is thread-safe, shared by
     * exec, cancel and finish.
     */
    private final Object SYNC = new Object();

    //线程池
    private final AtomicInteger bigStreamCount = new AtomicInteger();
    /**
     * Number of cells submitted to each pool and not yet finished; compared against the max counts
     * to choose between starting a cell and making it wait.
     */
    private final AtomicInteger pictureStreamCount = new AtomicInteger();

    volatile ThreadPoolExecutor executorBigStreamService = null;
    volatile ThreadPoolExecutor executorPictureService = null;

    /**
     * Both limits stay 0 until initThreadPool reads them from StarmanConfig.
     */
    volatile int maxPictureRunningCount = 0;

    volatile int maxBigStreamRunningCount = 0;

    final AtomicBoolean isInitThreadPool = new AtomicBoolean(false);

    @Override
    public void exec(DownloadTask task) {
        // The pools and limits must exist before handlerDownloadTask, which calls execute on the
        // executors and compares against the limits.
        initThreadPool();
        handlerDownloadTask(task);
    }

    private void printfDispatcherStatus(String tag) {
        if(StarmanConfig.getDebug()) {
            int readyQueue = readyCellQueue.size();
            int syncQueue = syncCellQueue.size();
            int runningQueue = runningCellQueue.size();
            // The active thread count comes only from the picture pool, and the last value passed
            // is the picture running count.
            int activityThread = executorPictureService.getActiveCount();
            DownloadMonitor.instance().printfDownloadDispatcherStatus(tag, readyQueue, syncQueue, runningQueue, activityThread, pictureStreamCount.get());
        }
    }

    /**
     * init thread pool
     * 并发数取自StarmanConfig，线程池大小为并发数的1.5倍
     */
    private void initThreadPool() {
        // Double-checked on the flag, which is set only after both limits and both executors are
        // assigned, so a thread that sees true finds them ready.
        if(!isInitThreadPool.get()) {
            synchronized(DownloadDispatcher.class) {
                if(!isInitThreadPool.get()) {

                    maxBigStreamRunningCount = StarmanConfig.getBigFileThreadNumber();
                    maxPictureRunningCount = StarmanConfig.getPictureThreadNumber();

                    // Example: a configured count of 4 gives (int)(4 * 1.5) = 6 threads, and 3
                    // gives (int)4.5 = 4. A count of 0 gives size 0, which the ThreadPoolExecutor
                    // constructor rejects with IllegalArgumentException. Because core size equals
                    // max size, extra work waits in the unbounded deque.
                    int corePictureSize = (int)(maxPictureRunningCount * THREAD_POOL_FACTOR);
                    int coreBigFileSize = (int)(maxBigStreamRunningCount * THREAD_POOL_FACTOR);

                    executorPictureService = new ThreadPoolExecutor(corePictureSize, corePictureSize, THREAD_POOL_KEEP_TIME, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(), new ThreadFactory() {

                        @Override
                        public Thread newThread(Runnable r) {
                            return new Thread(r, "StarmanPictureService");
                        }
                    });
                    // With core size equal to max size, idle threads would otherwise never exit;
                    // this lets them end after 300 idle seconds.
                    executorPictureService.allowCoreThreadTimeOut(true);

                    executorBigStreamService = new ThreadPoolExecutor(coreBigFileSize, coreBigFileSize, THREAD_POOL_KEEP_TIME, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(), new ThreadFactory() {

                        @Override
                        public Thread newThread(Runnable r) {
                            return new Thread(r, "StarmanBigStreamService");
                        }
                    });
                    executorBigStreamService.allowCoreThreadTimeOut(true);

                    isInitThreadPool.compareAndSet(false, true);
                }
            }
        }
    }
    /**
     * handler download task
     * 添加下载任务,当一个任务正在下载但有与之相同的ID任务下载时，会被添加到SyncQueue中，
     * 否则加入运行队列或等待队列；运行中的任务完成后，如果SyncQueue中
     * 存在对应的{@link com.dianping.starman.DownloadCell}，会把该Cell加入到Ready队列中
     */
    private void handlerDownloadTask(DownloadTask task) {
        // A task already marked running is ignored: it is neither re-queued nor restarted.
        if(task.isDownloadTaskRunning()) {
            Log.d("DownloadTask > task is running");
            return;
        }

        task.startTaskTime();

        boolean isNewCell = true;
        boolean isSyncCell = false;

        synchronized(SYNC) {

            printfDispatcherStatus("exec");

            // The status is reset to NONE. Only the new-cell paths below set READY, so a task that
            // joins an existing running or ready cell stays NONE here.
            task.setDownloadStatus(DownloadTask.DOWNLOAD_TASK_STATUS.NONE);

            DownloadCell runningCell = runningCellQueue.get(task.getId());

            DownloadCell readyCell = readyCellQueue.get(task.getId());

            DownloadCell syncCell = syncCellQueue.get(task.getId());

            // If a cell with this id is already running, a restore request cancels all its tasks,
            // and the new task must wait in sync. Otherwise the task tries to join the running
            // cell, and if the cell refuses, it also waits in sync.
            if(runningCell != null) {
                if(task.isRestoreDownload()) {
                    runningCell.cancelAllTask();
                    isSyncCell = true;
                    Log.d("starman > restore cancel all : " + task.getUrl());
                } else if(runningCell.addTask(task)) {
                    isNewCell = false;
                    Log.d("starman > addTask to running success :  " + task.getUrl());
                } else {
                    isSyncCell = true;
                }
            }

            // This step is reached only when the task did not join a running cell, and it tries to
            // share a waiting cell with the same id.
            if(isNewCell && readyCell != null) {
                if(readyCell.addTask(task)) {
                    isNewCell = false;
                    Log.d("starman > add to ready queue : " + task.getUrl());
                }
            }

            // An existing sync cell is used only when the task was marked for sync, and joining it
            // clears both flags so no new cell is made.
            if(isSyncCell && syncCell != null) {
                if(syncCell.addTask(task)) {
                    isNewCell = false;
                    isSyncCell = false;
                    Log.d("starman > add to sync queue : " + task.getUrl());
                }
            }

            // A new cell holding just this task is built here. In the restore case with no sync
            // cell yet, it starts only after the running cell of the same id finishes.
            if(isNewCell) {

                Log.d("starman > is NewCell : " + task.getUrl());

                DownloadCell newCell = new DownloadCell(task);

                newCell.addTask(task);

                // The type is copied from the task, so the BIGFILE check on the cell and the
                // PICTURE check on the task agree.
                newCell.setDownloadTaskType(task.getDownloadType());

                boolean isReady = false;

                if(!isSyncCell) {//add default queue(readyQueue or runningQueue)
                    if(newCell.getDownloadTaskType() == DownloadTask.DOWNLOAD_TASK_TYPE.BIGFILE_STREAM) {
                        // Example: with a limit of 3 and 2 running, the cell is submitted and the
                        // count becomes 3, so the next big-stream cell goes to the ready queue
                        // instead.
                        if(bigStreamCount.get() < maxBigStreamRunningCount) {
                            task.setDownloadStatus(DownloadTask.DOWNLOAD_TASK_STATUS.READY);
                            newCell.setDownloadCellQueueType(DownloadCell.DOWNLOAD_CELL_QUEUE_TYPE.RUNNING_QUEUE);
                            executorBigStreamService.execute(newCell);
                            bigStreamCount.incrementAndGet();
                            runningCellQueue.put(task.getId(), newCell);
                        }else {
                            isReady = true;
                        }
                    } else if(task.getDownloadType() == DownloadTask.DOWNLOAD_TASK_TYPE.PICTURE_STREAM) {
                        if(pictureStreamCount.get() < maxPictureRunningCount) {
                            task.setDownloadStatus(DownloadTask.DOWNLOAD_TASK_STATUS.READY);
                            newCell.setDownloadCellQueueType(DownloadCell.DOWNLOAD_CELL_QUEUE_TYPE.RUNNING_QUEUE);
                            executorPictureService.execute(newCell);
                            pictureStreamCount.incrementAndGet();
                            runningCellQueue.put(task.getId(), newCell);
                        } else {
                            isReady = true;
                        }
                    }

                    // A waiting cell goes into both the ready map and the priority list, and the
                    // list is re-sorted so the best candidate is found first.
                    if(isReady) {
                        newCell.setDownloadCellQueueType(DownloadCell.DOWNLOAD_CELL_QUEUE_TYPE.READY_QUEUE);
                        task.setDownloadStatus(DownloadTask.DOWNLOAD_TASK_STATUS.READY);
                        readyCellQueue.put(task.getId(), newCell);
                        readyPriorityCells.add(newCell);
                        queuePriority();
                    }

                } else {//add sync queue
                    // A sync cell is neither submitted nor counted against a limit. It moves to
                    // ready only when finish sees the running cell with the same id end.
                    newCell.setDownloadCellQueueType(DownloadCell.DOWNLOAD_CELL_QUEUE_TYPE.SYNC_QUEUE);
                    task.setDownloadStatus(DownloadTask.DOWNLOAD_TASK_STATUS.READY);
                    syncCellQueue.put(task.getId(), newCell);
                }
            }// new cell

        }//sync
    }

    private void queuePriority() {
        Collections.sort(readyPriorityCells);
    }

    @Override
    public void cancel(DownloadTask task) {
        synchronized(SYNC) {
            // Each cell holding this id is asked to cancel only this task, and cancel itself
            // removes no map entries.
            DownloadCell runningCell = runningCellQueue.get(task.getId());

            DownloadCell readyCell = readyCellQueue.get(task.getId());

            DownloadCell syncCell = syncCellQueue.get(task.getId());

            if(runningCell != null)
                runningCell.cancelTask(task);

            if(readyCell != null)
                readyCell.cancelTask(task);

            if(syncCell != null)
                syncCell.cancelTask(task);
        }
    }

    @Override
    public void finish(DownloadCell cell) {
        synchronized(SYNC) {

            // Matching is by cell value, not only by id, so when a running cell finishes, a
            // different sync cell under the same id is not dropped here but promoted below.
            if(readyCellQueue.containsValue(cell)) {
                readyCellQueue.remove(cell.getTaskId());
                readyPriorityCells.remove(cell);
            }

            if(syncCellQueue.containsValue(cell))
                syncCellQueue.remove(cell.getTaskId());

            // Only a finishing running cell frees a pool slot and triggers promotion; a finishing
            // ready or sync cell is just dropped.
            if(runningCellQueue.containsValue(cell)) {
                runningCellQueue.remove(cell.getTaskId());

                DownloadCell syncCell = syncCellQueue.remove(cell.getTaskId());
                if(syncCell != null) {
                    Log.d("starman > sync cell add to ready cell : " + syncCell.url);

                    syncCell.setDownloadCellQueueType(DownloadCell.DOWNLOAD_CELL_QUEUE_TYPE.READY_QUEUE);
                    readyCellQueue.put(cell.getTaskId(), syncCell);
                    // Insertion at index 0 before the sort keeps the promoted cell ahead of ready
                    // cells that compare equal, because Collections.sort is stable.
                    readyPriorityCells.add(0, syncCell);
                    queuePriority();
                }

                if(cell.getDownloadTaskType() == DownloadTask.DOWNLOAD_TASK_TYPE.BIGFILE_STREAM) {
                    // The count is decremented and then raised again if a ready cell starts. For
                    // example, with a limit of 3, it goes 3 → 2 → 3, so the slot passes straight
                    // to the next cell.
                    bigStreamCount.getAndDecrement();

                    DownloadCell nextCell = getDownloadCell(DownloadTask.DOWNLOAD_TASK_TYPE.BIGFILE_STREAM);

                    if(nextCell != null) {
                        nextCell.setDownloadCellQueueType(DownloadCell.DOWNLOAD_CELL_QUEUE_TYPE.RUNNING_QUEUE);
                        executorBigStreamService.execute(nextCell);
                        runningCellQueue.put(nextCell.getTaskId(), nextCell);
                        bigStreamCount.getAndIncrement();
                    }
                } else if(cell.getDownloadTaskType() == DownloadTask.DOWNLOAD_TASK_TYPE.PICTURE_STREAM) {
                    pictureStreamCount.getAndDecrement();

                    DownloadCell nextCell = getDownloadCell(DownloadTask.DOWNLOAD_TASK_TYPE.PICTURE_STREAM);

                    if(nextCell != null) {
                        nextCell.setDownloadCellQueueType(DownloadCell.DOWNLOAD_CELL_QUEUE_TYPE.RUNNING_QUEUE);
                        executorPictureService.execute(nextCell);
                        runningCellQueue.put(nextCell.getTaskId(), nextCell);
                        pictureStreamCount.getAndIncrement();
                    }
                }

            }
            printfDispatcherStatus("finish");
        }
    }

    /**
     * Takes the first ready cell, in sorted order, that has the given type and is not finished,
     * and removes it from both the ready map and the list. Finished cells are skipped but stay in
     * the list. The shown caller holds SYNC, which these unsynchronized collections need.
     */
    public DownloadCell getDownloadCell(DownloadTask.DOWNLOAD_TASK_TYPE downloadtasktype) {
        DownloadCell cell = null;

        for(DownloadCell tempCell : readyPriorityCells) {
            if(tempCell.getDownloadTaskType() == downloadtasktype && !tempCell.isFinishCell()) {
                cell = tempCell;
                break;
            }
        }

        if(cell != null) {
            readyCellQueue.remove(cell.getTaskId());
            readyPriorityCells.remove(cell);
        }

        return cell;
    }
}
