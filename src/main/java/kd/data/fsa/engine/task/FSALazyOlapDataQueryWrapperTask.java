/*
 * A wrapper task that defers building the real OLAP sync task until it runs. When run, it first
 * reports a status event carrying its key, version and total statistics points. It then asks the
 * factory for a BCM OLAP data sync task built on the stored transaction log, and hands that task
 * this wrapper's exception listener and group condition. It returns the delegate's result as a
 * Long.
 */
package kd.data.fsa.engine.task;

import java.io.Serializable;
import java.util.Objects;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.data.disf.listener.IExceptionListener;
import kd.data.disf.task.IDataAbstractWorkTask;
import kd.data.disf.task.IWorkTaskTransLog;
import kd.data.disf.task.TaskGroupCondition;
import kd.data.disf.task.status.IDataSimpleWorkTaskStatisticStatus;
import kd.data.fsa.common.enums.FSAWorkTaskTypeEnum;
import kd.data.fsa.engine.task.common.FSAbstractWorkTask;

public class FSALazyOlapDataQueryWrapperTask extends FSAbstractWorkTask<Long> {

    protected boolean initActualTask;
    protected IWorkTaskTransLog<Long> taskTransLog;

    public FSALazyOlapDataQueryWrapperTask(Serializable taskKey, Serializable version,IWorkTaskTransLog<Long> taskTransLog,IExceptionListener exceptionListener,TaskGroupCondition taskGroupCondition){
        super(taskKey,exceptionListener,taskGroupCondition);
        this.version = version;
        this.initActualTask = false;
        this.taskTransLog = taskTransLog;
    }

    public FSALazyOlapDataQueryWrapperTask(Serializable taskKey, Serializable version,IWorkTaskTransLog<Long> taskTransLog){
        super(taskKey);
        this.version = version;
        this.initActualTask = false;
        this.taskTransLog = taskTransLog;
    }

    @Override
    protected Long doTaskJob() {
        // The status update goes out before the delegate exists, using
        // calcTaskTotalStatisticsPoints as the progress total.
        IDataSimpleWorkTaskStatisticStatus workTaskStatusEvent = new IDataSimpleWorkTaskStatisticStatus(getTaskKey(),this.version,this.calcTaskTotalStatisticsPoints());
        try {
            this.getWorkTaskStatusMgr().updateTaskStatus(workTaskStatusEvent);
        } catch (InterruptedException e) {
            // Interruption is rethrown as the unchecked KDBizException, because doTaskJob declares
            // no checked exceptions.
            throw new KDBizException(e,new ErrorCode("",e.getMessage()));
        }
        IDataAbstractWorkTask syncDataTask = FSAWorkTaskFactory.createFSAWorkTask(FSAWorkTaskTypeEnum.BCM_OLAP_Data_Sync_Task.getValue(),this.taskTransLog,false);
        Objects.requireNonNull(syncDataTask);
        syncDataTask.setExceptionListener(this.exceptionListener);
        syncDataTask.setTaskGroupCondition(this.taskGroupCondition);
        ((AbstractOlapDataQueryTask)syncDataTask).getSqlBuilder().setParentTaskGroupCondition(this.taskGroupCondition);
        // The delegate runs synchronously inside this call, and its result is cast to Long.
        return (Long) syncDataTask.call();
    }
}
