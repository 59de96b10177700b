/*
 * Holds the parameters of one work-task run and serves as its transaction-log entry: getId returns
 * transLogId, and getLockKey and isNeedRequestLock satisfy IWorkTaskTransLog. The four
 * constructors fill different subsets. The first takes lock key, ids, type and table names. The
 * second adds group id, log id, JSON param detail, dimension-null flags and version. The third
 * carries file info, error and mapping settings plus createVersion. The fourth extends the second
 * with templateId. Fields a constructor skips stay null, so the Boolean getters may return null;
 * dlock, logStatus and polishDimension are set only through setters.
 */
package kd.data.fsa.engine.task;

import kd.bos.dlock.DLock;
import kd.data.disf.task.IWorkTaskTransLog;
import kd.data.fsa.common.enums.FSASyncLogStatusEnum;
import kd.data.fsa.common.enums.FSAWorkTaskTypeEnum;
import kd.data.fsa.model.file.FSAFieldMappingWithTimePatternModel;
import kd.data.fsa.model.file.FSAFileInfoModel;

/**
 * Long is the id type, and getId answers it with transLogId.
 */
public class FSAWorkTaskMeta implements IWorkTaskTransLog<Long> {

    private static final long serialVersionUID = 3201572996161010981L;
    /**
     * Set only by the twelve- and thirteen-argument constructors or the setter;
     * copyNewTaskTypeMeta sets it to 0.
     */
    protected Long taskGroupId;
    /**
     * Returned by getId, so it identifies this entry in the log; the factory's copy turns it into
     * a string lock key.
     */
    protected Long transLogId;
    //PK值,保证任务处理的DLOCK互斥
    protected String lockKey;
    /**
     * No constructor assigns it; it stays null until setDlock is called.
     */
    protected DLock dlock;
    //任务ID fsaeng_data_sync_task
    protected Long taskId;
    //取数执行的ID fsaeng_scheme_data_sync
    protected Long syncParamId;
    //任务类型 FSA_TASKTYPE
    protected FSAWorkTaskTypeEnum taskType;
    /**
     * JSON text that the factory parses into FSADataSyncTaskParamModel for OLAP query tasks.
     */
    protected String paramDetail;
    protected FSASyncLogStatusEnum logStatus;
    /**
     * Primitive, so the file-info constructor leaves it false.
     */
    protected boolean needRequestLock;
    protected String tableNumber;
    /**
     * Filled only by the first constructor or setTableName.
     */
    protected String tableName;
    //是否允许维度为空
    protected Boolean allowDimNull;
    //是否忽略维度为空数据
    protected Boolean ignoreDimNull;
    //是否逻辑删除
    protected Boolean needDelete;
    /**
     * Passed on as the group key and as the "version" build parameter of OLAP queries.
     */
    protected Long version;
    /**
     * Decides in the factory whether a file upload runs alone or inside a versioned group.
     */
    protected Boolean createVersion;
    // 文件信息
    protected FSAFileInfoModel fileInfoModel;
    // 是否忽略错误
    protected Boolean ignoreErr;

    //计算维度
    protected String polishDimension;

    // 文件模板
    protected FSAFieldMappingWithTimePatternModel fieldMappingWithTimePatternModel;
    //模板id
    protected Long templateId;

    /**
     * Returns transLogId, not taskId.
     */
    @Override
    public Long getId() {
        return transLogId;
    }

    public DLock getDlock() {
        return dlock;
    }

    public void setDlock(DLock dlock) {
        this.dlock = dlock;
    }

    public FSAWorkTaskMeta(String lockKey, Long taskId, Long syncParamId, FSAWorkTaskTypeEnum taskType, boolean needRequestLock,
                           String tableNumber, String tableName) {
        this.lockKey = lockKey;
        this.taskId = taskId;
        this.syncParamId = syncParamId;
        this.taskType = taskType;
        this.needRequestLock = needRequestLock;
        this.tableNumber = tableNumber;
        this.tableName = tableName;
    }

    public FSAWorkTaskMeta(Long taskGroupId, Long transLogId, String lockKey, Long taskId, Long syncParamId, FSAWorkTaskTypeEnum taskType,
                           String paramDetail, boolean needRequestLock, String tableNumber, Boolean allowDimNull, Boolean ignoreDimNull, Long version) {
        this.taskGroupId = taskGroupId;
        this.transLogId = transLogId;
        this.lockKey = lockKey;
        this.taskId = taskId;
        this.syncParamId = syncParamId;
        this.taskType = taskType;
        this.paramDetail = paramDetail;
        this.needRequestLock = needRequestLock;
        this.tableNumber = tableNumber;
        this.allowDimNull = allowDimNull;
        this.ignoreDimNull = ignoreDimNull;
        this.version = version;
    }

    /**
     * Leaves transLogId, paramDetail, allowDimNull and templateId null, so getId returns null for
     * metas built this way.
     */
    public FSAWorkTaskMeta(String lockKey, Long taskId, Long syncParamId, FSAWorkTaskTypeEnum taskType, Long version, FSAFileInfoModel fileInfoModel,
                           Boolean ignoreErr, Boolean ignoreDimNull, FSAFieldMappingWithTimePatternModel fieldMappingWithTimePatternModel, String tableNumber, Boolean createVersion) {
        this.lockKey = lockKey;
        this.taskId = taskId;
        this.syncParamId = syncParamId;
        this.taskType = taskType;
        this.version = version;
        this.fileInfoModel = fileInfoModel;
        this.ignoreErr = ignoreErr;
        this.ignoreDimNull = ignoreDimNull;
        this.fieldMappingWithTimePatternModel = fieldMappingWithTimePatternModel;
        this.tableNumber = tableNumber;
        this.createVersion = createVersion;
    }

