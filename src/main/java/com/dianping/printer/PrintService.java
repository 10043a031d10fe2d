/*
 * Runs print tasks through a single shared instance built on the base resource service. It keeps a
 * view list of pending tasks and notifies registered listeners whenever that list may have
 * changed. initService must run before getService, which otherwise throws. Submitted tasks are
 * bound to this service, added to the list once and handed to the base class; a successful finish
 * removes the task, while a failed one stays listed.
 */
package com.dianping.printer;

import com.dianping.resservice.ResService;
import com.dianping.resservice.ResTask;
import com.dianping.resservice.impl.AbstractResTask;
import com.dianping.resservice.impl.BaseResService;

import java.util.ArrayList;
import java.util.List;

public class PrintService extends BaseResService<AbstractResTask> {
    
    /**
     * NEW is sent on submit, FINISH on a successful finish, and OTHER on a failure, a removal or a
     * clear.
     */
    public static enum TaskChangeType {
        NEW, FINISH, OTHER;
    }
    
    public static interface TasksListener {
        void tasksChange(final TaskChangeType type);
    }
    
    private static PrintService mPrintService;

    private List<AbstractResTask> printTasks = new ArrayList<AbstractResTask>();
    private List<TasksListener> listenerList = new ArrayList<TasksListener>();
    
    private PrintService(ResService.ResServiceType type, int threadNum) {
        super(type, threadNum);
    }
    
    /**
     * Only the first call creates the instance; later calls with other arguments are ignored.
     */
    public synchronized static void initService(ResService.ResServiceType type, int threadNum) {
        if (mPrintService == null) {
            mPrintService = new PrintService(type, threadNum);
        }
    }
    
    public static PrintService getService() {
        if(mPrintService == null) {
            throw new NullPointerException("The service has not been inited!");
        }
        return mPrintService;
    }

    public static void submitUploadTask(AbstractResTask resTask) {
        PrintService.getService().submitTask(resTask);
    }
    
    /**
     * Failed tasks stay in the list, so they remain visible until removed or cleared.
     */
    public void taskFinish(AbstractResTask task, ResTask.TaskStatus status) {
        if (status == ResTask.TaskStatus.SUCCESS) {
            printTasks.remove(task);
            notifyTaskChanged(TaskChangeType.FINISH);
        } else {
            notifyTaskChanged(TaskChangeType.OTHER);
        }
        super.taskFinish(task, status);
    }

    /**
     * Returns the live list field itself, not a copy.
     */
    public List<AbstractResTask> getViewTasks() {
        return printTasks;
    }


    public void submitTask(AbstractResTask resTask) {
        resTask.setService(this);
        // Resubmitting a task that is already listed keeps one entry but still notifies NEW and
        // passes the task to the base service again.
        if (!printTasks.contains(resTask)) {
            printTasks.add(resTask);
        }
        notifyTaskChanged(TaskChangeType.NEW);
        super.submitTask(resTask);
    }

    public void removeTask(AbstractResTask resTask) {
        printTasks.remove(resTask);
        notifyTaskChanged(TaskChangeType.OTHER);
    }

    public void addTasksListener(TasksListener listener) {
        if (!listenerList.contains(listener)) {
            listenerList.add(listener);
        }
    }

    public void removeTasksListener(TasksListener listener) {
        listenerList.remove(listener);
    }
    
    protected void notifyTaskChanged(TaskChangeType type) {
        for (TasksListener listener : listenerList) {
            listener.tasksChange(type);
        }
    }

    public void clearAllTask() {
        printTasks.clear();
        notifyTaskChanged(TaskChangeType.OTHER);

        super.clearAllTask();
    }    
}
