/*
 * Wraps another work task, runs it through doTaskJob, and records its progress in a sync log
 * record. As stage codes change, stage 1 creates the log record and stage 2 marks it PROCESSING.
 * Stages 9, 10 and -9 set the final status from the shared group condition: TERMINATE when
 * cancelled, FAILURE when in error, SUCCESS otherwise. Except for hierarchy-complete tasks, the
 * final stages also update the status event, store it as JSON on the task, pass it to the status
 * manager and compute the execution time. The log record is cached in taskTransLogDync across
 * stages, and writes are synchronized on the group condition. Optional helpers take and release a
 * reentrant distributed lock keyed by a prefix plus the meta's lock key.
 */
package kd.data.fsa.engine.task;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.data.disf.enums.FSAStatusEnum;
import kd.data.disf.event.IWorkTaskStatusEvent;
import kd.data.disf.task.IDataAbstractWorkTask;
import kd.data.disf.task.IWorkTaskTransLog;
import kd.data.disf.task.status.IDataSimpleWorkTaskStatisticStatus;
import kd.data.disf.utils.IDataStringUtil;
import kd.data.fsa.engine.task.common.FSAbstractWorkTask;
import kd.data.fsa.utils.FSAJSONUtils;
import kd.data.fsa.utils.FSARptDataSyncTaskUtils;
import kd.data.fsa.utils.FSASyncTaskLogHelper;

public class FSADataSyncWorkTaskWrapper<T> extends FSAbstractWorkTask<T> {

    private static final Log logger = LogFactory.getLog(FSADataSyncWorkTaskWrapper.class);

    /**
     * The wrapped task: it does the real work, and its exception feeds the failure message.
     */
    protected IDataAbstractWorkTask<T>                      actualTaskJob;
    /**
     * Metadata of the run; its id locates the sync log record, and its lock key forms the
     * distributed lock key.
     */
    protected IWorkTaskTransLog<Long>                       taskMeta;
    /**
     * When false, requestTransLogLock takes no lock and returns null.
     */
    protected boolean                                       needRequestDLock;
    /**
     * Log record shared between stages: it is set at stage 1 or loaded on first update, then
     * reused for each later update.
     */
    private DynamicObject taskTransLogDync;

    /**
     * @param actualTaskJob 实际的任务JOB
     * @param taskMeta      元数据信息(可能是FSARptDataSyncTaskModel，也可能是FSAWorkTaskMeta)
     */
    public FSADataSyncWorkTaskWrapper(final IDataAbstractWorkTask<T> actualTaskJob, final IWorkTaskTransLog<Long> taskMeta) {
        // The wrapper takes the task key and the group condition from the wrapped task, so it
        // shares the wrapped task's cancel and error state.
        super(actualTaskJob.getTaskKey());
        this.actualTaskJob = actualTaskJob;
        this.taskMeta = taskMeta;
        this.needRequestDLock = taskMeta.isNeedRequestLock();
        this.taskGroupCondition = actualTaskJob.getTaskGroupCondition();
    }

    @Override
    public String toString() {
        return "FSADataSyncWorkTaskWrapper [actualTaskJob=" + actualTaskJob + ", taskMeta=" + taskMeta + ", needRequestDLock=" + needRequestDLock
                + "]";
    }

