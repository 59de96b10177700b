/*
 * Fills in parent members of one hierarchy dimension by summing their children's measure values
 * level by level from the bottom up, and writes a new parent row wherever the parent has no data
 * for a dimension combination. The constructor reads the sync parameter and data collection to
 * learn which fields are dimensions and which are measures. doTaskJob then walks the levels
 * returned by the hierarchy iterator and calls traversalHierarchyTree for each parent. Partial
 * sums travel between levels inside RowKeyMergeModel objects, kept in the distributed cache under
 * a per-task key, except the last model of a level, which is carried in memory to the next level.
 * Shared members only count under the parent they belong to for the row's year and period.
 */
package kd.data.fsa.engine.task;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.AlgoException;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.data.disf.cache.DistributeCache;
import kd.data.disf.cache.IDataCacheHelper;
import kd.data.disf.cache.IDataCacheModule;
import kd.data.disf.event.IWorkTaskStatusEvent;
import kd.data.disf.listener.IExceptionListener;
import kd.data.disf.task.IWorkTaskTransLog;
import kd.data.disf.task.TaskGroupCondition;
import kd.data.disf.task.status.IDataSimpleWorkTaskStatisticStatus;
import kd.data.disf.utils.IDataStorageDimKeyMgr;
import kd.data.disf.utils.IDataValueUtil;
import kd.data.disf.utils.Tuple;
import kd.data.fsa.cacheservice.FSADataCacheMgr;
import kd.data.fsa.common.constant.FSACommonConstant;
import kd.data.fsa.common.enums.FSADimensionTypeEnum;
import kd.data.fsa.common.enums.FSAFilterModeEnum;
import kd.data.fsa.engine.task.common.FSAbstractWorkTask;
import kd.data.fsa.model.HierarchyTreeIterator;
import kd.data.fsa.model.RowKeyMergeModel;
import kd.data.fsa.olap.OlapDimensionLookupMetaInfo;
import kd.data.fsa.utils.FSADataCollectionHelper;
import kd.data.fsa.utils.FSAJSONUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 层次补全，成员间的数值是从下往上进行聚合，子级成员更新后，需要更新父级成员的值
 *
 * 各层级未处理完的父级汇总数据写入分布式缓存，供上一层级继续合并。
 * 根据meta的taskId将整个层次为一个整体
 */
public class FSAHierarchyCompleteTask extends FSAbstractWorkTask<Long> {

    private static Log logger = LogFactory.getLog(FSAHierarchyCompleteTask.class);

    /**
     * Prefix of the distributed cache keys built by buildDistributedCacheKeyId.
     */
    private static final String CACHE_ID = "FSAHierarchyCompleteTask_CacheId.";

    /**
     * The transaction log passed to the constructor, cast to FSAWorkTaskMeta; it supplies the
     * table, version, sync parameter and task id.
     */
    private FSAWorkTaskMeta meta;
    private String entityType;
    /**
     * Yields the hierarchy tree one level at a time and resolves parents and shared members; it is
     * initialised at the start of doTaskJob.
     */
    private HierarchyTreeIterator hierarchyTreeIterator;

    /**
     * 各字段名
     */
    private List<String> fieldNames;

    /**
     * 维度个数（含层次补全维度）
     */
    private int dimensionCount;
    /**
     * Number of measure fields, which follow the dimension fields both in fieldNames and in each
     * query row.
     */
    private int measureCount;
    /**
     * 1-based position of the year field among the non-hierarchy dimension fields, which equals
     * its column in a query row because column 0 holds the hierarchy field; null when the data has
     * no year field, and then the Year entry of rigidConditionDimMemMap is used.
     */
    private Integer yearIndex;
    private Integer periodIndex;

    /**
     * Source number of the dimension being completed, matched against each data entry's srcnumber.
     */
    private String polishDimension;
    /**
     * Table field holding the completed dimension's member; it is found in getMeasureField and
     * kept out of fieldNames.
     */
    private String polishFieldNumber;

    /**
     * Lookup built for the completed dimension plus Period, used only by validateEffectiveDate.
     */
    private OlapDimensionLookupMetaInfo olapDimensionLookupMetaInfo;

