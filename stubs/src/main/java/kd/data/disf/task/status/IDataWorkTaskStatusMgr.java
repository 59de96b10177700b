package kd.data.disf.task.status;

import kd.data.disf.event.IWorkTaskStatusEvent;

/**
 * Replacement of the data framework's task status manager: keeps the latest status of each task.
 */
public interface IDataWorkTaskStatusMgr {

    /** The status kept for the task, or null. */
    IWorkTaskStatusEvent getCachedWorkTaskStatusEvent(Object taskKey);

    void updateTaskStatus(IWorkTaskStatusEvent event) throws InterruptedException;
}
