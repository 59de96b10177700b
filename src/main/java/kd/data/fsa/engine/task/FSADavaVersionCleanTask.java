/*
 * Removes data versions in DELETED status. Each batch loads up to the requested count, and each
 * step passes one record to the chosen strategy's cleanVersion and reports its count as SUCCESS.
 * TombstoneStrategy only marks version records. DeleteStrategy marks them, deletes the matching
 * rows from the target entities and deletes the version records only if none of those rows remain.
 * The no-argument and log-only constructors use DeleteStrategy. The lock and status hooks do
 * nothing: the lock always succeeds and the log comes back unchanged.
 */
package kd.data.fsa.engine.task;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.data.disf.enums.FSAStatusEnum;
import kd.data.disf.enums.WorkTaskExecutionStatusEnum;
import kd.data.disf.task.IDataAbstractStriveWorkTask;
import kd.data.disf.task.IWorkTaskSetpResult;
import kd.data.disf.task.IWorkTaskTransLog;
import kd.data.disf.task.SimpleWorkTaskStepResult;
import kd.data.disf.utils.IDataDBUtil;
import kd.data.fsa.model.gdt.FSADataVersionModel;
import kd.data.fsa.utils.FSADataversionUtils;

public class FSADavaVersionCleanTask extends IDataAbstractStriveWorkTask {

    /**
     * Decides how processTaskStep and the public clean methods remove versions.
     */
    private FSADeleteDataVersionStrategy fsaDeleteDataVersionStrategy;

    public FSADavaVersionCleanTask(FSADeleteDataVersionStrategy fsaDeleteDataVersionStrategy, IWorkTaskTransLog log) {
        super(FSADavaVersionCleanTask.class.getSimpleName(), log);
        this.fsaDeleteDataVersionStrategy = fsaDeleteDataVersionStrategy;
    }

    public FSADavaVersionCleanTask() {
        this(new DeleteStrategy(), null);
    }

    public FSADavaVersionCleanTask(IWorkTaskTransLog log) {
        this(new DeleteStrategy(), log);
    }

    protected List<Object> queryWaitingJobLogRecords(IWorkTaskTransLog previousLog, int batchCnt) {
        // Each batch is chosen by status alone, up to batchCnt records.
        List load = FSADataversionUtils.load(FSAStatusEnum.DELETED, batchCnt);
        return load;
    }

    protected IWorkTaskTransLog convertToWorkTaskTransLog(Object srcObj) {
        // Each loaded record is an FSADataVersionModel and also serves as its own transaction log.
        return (FSADataVersionModel) srcObj;
    }

    protected IWorkTaskSetpResult processTaskStep(IWorkTaskTransLog taskTransLog) {
        FSADataVersionModel fsaDataVersionModel = (FSADataVersionModel) taskTransLog;
        // Each step cleans a single version. The step is reported as SUCCESS even when the count
        // is 0, for example when rows remained and the version record was kept.
        int deleteCount = fsaDeleteDataVersionStrategy.cleanVersion(Collections.singletonList(fsaDataVersionModel));
        return new SimpleWorkTaskStepResult(deleteCount, WorkTaskExecutionStatusEnum.SUCCESS);
    }

    protected void processTaskStepResult(IWorkTaskTransLog taskTransLog, IWorkTaskSetpResult taskStepResult, Throwable exception) {

    }

    protected IWorkTaskTransLog updateTaskTransLogStatus(IWorkTaskTransLog taskTransLog, WorkTaskExecutionStatusEnum resultStatus, String msg, Throwable exception) {
        return taskTransLog;
    }

    protected String getDLockKeyPrefix() {
        return null;
    }

    protected boolean requestTransLogLock(IWorkTaskTransLog transLog) {
        return true;
    }

    /**
     * 清理多余版本的数据
     * @param fsaDataVersionModels
     */
    public void cleanVersion(List<FSADataVersionModel> fsaDataVersionModels) {
        // Direct entry point that runs outside the batch loop; the strategy's count is discarded.
        fsaDeleteDataVersionStrategy.cleanVersion(fsaDataVersionModels);
    }

    /**
     * 清理所有版本的数据
     * @param fsaDataVersionModels
     */
    public void cleanAllVersion(List<FSADataVersionModel> fsaDataVersionModels) {
        // Cleans every version of each model's parameter; the count is discarded.
        fsaDeleteDataVersionStrategy.cleanAllVersion(fsaDataVersionModels);
    }

    public enum FSADataVersionCleanTypeEnum {
        CLEAN_ALL_VERSION,
        CLEAN_VERSION;
    }

    /**
     * 删除数据策略
     */
    public interface FSADeleteDataVersionStrategy {

