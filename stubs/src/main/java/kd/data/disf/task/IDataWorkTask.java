package kd.data.disf.task;

import java.io.Serializable;
import java.util.concurrent.Callable;

import kd.data.disf.listener.IExceptionListener;

/**
 * Replacement of the data framework's work task: a callable with a key, run under the condition of
 * its group.
 */
public interface IDataWorkTask<T> extends Callable<T>, Serializable {

    /** Runs the task; errors go to its listener and are thrown only if the task says so. */
    @Override
    T call();

    Serializable getTaskKey();

    TaskGroupCondition getTaskGroupCondition();

    void setTaskGroupCondition(TaskGroupCondition taskGroupCondition);

    IExceptionListener getExceptionListener();

    void setExceptionListener(IExceptionListener exceptionListener);

    Throwable getException();
}
