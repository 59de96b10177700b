/*
 * Turns filter, selection and column-transform settings gathered by the add and set methods into
 * an OLAP query task for a cube and version. build checks its parameters, inverts the transform
 * mapping and calls buildOlapSplitSQLBuilder. That method orders the dimensions to split on,
 * checks each filtered dimension's members against the cube in parallel, reads combination
 * statistics and starts the split subtasks. The resulting SQL builder and record count go into a
 * multi-column task or a single-measure task. selectDimensions must hold an entry for the
 * TRANS_TYPE select code before build runs.
 */
package kd.data.fsa.engine.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.util.StringUtils;
import kd.data.disf.engine.IBuilder;
import kd.data.disf.iterators.impl.IntArraySequenceIterator;
import kd.data.disf.iterators.impl.IntArraySequenceIteratorBuilder;
import kd.data.disf.task.IDataWorkTaskManager;
import kd.data.disf.utils.IDataValueUtil;
import kd.data.fsa.cacheservice.FSADataCacheMgr;
import kd.data.fsa.common.enums.FSASelectTypeEnum;
import kd.data.fsa.engine.task.status.FSAWorkTaskStatusConsumer;
import kd.data.fsa.model.FSAConfigModel;
import kd.data.fsa.olap.FSAOlapDataStatisticsInfo;
import kd.data.fsa.olap.OlapMultipleSQLBuilder;
import kd.data.fsa.olap.OlapMultipleSplitSQLBuilder;
import kd.data.fsa.olap.OlapSQLBuilder;
import kd.data.fsa.utils.KdOlapServerHelper;

public class FSAOlapDataSyncTaskBuilder implements IBuilder<AbstractOlapDataQueryTask> {

    /**
     * Keys of the param map given to build, which reads KEY_MODELNUMBER as the cube number and
     * KEY_VERSION as the required version.
     */
    public static final String KEY_DATA_COLLECTION_PKID = "dataCollectionPkId";
    public static final String KEY_SYNCPARAM_PKID = "syncParamPkId";
    public static final String KEY_CUSTOMRPT_ENTITY = "customrptentity";
    public static final String KEY_MODELNUMBER = "modelNumber";
    public static final String KEY_USEPARALLELSUBTASK = "useParallelSubTask";
    public static final String KEY_VERSION = "version";
    public static final String KEY_TEMPLATEID = "templateid";
    /**
     * 维度编码 => 过滤的成员编码集合
     */
    private Map<String, Set<String>> dimensionFilters;
    /**
     * 输出字段 => 源字段（选择的成员编码）列表
     */
    private Map<String, List<String>> transformFieldIndexMap;
    /**
     * 输出的目标实体对象名称
     */
    private String outputTargetEntityName;
    /**
     * 按选择类型分组的维度编码
     */
    private Map<Integer, List<String>> selectDimensions;
    /**
     * 源服务模型的原始维度编码映射为结果实体需要的维度编码
     */
    private Map<String, String> originalDimNumberMap;
    /**
     * 是否需要进行列转换行
     */
    private boolean needTransformField;
    /**
     * 是否需要进行数据超长处理
     */
    private boolean superLongData;
    /**
     * Passed unchanged to whichever task build creates.
     */
    private boolean autoComplete;

    /**
     * Split order filled by buildOlapSplitSQLBuilder: non-measure dimensions with several members
     * first, then those with one; its first entry drives the statistics query.
     */
    private LinkedList<String> splitDimNames;

    /**
     * Dimension filters copied here before member validation; anything already in it, for example
     * from setSplitDimMemberMap, is validated with them.
     */
    private Map<String,Set<String>>  splitDimMemberMap = new HashMap<>(20);

    /**
     * Output field to default value, first value per key kept; handed to the created task.
     */
    private Map<String, Object> manuallyAddFieldMap;

    /**
     * Total record count from the cube statistics, set in buildOlapSplitSQLBuilder before build
     * passes it to the task.
     */
    private int recordCnt;

    /**
     * Column transform is on by default, so build needs at least one addTransformFieldMapping call
     * unless setNeedTransformField(false) is used; selectDimensions, transformFieldIndexMap and
     * originalDimNumberMap stay null until their add methods run.
     */
    public FSAOlapDataSyncTaskBuilder() {
        this.dimensionFilters = new HashMap<>(20);
        this.splitDimNames = new LinkedList<>();
        this.needTransformField = true;
    }

