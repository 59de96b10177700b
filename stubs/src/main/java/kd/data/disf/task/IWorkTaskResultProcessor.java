package kd.data.disf.task;

/**
 * Replacement of the data framework's sub-task result processor of a sequence group.
 */
@FunctionalInterface
public interface IWorkTaskResultProcessor<S> {

    void processTaskResult(int stepNum, S task, Object result);
}
