/*
 * Runs an OLAP data query as a work task and sums the counts that each query returns into
 * taskResult. If the builder is itself an Iterator of builders and still has one left, the task
 * switches to multi-query mode, and hasSubTask and doGetNextSubTask hand out one sub-task per
 * builder. Otherwise a single sub-task runs the one builder directly. Every sub-task sends its
 * query through KdOlapServerHelper and passes the reader to the subclass's processOlapQueryReader,
 * and processTaskResult adds each returned count. Progress counts go to the shared
 * FSAWorkTaskStatusConsumer.
 */
package kd.data.fsa.engine.task;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kd.bos.entity.MainEntityType;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.olap.dataSources.OlapDataReader;
import kd.bos.olap.dataSources.SelectCommandInfo;
import kd.data.disf.model.impl.ThreeValueTuple;
import kd.data.disf.task.IDataAbstractParallelWorkTaskGroup;
import kd.data.disf.task.IDataAbstractWorkTask;
import kd.data.disf.task.status.IDataSimpleWorkTaskStatisticStatus;
import kd.data.disf.task.status.IDataWorkTaskStatusMgr;
import kd.data.fsa.engine.task.status.FSAWorkTaskStatusConsumer;
import kd.data.fsa.olap.OlapSQLBuilder;
import kd.data.fsa.utils.KdOlapServerHelper;

public abstract class AbstractOlapDataQueryTask extends IDataAbstractParallelWorkTaskGroup<Long, Callable<Long>, IDataSimpleWorkTaskStatisticStatus> {

    private final static Log logger = LogFactory.getLog(AbstractOlapDataQueryTask.class);

    /**
     * True only when the builder is an Iterator that still had a builder left when setSqlBuilder
     * ran; setSqlBuilder is the only place in this class that sets it.
     */
    protected boolean multipleSQLQuery;

    protected OlapSQLBuilder sqlBuilder;

    /**
     * Null in single-query mode; hasSubTask checks multipleSQLQuery before it touches this
     * iterator.
     */
    protected Iterator<OlapSQLBuilder> sqlBuilderIterator;

    protected Map<Integer, List<String>> selectDimensionMap;

    protected MainEntityType outputDynEntity;

    protected Map<String, String> originalDimNumberMap;

    protected Map<String, Object> manuallyAddFieldMap;

    protected AbstractOlapDataQueryTask(Serializable taskKey, Serializable version, OlapSQLBuilder sqlBuilder, Map<String, String> originalDimNumberMap, Map<String, Object> manuallyAddFieldMap) {
        super(taskKey, version);
        this.sqlBuilder = sqlBuilder;
        // setSqlBuilder rejects a null builder and works out the query mode; the line above has
        // already assigned the field.
        this.setSqlBuilder(sqlBuilder);
        this.originalDimNumberMap = originalDimNumberMap;
        this.manuallyAddFieldMap = manuallyAddFieldMap;
    }

    @SuppressWarnings("unchecked")
    protected IDataWorkTaskStatusMgr getWorkTaskStatusMgr() {
        return FSAWorkTaskStatusConsumer.getInstance();
    }

    /**
     * The long returned here becomes that sub-task's result, which processTaskResult adds to
     * taskResult.
     */
    protected abstract long processOlapQueryReader(OlapSQLBuilder sqlBuilder, SelectCommandInfo selectCommandInfo, OlapDataReader dataReader);

    protected void updateTaskStatistics(int fetchDataCnt, int processDataCnt, int skipErrorDataCnt) {
        // Changes go onto the object returned by copy(), which is then passed to the status
        // manager together with the inherited totalStatisticsPoints.
        IDataSimpleWorkTaskStatisticStatus workTaskStatusEvent = getWorkTaskStatusEvent().copy();
        workTaskStatusEvent.updateTaskStatistics(fetchDataCnt, processDataCnt, skipErrorDataCnt, totalStatisticsPoints);
        try {
            getWorkTaskStatusMgr().updateTaskStatus(workTaskStatusEvent);
        } catch (InterruptedException e) {
            // An interrupt during the status update is rethrown as an unchecked KDBizException
            // that carries the interruption message.
            throw new KDBizException(e, new ErrorCode("更新取数任务条数失败", e.getMessage()));
        }
    }