    public FSAOlapDataSyncTaskBuilder(String outputTargetEntityName) {
        this();
        this.outputTargetEntityName = outputTargetEntityName;
    }

    /**
     * Splits the filters into fixed ones and changing ones whose member sets are enumerated as
     * combinations. For example, {A:[a1,a2], B:[b1], M:[m1,m2]} with M a measure dimension gives
     * changeDimNames {A}, an iterator over [a1,a2] and fixed filters {B, M}. The i-th name added
     * matches the i-th array added, so buildOlapSQLBuilder pairs rowKey positions with names only
     * if changeDimNames iterates in insertion order.
     */
    protected IntArraySequenceIterator buildDimGroupIterator(Map<String, Set<String>> fixDimFilterMap, Set<String> changeDimNames) {
        IntArraySequenceIteratorBuilder arraySeqIterbuilder = new IntArraySequenceIteratorBuilder();

        List<String> measureDimensions = this.selectDimensions.get(FSASelectTypeEnum.TRANS_TYPE.getIntCode());
        for (Map.Entry<String, Set<String>> en : this.dimensionFilters.entrySet()) {
            // An emptied dimension, as left by resetDimensionFilters, goes into neither map, so no
            // filter is applied to it.
            if (en.getValue().isEmpty()) {
                continue;
            }
            //考虑度量维度的变化
            if (en.getValue().size() > 1 && !measureDimensions.contains(en.getKey())) {
                changeDimNames.add(en.getKey());
                arraySeqIterbuilder.addArrayValue(en.getValue().toArray(new String[0]));
            } else {
                fixDimFilterMap.put(en.getKey(), en.getValue());
            }
        }
        IntArraySequenceIterator fieldsIterator = arraySeqIterbuilder.build();
        // The builder yields null when nothing was added, so callers get the shared empty iterator
        // instead.
        return fieldsIterator != null ? fieldsIterator : IntArraySequenceIteratorBuilder.EMPTY_Iterator;
    }

    /**
     * With no combinations a plain OlapSQLBuilder is used. Otherwise OlapMultipleSQLBuilder calls
     * back once per combination, and the callback binds rowKey[i] to the i-th changing dimension.
     */
    protected OlapSQLBuilder buildOlapSQLBuilder(IntArraySequenceIterator fieldsIterator, Map<String, Set<String>> fixDimFilterMap, final Set<String> changeDimNames, String modelNumber) {
        OlapSQLBuilder sqlBuilder = null;
        if ((fieldsIterator == null) || (!fieldsIterator.hasNext())) {
            sqlBuilder = new OlapSQLBuilder(modelNumber);
        } else {
            sqlBuilder = new OlapMultipleSQLBuilder(modelNumber, fieldsIterator, (rowKey, olapMultipleSQLBuilder) -> {
                if (!changeDimNames.isEmpty()) {
                    int dimIdx = 0;
                    for (String changeDimName : changeDimNames) {
                        if (changeDimName != null) {
                            //关联对应的维度与字段，便于将组合结果输出到对应的维度字段
                            olapMultipleSQLBuilder.addChangedDimFilter(changeDimName, rowKey[dimIdx]);
                        }
                        // The index advances even for a null name, so later names stay aligned
                        // with their rowKey positions.
                        dimIdx++;
                    }
                }
            });
        }
        // Selections and fixed filters are applied the same way to either builder type.
        sqlBuilder.batchAddSelectDimensions(this.selectDimensions);
        for (Map.Entry<String, Set<String>> en : fixDimFilterMap.entrySet()) {
            sqlBuilder.addDimFilter(en.getKey(), en.getValue().toArray(new String[0]));
        }
        return sqlBuilder;
    }

