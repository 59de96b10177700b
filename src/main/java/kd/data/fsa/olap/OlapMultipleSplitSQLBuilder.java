/*
 * Splits one OLAP cube query into sub-queries whose expected record counts fit under limitCount
 * and hands them out through the Iterator methods. startSplitTask must run first: it reads
 * member-count statistics and queues member groups that fit as ready sub-tasks. Groups that are
 * too large go to an AsyncStreamPipe, whose workers call accept, query statistics on the next
 * dimension in splitDimNumbers, and split again. Ready groups collect in subTaskInfoList, which
 * next() drains, waiting on waitingTaskLock while workers are still splitting. Splitting is
 * complete once waitingSplitMemberCnt, the count of groups sent to the pipe and not yet finished,
 * reaches zero and the pipe is empty.
 */
package kd.data.fsa.olap;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.data.disf.model.impl.IDataMapEntry;
import kd.data.disf.stream.datablock.IAsyncStreamDataBlock;
import kd.data.disf.stream.pipe.AsyncStreamPipe;
import kd.data.disf.task.IDataWorkTaskManager;
import kd.data.fsa.cacheservice.FSADataCacheMgr;
import kd.data.fsa.model.FSAConfigModel;
import kd.data.fsa.utils.KdOlapServerHelper;

public class OlapMultipleSplitSQLBuilder extends OlapSQLBuilder
        implements Iterator<OlapSQLBuilder>, Consumer<IAsyncStreamDataBlock<OlapMultipleSplitSQLBuilder.SplitOlapDimGroupInfo>> {

    private static final long serialVersionUID = -8153890751443360418L;
    private static final Log logger = LogFactory.getLog(OlapMultipleSplitSQLBuilder.class);
    /**
     * Statistics for the first split, read only by startSplitTask.
     */
    private FSAOlapDataStatisticsInfo srcOlapDataStatistic;
    protected AsyncStreamPipe<SplitOlapDimGroupInfo> splitTaskPipe;
    /**
     * Ordered dimension numbers: a group split on one dimension is next split on the dimension
     * that follows it in this list.
     */
    protected List<String> splitDimNumbers;
    protected boolean hasSecondaryDim;
    /**
     * Upper bound on the expected record count of a ready sub-task, and the base of the batch size
     * for over-limit groups.
     */
    protected int limitCount;
    /**
     * Filled by the thread running startSplitTask and by pipe workers, and drained by next() on
     * the consuming thread.
     */
    protected ConcurrentLinkedQueue<SplitOlapDimGroupInfo> subTaskInfoList;
    protected Object waitingTaskLock;
    protected volatile int totalSubTaskCnt = 0;
    /**
     * Raised for each group before it reaches the pipe and lowered once per block in accept, so it
     * stays above zero while any group or descendant is still pending.
     */
    protected AtomicInteger waitingSplitMemberCnt;
    /**
     * A failure of a split on a pipe worker. hasNext() stays true and next() throws it.
     */
    protected volatile RuntimeException splitFailure;
    /**
     * Multiplier on limitCount for batching over-limit groups; each split call rereads it from
     * configuration when the configuration entry exists.
     */
    protected int batchCoefficient = 10;
    private boolean superLongData;

    /**
     * One group of dimension members: dimInfo holds the main dimension number and, when present,
     * the secondary one. dimFilters holds all filters accumulated by earlier splits.
     */
    static class SplitOlapDimGroupInfo {
        protected String[] dimInfo;
        protected Map<String, Set<String>> dimFilters;
        /**
         * Sum of the statistic counts of the packed members; 0 when built through the two-argument
         * constructor.
         */
        protected int dimCombCnt;

        public SplitOlapDimGroupInfo(String[] dimInfo, Map<String, Set<String>> dimFilters) {
            this(dimInfo, dimFilters, 0);
        }

        public SplitOlapDimGroupInfo(String[] dimInfo, Map<String, Set<String>> dimFilters, int expectRecCnt) {
            this.dimInfo = dimInfo;
            this.dimFilters = dimFilters;
            this.dimCombCnt = expectRecCnt;
        }

        @Override
        public String toString() {
            StringBuilder buf = new StringBuilder();
            buf.append(" (DimComboCnt=" + dimCombCnt);
            for (Map.Entry<String, Set<String>> en : dimFilters.entrySet()) {
                buf.append(String.format("\t[%s]: %s\n", en.getKey(), en.getValue()));
            }
            return buf.toString();
        }

        public String[] getDimInfo() {
            return dimInfo;
        }

        public Map<String, Set<String>> getDimFilters() {
            return dimFilters;
        }

        public int getDimCombCnt() {
            return dimCombCnt;
        }
    }

    /**
     * The full filter map becomes the base filter that every sub-task overlays with its own member
     * filters.
     */
    public OlapMultipleSplitSQLBuilder(String cubeCatalog, Map<String, Set<String>> fullDimFilterMap, boolean ignoreMeasureNull,
            FSAOlapDataStatisticsInfo srcOlapDataStatistic, int limitCount, List<String> splitDimNumbers,
            boolean superLongData) {
        super(cubeCatalog);
        this.dimFilters = fullDimFilterMap;
        this.ignoreMeasureNull = ignoreMeasureNull;
        this.srcOlapDataStatistic = srcOlapDataStatistic;
        this.hasSecondaryDim = srcOlapDataStatistic.isHasSecondaryDim();
        this.limitCount = limitCount;
        this.splitDimNumbers = splitDimNumbers;
        subTaskInfoList = new ConcurrentLinkedQueue<>();
        waitingTaskLock = new Object();
        waitingSplitMemberCnt = new AtomicInteger(0);
        FSAConfigModel fsaConfigModel = FSADataCacheMgr.instance.getFSAConfigModel("max_helper_threadcnt");
        // Worker count comes from the max_helper_threadcnt setting, else from the task manager's
        // maximum thread count.
        this.splitTaskPipe = new AsyncStreamPipe<>(fsaConfigModel == null ? IDataWorkTaskManager.getInstance().getMaxThreadCnt()
                : Integer.parseInt(fsaConfigModel.getValue()));
        // Attaching this instance makes the pipe workers deliver each queued group to accept.
        this.splitTaskPipe.attach(this);
        this.superLongData = superLongData;
        logger.info(String.format("IDataWorkTaskStatusConsumer Started! [%s]", this.getClass().getName()));
    }

    /**
     * Runs the first split on the calling thread; call it before iterating, otherwise hasNext
     * finds an empty queue and a zero counter and ends at once.
     */
    public void startSplitTask() {
        this.splitSubTaskAndWaitingDimEx(srcOlapDataStatistic, null);
    }

    @Override
    public void accept(IAsyncStreamDataBlock<SplitOlapDimGroupInfo> dataBlock) {
        // A block without data still counts as one pending group, so it is released here.
        if (dataBlock.getData() == null) {
            waitingSplitMemberCnt.decrementAndGet();
            return;
        }
        try {
            SplitOlapDimGroupInfo splitDimInfo = dataBlock.getData();
            String[] dimInfo = splitDimInfo.getDimInfo();
            Map<String, Set<String>> historySplitDimFilters = splitDimInfo.getDimFilters();
            // Base filters overlaid by the group's accumulated filters, so the statistics cover
            // only this group's members.
            Map<String, Set<String>> queryDimFilters = new HashMap<>(this.dimFilters);
            queryDimFilters.putAll(historySplitDimFilters);
            // For dimInfo {A, B} the next split uses B and the dimension after B; for {A, null} it
            // uses A and the dimension after A.
            String mainDimNumber = dimInfo[1] != null ? dimInfo[1] : dimInfo[0];
            String splitDimNumber = splitDimNumbers.get(splitDimNumbers.indexOf(mainDimNumber) + 1);
            FSAOlapDataStatisticsInfo newDimComboStatisticInfo = KdOlapServerHelper.queryDimMemComboStatistics(this.cubeCatalog,
                    mainDimNumber, splitDimNumber, queryDimFilters, this.ignoreMeasureNull, superLongData);
            queryDimFilters = null;
            // Child groups raise the counter inside this call, before the finally lowers it for
            // the parent, so completion can't be seen early.
            this.splitSubTaskAndWaitingDimEx(newDimComboStatisticInfo, historySplitDimFilters);
        } catch (RuntimeException e) {
            // The pipe drops a failing block; next() throws the failure on the consuming thread.
            this.splitFailure = e;
        } finally {
            waitingSplitMemberCnt.decrementAndGet();
        }
    }

    protected boolean isSplitTaskCompleted() {
        // Completion means no group is pending and nothing is left in the pipe; the first true
        // result closes the pipe and drops it, so later calls see a null pipe.
        boolean result = this.waitingSplitMemberCnt.get() <= 0 && (this.splitTaskPipe == null || this.splitTaskPipe.isEmpty());
        if (result && this.splitTaskPipe != null && this.splitTaskPipe.isRunning()) {
            try {
                this.splitTaskPipe.close();
                this.splitDimNumbers = null;
                this.splitTaskPipe = null;
            } catch (InterruptedException e) {
            }
        }
        return result;
    }

    @Override
    public void close() {
        try {
            if (this.splitTaskPipe != null) {
                this.splitTaskPipe.close(true);
                this.splitTaskPipe = null;
            }
            this.splitDimNumbers = null;
            this.subTaskInfoList.clear();
        } catch (InterruptedException e) {
        }
    }

    @Override
    public boolean hasNext() {
        // A recorded failure keeps iteration going so that next() can throw it. Calling this may
        // close the pipe as a side effect.
        return this.splitFailure != null || !this.subTaskInfoList.isEmpty() || !this.isSplitTaskCompleted();
    }

    @Override
    public OlapSQLBuilder next() {
        while (this.hasNext()) {
            if (this.splitFailure != null) {
                throw new KDBizException(this.splitFailure, new ErrorCode("", this.splitFailure.getMessage()));
            }
            // Ready groups are served before any waiting, even while splitting continues.
            if (!subTaskInfoList.isEmpty()) {
                SplitOlapDimGroupInfo dimGroupInfo = this.subTaskInfoList.remove();
                Map<String, Set<String>> cloneDimFilter = new HashMap<>(this.dimFilters);
                cloneDimFilter.putAll(dimGroupInfo.getDimFilters());
                // Each sub-query gets the base filters overlaid by the group's filters and carries
                // the group's expected record count.
                return new OlapSQLBuilder(cubeCatalog, cloneDimFilter, ignoreMeasureNull, this.selectDimensionMap, dimGroupInfo.getDimCombCnt());
            } else {
                synchronized (this.waitingTaskLock) {
                    try {
                        // The timed wait lets the loop recheck completion and failures, which send
                        // no notify; a queued task wakes it sooner through addToProcessTaskQueue.
                        this.waitingTaskLock.wait(5000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new KDBizException(e, new ErrorCode("", e.getMessage()));
                    }
                }
            }
        }
        // Reached only when splitting is complete, the queue is empty and no failure is recorded.
        return null;
    }


    /**
     * Packs the members in one statistics result into groups. Over-limit groups go in batches to
     * the pipe for further splitting; groups that fit are queued as ready sub-tasks. oldDimFilters
     * is null on the first split.
     */
    private void splitSubTaskAndWaitingDimEx(FSAOlapDataStatisticsInfo olapDataStatisticsInfo,
            Map<String, Set<String>> oldDimFilters) {
        boolean hasSecondDim = olapDataStatisticsInfo.isHasSecondaryDim();
        String[] dimNumberInfo = olapDataStatisticsInfo.getDimNumbers();
        // When no dimension follows the one split here, groups over the limit cannot be split
        // again: a negative size puts every group in slot 0, each member over the limit alone.
        Map<Object, List<Map.Entry<Object, Integer>>>[] sortedDimMemberStatistics = olapDataStatisticsInfo.getSortedDimMemberStatistics(
                splitDimNumbers.indexOf(dimNumberInfo[hasSecondDim ? 1 : 0]) + 1 < splitDimNumbers.size() ? limitCount : -1);
        FSAConfigModel splitBatchCoefficient = FSADataCacheMgr.instance.getFSAConfigModel("single_split_batch_coefficient");
        if (splitBatchCoefficient != null) {
            this.batchCoefficient = Integer.parseInt(splitBatchCoefficient.getValue());
        }
        // With limitCount 1000 and the default coefficient 10, one pipe group covers members whose
        // counts add up to at most 10000.
        final int batchGroupSize = limitCount * batchCoefficient;
        Map<Object, List<Map.Entry<Object, Integer>>> bufMap;
        final List<SplitOlapDimGroupInfo> dimGroupInfoBufList = new LinkedList<>();
        if (!(bufMap = sortedDimMemberStatistics[FSAOlapDataStatisticsInfo.NeedSplitMemGroup]).isEmpty()) {
            this.batchProcessSplitOlapDimGroupInfo(bufMap, hasSecondDim, batchGroupSize, (filterSets, recCnt) -> {
                // Counted as each group is buffered, before the whole list is put to the pipe, so
                // no worker can finish a group that was never counted.
                this.waitingSplitMemberCnt.incrementAndGet();
                dimGroupInfoBufList.add(createOlapDimGroupInfo(oldDimFilters, hasSecondDim, dimNumberInfo, filterSets.getKey(),
                        filterSets.getValue(), recCnt));
            });
            try {
                this.splitTaskPipe.putToQueue(dimGroupInfoBufList);
            } catch (InterruptedException e) {
                logger.error("待拆分子任务提交管道流失败：", e.getMessage(), e);
                throw new KDBizException(e, new ErrorCode("", e.getMessage()));
            }
        }
        if (!(bufMap = sortedDimMemberStatistics[FSAOlapDataStatisticsInfo.ProcessMemGroup]).isEmpty()) {
            // Groups that fit are packed by limitCount itself, and each packed group is queued at
            // once and wakes a waiting next().
            this.batchProcessSplitOlapDimGroupInfo(bufMap, hasSecondDim, limitCount, (filterSets, recCnt) ->
            this.addToProcessTaskQueue(
                            createOlapDimGroupInfo(oldDimFilters, hasSecondDim, dimNumberInfo, filterSets.getKey(), filterSets.getValue(), recCnt)));
        }
        olapDataStatisticsInfo = null;
    }

    /**
     * Greedy packing in list order: members are added while the running count stays within
     * batchGroupSize, and a member that would pass it starts a new group. With a limit of 100 and
     * counts 60, 30, 50, 120, the groups are {60,30}=90, {50}=50 and {120}=120, so a single member
     * over the limit forms a group of its own.
     */
    protected void batchProcessSplitOlapDimGroupInfo(Map<Object, List<Map.Entry<Object, Integer>>> srcStatisticMap,
            boolean hasSecondaryDim, int batchGroupSize,
            BiConsumer<Map.Entry<Set<String>, Set<String>>, Integer> processBatchFunc) {
        Set<String> mainfilterSet = null;
        int currentBatchCnt = 0;
        if (hasSecondaryDim) {
            for (Map.Entry<Object, List<Map.Entry<Object, Integer>>> en : srcStatisticMap.entrySet()) {
                // With a secondary dimension each main member is packed on its own, so groups
                // never mix main members and the count restarts at zero.
                currentBatchCnt = 0;
                Set<String> splitFilterSet = new HashSet<>(10);
                mainfilterSet = Collections.singleton(en.getKey().toString());
                for (Map.Entry<Object, Integer> dimFilterEntry : en.getValue()) {
                    if (currentBatchCnt + dimFilterEntry.getValue() <= batchGroupSize) {
                        splitFilterSet.add(dimFilterEntry.getKey().toString());
                        currentBatchCnt += dimFilterEntry.getValue();
                        continue;
                    }
                    if (!splitFilterSet.isEmpty()) {
                        processBatchFunc.accept(new IDataMapEntry<>(mainfilterSet, splitFilterSet), currentBatchCnt);
                        splitFilterSet = new HashSet<>(10);
                    }
                    splitFilterSet.add(dimFilterEntry.getKey().toString());
                    currentBatchCnt = dimFilterEntry.getValue();
                }
                if (!splitFilterSet.isEmpty()) {
                    processBatchFunc.accept(new IDataMapEntry<>(mainfilterSet, splitFilterSet), currentBatchCnt);
                }
            }
        } else {
            // Without a secondary dimension only the first entry of each list is used, and main
            // members are packed across the whole map with a null secondary set.
            mainfilterSet = new HashSet<>(10);
            for (Map.Entry<Object, List<Map.Entry<Object, Integer>>> en : srcStatisticMap.entrySet()) {
                Map.Entry<Object, Integer> dimEntry = en.getValue().get(0);
                if (currentBatchCnt + dimEntry.getValue() <= batchGroupSize) {
                    mainfilterSet.add(dimEntry.getKey().toString());
                    currentBatchCnt += dimEntry.getValue();
                    continue;
                }
                if (!mainfilterSet.isEmpty()) {
                    processBatchFunc.accept(new IDataMapEntry<>(mainfilterSet, null), currentBatchCnt);
                    mainfilterSet = new HashSet<>(10);
                }
                mainfilterSet.add(dimEntry.getKey().toString());
                currentBatchCnt = dimEntry.getValue();
            }
            if (!mainfilterSet.isEmpty()) {
                processBatchFunc.accept(new IDataMapEntry<>(mainfilterSet, null), currentBatchCnt);
            }
        }

    }

    /**
     * The queue add comes before the monitor is taken; the timed wait in next() covers a waiter
     * that checks the queue just before this add.
     */
    protected void addToProcessTaskQueue(SplitOlapDimGroupInfo taskQueryInfo) {
        subTaskInfoList.add(taskQueryInfo);
        synchronized (this.waitingTaskLock) {
            // Counts only directly queued tasks. It is updated under the monitor and, being
            // volatile, read without it.
            totalSubTaskCnt++;
            this.waitingTaskLock.notifyAll();
        }
    }

    /**
     * Builds the group's filters from a deep copy of the parent filters, so replacing the split
     * dimension's members here never changes the parent group.
     */
    private SplitOlapDimGroupInfo createOlapDimGroupInfo(Map<String, Set<String>> oldDimFilters,
            boolean hasSecondaryDim, String[] dimNumberInfo, Set<String> mainSplitMembers, Set<String> splitDimMembers,
            int expectRecCnt) {
        Map<String, Set<String>> changeDimFilters = this.cloneMap(oldDimFilters);
        changeDimFilters.put(dimNumberInfo[0], mainSplitMembers);
        if (hasSecondaryDim) {
            changeDimFilters.put(dimNumberInfo[1], splitDimMembers);
        }
        return new SplitOlapDimGroupInfo(dimNumberInfo, changeDimFilters, expectRecCnt);
    }

    private Map<String, Set<String>> cloneMap(Map<String, Set<String>> oldMap) {
        // A null or empty parent map, as on the first split, yields a fresh empty map.
        if (oldMap != null && !oldMap.isEmpty()) {
            Map<String, Set<String>> resultMap = new HashMap<>(oldMap.size());
            for (Map.Entry<String, Set<String>> en : oldMap.entrySet()) {
                resultMap.put(en.getKey(), new HashSet<>(en.getValue()));
            }
            return resultMap;
        }
        return new HashMap<>(10);
    }

    @Override
    public int getTotalSubTaskCnt() {
        return this.totalSubTaskCnt;
    }

}
