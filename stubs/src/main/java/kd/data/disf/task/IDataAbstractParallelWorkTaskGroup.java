/*
 * Parallel sub-tasks sit in runningSubTasks in start order and are awaited oldest first, so their
 * results reach processTaskResult in that order. That queue is emptied before doTaskFinallyCleanUp
 * runs. Each IDataWorkTask sub-task gets this group's condition, so a cancel or an error in any of
 * them stops new starts.
 */
package kd.data.disf.task;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kd.data.disf.listener.IExceptionListener;
import kd.data.disf.model.impl.ThreeValueTuple;
import kd.data.disf.task.status.IDataSimpleWorkTaskStatisticStatus;

/**
 * Replacement of the data framework's parallel group: takes sub-tasks from doGetNextSubTask() while
 * hasSubTask(), each as (task, ignoreFailure, runInParallel). Parallel ones run on the work task
 * manager, at most maxWorkerThreadCnt at a time; the others run in the calling thread. Every
 * result is folded with processTaskResult, one at a time. A sub-task's failure fails the group
 * unless ignoreFailure is set, and no further sub-task starts.
 */
public abstract class IDataAbstractParallelWorkTaskGroup<R, S extends Callable, E> extends IDataAbstractWorkTask<R> {

    private static final long serialVersionUID = 1L;

    protected Serializable version;
    protected R taskResult;
    protected IExceptionListener subTaskExceptionListener;
    protected int maxWorkerThreadCnt;
    protected E workTaskStatusEvent;
    private final Deque<Object[]> runningSubTasks = new ArrayDeque<>();

    protected IDataAbstractParallelWorkTaskGroup(Serializable taskKey, Serializable version) {
        super(taskKey, null, new TaskGroupCondition());
        this.version = version;
        this.maxWorkerThreadCnt = IDataWorkTaskManager.getInstance().getMaxThreadCnt();
        this.subTaskExceptionListener = e -> {
            onException(e);
            return true;
        };
    }

    public abstract boolean hasSubTask();

    public abstract ThreeValueTuple<S, Boolean, Boolean> doGetNextSubTask();

    protected abstract R processTaskResult(int taskIndex, S task, Object taskResult);

    /** Prepares the run before the first sub-task. */
    protected abstract void initializeTaskJob();

    /** Runs after the last sub-task. */
    protected abstract void doTaskFinallyCleanUp(boolean isCancelled, boolean withError);

    @Override
    protected R doTaskJob() {
        initializeTaskJob();
        int taskIndex = 0;
        while (!isCancelled() && !taskGroupCondition.isWithError() && hasSubTask()) {
            ThreeValueTuple<S, Boolean, Boolean> subTask = doGetNextSubTask();
            if (subTask != null) {
                executeSubTask(taskIndex++, subTask);
            }
        }
        while (!runningSubTasks.isEmpty()) {
            awaitOldestSubTask();
        }
        doTaskFinallyCleanUp(isCancelled(), taskGroupCondition.isWithError());
        return taskResult;
    }

    @SuppressWarnings("unchecked")
    protected void executeSubTask(int taskIndex, ThreeValueTuple<S, Boolean, Boolean> subTask) {
        S task = subTask.getV1();
        if (task instanceof IDataWorkTask) {
            ((IDataWorkTask<?>) task).setTaskGroupCondition(taskGroupCondition);
        }
        if (Boolean.TRUE.equals(subTask.getV3())) {
            while (runningSubTasks.size() >= Math.max(1, maxWorkerThreadCnt)) {
                awaitOldestSubTask();
            }
            runningSubTasks.add(new Object[] {taskIndex, subTask, IDataWorkTaskManager.getInstance().submit((Callable<Object>) task)});
            return;
        }
        Object result;
        try {
            result = task.call();
        } catch (Exception e) {
            subTaskFailed(subTask, e);
            return;
        }
        completeSubTask(taskIndex, subTask, result);
    }

    @SuppressWarnings("unchecked")
    private void awaitOldestSubTask() {
        Object[] running = runningSubTasks.poll();
        ThreeValueTuple<S, Boolean, Boolean> subTask = (ThreeValueTuple<S, Boolean, Boolean>) running[1];
        try {
            completeSubTask((Integer) running[0], subTask, ((Future<Object>) running[2]).get());
        } catch (ExecutionException e) {
            subTaskFailed(subTask, e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            subTaskFailed(subTask, e);
        }
    }

    private void completeSubTask(int taskIndex, ThreeValueTuple<S, Boolean, Boolean> subTask, Object result) {
        S task = subTask.getV1();
        // IDataAbstractWorkTask.call catches a failure and returns normally unless throwException
        // is set, so the failure has to be read back from the task.
        Throwable failure = task instanceof IDataWorkTask ? ((IDataWorkTask<?>) task).getException() : null;
        if (failure != null) {
            subTaskFailed(subTask, failure);
        } else {
            taskResult = processTaskResult(taskIndex, task, result);
        }
    }

    private void subTaskFailed(ThreeValueTuple<S, Boolean, Boolean> subTask, Throwable e) {
        if (!Boolean.TRUE.equals(subTask.getV2())) {
            onException(e);
        }
    }

    /** The status event of this task, made on first use. */
    @SuppressWarnings("unchecked")
    public E getWorkTaskStatusEvent() {
        if (workTaskStatusEvent == null) {
            workTaskStatusEvent = (E) new IDataSimpleWorkTaskStatisticStatus(taskKey, version, calcTaskTotalStatisticsPoints());
        }
        return workTaskStatusEvent;
    }

    public void setMaxWorkerThreadCnt(int maxWorkerThreadCnt) {
        this.maxWorkerThreadCnt = maxWorkerThreadCnt;
    }
}
