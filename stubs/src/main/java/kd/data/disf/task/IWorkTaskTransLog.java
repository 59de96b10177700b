package kd.data.disf.task;

import java.io.Serializable;

/**
 * Replacement of the data framework's task log record: its id and the lock it may need.
 */
public interface IWorkTaskTransLog<ID> extends Serializable {

    ID getId();

    String getLockKey();

    boolean isNeedRequestLock();
}
