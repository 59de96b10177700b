/*
 * Report data sync task whose job does nothing and always returns null.
 */
package kd.data.fsa.engine.task;

import kd.data.disf.task.IDataAbstractWorkTask;

public class FSAGLRptDataSyncTask extends IDataAbstractWorkTask<Long> {
    protected FSAGLRptDataSyncTask() {
        super(FSAGLRptDataSyncTask.class.getSimpleName());
    }

    @Override
    protected Long doTaskJob() {
        return null;
    }
}