    /**
     * Turns member numbers into integer indices per dimension position, so row keys look like
     * 3,0,5,; the keys stored in merge models are these indices, so decoding them needs this same
     * instance.
     */
    private IDataStorageDimKeyMgr<String> storageDimKeyMgr;

    /**
     * 固定成员过滤的维度条件，按维度编码存储对应的成员编码
     */
    private Map<String,String> rigidConditionDimMemMap;

    /**
     * Order matters here: meta, polishDimension and rigidConditionDimMemMap must be set before
     * getMeasureField, which reads the first two and fills the third.
     */
    protected FSAHierarchyCompleteTask(Serializable taskKey, IWorkTaskTransLog<Long> transLog, IExceptionListener exceptionListener, TaskGroupCondition taskGroupCondition, boolean throwException) {
        super(taskKey, exceptionListener,taskGroupCondition);
        if(exceptionListener == null){
            // Without a listener, errors are recorded in the exception field by onTaskError.
            this.exceptionListener = ex -> this.onTaskError(ex);
        }
        this.rigidConditionDimMemMap = new HashMap<>(10);
        this.throwException = throwException;
        this.meta = (FSAWorkTaskMeta) transLog;
        this.entityType = FSACommonConstant.buildEntityName(meta.getTableNumber());
        this.storageDimKeyMgr = new IDataStorageDimKeyMgr();
        // An empty or missing dimension in the meta falls back to Entity.
        this.polishDimension = StringUtils.isEmpty(meta.getPolishDimension()) ? "Entity" : meta.getPolishDimension();
        // Besides returning the fields, this call sets polishFieldNumber, dimensionCount,
        // measureCount and the year and period indices.
        this.fieldNames = this.getMeasureField();
        this.hierarchyTreeIterator = new HierarchyTreeIterator(this.polishDimension);
        initOlapDimensionLookupInfo();
    }

    /**
     * Keeps the error for later and returns true.
     */
    protected boolean onTaskError(Throwable exception) {
        this.exception = exception;
        return true;
    }

    /**
     * Builds the lookup from the module id and organization view in the data collection's source
     * parameters; both are passed as null when there are no source parameters.
     */
    private void initOlapDimensionLookupInfo(){
        Map<String, Object> param = new HashMap<>();
        DynamicObject syncParamDyn = BusinessDataReader.loadSingle(meta.getSyncParamId(),
                EntityMetadataCache.getDataEntityType("fsa_syncparam"));
        Long dataCollectionPkId = syncParamDyn.getDynamicObject("datacollection").getLong("id");
        Map<String, Object> srcParam = FSADataCollectionHelper.getSrcParamFromCol(dataCollectionPkId);
        Long moduleId = srcParam == null ? null : IDataValueUtil.getLong(srcParam.get("moduleId"));
        Long orgView = srcParam == null ? null : IDataValueUtil.getLong(srcParam.get("OrgView"));

        param.put("moduleId", moduleId);
        param.put("organizationViewId", orgView);
        param.put("hierarchyDims",new String[]{this.polishDimension});

        this.olapDimensionLookupMetaInfo = FSADataCacheMgr.instance.getOlapDimensionLookupMetaInfo(param, new String[]{"Period"});
    }

