/*
 * Builds a concrete work task from a numeric task type and a transaction log, and by default wraps
 * it in an FSADataSyncWorkTaskWrapper bound to that same log. Most builders cast the log to
 * FSAWorkTaskMeta and read its ids, version, flags and JSON parameter text. The group builders
 * call createFSAWorkTask again with needWrapper false to assemble an FSADataSequenceWorkTaskGroup.
 * Each such group inserts the version with status NEW first, then runs the data task, and has a
 * status-change task with status SUCCESS set as its ending task. copyNewTaskTypeMeta clones a meta
 * under another task type.
 */
package kd.data.fsa.engine.task;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.data.disf.enums.FSAStatusEnum;
import kd.data.disf.task.IDataAbstractWorkTask;
import kd.data.disf.task.IDataEntityCleanTask;
import kd.data.disf.task.IFinallyTask;
import kd.data.disf.task.IWorkTaskTransLog;
import kd.data.disf.task.TaskGroupCondition;
import kd.data.fsa.cacheservice.FSADataCacheMgr;
import kd.data.fsa.common.enums.FSAWorkTaskTypeEnum;
import kd.data.fsa.engine.task.common.FSADataSequenceWorkTaskGroup;
import kd.data.fsa.model.FSAConfigModel;
import kd.data.fsa.model.sync.FSADataSyncTaskDimFilterModel;
import kd.data.fsa.model.sync.FSADataSyncTaskMemberModel;
import kd.data.fsa.model.sync.FSADataSyncTaskParamModel;
import kd.data.fsa.utils.KdOlapServerHelper;

public class FSAWorkTaskFactory {
    private static final Log logger = LogFactory.getLog(FSAWorkTaskFactory.class);

    /**
     * 创建任务
     * @param taskType 任务具体类型
     * @param taskTransLog 执行任务的相关流水LOG
     * @return 实现了IDataAbstractWorkTask的任务
     */
    public static IDataAbstractWorkTask createFSAWorkTask(Integer taskType, IWorkTaskTransLog<Long> taskTransLog) {
        // Delegates with needWrapper true, so callers of this overload get the task inside an
        // FSADataSyncWorkTaskWrapper.
        return createFSAWorkTask(taskType, taskTransLog, true);
    }

