package kd.data.disf.task;

import java.io.Serializable;

/**
 * Replacement of the data framework's task group condition: shared by the tasks of a group, it
 * tells them that the group was cancelled or that one of them failed.
 */
public class TaskGroupCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    private volatile boolean cancelMode;
    private volatile boolean withError;

    public boolean isCancelMode() {
        return cancelMode;
    }

    public void setCancelMode(boolean cancelMode) {
        this.cancelMode = cancelMode;
    }

    public boolean isWithError() {
        return withError;
    }

    public void setWithError(boolean withError) {
        this.withError = withError;
    }
}
