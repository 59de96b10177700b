/*
 * Keeps the data-version record of one sync run in step with the status given at construction. NEW
 * inserts a version row with the run's dimension filters. SUCCESS sets the version to ENABLE.
 * FAILURE sets it to DELETED and submits a clean task, whose batch query picks up DELETED
 * versions. Other statuses do nothing, and every path returns the meta's version.
 */
package kd.data.fsa.engine.task;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.List;

import kd.data.disf.enums.FSAStatusEnum;
import kd.data.disf.task.IDataWorkTaskManager;
import kd.data.disf.task.IFinallyTask;
import kd.data.disf.task.IWorkTaskTransLog;
import kd.data.fsa.common.constant.FSACommonConstant;
import kd.data.fsa.engine.task.common.FSAbstractWorkTask;
import kd.data.fsa.model.sync.FSADataSyncTaskDimFilterModel;
import kd.data.fsa.model.sync.FSADataSyncTaskParamModel;
import kd.data.fsa.utils.FSADataversionUtils;

public class FSADataVersionInsertTask extends FSAbstractWorkTask<Long> implements IFinallyTask {

    /**
     * Run metadata supplying version, sync param id, table number and parameter JSON.
     */
    FSAWorkTaskMeta meta;

    /**
     * Chooses the branch in doTaskJob; setRollBack can overwrite it.
     */
    FSAStatusEnum status;

    public FSAWorkTaskMeta getMeta() {
        return meta;
    }

    public void setMeta(FSAWorkTaskMeta meta) {
        this.meta = meta;
    }

    @Override
    public void setRollBack(boolean rollBack) {
        // Any call switches to the failure path, whatever the argument, so a run executed
        // afterwards deletes the version instead of enabling it.
        status = FSAStatusEnum.FAILURE;
    }

    protected FSADataVersionInsertTask(IWorkTaskTransLog<Long> taskTransLog, FSAStatusEnum status) {
        super(FSADataVersionInsertTask.class.getSimpleName());
        // The metadata must be an FSAWorkTaskMeta, or this cast throws ClassCastException.
        this.meta = (FSAWorkTaskMeta) taskTransLog;
        this.status = status;
    }

    @Override
    protected Long doTaskJob() {
        // 按状态处理数据版本记录
        Long version = meta.getVersion();
        switch (status) {
            case NEW:
                newOpera();
                break;
            case SUCCESS:
                successOpera();
                break;
            case FAILURE:
                failureOpera();
                break;
            default:
                break;
        }
        return version;
    }

    private void newOpera() {
        // The parameter detail is parsed as JSON. If it parses to null, null is passed on as the
        // dimension filter list.
        FSADataSyncTaskParamModel taskParamModel = JSON.parseObject(meta.getParamDetail(), FSADataSyncTaskParamModel.class);
        List<FSADataSyncTaskDimFilterModel> dimFilterList = taskParamModel == null ? null : taskParamModel.getDimFilter();
        // The entity name is built from the meta's table number, and the row is inserted with the
        // literal status string "0" and the sync param id.
        FSADataversionUtils.insertDb(meta.getVersion(), FSACommonConstant.buildEntityName(this.meta.getTableNumber()), "0", this.meta.getSyncParamId(),
                dimFilterList);
    }

    private void failureOpera() {
        Long version = meta.getVersion();
        Long paramId = meta.getSyncParamId();
        // The status is set before the clean task is submitted, so that task's DELETED query can
        // find this version.
        FSADataversionUtils.setStatus(paramId, Collections.singletonList(version), FSAStatusEnum.DELETED);
        FSADavaVersionCleanTask fsaDavaVersionCleanTask = new FSADavaVersionCleanTask();
        // Cleanup is handed to the task manager, so the task data is removed outside this call.
        IDataWorkTaskManager.getInstance().submit(fsaDavaVersionCleanTask);
    }

    private void successOpera() {
        Long version = meta.getVersion();
        Long paramId = meta.getSyncParamId();
        // Only this version of this sync param is set to ENABLE.
        FSADataversionUtils.setStatus(paramId, Collections.singletonList(version), FSAStatusEnum.ENABLE);
    }
}