    /**
     * 创建任务
     * @param taskType 任务具体类型
     * @param taskTransLog 执行任务的相关流水LOG
     * @param needWrapper 是否需要包装类的任务（true:是， false否）
     * @return 实现了IDataAbstractWorkTask的任务
     */
    public static IDataAbstractWorkTask createFSAWorkTask(Integer taskType, IWorkTaskTransLog<Long> taskTransLog, boolean needWrapper) {
        // The guard means String.format runs only when info logging is on.
        if (logger.isInfoEnabled()) {
            logger.info(String.format("createFSAWorkTask: taskType:%s, taskTransLog=%s", taskType, taskTransLog));
        }

        // Codes that getEnum cannot map come back as null and are rejected with a KDBizException,
        // so the switch below never switches on null.
        FSAWorkTaskTypeEnum workTaskType = FSAWorkTaskTypeEnum.getEnum(taskType);
        if (workTaskType == null) {
            throw new KDBizException("待创建的工作任务类型无法识别或为空！WorkTaskType="+taskType);
        }

        IDataAbstractWorkTask workTask = null;
        switch (workTaskType){
            // Create and drop both map to the same FSADataEntityCreateDelTask, built from the log
            // alone.
            case Create_Table_Task:
            case Drop_Table_Task:
                workTask = createDataEntityCreateDelTask(taskTransLog);
                break;
            case Del_Table_Data_Task:
                // Delete passes rollbackMode false and markDelete true; the rollback variant below
                // differs only in markDelete false, so neither path builds the clean task in
                // rollback mode.
                workTask = createDataEntityCleanTask(taskTransLog, false, true);
                break;
            case Rollback_Del_Table_Data_Task:
                workTask = createDataEntityCleanTask(taskTransLog, false, false);
                break;
            case Change_DataVersionStatus_OR_RollBack:
                // One task class serves both steps and only the status differs: SUCCESS when
                // changing the version status, NEW when inserting a version.
                workTask = createChangeDataVersionStatusOrRollBackTask(taskTransLog, FSAStatusEnum.SUCCESS);
                break;
            case Insert_DataVersionTask:
                workTask = createChangeDataVersionStatusOrRollBackTask(taskTransLog, FSAStatusEnum.NEW);
                break;
            case GL_Rpt_Data_Sync_Task:
                workTask = createGLRptDataSyncTask(taskTransLog);
                break;
            case BCM_OLAP_Data_Sync_Task:
                workTask = createOlapDataQueryTask(taskTransLog);
                break;
            case Single_Tab_Indicator_Calc_Task:
            case Multi_Tab_Indicator_Calc_Task:
                break;
            // This yields a whole sequence group rather than one task, and it is still wrapped
            // when needWrapper is true.
            case BCM_OLAP_GROUP_Data_Sync_Task:
                workTask = createOlapDataQueryTaskGroup(taskTransLog);
                break;
            case File_Upload_Data_Task:
                workTask = createFileUploadDataTask(taskTransLog);
                break;
            case Hierarchy_Complete_Task:
                workTask = createHierarchyCompleteTask(taskTransLog);
                break;
            // Any enum value not listed above ends here.
            default:
                throw new KDBizException("暂不支持的工作任务类型！WorkTaskType="+taskType);
        }

        // Group builders pass needWrapper false, so their sub-tasks and ending task stay bare
        // while only the outermost task gets the wrapper.
        return needWrapper? createWrapperTask(workTask, taskTransLog):workTask;
    }

    /**
     * 创建任务的Wrapper类，包装了一些日志信息
     * @param srcTask 需要包装的任务
     * @param taskTransLog 关联的流水
     * @return 包装类任务
     */
    public static FSADataSyncWorkTaskWrapper createWrapperTask(IDataAbstractWorkTask srcTask, IWorkTaskTransLog<Long> taskTransLog) {
        return new FSADataSyncWorkTaskWrapper(srcTask, taskTransLog);
    }

    /**
     * rollbackMode and markDelete are handed straight to FSADataEntityCleanTask.
     */
    public static IDataEntityCleanTask createDataEntityCleanTask(IWorkTaskTransLog<Long> taskTransLog, boolean rollbackMode, boolean markDelete) {
        return new FSADataEntityCleanTask(taskTransLog, rollbackMode, markDelete);
    }

    public static FSADataVersionInsertTask createChangeDataVersionStatusOrRollBackTask(IWorkTaskTransLog<Long> taskTransLog,
                                                                                       FSAStatusEnum fsaStatusEnum) {
        return new FSADataVersionInsertTask(taskTransLog, fsaStatusEnum);
    }

    public static FSADataEntityCreateDelTask createDataEntityCreateDelTask(IWorkTaskTransLog<Long> taskTransLog) {
        return new FSADataEntityCreateDelTask(taskTransLog);
    }