    @Override
    protected void updateTaskStageCode(final int newStageCode) {
        super.updateTaskStageCode(newStageCode);
        
        // The task id exists only for FSAWorkTaskMeta; other metadata gets 0, and
        // updateTaskTransLog then skips the task status update.
        Long taskId = taskMeta instanceof FSAWorkTaskMeta ? ((FSAWorkTaskMeta)taskMeta).getTaskId() : 0L;
        // Without a group condition, no stage writes any log or status.
        if (taskGroupCondition != null) {
            // Tasks that share one condition object take turns here, so their log and status
            // writes do not interleave.
            synchronized (taskGroupCondition) {
                switch (newStageCode) {
                    case 1:
                        taskTransLogDync = addTaskTransLog(taskMeta);
                        break;
                    case 2:
                        updateTaskTransLog(taskMeta.getId(), taskId, FSAStatusEnum.PROCESSING,
                                null);
                        break;
                    case 9:
                    case 10:
                    case -9:
                        // 检查任务执行状态
                        IWorkTaskStatusEvent workTaskStatusEvent =
                                this.getWorkTaskStatusMgr().getCachedWorkTaskStatusEvent(this.taskKey);
                        // The status event comes from the manager's cache first, then from the
                        // stored task info, and otherwise a new simple statistic status is built
                        // from the task key.
                        if (workTaskStatusEvent == null) {
                            workTaskStatusEvent = FSARptDataSyncTaskUtils.getWorkTaskStatusEvent(taskId) == null ? new IDataSimpleWorkTaskStatisticStatus(this.taskKey, null, 0)
                                    : FSARptDataSyncTaskUtils.getWorkTaskStatusEvent(taskId);
                        }

                        workTaskStatusEvent.setNeedMergeStatus(false);
                        String errorMsg = null;
                        FSAStatusEnum taskStatus;
                        String logMessage;
                        // Cancel wins over error: a cancelled group is logged as TERMINATE even
                        // when isWithError is also true.
                        if (this.taskGroupCondition.isCancelMode()) {
                            logMessage = ResManager.loadKDString("任务已被手动终止。", "IDataAbstractWorkGroupMainTask_0", "data-fsa-core", new Object[0]);
                            taskStatus = FSAStatusEnum.TERMINATE;
                        } else {
                            if (this.taskGroupCondition.isWithError()) {
                                // The message has the form "traceId:<id>,detailMessage:<detail>",
                                // using this request's trace id.
                                StringBuilder errorMessage = new StringBuilder().append("traceId:")
                                        .append(RequestContext.getOrCreate().getTraceId()).append(",detailMessage:");
                                // This task's exception, if any, gives the detail: its message when
                                // not empty, otherwise the full stack trace. When another task of
                                // the group failed, the detail stays empty.
                                if (this.actualTaskJob.getException() != null) {
                                    if (StringUtils.isNotEmpty(this.actualTaskJob.getException().getMessage())) {
                                        errorMessage.append(this.actualTaskJob.getException().getMessage());
                                    } else {
                                        errorMessage.append(IDataStringUtil.printStackTraceToString(this.actualTaskJob.getException()));
                                    }
                                }

                                errorMsg=errorMessage.toString();
                                logMessage = ResManager.loadKDString("任务执行异常。", "IDataAbstractWorkGroupMainTask_1", "data-fsa-core", new Object[0]);
                                taskStatus = FSAStatusEnum.FAILURE;
                            } else {
                                taskStatus = FSAStatusEnum.SUCCESS;
                                logMessage = ResManager.loadKDString("任务成功执行。", "IDataAbstractWorkGroupMainTask_2", "data-fsa-core", new Object[0]);
                            }
                        }
                        // A hierarchy-complete task only updates the log. Passing task id 0 skips
                        // the task status update, and the status event and execution time are left
                        // untouched.
                        if (this.actualTaskJob instanceof FSAHierarchyCompleteTask) {
                            // 任务状态
                            updateTaskTransLog(taskMeta.getId(), 0L, taskStatus,
                                    errorMsg);
                        } else {
                            // 任务状态
                            updateTaskTransLog(taskMeta.getId(), taskId, taskStatus,
                                    errorMsg);

                            // 记录任务状态相关信息
                            updateWorkTaskStatusEvent(workTaskStatusEvent, logMessage, this.taskGroupCondition.isWithError() || this.taskGroupCondition.isCancelMode(),
                                    Boolean.TRUE);
                            // The event is first saved as JSON on the task record and then handed
                            // to the status manager. An interruption there is rethrown as a
                            // KDBizException with an empty error code.
                            try {
                                saveIWorkTaskStatusEvent(taskId, workTaskStatusEvent);
                                this.getWorkTaskStatusMgr().updateTaskStatus(workTaskStatusEvent);
                            } catch (InterruptedException e) {
                                throw new KDBizException(e, new ErrorCode("", e.getMessage() + "更新工作任务的状态信息时出现异常"), new Object[0]);
                            }

                            // 计算执行时长
                            FSASyncTaskLogHelper.calExecutionTime(taskId);
                        }
                    default:
                        break;
                }
            }

        }
    }

    /**
     * 更新IWorkTaskStatusEvent的状态信息
     *
     * @param workTaskStatusEvent IWorkTaskStatusEvent的状态信息
     * @param message             携带的异常信息
     * @param isError             是否是异常
     * @param endTaskStatus       是否结束任务
     */
    protected void updateWorkTaskStatusEvent(final IWorkTaskStatusEvent workTaskStatusEvent, final String message, final boolean isError,
                                             final boolean endTaskStatus) {
        // A null event is ignored. A null message leaves the message unchanged, but the event can
        // still be marked ended.
        if (workTaskStatusEvent != null) {
            if (message != null) {
                // Cancelled runs also arrive here with isError true, so their message goes through
                // errorUpdateStatus.
                if (isError) {
                    workTaskStatusEvent.errorUpdateStatus(message);
                } else {
                    workTaskStatusEvent.updateStatusMessage(message);
                }
            }

            if (endTaskStatus) {
                workTaskStatusEvent.updateTaskEndStatus(true);
            }
        }
    }

    @Override
    protected T doTaskJob() {
        // Both the result and any exception of the wrapped task's call pass straight through.
        return actualTaskJob.call();
    }

    /**
     * 子类可复写
     *
     * @return 返回String 相关代码标识
     */
    protected String getDLockKeyPrefix() {
        return "data/fsa";
    }

    protected String buildDLockKey(final IWorkTaskTransLog<Long> taskMeta) {
        // Prefix and lock key are joined with no separator, for example "data/fsa" followed by the
        // meta's lock key.
        StringBuilder buf = new StringBuilder();
        buf.append(this.getDLockKeyPrefix());
        buf.append(taskMeta.getLockKey());
        return buf.toString();
    }