    /**
     * 按层级遍历层次树，自下而上汇总并补全父级成员的数据
     *
     * @return 该层次中保存的记录数
     */
    @Override
    protected Long doTaskJob() {
        Long saveCount = 0l;
        try {
            // The tree is loaded for this sync parameter and log before hierarchyNext is called.
            this.hierarchyTreeIterator.initTree(meta.getSyncParamId(),meta.getTransLogId());
            DistributeCache cache = IDataCacheHelper.getDistributeCache(IDataCacheModule.FSA);
            RowKeyMergeModel rowKeyMergeModel = null;
            Map<String, Set<String>> hierarchyTree;
            // Each map from hierarchyNext ties a key, passed on as parentId, to a set of child
            // numbers for one level; the loop ends when null comes back.
            while ((hierarchyTree = hierarchyTreeIterator.hierarchyNext()) != null) {
                //第一步,先处理上一层级汇总出的目标父级,其数据直接沿用上一次的model
                int i = hierarchyTree.size();
                // rowKeyMergeModel here is the last, uncached model of the previous level, whose
                // target was already moved one level up; its entry is removed from this level's
                // map so the loop below does not process it again.
                if (rowKeyMergeModel != null) {
                    String targetNumber = rowKeyMergeModel.getTargetNumber();
                    saveCount += this.traversalHierarchyTree(targetNumber, hierarchyTree.remove(targetNumber), rowKeyMergeModel);
                    // i counts entries of this level still to process; the carried model is cached
                    // only when more entries follow, otherwise it moves on to the next level in
                    // memory. Example: a level of three entries leaves i = 2 after this step.
                    if (--i != 0) {
                        cache.put(buildDistributedCacheKeyId(rowKeyMergeModel.getTargetNumber()), FSAJSONUtils.toJsonString(rowKeyMergeModel));
                    }
                }
                //第二步,更新当前层级的数据,更新后,更新一次该层次要更新的父级
                for (Map.Entry<String, Set<String>> hierarchyInfo : hierarchyTree.entrySet()) {
                    String targetNumber = hierarchyInfo.getKey();
                    // A model cached under this key holds sums that lower levels already gathered
                    // for this member.
                    String cacheString = cache.get(buildDistributedCacheKeyId(targetNumber));
                    //缓存中没有该成员的汇总数据
                    if (StringUtils.isEmpty(cacheString)) {
                        rowKeyMergeModel = new RowKeyMergeModel();
                    } else {
                        rowKeyMergeModel = FSAJSONUtils.cast(cacheString, RowKeyMergeModel.class);
                    }
                    //先更新要更新的成员的信息
                    saveCount += this.traversalHierarchyTree(targetNumber, hierarchyInfo.getValue(), rowKeyMergeModel);
                    //再更新父级成员的信息
                    i--;
                    // traversalHierarchyTree has moved the target to the next parent up, so the
                    // merge and caching below work on that parent's key.
                    String parentId = rowKeyMergeModel.getTargetNumber();
                    cacheString = cache.get(buildDistributedCacheKeyId(parentId));
                    //合并缓存中父级已有的汇总数据
                    if (!StringUtils.isEmpty(cacheString)) {
                        // Adds the sums that sibling members already stored for the same parent:
                        // for a row key in both models the measures are added position by
                        // position, a null on one side taking the other value, and keys only in
                        // the cache are copied over. Example: [10, null] plus cached [5, 2]
                        // becomes [15, 2].
                        Map<String, Tuple<BigDecimal[], Boolean>> rowKeyMergeMap = rowKeyMergeModel.getRowKeyMergeMap();
                        RowKeyMergeModel rowKeyMergeModelCache = FSAJSONUtils.cast(cacheString, RowKeyMergeModel.class);
                        for (Map.Entry<String, Tuple<BigDecimal[], Boolean>> rowKeyEntry : rowKeyMergeModelCache.getRowKeyMergeMap().entrySet()) {
                            Tuple<BigDecimal[], Boolean> tuple = rowKeyMergeMap.get(rowKeyEntry.getKey());
                            if (tuple != null) {
                                BigDecimal[] measure = tuple.getK();
                                BigDecimal[] cacheMeasure = rowKeyEntry.getValue().getK();
                                for (int j = 0; j < measure.length; j++) {
                                    if (measure[j] == null && cacheMeasure[j] != null) {
                                        measure[j] = cacheMeasure[j];
                                    } else if (cacheMeasure[j] != null) {
                                        measure[j] = measure[j].add(cacheMeasure[j]);
                                    }
                                }
                            } else {
                                rowKeyMergeMap.put(rowKeyEntry.getKey(), rowKeyEntry.getValue());
                            }
                        }
                    }
                    //当前层级最后一个成员的数据留给下一层级直接使用,不写缓存
                    if (i != 0) {
                        // Overwrites the parent's cached model with the merged one, so the next
                        // sibling reads the running total.
                        cache.put(buildDistributedCacheKeyId(parentId), FSAJSONUtils.toJsonString(rowKeyMergeModel));
                    }
                }
            }
        } catch (Exception e) {
            throw e;
        }
        // The count of saved rows goes into slot 4 of the task's statistics when its status event
        // supports statistics.
        IWorkTaskStatusEvent workTaskStatusEvent = getWorkTaskStatusMgr().getCachedWorkTaskStatusEvent(taskKey);

        //统计保存的行数
        if (workTaskStatusEvent instanceof IDataSimpleWorkTaskStatisticStatus) {
            IDataSimpleWorkTaskStatisticStatus workTaskStatisticStatus = (IDataSimpleWorkTaskStatisticStatus) workTaskStatusEvent;
            workTaskStatisticStatus.getTaskProcRecStatistics()[4] = saveCount;
            try {
                // Merge status is switched off before the update is sent.
                workTaskStatisticStatus.setNeedMergeStatus(false);
                getWorkTaskStatusMgr().updateTaskStatus(workTaskStatisticStatus);
            } catch (InterruptedException e) {
                // An interrupted status update is rethrown as a business exception.
                throw new KDBizException(e, new ErrorCode("", e.getMessage() + "更新工作任务的状态信息时出现异常"));
            }
        }
        return saveCount;
    }