    public static AbstractOlapDataQueryTask createOlapDataQueryTask(IWorkTaskTransLog<Long> taskTransLog) {
        // Only an FSAWorkTaskMeta carries the JSON parameters needed here; any other log type gets
        // null.
        if(taskTransLog instanceof FSAWorkTaskMeta){
            FSAWorkTaskMeta taskMeta = (FSAWorkTaskMeta) taskTransLog;
            // paramDetail must be JSON for FSADataSyncTaskParamModel, which supplies the model
            // number and the dimension filters.
            FSADataSyncTaskParamModel taskParamModel = JSON.parseObject(taskMeta.getParamDetail(), FSADataSyncTaskParamModel.class);
            List<FSADataSyncTaskDimFilterModel> dimFilterList = taskParamModel.getDimFilter();
            // The builder comes from FSADataCacheMgr, looked up by sync param id, model number,
            // task id and template id; the filters below are added to that instance.
            FSAOlapDataSyncTaskBuilder syncTaskBuilder = FSADataCacheMgr.instance.getFSAOlapDataSyncTaskBuilder(
                    taskMeta.getSyncParamId(), taskParamModel.getModelNumber(), taskMeta.getTaskId(), taskMeta.getTemplateId());

            // For each dimension filter the member numbers are copied into an array in list order,
            // so members A, B, C give {"A", "B", "C"}.
            for (FSADataSyncTaskDimFilterModel dimFilterModel : dimFilterList) {
                List<FSADataSyncTaskMemberModel> taskMemberModels = dimFilterModel.getMembers();
                String[] memberValBuf = new String[taskMemberModels.size()];
                int i = 0;
                for (FSADataSyncTaskMemberModel memberModel : taskMemberModels) {
                    memberValBuf[i++] = memberModel.getNumber();
                }
                // If no member of a dimension is valid in the OLAP model, the whole task fails
                // with a localized message naming that dimension. When at least one is valid, the
                // full member array is passed to the builder.
                Set<String> validDimMemberSet = KdOlapServerHelper.getValidDimMemberSet(taskParamModel.getModelNumber(), dimFilterModel.getNumber(), memberValBuf);
                if (validDimMemberSet == null || validDimMemberSet.size() == 0) {
                    throw new KDBizException(String.format(
                            ResManager.loadKDString(
                                    "%s 维度所选择的成员均无效，请重新选择",
                                    "FSAOlapDataSyncTaskBuilderCacheService_0", "data-fsa-core",
                                    new Object[] {}),
                            dimFilterModel.getName()));
                }
                syncTaskBuilder.addDimensionFilters(dimFilterModel.getNumber(), memberValBuf);
            }
            // The builder's build call receives these keys; useParallelSubTask is always true from
            // this path.
            Map<String, Object> buildParam = new HashMap<>(2);
            buildParam.put("modelNumber", taskParamModel.getModelNumber());
            buildParam.put("useParallelSubTask", true);
            buildParam.put("allowdimnull", taskMeta.isAllowDimNull());
            buildParam.put("ignoredimnull", taskMeta.isIgnoreDimNull());
            buildParam.put("datasynctask", taskMeta.getTaskId());
            buildParam.put("version", taskMeta.getVersion());
            AbstractOlapDataQueryTask queryTask = syncTaskBuilder.build(buildParam);
            // The optional config entry maxWorker_ThreadCnt sets the query task's worker thread
            // count; its value must parse as an int or Integer.parseInt throws
            // NumberFormatException. When the entry is absent, setMaxWorkerThreadCnt is not
            // called.
            FSAConfigModel maxThreadCntModel = FSADataCacheMgr.instance.getFSAConfigModel("maxWorker_ThreadCnt");
            if (maxThreadCntModel != null) {
                queryTask.setMaxWorkerThreadCnt(Integer.parseInt(maxThreadCntModel.getValue()));
            }
            return queryTask;
        }
        return null;
    }

    public static FSAGLRptDataSyncTask createGLRptDataSyncTask(IWorkTaskTransLog<Long> taskTransLog) {
        return null;
    }