    /**
     * 根据taskMeta 获取申请分布式锁
     *
     * @param taskMeta 任务元数据信息(可能是FSAWorkTaskMeta，也可能是FSARptDataSyncTaskModel)
     * @return 分布式锁
     */
    protected DLock requestTransLogLock(IWorkTaskTransLog<Long> taskMeta) {
        // A null result means either that locking is turned off or that the lock was not obtained.
        if (!needRequestDLock) {
            return null;
        }
        String dlockKey = buildDLockKey(taskMeta);
        DLock dlock = null;
        boolean lockSuccess = false;

        try {
            dlock = DLock.createReentrant(dlockKey);
            // tryLock makes a single attempt and does not wait for the lock.
            lockSuccess = dlock.tryLock();
        } catch (Exception ex) {
            // A failure to create or acquire the lock goes to onException, and lockSuccess stays
            // false.
            onException(ex);
        } finally {
            if (logger.isInfoEnabled()) {
                logger.info(String.format("requestTransLogLock Get Lock Result=%s, LockInfo=%s, FSAWorkTaskMeta=%s", lockSuccess, dlock, taskMeta));
            }
            // A lock object that was created but not acquired is closed here, so only a held lock
            // leaves the method.
            if (dlock != null && !lockSuccess) {
                dlock.close();
            }
        }

        // The caller owns the returned lock and should hand it to releaseLock.
        return lockSuccess ? dlock : null;
    }

    /**
     * 用于释放分布式锁
     *
     * @param dlock 待释放的分布式锁
     */
    protected void releaseLock(DLock dlock) {
        // Null is accepted, so the result of requestTransLogLock can be passed in directly.
        if (null == dlock) {
            return;
        }
        try {
            // An error while closing is logged and not rethrown.
            dlock.close();
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }

    }

    /**
     * @param taskMeta 元数据
     */
    protected DynamicObject addTaskTransLog(IWorkTaskTransLog<Long> taskMeta) {
     // At stage 1 the returned record is cached in taskTransLogDync for the later status updates.
     return FSASyncTaskLogHelper.createSyncLog(taskMeta);
    }

    /**
     * 更新任务事务日志记录
     *
     * @param taskTransLogId    任务事件日志的Id
     * @param stepExecuteStatus 任务执行的状态
     * @param message           携带信息
     */
    protected DynamicObject updateTaskTransLog(final Long taskTransLogId, final Long taskId, final FSAStatusEnum stepExecuteStatus, final String message) {
        // If stage 1 did not run on this instance, the record is loaded once by id from
        // fsa_rptdata_synclog.
        if (taskTransLogDync == null) {
            taskTransLogDync =
                    BusinessDataServiceHelper.loadSingle(taskTransLogId, "fsa_rptdata_synclog");
        }

        if (taskTransLogDync == null) {
            // A log id with no matching record stops the update with a KDBizException.
            throw new KDBizException("未找到对应的任务事务日志记录：taskTransLogId=" + taskTransLogId);
        } else {
            // The status is stored as the string form of its code, and a null message clears
            // msg_tag. The instance id, current millis token and update time are written on every
            // call.
            taskTransLogDync.set("status", String.valueOf(stepExecuteStatus.getCode()));
            taskTransLogDync.set("msg_tag", message);
            taskTransLogDync.set("instance", Instance.getInstanceId());
            taskTransLogDync.set("taskoperatetoken", System.currentTimeMillis());
            taskTransLogDync.set("updatetime", new Date());
            SaveServiceHelper.save(new DynamicObject[] {taskTransLogDync});
            //更新任务状态
        
            if (taskId > 0) {
                FSASyncTaskLogHelper.updateTaskStatus(taskId, stepExecuteStatus.getCodeString());
            }
            return taskTransLogDync;
        }
    }

    /**
     * 保存工作任务的状态信息
     *
     * @param workTaskStatusEvent 工作任务的状态信息
     */
    private void saveIWorkTaskStatusEvent(Long taskId, IWorkTaskStatusEvent workTaskStatusEvent) {
        // The event is serialized to JSON and stored on the task with this id.
        FSARptDataSyncTaskUtils.updateRptDataSyncTaskInfo(taskId, FSAJSONUtils.toJSONString(workTaskStatusEvent));
    }

    public IDataAbstractWorkTask<T> getActualTaskJob() {
        return actualTaskJob;
    }

    public void setActualTaskJob(final IDataAbstractWorkTask<T> actualTaskJob) {
        this.actualTaskJob = actualTaskJob;
    }

    public boolean isNeedRequestDLock() {
        return needRequestDLock;
    }

    /**
     * Changes only later calls of requestTransLogLock; a lock already held is not affected.
     */
    public void setNeedRequestDLock(final boolean needRequestDLock) {
        this.needRequestDLock = needRequestDLock;
    }

}