    /**
     * Reads the data collection's entries to build the query field list: non-hierarchy dimension
     * fields in entry order, then measure fields. It also records the hierarchy field, the year
     * and period positions, both counts and the fixed filter members.
     */
    private List<String> getMeasureField() {
        List<String> dimensionFields = new ArrayList<>();
        List<String> measureFields = new ArrayList<>();
        Long syncParamId = meta.getSyncParamId();
        DynamicObject syncDynObj = BusinessDataReader.loadSingle(syncParamId,
                EntityMetadataCache.getDataEntityType("fsa_syncparam"));

        long dataCollectionId = syncDynObj.getDynamicObject("datacollection").getLong("id");
        DynamicObject dataCollectionDynObj = BusinessDataReader.loadSingle(dataCollectionId, EntityMetadataCache.getDataEntityType("fsa_data_collection"));
        DynamicObjectCollection dataEntryEntity = dataCollectionDynObj.getDynamicObjectCollection("dataentryentity");
        for (DynamicObject dynamicObject : dataEntryEntity) {
            if (FSADimensionTypeEnum.DATA_DIM.getCodeString().equals(dynamicObject.getString("dimtype"))) {
                //层次补全的维度单独记录字段
                if(polishDimension.equals(dynamicObject.getString("srcnumber"))){
                    polishFieldNumber = dynamicObject.getString("dimnumber");
                    continue;
                }
                dimensionFields.add(dynamicObject.getString("dimnumber"));
                if("year".equalsIgnoreCase(dynamicObject.getString("srcnumber"))){
                    // The index is taken right after adding, so it is 1-based; if year is the
                    // second non-hierarchy dimension, yearIndex is 2, its row column is 2 and its
                    // row key slot is 1.
                    yearIndex = dimensionFields.size();
                }else if("period".equalsIgnoreCase(dynamicObject.getString("srcnumber"))){
                    periodIndex = dimensionFields.size();
                }
            } else if (FSADimensionTypeEnum.MEASURE_DIM.getCodeString().equals(dynamicObject.getString("dimtype"))) {
                measureFields.add(dynamicObject.getString("dimnumber"));
            }
        }
        //加上层次补全的维度
        this.dimensionCount = dimensionFields.size() + 1;
        // dimensionCount, set just above, includes the hierarchy field, so it is also the column
        // of the first measure in a query row.
        this.measureCount =  measureFields.size();
        dimensionFields.addAll(measureFields);
        // 获取固定成员过滤的维度条件,数据中没有年、期间字段时使用
        DynamicObjectCollection dimEntries = syncDynObj.getDynamicObjectCollection("dimentry");
        for (DynamicObject dimEntry : dimEntries) {
            String filterMode = dimEntry.getString("filtermode");
            // Only fixed-condition filters are kept, and only the first filter member of each,
            // keyed by the old dimension number; the Year and Period entries serve rows that lack
            // those fields.
            if (FSAFilterModeEnum.FIXED_CONDITION.getCodeString().equals(filterMode)) {
                String dimNumber = dimEntry.getString("olddimnumber");
                DynamicObjectCollection dimFilterEntries = dimEntry.getDynamicObjectCollection("dimfilterentry");
                if (dimFilterEntries != null) {
                    DynamicObject dimFilter = dimFilterEntries.get(0);
                    rigidConditionDimMemMap.put(dimNumber, dimFilter.getString("membernumber"));
                }
            }
        }
        return dimensionFields;
    }


