package kd.data.disf.task;

/**
 * Replacement of the data framework's ending task of a group: run last, rolling back when the
 * group failed or was cancelled.
 */
public interface IFinallyTask {

    void setRollBack(boolean rollBack);
}