    protected OlapSQLBuilder buildOlapSplitSQLBuilder(String cubeNumber,boolean ignoreMeasureNull,Long taskId) {
        int limitCount;
        // One output field, or none when the single measure FMONEY is read, allows a larger page
        // than several, defaulting to 50000 versus 5000. A configured value must parse as an int
        // or parseInt throws.
        if (this.getTransformFieldIndexMap() == null || this.getTransformFieldIndexMap().size() == 1) {
            FSAConfigModel fsaConfigModel = FSADataCacheMgr.instance.getFSAConfigModel("single_measure_limitCount");
            limitCount = fsaConfigModel != null ? Integer.parseInt(fsaConfigModel.getValue()) :50000;
        }else{
            FSAConfigModel fsaConfigModel = FSADataCacheMgr.instance.getFSAConfigModel("multi_measure_limitCount");
            limitCount =fsaConfigModel != null ? Integer.parseInt(fsaConfigModel.getValue()) :5000;
        }

        // Throws NullPointerException if selectDimensions has no TRANS_TYPE entry; measure
        // dimensions are never split on.
        Set<String> measureDimensions = new HashSet<>(this.selectDimensions.get(FSASelectTypeEnum.TRANS_TYPE.getIntCode()));

        List<String> oneFilterDimNames = new ArrayList<>(10);
        // Example: {A:[a1,a2], B:[b1], C:[c1,c2,c3]} gives the order A, C (in HashMap order), then
        // B; empty or null sets land in neither list.
        for (Map.Entry<String, Set<String>> en : this.dimensionFilters.entrySet()) {
            if (!measureDimensions.contains(en.getKey()) && en.getValue() != null) {
                if (en.getValue().size() == 1) {
                    //单成员放到后面
                    oneFilterDimNames.add(en.getKey());
                } else if (en.getValue().size() > 1) {
                    splitDimNames.add(en.getKey());
                }
            }
        }
        //多成员维度在前，单成员维度在后
        splitDimNames.addAll(oneFilterDimNames);

        FSAWorkTaskStatusConsumer statusConsumer = FSAWorkTaskStatusConsumer.getInstance();
        //多维多线程校验成员的有效性
        List<Future<Object>> validateDimMemTasks = new LinkedList<>();
        // Copies all filters, including measure dimensions and emptied ones; every dimension with
        // members is validated, an emptied one gets no filter.
        splitDimMemberMap.putAll(this.dimensionFilters);

        AtomicInteger validateDimMemTaskCnt = new AtomicInteger(0);
        // One asynchronous validation per dimension with members; empty sets are skipped and so
        // get no filter.
        for (Map.Entry<String, Set<String>> dimMemberEntry : splitDimMemberMap.entrySet()) {
            if (dimMemberEntry.getValue().isEmpty()) {
                continue;
            }
            String verifyDimNumber = dimMemberEntry.getKey();
            validateDimMemTasks.add(IDataWorkTaskManager.getInstance().submit(()->{
                // Counts tasks as they start running, so the status line shows how many have
                // begun, not a final total.
                int taskCnt =  validateDimMemTaskCnt.incrementAndGet();
                statusConsumer.updateCachedWorkTaskStatusEvent(taskId,String.format("启动成员的有效性校验中: [验证任务数:%s: 已完成验证数:%s]",taskCnt,0));
                Set<String> validDimMemberSet = KdOlapServerHelper.getValidDimMemberSet(cubeNumber,verifyDimNumber,dimMemberEntry.getValue().toArray(new String[0]));
                Map<String,Set<String>> resultMap = new HashMap<>(1);
                resultMap.put(verifyDimNumber,validDimMemberSet);
                return resultMap;
            },true));
        }

        Map<String,Set<String>> fullDimFilterMap = new HashMap<>(splitDimMemberMap.size()) ;
        int i = 0 ;
        StringBuilder invalidDimensions = new StringBuilder();
        // Futures are awaited in submission order and each yields a singleton map. Members the
        // cube rejects are dropped quietly while at least one stays valid; a dimension with none
        // left is collected for the error below.
        for ( Future<Object> f : validateDimMemTasks) {
            try {
                Map<String,Set<String>> dimFilters = (Map<String,Set<String>>)f.get();
                Map.Entry<String,Set<String>>  dimFilterEntry = dimFilters.entrySet().iterator().next();
                if (dimFilterEntry.getValue().isEmpty()) {
                    //存在无效成员需要提示用户
                    invalidDimensions.append(dimFilterEntry.getKey()).append(", ");
                } else {
                    fullDimFilterMap.putAll(dimFilters);
                    // i is incremented only for dimensions with valid members, and the message
                    // shows its value before the increment.
                    statusConsumer.updateCachedWorkTaskStatusEvent(taskId,String.format("等待成员的有效性校验完成: [验证任务数:%s: 已完成验证数:%s]",validateDimMemTaskCnt.get(),i++));
                }
            }catch (Exception e){
                // The first failed or interrupted validation aborts the build; remaining futures
                // are not awaited.
                throw new KDBizException(e, new ErrorCode("", e.getMessage()));
            }
        }
        // All fully invalid dimensions are reported in one message; the substring strips the
        // trailing ", ", so "A, B, " becomes "A, B".
        if (!invalidDimensions.toString().isEmpty()){
            throw new KDBizException(String.format(ResManager.loadKDString("%s 维度所选择的成员均无效，请重新选择", "FSAOlapDataSyncTaskBuilderCacheService_0", "data-fsa-core"),
                    invalidDimensions.substring(0,invalidDimensions.length()-2)));
        }
        // getFirst throws NoSuchElementException when splitDimNames is empty, for example when
        // only measure dimensions or emptied ones were filtered.
        FSAOlapDataStatisticsInfo olapDataStatisticsInfo = KdOlapServerHelper.queryDimMemComboStatistics(cubeNumber,this.splitDimNames.getFirst(), null, fullDimFilterMap, ignoreMeasureNull,this.superLongData);
        // The split builder gets only the validated members, the page limit and the split order.
        OlapMultipleSplitSQLBuilder sqlBuilder = new OlapMultipleSplitSQLBuilder(cubeNumber,fullDimFilterMap, ignoreMeasureNull, olapDataStatisticsInfo,limitCount,splitDimNames,this.superLongData);
        sqlBuilder.batchAddSelectDimensions(this.selectDimensions);
        this.setRecordCnt((int)olapDataStatisticsInfo.getTotalRecCnt());
        //启动拆分的子任务
        sqlBuilder.startSplitTask();
        return sqlBuilder;
    }