    /**
     * Aggregates one parent's children for the current version: queries the rows of the children
     * and the parent, sums child measures per row key into rowKeyMergeModel, saves new parent rows
     * for keys the parent lacks and points the model at the next parent up. Returns the rows
     * saved, or 0 when parentId has no match.
     */
    private long traversalHierarchyTree(String parentId, Set<String> childNumbers, RowKeyMergeModel rowKeyMergeModel) {
        long saveCount = 0;
        Set<String> shareMemberNumberSet = this.hierarchyTreeIterator.getShareMemberNumberSet();
        Tuple<String, String> parentTuple = this.hierarchyTreeIterator.matchParent(parentId);
        if (parentTuple == null) {
            //没有父级时无需补全
            return saveCount;
        }
        // The tuple's V value is the member number queried and written; its K value becomes the
        // next target.
        String parentNumber = parentTuple.getV();
        //此处加1,是因为还得加入该层次的父级到set中去
        Set<String> fieldSet = new HashSet<>(childNumbers.size() + 1);
        for (String childNumber : childNumbers) {
            // Only the text after the last '!' is the field value, e.g. A!B gives B.
            String[] split = childNumber.split("!");
            fieldSet.add(split[split.length - 1]);
        }
        // The parent's own rows are queried too, so existing parent values can be detected.
        fieldSet.add(parentNumber);
        Map<String, Tuple<BigDecimal[], Boolean>> rowKeyMergeMap = rowKeyMergeModel.getRowKeyMergeMap();

        List<DynamicObject> dynamicObjectList = new ArrayList<>(10);
        Long version = meta.getVersion();

        // Column 0 of each row is the hierarchy member, followed by the fieldNames columns in
        // order.
        String selectFields = new StringBuilder(polishFieldNumber).append(',').append(StringUtils.join(this.fieldNames, ",")).toString();
        QFilter qFilter = new QFilter(polishFieldNumber, "in", fieldSet);
        qFilter.and(new QFilter("version", "=", version));
        try (DataSet ds = QueryServiceHelper.queryDataSet(this.getClass().getName(), entityType, selectFields, qFilter.toArray(), null)) {
            if (ds!=null){
                while (ds.hasNext()) {
                    Row row = ds.next();
                    String polishMember = row.getString(0);
                    StringBuilder rowKeyValBuilder = new StringBuilder();
                    Boolean isParent = Boolean.FALSE;
                    // A parent row is marked so that no new row is created for its key.
                    if (parentNumber.equals(polishMember)) {
                        isParent = Boolean.TRUE;
                    } else if(shareMemberNumberSet.contains(polishMember)){
                        //共享成员需要分析日期进行层次的分割聚合
                        String year = yearIndex == null ? this.rigidConditionDimMemMap.get("Year"):row.getString(yearIndex);
                        String period = periodIndex == null ? this.rigidConditionDimMemMap.get("Period"):row.getString(periodIndex);
                        // A shared member's row counts only when, at its year and period, the
                        // lookup places the member under this parentId; rows with no resolvable
                        // date are skipped.
                        Object[][] dimGroupInfoBuf = this.validateEffectiveDate(year,period,polishMember);
                        if(dimGroupInfoBuf == null || !parentId.equals(dimGroupInfoBuf[0][1])){
                            continue;
                        }
                    }

                    // Builds the row key from the non-hierarchy dimensions, each turned into its
                    // index with a trailing comma; members mapping to 3 and 0 give 3,0,.
                    for (int i = 1; i < this.dimensionCount; i++) {
                        Integer dimKeyInnerIndex = this.storageDimKeyMgr.getDimKeyInnerIndex(i - 1, row.getString(i), true);
                        rowKeyValBuilder.append(dimKeyInnerIndex).append(',');
                    }
                    String rowKeyValue = rowKeyValBuilder.toString();
                    Tuple<BigDecimal[], Boolean> valueTuple = null;
                    // Mode 0 starts a new tuple, used when the key is new or the row belongs to
                    // the parent, so a parent row replaces any child sums for that key; mode 1
                    // adds to an existing child tuple; mode 2, an existing parent tuple, matches
                    // no case and leaves it unchanged.
                    int tupleMergeMode = (valueTuple = rowKeyMergeMap.get(rowKeyValue)) == null ? 0 : isParent ? 0 : !valueTuple.getV() ? 1 : 2;
                    for (int i = this.dimensionCount, pos = 0; i < this.dimensionCount + this.measureCount; i++, pos++) {
                        BigDecimal measure;
                        // Values that are null, empty or not numeric are skipped, leaving that
                        // measure position as it was.
                        try {
                            Object value = row.get(i);
                            if (value instanceof BigDecimal) {
                                measure = (BigDecimal) value;
                            } else if (value != null && StringUtils.isNotEmpty(value.toString())) {
                                measure = new BigDecimal(value.toString());
                            } else {
                                continue;
                            }
                        } catch (NumberFormatException e) {
                            continue;
                        } catch (AlgoException e) {
                            // Query errors other than a number format cause are rethrown with
                            // their message.
                            if (e.getCause() instanceof NumberFormatException) {
                                continue;
                            }
                            throw new KDException(new ErrorCode("", String.format(ResManager.loadKDString("查询数据表中记录时出错，原因：%s", "FSAHierarchyCompleteTask_0", "data-fsa-core", new Object[0]), e.getMessage())));
                        }
                        switch (tupleMergeMode) {
                            // The first non-null measure creates the array and switches to mode 1,
                            // so the remaining measures of the same row fill the same array.
                            case 0:
                                BigDecimal[] measureValues = new BigDecimal[this.measureCount];
                                measureValues[pos] = measure;
                                valueTuple = new Tuple<>(measureValues, isParent);
                                tupleMergeMode = 1;
                                break;
                            case 1:
                                if (valueTuple == null) {
                                    measureValues = new BigDecimal[this.measureCount];
                                    measureValues[pos] = measure;
                                    valueTuple = new Tuple<>(measureValues, isParent);
                                }
                                measureValues = valueTuple.getK();
                                // Null counts as zero, e.g. 5 added to null gives 5 and added to 7
                                // gives 12.
                                measureValues[pos] = measure.add(measureValues[pos] == null ? BigDecimal.ZERO : measureValues[pos]);
                                break;
                        }
                    }
                    // A new key whose measures were all skipped adds nothing to the map.
                    if (valueTuple != null) {
                        rowKeyMergeMap.put(rowKeyValue, valueTuple);
                    }
                }
            }
        } catch(Exception e){
            // Every failure in the query block, including the one raised above, ends up wrapped in
            // this exception.
            throw new KDException(new ErrorCode("", String.format(ResManager.loadKDString("查询数据表中记录时出错，原因：%s", "FSAHierarchyCompleteTask_0", "data-fsa-core", new Object[0]), e.getMessage())));
        }

        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(FSACommonConstant.buildEntityName(meta.getTableNumber()));
        String year,period;
        List<String> removeKeys = new ArrayList<>(10);

        // Keys marked as parent already have a parent row; the others hold child sums and become
        // new rows. Resetting the flag on parent keys makes the parent's existing values count as
        // child sums at the next level.
        for (Map.Entry<String, Tuple<BigDecimal[], Boolean>> tupleEntry : rowKeyMergeMap.entrySet()) {
            //父级没有该组合的数据时新增父级记录
            if (!tupleEntry.getValue().getV()) {
                DynamicObject dynRow = new DynamicObject(dataEntityType);
                dynRow.set(this.polishFieldNumber, parentNumber);
                dynRow.set("version", version);
                dynRow.set("datasourcetype", "0");
                dynRow.set("del",2);
                // Splitting drops the trailing empty part, so there is one index per non-hierarchy
                // dimension and index i maps back to fieldNames position i; the measure fields
                // follow right after them.
                String[] rowKeyValue = tupleEntry.getKey().split(",");
                for (int i = 0; i < rowKeyValue.length; i++) {
                    String memberNumber = this.storageDimKeyMgr.getDimMemberByIndex(i, Integer.parseInt(rowKeyValue[i]));
                    dynRow.set(this.fieldNames.get(i), memberNumber);
                }
                BigDecimal[] measureValues = tupleEntry.getValue().getK();
                for (int i = 0; i < measureValues.length; i++) {
                    dynRow.set(this.fieldNames.get(rowKeyValue.length + i), measureValues[i]);
                }
                dynamicObjectList.add(dynRow);
            }else{
                //父级已有数据,重置标记以便继续向上汇总
                tupleEntry.getValue().setV(false);
            }
            // When the parent is itself shared, keys whose year and period do not place it under
            // the grandparent are dropped from the model so they go no further up; rows saved here
            // stay saved.
            if(shareMemberNumberSet.contains(parentNumber)){
                String grandpaId = this.hierarchyTreeIterator.matchParent(parentId).getK();
                String[] rowKeyValue = tupleEntry.getKey().split(",");
                year = this.yearIndex == null ? this.rigidConditionDimMemMap.get("Year"):
                        this.storageDimKeyMgr.getDimMemberByIndex(this.yearIndex - 1,Integer.parseInt(rowKeyValue[this.yearIndex - 1]));
                period = this.periodIndex == null ? this.rigidConditionDimMemMap.get("Period"):
                        this.storageDimKeyMgr.getDimMemberByIndex(this.periodIndex - 1,Integer.parseInt(rowKeyValue[this.periodIndex - 1]));
                Object[][] dimGroupInfoBuf = this.validateEffectiveDate(year,period,parentNumber);
                if(dimGroupInfoBuf == null || !grandpaId.equals(dimGroupInfoBuf[0][1])){
                    removeKeys.add(tupleEntry.getKey());
                }
            }
        }
        // Removal waits until iteration ends so the map is not changed while it is walked.
        for(String removeKey : removeKeys){
            rowKeyMergeMap.remove(removeKey);
        }

        // Saves all new parent rows in one call; an empty list gives 0.
        saveCount = BusinessDataWriter.save(dataEntityType, dynamicObjectList.toArray()).length;
        // Moves the model's target up one level for the caller's merge and cache steps.
        rowKeyMergeModel.setTargetNumber(this.hierarchyTreeIterator.matchParent(parentId).getK());
        return saveCount;
    }

