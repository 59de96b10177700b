package kd.data.disf.task;

import java.io.Serializable;

import kd.data.disf.listener.IExceptionListener;

/**
 * Replacement of the data framework's work task. call() runs doTaskJob() through the stage codes
 * 1 (started) and 2 (running) to an end code: 9 done, 10 cancelled, -9 failed. An error is kept in
 * exception, marks the group condition, goes to the exception listener, and is thrown on only when
 * throwException is set. A task made without a group condition gets one of its own.
 */
public abstract class IDataAbstractWorkTask<T> implements IDataWorkTask<T> {

    private static final long serialVersionUID = 1L;

    public static final int STAGE_STARTED = 1;
    public static final int STAGE_RUNNING = 2;
    public static final int STAGE_DONE = 9;
    public static final int STAGE_CANCELLED = 10;
    public static final int STAGE_FAILED = -9;

    protected Serializable taskKey;
    protected IExceptionListener exceptionListener;
    protected TaskGroupCondition taskGroupCondition;
    protected Throwable exception;
    protected boolean throwException;
    protected int totalStatisticsPoints;
    protected volatile int taskStageCode;
    protected long beginTime;
    protected long endTime;

    protected IDataAbstractWorkTask(Serializable taskKey) {
        this(taskKey, null, new TaskGroupCondition());
    }

    protected IDataAbstractWorkTask(Serializable taskKey, IExceptionListener exceptionListener) {
        this(taskKey, exceptionListener, new TaskGroupCondition());
    }

    protected IDataAbstractWorkTask(Serializable taskKey, IExceptionListener exceptionListener, TaskGroupCondition taskGroupCondition) {
        this.taskKey = taskKey;
        this.exceptionListener = exceptionListener;
        this.taskGroupCondition = taskGroupCondition;
    }

    protected abstract T doTaskJob();

    @Override
    public T call() {
        beginTime = System.currentTimeMillis();
        int endCode = STAGE_DONE;
        T result = null;
        try {
            updateTaskStageCode(STAGE_STARTED);
            if (!isCancelled()) {
                updateTaskStageCode(STAGE_RUNNING);
                result = doTaskJob();
            }
            if (isCancelled()) {
                endCode = STAGE_CANCELLED;
            } else if (exception != null) {
                endCode = STAGE_FAILED;
            }
        } catch (RuntimeException | Error e) {
            endCode = STAGE_FAILED;
            onException(e);
            if (throwException) {
                throw e;
            }
        } finally {
            endTime = System.currentTimeMillis();
            updateTaskStageCode(endCode);
        }
        return result;
    }

    /** Keeps the error, marks the group and hands the error to the listener; true if handled. */
    protected boolean onException(Throwable e) {
        if (exception == null) {
            exception = e;
        }
        if (taskGroupCondition != null) {
            taskGroupCondition.setWithError(true);
        }
        return exceptionListener != null && exceptionListener.onException(e);
    }

    protected void updateTaskStageCode(int newStageCode) {
        this.taskStageCode = newStageCode;
    }

    public boolean isCancelled() {
        return taskGroupCondition != null && taskGroupCondition.isCancelMode();
    }

    /** Cancels the task and the group it belongs to. */
    public void cancel() {
        if (taskGroupCondition == null) {
            taskGroupCondition = new TaskGroupCondition();
        }
        taskGroupCondition.setCancelMode(true);
    }

    protected int calcTaskTotalStatisticsPoints() {
        return totalStatisticsPoints;
    }

    /** Milliseconds the task has run, or ran. */
    public long getTaskExecutionTime() {
        return beginTime == 0 ? 0 : (endTime >= beginTime ? endTime : System.currentTimeMillis()) - beginTime;
    }

    @Override
    public Serializable getTaskKey() {
        return taskKey;
    }

    @Override
    public TaskGroupCondition getTaskGroupCondition() {
        return taskGroupCondition;
    }

    @Override
    public void setTaskGroupCondition(TaskGroupCondition taskGroupCondition) {
        this.taskGroupCondition = taskGroupCondition;
    }

    @Override
    public IExceptionListener getExceptionListener() {
        return exceptionListener;
    }

    @Override
    public void setExceptionListener(IExceptionListener exceptionListener) {
        this.exceptionListener = exceptionListener;
    }

    @Override
    public Throwable getException() {
        return exception;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + taskKey + "]";
    }
}