        int cleanAllVersion(List<FSADataVersionModel> fsaDataVersionModels);

        int cleanVersion(List<FSADataVersionModel> fsaDataVersionModels);

    }

    /**
     * 墓碑策略
     */
    public static class TombstoneStrategy implements FSADeleteDataVersionStrategy {

        @Override
        public int cleanAllVersion(List<FSADataVersionModel> fsaDataVersionModels) {
            // Version records are marked by their distinct parameter ids, so several models with
            // the same parameter give a single id.
            return FSADataversionUtils.tombstoneWithParamId(fsaDataVersionModels.stream()
                    .map(FSADataVersionModel::getRefParam)
                    .collect(Collectors.toSet()));
        }

        @Override
        public int cleanVersion(List<FSADataVersionModel> fsaDataVersionModels) {
            // Only the listed versions are marked; no entity rows are touched.
            return FSADataversionUtils.tombstoneWithVersion(fsaDataVersionModels);
        }
    }

    /**
     * 删除策略
     */
    public static class DeleteStrategy implements FSADeleteDataVersionStrategy{

        @Override
        public int cleanAllVersion(List<FSADataVersionModel> fsaDataVersionModels) {
            // The distinct parameter ids and entity type names of all models are collected here.
            Set<Long> params = new HashSet<>(1);
            Set<String> entities = new HashSet<>(1);
            fsaDataVersionModels.forEach(p -> {
                params.add(p.getRefParam());
                entities.add(p.getEntityTypeName());
            });
            // The version records are marked first, then all rows of each entity are deleted with
            // no filter.
            FSADataversionUtils.tombstoneWithParamId(params);
            entities.forEach(tableEntity -> IDataDBUtil.deleteFromEntity(tableEntity, null));
            // Each entity is checked for any remaining row. For example, with entities A and B,
            // one row left in B means no version record is deleted and the method returns 0.
            Set<Boolean> existCollect = entities.stream().map(tableEntity -> QueryServiceHelper.exists(tableEntity, null))
                    .collect(Collectors.toSet());
            boolean exists = existCollect.stream().filter(Boolean::booleanValue).count() > 0;
            int deleteCount = 0;
            if (!exists) {
                // Version records are deleted by parameter id only after every entity has been
                // emptied.
                deleteCount = FSADataversionUtils.deleteWithParamId(params);
            }
            return deleteCount;
        }

        @Override
        public int cleanVersion(List<FSADataVersionModel> fsaDataVersionModels) {
            // Models are grouped by target entity, so each entity gets one delete and one check
            // covering all its versions.
            Map<String, List<FSADataVersionModel>> groupByEntity = fsaDataVersionModels.stream()
                    .collect(Collectors.groupingBy(FSADataVersionModel::getTargetEntity));
            FSADataversionUtils.tombstoneWithVersion(fsaDataVersionModels);
            //删除版本数据
            Iterator<Map.Entry<String, List<FSADataVersionModel>>> iterator = groupByEntity.entrySet().iterator();
            while(iterator.hasNext()) {
                Map.Entry<String, List<FSADataVersionModel>> next = iterator.next();
                String entity = next.getKey();
                Set<Long> versions = next.getValue().stream().map(FSADataVersionModel::getVersion).collect(Collectors.toSet());
                // Rows are deleted when their version column is among that entity's versions.
                IDataDBUtil.deleteFromEntity(entity, new QFilter[] {
                        new QFilter("version", "in", versions)
                });
            }
            //判断数据是否删除
            Iterator<Map.Entry<String, List<FSADataVersionModel>>> checkExistIterator = groupByEntity.entrySet().iterator();
            // After the deletes, each entity is checked for rows still carrying those versions.
            Set<Boolean> existCollect = new HashSet<>(1);
            while(checkExistIterator.hasNext()) {
                Map.Entry<String, List<FSADataVersionModel>> next = checkExistIterator.next();
                String entity = next.getKey();
                Set<Long> versions = next.getValue().stream().map(FSADataVersionModel::getVersion).collect(Collectors.toSet());
                existCollect.add(QueryServiceHelper.exists(entity, new QFilter[] {
                        new QFilter("version", "in", versions)
                }));
            }
            // A single surviving row in any entity keeps every listed version record, and the
            // count is 0.
            boolean exists = existCollect.stream()
                    .filter(Boolean::booleanValue)
                    .count() > 0;
            int deleteCount = 0;
            if (!exists) {
                // Version records are deleted only once no entity holds rows of those versions.
                deleteCount = FSADataversionUtils.deleteWithVersins(fsaDataVersionModels);
            }
            return deleteCount;
        }
    }




}
