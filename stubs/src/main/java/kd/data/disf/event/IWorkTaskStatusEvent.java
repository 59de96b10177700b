package kd.data.disf.event;

import java.io.Serializable;

/**
 * Replacement of the data framework's task status event: the progress, message and end of a task.
 * An event marked for merging adds its counts to the event kept for its task; otherwise it replaces
 * it.
 */
public interface IWorkTaskStatusEvent extends Serializable {

    Object getTaskKey();

    boolean isNeedMergeStatus();

    void setNeedMergeStatus(boolean needMergeStatus);

    /** Sets the message of a task that is not failing. */
    void updateStatusMessage(String message);

    /** Sets the message and marks the task as failed. */
    void errorUpdateStatus(String message);

    void updateTaskEndStatus(boolean ended);

    /** Adds the other event's progress to this one. */
    void mergeStatus(IWorkTaskStatusEvent other);
}