    /**
     * Requires modelNumber, version and a non-empty dimensionFilters, plus a transform mapping
     * when needTransformField is set. The task id comes from the "datasynctask" entry.
     */
    @Override
    public AbstractOlapDataQueryTask build(Map<String, Object> param, Object... objects) {
        String modelNumber = IDataValueUtil.getString(param.get(KEY_MODELNUMBER));
        if (StringUtils.isEmpty(modelNumber)) {
            throw new KDBizException("需要传入目标OLAP的分组名称。");
        }
        Long version = IDataValueUtil.getLong(param.get(KEY_VERSION));
        if (version == null ) {
            throw new KDBizException("需要传入目标OLAP的版本号。");
        }

        if(dimensionFilters==null || dimensionFilters.isEmpty()){
            throw new KDBizException("维度过滤条件不能全部为空！");
        }

        if (needTransformField && (transformFieldIndexMap == null || transformFieldIndexMap.isEmpty())) {
            throw new KDBizException("需要进行列转换行，则缺失转换的映射信息！");
        }

        Long taskId = (Long) param.get("datasynctask");
        // Inverts output field to source list into source list to output field, keeping insertion
        // order. Two outputs with equal source lists collapse into one entry held by the later
        // output.
        Map<List<String>, String> transformIndexMap = null;
        if (this.needTransformField) {
            transformIndexMap = new LinkedHashMap<>(transformFieldIndexMap.size());
            for (Map.Entry<String, List<String>> en : transformFieldIndexMap.entrySet()) {
                transformIndexMap.put(en.getValue(), en.getKey());
            }
        }
        Boolean allowDimNull = (Boolean) param.get("allowdimnull");
        // Must be present: it is unboxed into buildOlapSplitSQLBuilder's boolean parameter, so a
        // missing value throws NullPointerException.
        Boolean ignoreMeasureNull = (Boolean) param.get("ignoredimnull");

        OlapSQLBuilder multipleSQLBuilder = buildOlapSplitSQLBuilder(modelNumber, ignoreMeasureNull,taskId);

        // Only more than one output column needs the column-to-row task; one mapping or none reads
        // a single measure member.
        if (this.needTransformField && transformIndexMap != null && transformIndexMap.size() > 1) {
            return new FSAOlapDataSyncTask(taskId, version,multipleSQLBuilder, this.outputTargetEntityName, transformIndexMap, this.originalDimNumberMap, allowDimNull, ignoreMeasureNull, autoComplete,recordCnt,superLongData,manuallyAddFieldMap);
        } else {
            //无需进行数据转置（无需进行在列转换为行的处理），那么仍然进行单任务道数据的读取
            String dimMemberNumber = transformIndexMap == null ? "FMONEY" : transformIndexMap.values().toArray(new String[0])[0];
            return new FSASimpleOlapDataSyncTask(taskId, version,multipleSQLBuilder, this.outputTargetEntityName, this.originalDimNumberMap, allowDimNull, ignoreMeasureNull, autoComplete, dimMemberNumber,recordCnt,superLongData,manuallyAddFieldMap);
        }

    }

