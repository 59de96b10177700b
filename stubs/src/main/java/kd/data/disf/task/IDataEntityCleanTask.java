package kd.data.disf.task;

import kd.data.disf.model.impl.IDataMapEntry;

/**
 * Replacement of the data framework's entity clean task: cleans rows of a target entity, or rolls
 * them back when it ends a failed group.
 */
public abstract class IDataEntityCleanTask extends IDataAbstractWorkTask<IDataMapEntry<Long, String>> implements IFinallyTask {

    private static final long serialVersionUID = 1L;

    protected boolean rollbackMode;
    protected String targetEntityName;

    protected IDataEntityCleanTask(String taskKey) {
        super(taskKey);
    }
}