    /**
     * Chains to the twelve-argument constructor, then sets templateId, which has no setter.
     */
    public FSAWorkTaskMeta(Long taskGroupId, Long transLogId, String lockKey, Long taskId, Long syncParamId,
                           FSAWorkTaskTypeEnum taskType, String paramDetail, boolean needRequestLock, String tableNumber,
                           Boolean allowDimNull, Boolean ignoreDimNull, Long version, Long templateId) {
        this(taskGroupId, transLogId, lockKey, taskId, syncParamId, taskType, paramDetail, needRequestLock, tableNumber,
                allowDimNull, ignoreDimNull, version);
        this.templateId = templateId;
    }


    /**
     * paramDetail, allowDimNull, needDelete and templateId are not printed; dlock is printed via
     * its own toString.
     */
    @Override
    public String toString() {
        return "FSAWorkTaskMeta{" +
                "taskGroupId=" + taskGroupId +
                ", transLogId=" + transLogId +
                ", lockKey='" + lockKey + '\'' +
                ", dlock=" + dlock +
                ", taskId=" + taskId +
                ", syncParamId=" + syncParamId +
                ", taskType=" + taskType +
                ", logStatus=" + logStatus +
                ", needRequestLock=" + needRequestLock +
                ", tableNumber='" + tableNumber + '\'' +
                ", tableName='" + tableName + '\'' +
                ", version='" + version + '\'' +
                ", fileInfoModel='" + fileInfoModel + '\'' +
                ", ignoreErr='" + ignoreErr + '\'' +
                ", ignoreDimNull='" + ignoreDimNull + '\'' +
                ", createVersion='" + createVersion + '\'' +
                ", fieldMappingWithTimePatternModel='" + fieldMappingWithTimePatternModel + '\'' +
                ", polishDimension='" + polishDimension + '\'' +
                '}';
    }

    public Long getTaskGroupId() {
        return taskGroupId;
    }

    public void setTaskGroupId(Long taskGroupId) {
        this.taskGroupId = taskGroupId;
    }

    public Long getTransLogId() {
        return transLogId;
    }

    public void setTransLogId(Long transLogId) {
        this.transLogId = transLogId;
    }

    @Override
    public String getLockKey() {
        return lockKey;
    }

    public void setLockKey(String lockKey) {
        this.lockKey = lockKey;
    }

    public void setNeedRequestLock(boolean needRequestLock) {
        this.needRequestLock = needRequestLock;
    }

    @Override
    public boolean isNeedRequestLock() {
        return needRequestLock;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public Long getSyncParamId() {
        return syncParamId;
    }

    public void setSyncParamId(Long syncParamId) {
        this.syncParamId = syncParamId;
    }

    public FSAWorkTaskTypeEnum getTaskType() {
        return taskType;
    }

    public void setTaskType(FSAWorkTaskTypeEnum taskType) {
        this.taskType = taskType;
    }

    public String getParamDetail() {
        return paramDetail;
    }

    public void setParamDetail(String paramDetail) {
        this.paramDetail = paramDetail;
    }

    public FSASyncLogStatusEnum getLogStatus() {
        return logStatus;
    }

    public void setLogStatus(FSASyncLogStatusEnum logStatus) {
        this.logStatus = logStatus;
    }

    public String getTableNumber() {
        return tableNumber;
    }

    public void setTableNumber(String tableNumber) {
        this.tableNumber = tableNumber;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Returns the boxed value unchanged, possibly null; the factory puts it into the build
     * parameters as is.
     */
    public Boolean isAllowDimNull() {
        return allowDimNull;
    }

    public void setAllowDimNull(Boolean allowDimNull) {
        this.allowDimNull = allowDimNull;
    }

    public Boolean isIgnoreDimNull() {
        return ignoreDimNull;
    }

    public void setIgnoreDimNull(Boolean ignoreDimNull) {
        this.ignoreDimNull = ignoreDimNull;
    }

    /**
     * Takes a primitive, so once set the field is never null again.
     */
    public void setNeedDelete(boolean needDelete) {
        this.needDelete = needDelete;
    }

    /**
     * Boolean.TRUE.equals reads both null and false as false.
     */
    public boolean isNeedDelete() {
        // needDelete stays null until set
        return Boolean.TRUE.equals(this.needDelete);
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    /**
     * May be null; the factory unboxes it, so it must be set before a file-upload task is built.
     */
    public Boolean getCreateVersion() {
        return createVersion;
    }

    public void setCreateVersion(Boolean createVersion) {
        this.createVersion = createVersion;
    }

    public FSAFileInfoModel getFileInfoModel() {
        return fileInfoModel;
    }

    public void setFileInfoModel(FSAFileInfoModel fileInfoModel) {
        this.fileInfoModel = fileInfoModel;
    }

    public Boolean getIgnoreErr() {
        return ignoreErr;
    }

    public void setIgnoreErr(Boolean ignoreErr) {
        this.ignoreErr = ignoreErr;
    }

    public FSAFieldMappingWithTimePatternModel getFieldMappingWithTimePatternModel() {
        return fieldMappingWithTimePatternModel;
    }

    public void setFieldMappingWithTimePatternModel(FSAFieldMappingWithTimePatternModel fieldMappingWithTimePatternModel) {
        this.fieldMappingWithTimePatternModel = fieldMappingWithTimePatternModel;
    }

    public String getPolishDimension() {
        return polishDimension;
    }

    public void setPolishDimension(String polishDimension) {
        this.polishDimension = polishDimension;
    }

    /**
     * Only the thirteen-argument constructor sets this; the factory passes it to the OLAP sync
     * builder lookup.
     */
    public Long getTemplateId() {
        return templateId;
    }
}