    /**
     * Stricter than build's checks: it also requires the output entity name and the original
     * dimension map, and throws instead of returning false.
     */
    public boolean validateCacheParam() {
        if (dimensionFilters==null || dimensionFilters.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("维度过滤条件不能全部为空。", "FSAOlapDataSyncTaskBuilderException_0", "data-fsa-core"));
        }

        if (needTransformField && (transformFieldIndexMap == null || transformFieldIndexMap.isEmpty())) {
            throw new KDBizException(ResManager.loadKDString("需要进行列转换行，则缺失转换的映射信息。", "FSAOlapDataSyncTaskBuilderException_1", "data-fsa-core"));
        }

        if (StringUtils.isEmpty(this.outputTargetEntityName)) {
            throw new KDBizException(ResManager.loadKDString("目标输出的实体对象名称为空。", "FSAOlapDataSyncTaskBuilderException_2", "data-fsa-core"));
        }
        if (originalDimNumberMap == null || originalDimNumberMap.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("原始维度编码与实体维度编码映射为空。", "FSAOlapDataSyncTaskBuilderException_3", "data-fsa-core"));
        }
        return true;
    }

    /**
     * Merges into the existing set for the dimension; a null dimension or no members changes
     * nothing and returns false.
     */
    public boolean addDimensionFilters(String dimNumber, String... filterDimMemberNumbers) {
        if (dimNumber != null && filterDimMemberNumbers != null && filterDimMemberNumbers.length > 0) {
            Set<String> filterSet = this.dimensionFilters.get(dimNumber);
            if (filterSet == null) {
                Set<String> dimFilter = new HashSet<>();
                dimFilter.addAll(Arrays.asList(filterDimMemberNumbers));
                this.dimensionFilters.put(dimNumber, dimFilter);
            } else {
                filterSet.addAll(Arrays.asList(filterDimMemberNumbers));
            }
            return true;
        }
        return false;
    }

    /**
     * Replaces each dimension's set with the caller's own set instance instead of merging, so
     * later edits to that set are seen here.
     */
    public boolean addDimensionFilters(Map<String, Set<String>> dimFilters) {
        if (dimFilters != null && dimFilters.size() > 0) {
            for (Map.Entry<String, Set<String>> filterSetEntry : dimFilters.entrySet()) {
                this.dimensionFilters.put(filterSetEntry.getKey(), filterSetEntry.getValue());
            }
            return true;
        }
        return false;
    }

    /**
     * Creates the map on first use and replaces any list under the key with the caller's list; a
     * null list throws NullPointerException.
     */
    public boolean addSelectDimensions(Integer key, List<String> dimNumber) {

        if (dimNumber.isEmpty()) return false;

        if (selectDimensions == null) {
            selectDimensions = new HashMap<>(10);
        }

        selectDimensions.put(key, dimNumber);

        return true;
    }


    /**
     * Appends to the key's list, but needs selectDimensions already created by the List overload,
     * or the get call throws NullPointerException.
     */
    public boolean addSelectDimensions(Integer key, String... dimNumbers) {
        if (key == null || dimNumbers == null || dimNumbers.length <= 0) {
            return false;
        }
        List<String> dimNumberList = this.selectDimensions.get(key);
        if (dimNumberList == null) {
            dimNumberList = new ArrayList<>(10);
            dimNumberList.addAll(Arrays.asList(dimNumbers));
            this.selectDimensions.put(key, dimNumberList);
        } else {
            dimNumberList.addAll(Arrays.asList(dimNumbers));
        }
        return true;
    }


    public boolean addOriginalDimNumberMap(String originalNumber, String entityNumber) {
        if (StringUtils.isEmpty(originalNumber) || StringUtils.isEmpty(entityNumber)) {
            return false;
        }
        if (this.originalDimNumberMap == null) {
            this.originalDimNumberMap = new HashMap<>(10);
        }

        // The first mapping per original number wins; a duplicate still returns true.
        this.originalDimNumberMap.putIfAbsent(originalNumber, entityNumber);
        return true;
    }

    public boolean addManuallyAddFieldMap(String dimensionNumber, Object defaultValue) {
        if (StringUtils.isEmpty(dimensionNumber) ||defaultValue ==null) {
            return false;
        }
        if (this.manuallyAddFieldMap == null) {
            this.manuallyAddFieldMap = new HashMap<>(10);
        }

        // As above, the first default per field wins; null defaults are refused.
        this.manuallyAddFieldMap.putIfAbsent(dimensionNumber, defaultValue);
        return true;
    }

    /**
     * An emptied dimension gets no filter in buildDimGroupIterator and is kept out of the split
     * order and member validation.
     */
    public void resetDimensionFilters(String... dimNumbers) {
        if (dimNumbers == null || dimNumbers.length <= 0) {
            return;
        }
        for (String dimNumber : dimNumbers) {
            // The key is kept with an empty set rather than removed, so the dimension counts
            // toward the non-empty checks but gets no filter.
            this.dimensionFilters.put(dimNumber, new HashSet<>(10));
        }
    }

    /**
     * Insertion order is kept, which sets the column order build passes on and which output field
     * a single-mapping task reads. Re-adding a field replaces its list in place.
     */
    public void addTransformFieldMapping(String outputField, List<String> srcFields) {
        if (transformFieldIndexMap == null) {
            transformFieldIndexMap = new LinkedHashMap<>(10);
        }
        transformFieldIndexMap.put(outputField, srcFields);
    }

    public Map<String, List<String>> getTransformFieldIndexMap() {
        return transformFieldIndexMap;
    }

    public void setTransformFieldIndexMap(Map<String, List<String>> transformFieldIndexMap) {
        this.transformFieldIndexMap = transformFieldIndexMap;
    }

    public String getOutputTargetEntityName() {
        return outputTargetEntityName;
    }

    public void setOutputTargetEntityName(String outputTargetEntityName) {
        this.outputTargetEntityName = outputTargetEntityName;
    }

    /**
     * Returns the live map, so changes made through it change the builder's filters.
     */
    public Map<String, Set<String>> getDimensionFilters() {
        return dimensionFilters;
    }

    public void setDimensionFilters(Map<String, Set<String>> dimensionFilters) {
        this.dimensionFilters = dimensionFilters;
    }


    public boolean isNeedTransformField() {
        return needTransformField;
    }

    public void setNeedTransformField(boolean needTransformField) {
        this.needTransformField = needTransformField;
    }

    public Map<String, String> getOriginalDimNumberMap() {
        return originalDimNumberMap;
    }

    public void setOriginalDimNumberMap(Map<String, String> originalDimNumberMap) {
        this.originalDimNumberMap = originalDimNumberMap;
    }

    public Map<Integer, List<String>> getSelectDimensions() {
        return selectDimensions;
    }

    public boolean isAutoComplete() {
        return autoComplete;
    }

    public void setAutoComplete(boolean autoComplete) {
        this.autoComplete = autoComplete;
    }

    public boolean isSuperLongData() {
        return superLongData;
    }

    public void setSuperLongData(boolean superLongData) {
        this.superLongData = superLongData;
    }

    public LinkedList<String> getSplitDimNames() {
        return splitDimNames;
    }

    public void setSplitDimNames(LinkedList<String> splitDimNames) {
        this.splitDimNames = splitDimNames;
    }

    public int getRecordCnt() {
        return recordCnt;
    }

    public void setRecordCnt(int recordCnt) {
        this.recordCnt = recordCnt;
    }

    /**
     * buildOlapSplitSQLBuilder adds the dimension filters into this map, so entries already in it
     * are validated and used as filters too.
     */
    public void setSplitDimMemberMap(Map<String, Set<String>> splitDimMemberMap) {
        this.splitDimMemberMap = splitDimMemberMap;
    }
}