    public static FSADataSequenceWorkTaskGroup createOlapDataQueryTaskGroup(IWorkTaskTransLog<Long> taskTransLog) {
        if(taskTransLog instanceof FSAWorkTaskMeta) {
            FSAWorkTaskMeta taskMeta = (FSAWorkTaskMeta) taskTransLog;
            // The group is keyed by task id and version.
            FSADataSequenceWorkTaskGroup groupTask = new FSADataSequenceWorkTaskGroup(taskMeta.getTaskId(), taskMeta.getVersion(), null);
            // Sub-tasks run in the order added: the version insert with status NEW first, then the
            // lazy OLAP query wrapper, which is handed the group's exception listener and task
            // condition.
            groupTask.addSubTask(createFSAWorkTask(FSAWorkTaskTypeEnum.Insert_DataVersionTask.getValue(), taskMeta, false));
            groupTask.addSubTask(new FSALazyOlapDataQueryWrapperTask(taskMeta.getTaskId(), taskMeta.getVersion(), taskMeta,
                    groupTask.getExceptionListener(), groupTask.getTaskGroupCondition()));
            // With needWrapper false the bare FSADataVersionInsertTask comes back, and that is
            // what is cast to IFinallyTask and set as the ending task.
            groupTask.setEndingTask((IFinallyTask) createFSAWorkTask(FSAWorkTaskTypeEnum.Change_DataVersionStatus_OR_RollBack.getValue(), taskTransLog, false));
            return groupTask;
        }
        return null;
    }

    public static IDataAbstractWorkTask createFileUploadDataTask(IWorkTaskTransLog<Long> taskTransLog) {
        if(taskTransLog instanceof FSAWorkTaskMeta) {
            FSAWorkTaskMeta taskMeta = (FSAWorkTaskMeta) taskTransLog;
            // getCreateVersion is unboxed here, so it must be non-null; among the constructors,
            // only the file-info one sets it, otherwise setCreateVersion must be called.
            if (taskMeta.getCreateVersion()) {
                // When a new version is wanted, the upload runs inside a group: the version insert
                // first, then the upload, with the status change set as ending task. Otherwise the
                // upload task is returned alone.
                FSADataSequenceWorkTaskGroup groupTask = new FSADataSequenceWorkTaskGroup(taskMeta.getTaskId(), taskMeta.getVersion(), null);
                IFinallyTask finallyTask = (IFinallyTask) createFSAWorkTask(FSAWorkTaskTypeEnum.Change_DataVersionStatus_OR_RollBack.getValue(), taskTransLog, false);
                groupTask.setEndingTask(finallyTask);
                FSAFileUploadDataTask fsaFileUploadDataTask = new FSAFileUploadDataTask(taskMeta);
                IDataAbstractWorkTask insertDataVersion = createFSAWorkTask(FSAWorkTaskTypeEnum.Insert_DataVersionTask.getValue(), taskMeta, false);
                groupTask.addSubTask(insertDataVersion);
                groupTask.addSubTask(fsaFileUploadDataTask);
                return groupTask;
            } else {
                return new FSAFileUploadDataTask(taskMeta);
            }
        }
        return null;
    }

    public static FSAHierarchyCompleteTask createHierarchyCompleteTask(IWorkTaskTransLog<Long> taskTransLog){
        // The cast is unchecked, so the log must be an FSAWorkTaskMeta or a ClassCastException is
        // thrown; each call gets a fresh TaskGroupCondition.
        FSAWorkTaskMeta taskMeta = (FSAWorkTaskMeta) taskTransLog;
        return new FSAHierarchyCompleteTask(taskMeta.getTaskId(), taskTransLog, null, new TaskGroupCondition(), true);
    }

    public static FSAWorkTaskMeta copyNewTaskTypeMeta(FSAWorkTaskMeta taskMeta, FSAWorkTaskTypeEnum taskTypeEnum) {
        // The copy gets group id 0, keeps the transLogId, and uses the source's getId, which is
        // its transLogId, as lock key; a transLogId of 42 gives lock key "42", and a null one
        // throws NullPointerException. File, template, table name and createVersion values are not
        // copied.
        return new FSAWorkTaskMeta(0L, taskMeta.getTransLogId(), taskMeta.getId().toString(),
                taskMeta.getTaskId(), taskMeta.getSyncParamId(), taskTypeEnum,
                taskMeta.getParamDetail(), taskMeta.isNeedRequestLock(), taskMeta.getTableNumber(),
                taskMeta.isAllowDimNull(), taskMeta.isIgnoreDimNull(),
                taskMeta.getVersion());
    }
}
