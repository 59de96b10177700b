/*
 * Runs a group of work tasks in sequence, folds each Long sub-result into a running total, and can
 * finish with an ending task that is submitted to the task manager and awaited. Errors and
 * cancellation mark the ending task for rollback: onException flags it directly, and
 * doTaskFinallyCleanUp flags it when called with isCanceled or withError. Status is reported
 * through the per-account FSAWorkTaskStatusConsumer.
 */
package kd.data.fsa.engine.task.common;

import java.io.Serializable;
import java.util.concurrent.Future;

import kd.bos.exception.KDBizException;
import kd.data.disf.listener.IExceptionListener;
import kd.data.disf.task.IDataSequenceWorkTaskGroup;
import kd.data.disf.task.IDataWorkTask;
import kd.data.disf.task.IDataWorkTaskManager;
import kd.data.disf.task.IFinallyTask;
import kd.data.disf.task.IWorkTaskResultProcessor;
import kd.data.disf.task.status.IDataSimpleWorkTaskStatisticStatus;
import kd.data.disf.task.status.IDataWorkTaskStatusMgr;
import kd.data.fsa.engine.task.status.FSAWorkTaskStatusConsumer;

/***
 * <p>Title:FSADataSequenceWorkTaskGroup.java</p >
 * <p>Description: 通用顺序工作任务组</p >
 */
public class FSADataSequenceWorkTaskGroup extends IDataSequenceWorkTaskGroup<Long, IDataWorkTask, IDataSimpleWorkTaskStatisticStatus>
{
    /**
     * Optional; when null the cleanup step does nothing, and when set it must also be an
     * IDataWorkTask or cleanup throws.
     */
    protected IFinallyTask endingTask;

    public FSADataSequenceWorkTaskGroup(Serializable taskKey, Serializable version,
                                              IWorkTaskResultProcessor<IDataWorkTask> processTaskResultFunc,
                                              IExceptionListener exceptionCallBack) {
        super(taskKey, version, processTaskResultFunc, exceptionCallBack);
    }

    public FSADataSequenceWorkTaskGroup(Serializable taskKey, Serializable version,
                                              IWorkTaskResultProcessor<IDataWorkTask> processTaskResultFunc) {
        super(taskKey, version, processTaskResultFunc);
        // Without a caller-supplied listener, errors are only stored in the inherited exception
        // field by onTaskError.
        exceptionListener = (e) -> onTaskError(e);
    }

    @Override
    protected Long processTaskResult(int stepNum, IDataWorkTask workStep, Object subTaskResult) {
        super.processTaskResult(stepNum, workStep, subTaskResult);
        // The base class handles every result first; results that are not Long leave taskResult
        // unchanged.
        if (subTaskResult instanceof Long) {
            if (this.taskResult != null) {
                taskResult += (long) subTaskResult;
            } else {
                taskResult = 0L;
            }
        }
        return taskResult;
    }

    /***
     * 任务收尾处理
     * @param isCanceled 是否已取消
     * @param withError 是否有错误发生
     */
    protected void doTaskFinallyCleanUp(boolean isCanceled, boolean withError) {
        if (endingTask != null) {
            // The ending task is submitted to the task manager, so it has to be a work task as
            // well as a finally task.
            if (!(endingTask instanceof IDataWorkTask)) {
                throw new KDBizException(endingTask.getClass().getSimpleName() + " is not a task");
            }
            // Rollback is flagged before submission so the ending task sees it when it runs.
            if (isCanceled || withError) {
                endingTask.setRollBack(true);
            }
            IDataWorkTask<Long> task = (IDataWorkTask<Long>) endingTask;
            Future<Long> subTaskResult = IDataWorkTaskManager.getInstance().submit(task);
            // Blocks until the ending task finishes; its failure goes through onException, which
            // also sets the rollback flag on it.
            try {
                subTaskResult.get();
            } catch (Exception e) {
                onException(e);
            }
        }
    }

    protected boolean onTaskError(Throwable e) {
        exception = e;
        return true;
    }

    @Override
    protected boolean onException(Throwable e) {
        boolean res = super.onException(e);
        if (endingTask != null) {
            endingTask.setRollBack(true);
        }
        return res;
    }

    protected IDataWorkTaskStatusMgr getWorkTaskStatusMgr() {
        return FSAWorkTaskStatusConsumer.getInstance();
    }

    public IFinallyTask getEndingTask() {
        return endingTask;
    }

    public void setEndingTask(IFinallyTask endingTask) {
        this.endingTask = endingTask;
    }
}
