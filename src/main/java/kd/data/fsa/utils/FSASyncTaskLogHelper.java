/*
 * Records the lifecycle of a report data sync run in two entities. createSyncTask inserts a
 * fsa_rptdata_synctask row with status "0", and createSyncLog adds fsa_rptdata_synclog rows that
 * point at that task. updateTaskStatus moves the task's status. calExecutionTime derives the
 * task's duration from the earliest log createtime and the latest log updatetime, so logs with
 * their times must exist before it is called, or the task gets no execution time.
 */
package kd.data.fsa.utils;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.data.disf.task.IWorkTaskTransLog;
import kd.data.disf.utils.IDataDateUtil;
import kd.data.fsa.common.enums.FSASyncLogStatusEnum;
import kd.data.fsa.common.enums.FSAWorkTaskTypeEnum;
import kd.data.fsa.engine.task.FSAWorkTaskMeta;

/**
 * 同步任务日志创建帮助类
 */
public class FSASyncTaskLogHelper {

    /**
     * 根据同步任务信息创建数据同步明细表
     *
     * @param transLog 同步任务回调对象
     * @return 保存成功的同步日志，否则返回null
     */
    public static DynamicObject createSyncLog(IWorkTaskTransLog<Long> transLog) {
        // Only FSAWorkTaskMeta carries the task, param and type fields read below; any other
        // implementation gets null without touching the database.
        if (transLog instanceof FSAWorkTaskMeta) {
            FSAWorkTaskMeta meta = (FSAWorkTaskMeta) transLog;
            DynamicObject syncLog = BusinessDataServiceHelper.newDynamicObject("fsa_rptdata_synclog");
            //状态：0新增
            syncLog.set("status", FSASyncLogStatusEnum.NEW.getCodeString());
            //同步任务ID
            syncLog.set("datasynctask", meta.getTaskId());
            //数据同步参数id
            syncLog.set("datasyncparam_id", meta.getSyncParamId());

            //数据采集规则相关的字段
            QFilter syncParamIdFilter = new QFilter("id", "=", meta.getSyncParamId());
            DynamicObject syncParam = QueryServiceHelper.queryOne("fsa_syncparam",
                "datacollection,datasrctype",
                syncParamIdFilter.toArray());
            // When no fsa_syncparam row matches, the log is still saved, but without datasrctype
            // or datacollection_id.
            if (syncParam != null) {
                syncLog.set("datasrctype", syncParam.getString("datasrctype"));
                //采集（数据）规则
                syncLog.set("datacollection_id", syncParam.getLong("datacollection"));
            }

            //任务类型
            syncLog.set("tasktype", String.valueOf(meta.getTaskType().getValue()));
            syncLog.set("paramdetail_tag", meta.getParamDetail());
            //执行时间取创建日志的时间
            syncLog.set("createtime", new Date());

            // The log is saved by running the "save" operation locally; the operation result
            // reports success and the generated primary keys.
            OperationServiceImpl operationService = new OperationServiceImpl();
            OperationResult saveSyncLogResult =
                operationService.localInvokeOperation("save", new DynamicObject[] {syncLog}, OperateOption.create());
            if (saveSyncLogResult.isSuccess()) {
                // Only one object was submitted, so the first success key is the new log id; it is
                // written back so the returned log carries its id.
                Long logId = Long.parseLong(saveSyncLogResult.getSuccessPkIds().get(0).toString());
                syncLog.set("id", logId);
                // The log id is cached on the meta only for sync params whose datasrctype equals
                // the BCM_OLAP_GROUP_Data_Sync_Task value; for other sources, or when the param
                // row is missing, the meta is left unchanged.
                if (syncParam != null && String.valueOf(FSAWorkTaskTypeEnum.BCM_OLAP_GROUP_Data_Sync_Task.getValue())
                    .equals(syncParam.getString("datasrctype"))) {
                    //缓存日志ID
                    meta.setTransLogId(syncLog.getLong("id"));
                }
                return syncLog;
            }
        }
        // Reached both for input that is not an FSAWorkTaskMeta and when the save operation
        // reports failure.
        return null;
    }

    /**
     * 根据同步task id更新下任务的状态
     *
     * @param taskId 同步任务id
     * @param status 同步任务状态
     */
    public static void updateTaskStatus(Long taskId, String status) {
        DynamicObject taskDynObj = BusinessDataServiceHelper.loadSingle(taskId, "fsa_rptdata_synctask");
        if (taskDynObj != null) {
            String originStatus = taskDynObj.getString("status");
            // status must be non-null; when it equals the stored value nothing is written, so
            // updatetime changes only on a real transition.
            if (!status.equals(originStatus)) {
                taskDynObj.set("status", status);//直接更新状态
                taskDynObj.set("updatetime", new Date());
                SaveServiceHelper.update(taskDynObj);
            }
        }
    }

    /**
     * 计算执行用时执行
     *
     * @param taskId 同步任务id
     */
    public static void calExecutionTime(Long taskId) {

        // A non-positive id, a missing task and a task with no logs all leave executiontime
        // untouched.
        if (taskId > 0) {
            DynamicObject taskDynObj = BusinessDataServiceHelper.loadSingle(taskId, "fsa_rptdata_synctask");
            if (taskDynObj != null) {
                QFilter idFilter = new QFilter("datasynctask", "=", taskId);
                // Two queries run over the same logs: ascending createtime puts the earliest start
                // first, and descending updatetime puts the latest end first, so the span covers
                // every log of the task.
                DynamicObjectCollection beginTimeCols = QueryServiceHelper.query("fsa_rptdata_synclog",
                    "createtime", idFilter.toArray(), "createtime");
                DynamicObjectCollection endTimeCol = QueryServiceHelper.query("fsa_rptdata_synclog",
                    "updatetime", idFilter.toArray(), "updatetime desc");
                if (CollectionUtils.isEmpty(beginTimeCols) || CollectionUtils.isEmpty(endTimeCol)) {
                    return;
                }
                //最早的创建时间作为开始时间
                Date beginCreateTime = beginTimeCols.get(0).getDate("createtime");
                //最晚的更新时间作为结束时间
                Date endUpdateTime = endTimeCol.get(0).getDate("updatetime");
                // The end time is passed first and the start time second; the resulting string is
                // stored unchanged in executiontime.
                String executionTime = IDataDateUtil.getTimeDiff(endUpdateTime, beginCreateTime);
                taskDynObj.set("executiontime", executionTime);
                SaveServiceHelper.update(taskDynObj);
            }
        }
    }

    /**
     * 创建同步任务
     *
     * @param srcParamId 同步规则id
     * @param version 方案版本
     * @param taskType 任务类型
     * @return 同步任务id
     */
    public static Long createSyncTask(Long srcParamId, String version, FSAWorkTaskTypeEnum taskType) {
        // 新增同步任务
        DynamicObject syncTask = BusinessDataServiceHelper.newDynamicObject("fsa_rptdata_synctask");
        syncTask.set("rptdatasyncparam", srcParamId);
        //执行人
        syncTask.set("creator", RequestContext.get().getCurrUserId());
        //执行时间
        syncTask.set("createtime", new Date());
        //状态 0:新建
        syncTask.set("status", "0");
        syncTask.set("version", version);
        syncTask.set("tasktype", String.valueOf(taskType.getValue()));
        SaveServiceHelper.save(new DynamicObject[] {syncTask});
        // The primary key is read back from the object after the save, so the caller gets the id
        // of the row just inserted.
        return (Long)syncTask.getPkValue();
    }
}