    /**
     * Scopes the cache entry to a member and this task id, e.g. member M1 and task 7 give
     * FSAHierarchyCompleteTask_CacheId.M1_7.
     */
    protected String buildDistributedCacheKeyId(String memberNumber){
        StringBuilder buf = new StringBuilder();
        buf.append(CACHE_ID).append(memberNumber).append('_').append(meta.getTaskId());
        return buf.toString();
    }

    /**
     * Looks up dimMember's group info at the date built from year and period, returning null when
     * either is empty or the period lookup finds nothing; callers compare element [0][1] of the
     * result with the expected parent.
     */
    private Object[][] validateEffectiveDate(String year,String period,String dimMember){
        Object[][] dimGroupInfoBuf = null;
        if(!StringUtils.isEmpty(year) && !StringUtils.isEmpty(period)){
            Object[][] periodDimGroupInfo = this.olapDimensionLookupMetaInfo.convert(1, period);
            if(periodDimGroupInfo != null){
                StringBuilder dateStringBuilder = new StringBuilder();
                // Drops the first two characters of the year, e.g. 2024 gives 24, then appends the
                // period's lookup value and parses the whole as an int.
                dateStringBuilder.append(year.substring(2));
                dateStringBuilder.append(periodDimGroupInfo[0][1]);
                dimGroupInfoBuf = this.olapDimensionLookupMetaInfo.convert(0,dimMember,Integer.parseInt(dateStringBuilder.toString()));
            }
        }
        return dimGroupInfoBuf;
    }

}
