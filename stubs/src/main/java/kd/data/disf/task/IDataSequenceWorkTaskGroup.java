package kd.data.disf.task;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.data.disf.listener.IExceptionListener;

/**
 * Replacement of the data framework's sequence group: runs its sub-tasks one after another under
 * the group's condition and exception listener, folding each result with processTaskResult. The
 * first failure or a cancel stops the run; doTaskFinallyCleanUp runs at the end in any case.
 */
public abstract class IDataSequenceWorkTaskGroup<R, S extends IDataWorkTask, E> extends IDataAbstractWorkTask<R> {

    private static final long serialVersionUID = 1L;

    protected Serializable version;
    protected R taskResult;
    protected final List<S> subTasks = new ArrayList<>();
    protected IWorkTaskResultProcessor<S> processTaskResultFunc;

    protected IDataSequenceWorkTaskGroup(Serializable taskKey, Serializable version, IWorkTaskResultProcessor<S> processTaskResultFunc) {
        this(taskKey, version, processTaskResultFunc, null);
    }

    protected IDataSequenceWorkTaskGroup(Serializable taskKey, Serializable version, IWorkTaskResultProcessor<S> processTaskResultFunc,
            IExceptionListener exceptionListener) {
        super(taskKey, exceptionListener, new TaskGroupCondition());
        this.version = version;
        this.processTaskResultFunc = processTaskResultFunc;
    }

    /** Adds a sub-task; it runs under the group's condition and exception listener. */
    public void addSubTask(S task) {
        subTasks.add(task);
    }

    @Override
    protected R doTaskJob() {
        try {
            int stepNum = 0;
            for (S task : subTasks) {
                if (isCancelled() || taskGroupCondition.isWithError()) {
                    break;
                }
                task.setTaskGroupCondition(taskGroupCondition);
                task.setExceptionListener(exceptionListener);
                Object result = task.call();
                if (task.getException() != null) {
                    onException(task.getException());
                    break;
                }
                taskResult = processTaskResult(stepNum++, task, result);
            }
        } finally {
            doTaskFinallyCleanUp(isCancelled(), taskGroupCondition.isWithError());
        }
        return taskResult;
    }

    protected R processTaskResult(int stepNum, S task, Object subTaskResult) {
        if (processTaskResultFunc != null) {
            processTaskResultFunc.processTaskResult(stepNum, task, subTaskResult);
        }
        return taskResult;
    }

    /** Runs after the sub-tasks, whether they succeeded, failed or were cancelled. */
    protected abstract void doTaskFinallyCleanUp(boolean isCanceled, boolean withError);
}