    @Override
    protected Long doTaskJob() {
        if (logger.isInfoEnabled()) {
            logger.info(String.format("Start Do Task Job: multipleSQLQuery=%s, outputDynEntity=%s", multipleSQLQuery, outputDynEntity));
        }
        // 初始化数据统计
        updateTaskStatistics(0, 0, 0);
        if (multipleSQLQuery) {
            // In multi-query mode the inherited doTaskJob runs the work, and its result becomes
            // taskResult.
            taskResult = super.doTaskJob();
        } else {
            initializeTaskJob();
            Callable<Long> singleQueryWorkTask = createOlapQuerySubTask("OLAPInnerSingleQueryTask", sqlBuilder);
            // Single mode runs its one sub-task at index 0; this tuple differs from the
            // multi-query one only in the third flag, which is FALSE here and TRUE there.
            executeSubTask(0, new ThreeValueTuple(singleQueryWorkTask, Boolean.FALSE, Boolean.FALSE));
        }
        if (logger.isInfoEnabled()) {
            logger.info(String.format("Complete Do Task Job on [%sms]: multipleSQLQuery=%s, outputDynEntity=%s, taskResult=%s", getTaskExecutionTime(), multipleSQLQuery, outputDynEntity, taskResult));
        }
        return taskResult;
    }

    @Override
    protected Long processTaskResult(int taskIndex, Callable<Long> task, Object taskResult) {
        // A null sub-task result counts as zero, so results 120, null and 30 take taskResult from
        // 0 to 150.
        return this.taskResult = this.taskResult + (taskResult != null ? (Long) taskResult : 0L);
    }

    protected void doTaskFinallyCleanUp(boolean isCancelled, boolean withError) {
        // 关闭数据查询构建器
        sqlBuilder.close();
    }

    protected Callable<Long> createOlapQuerySubTask(String taskTypeName, OlapSQLBuilder currentSqlBuilder) {
        // Each sub-task keeps its own builder, but it reads outputDynEntity from this task when it
        // runs, not when it is created.
        return new IDataAbstractWorkTask<Long>(taskTypeName, subTaskExceptionListener) {
            // 子任务本地变量
            OlapSQLBuilder subTaskSqlBuilder = currentSqlBuilder;

            @Override
            protected Long doTaskJob() {
                // A null builder returns 0 without running a query, so it adds nothing to the
                // total.
                if (subTaskSqlBuilder == null) {
                    return 0L;
                }
                return KdOlapServerHelper.queryDataToReader(subTaskSqlBuilder, outputDynEntity, (selectCommandInfo, dataReader) -> {
                    return processOlapQueryReader(subTaskSqlBuilder, selectCommandInfo, dataReader);
                });
            }
        };
    }

    public ThreeValueTuple<Callable<Long>, Boolean, Boolean> doGetNextSubTask() {
        // Iterator.next throws NoSuchElementException once the builders run out, so callers check
        // hasSubTask first; a null element gives null instead of a sub-task.
        OlapSQLBuilder curSqlBuilder = sqlBuilderIterator.next();
        if (curSqlBuilder == null) {
            return null;
        }
        return new ThreeValueTuple(createOlapQuerySubTask("OLAPInnerMultiQueryTask", curSqlBuilder), Boolean.FALSE, Boolean.TRUE);
    }

    public boolean hasSubTask() {
        // Returns false in single mode, once the iterator is exhausted, or once the task is
        // cancelled, so a cancelled task hands out no new sub-tasks.
        return multipleSQLQuery && sqlBuilderIterator.hasNext() && !isCancelled();
    }

    public OlapSQLBuilder getSqlBuilder() {
        return sqlBuilder;
    }

    /**
     * Because this method is final, the call in the constructor always runs this version.
     */
    public final void setSqlBuilder(OlapSQLBuilder sqlBuilder) {
        if (sqlBuilder == null) {
            throw new KDBizException("OLAP数据查询构建器不能为空！");
        }
        selectDimensionMap = sqlBuilder.getSelectDimensionMap();
        // The assignment inside the condition first records whether the builder is an Iterator.
        // The branch then narrows that to whether any builder is left, so an Iterator builder that
        // is already empty falls back to single-query mode while sqlBuilderIterator stays set.
        if (multipleSQLQuery = (sqlBuilder instanceof Iterator)) {
            sqlBuilderIterator = (Iterator) sqlBuilder;
            multipleSQLQuery = sqlBuilderIterator.hasNext();
        } else {
            sqlBuilderIterator = null;
        }
    }
}
