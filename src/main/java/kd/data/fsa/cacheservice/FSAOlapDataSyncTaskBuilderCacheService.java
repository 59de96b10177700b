/*
 * Builds an FSAOlapDataSyncTaskBuilder from a sync-parameter record and its data collection, for
 * the cache base class to store in the FSA cache region. reloadFromResource reads the
 * fsa_syncparam record named by syncParamPkId. From the collection's combination fields it derives
 * column-to-row transform mappings and measure filters, and it sets defaults for custom fields. It
 * then walks the dimension entries to add filters and to sort each dimension into the
 * fixed-row-key, row-key-change or split groups. When a PRESET dimension has no filter members,
 * the split members are resolved through the dimension lookup cache (no template) or from the
 * template's page dimensions, and auto-complete is turned off. Progress text is pushed through
 * FSAWorkTaskStatusConsumer, keyed by the task id.
 */
package kd.data.fsa.cacheservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.data.disf.cache.IDataCacheEntry;
import kd.data.disf.cacheservice.AbstractDataCacheService;
import kd.data.disf.task.IDataWorkTaskManager;
import kd.data.disf.utils.IDataValueUtil;
import kd.data.fsa.common.constant.FSACommonConstant;
import kd.data.fsa.common.enums.FSAFieldTypeEnum;
import kd.data.fsa.common.enums.FSAFilterModeEnum;
import kd.data.fsa.common.enums.FSASelectTypeEnum;
import kd.data.fsa.engine.task.FSAOlapDataSyncTaskBuilder;
import kd.data.fsa.engine.task.status.FSAWorkTaskStatusConsumer;
import kd.data.fsa.olap.OlapDimensionLookupMetaInfo;
import kd.data.fsa.olap.OlapServerDimMemberMetaInfo;
import kd.data.fsa.olap.OlapServerDimemsionMetaInfo;
import kd.data.fsa.olap.Template;
import kd.data.fsa.utils.FSABcmDataProvider;
import kd.data.fsa.utils.FSADataCollectionHelper;

/**
 * 缓存执行同步过程的同步参数
 */
public class FSAOlapDataSyncTaskBuilderCacheService extends AbstractDataCacheService<FSAOlapDataSyncTaskBuilder, Map<String, Object>> {

    private static final String[] excludeField=new String[]{"module", "version", "del", "mappingsrctype"};
    public FSAOlapDataSyncTaskBuilderCacheService(IDataCacheEntry cacheEntry, int expiredTime) {
        super(cacheEntry, expiredTime);
    }
    public FSAOlapDataSyncTaskBuilderCacheService(IDataCacheEntry cacheEntry) {
        super(cacheEntry);
    }

    /**
     * Type the base class uses for entries of this cache.
     */
    protected Class<FSAOlapDataSyncTaskBuilder> getSerializeClass() {
        return FSAOlapDataSyncTaskBuilder.class;
    }

    @Override
    protected boolean validateDataModel(FSAOlapDataSyncTaskBuilder olapDataSyncTaskBuilder) {
        olapDataSyncTaskBuilder.validateCacheParam();
        return false;
    }

    /**
     * 重新加载数据抽取规则
     */
    @Override
    public FSAOlapDataSyncTaskBuilder reloadFromResource(Map<String, Object> param, Object... keyParams) {
        // Reads syncParamPkId, datasynctask and templateid from param; a null templateId selects
        // the dimension-lookup path later, otherwise the template path is used. The sync param
        // record and its datacollection reference are dereferenced directly, so both must be
        // present.
        FSAWorkTaskStatusConsumer statusConsumer = FSAWorkTaskStatusConsumer.getInstance();
        Long syncParamPkId = IDataValueUtil.getLong(param.get("syncParamPkId"));
        Long taskId = IDataValueUtil.getLong(param.get("datasynctask"));
        Long templateId = IDataValueUtil.getLong(param.get("templateid"));
        DynamicObject syncParamDynObj
                = BusinessDataReader.loadSingle(syncParamPkId, EntityMetadataCache.getDataEntityType("fsa_syncparam"));
        DynamicObjectCollection dimentry = syncParamDynObj.getDynamicObjectCollection("dimentry");
        Long dataCollectionPkId = syncParamDynObj.getLong("datacollection.id");
        boolean autoComplete = syncParamDynObj.getBoolean("autocomplete");
        DynamicObject datacollectionDynObj = BusinessDataReader.loadSingle(dataCollectionPkId, EntityMetadataCache.getDataEntityType("fsa_data_collection"));
        // The target report entity is the sync param's tablenumber prefixed with "fsa_", e.g.
        // tablenumber "rpt01" gives "fsa_rpt01".
        String customRptEntity = "fsa_" + syncParamDynObj.getString("tablenumber");
        boolean superLongData = syncParamDynObj.getDynamicObject("datacollection").getBoolean("superlongdata");
        //构造同步任务
        FSAOlapDataSyncTaskBuilder taskBuilder = new FSAOlapDataSyncTaskBuilder(customRptEntity);
        taskBuilder.setSuperLongData(superLongData);
        DynamicObjectCollection colcombfieldDynCol = datacollectionDynObj.getDynamicObjectCollection("datacolcombfields");
        DynamicObjectCollection dataEntryDynCol = datacollectionDynObj.getDynamicObjectCollection("dataentryentity");
        int colcomSize = colcombfieldDynCol.size();
        // Maps each source field number to the set of member numbers used by the combination
        // mappings; insertion order is kept, so the TRANS_TYPE selection below lists source fields
        // in first-seen order.
        Map<String, Set<String>> measureMap = new LinkedHashMap<>(10);
        statusConsumer.updateCachedWorkTaskStatusEvent(taskId, "正在初始化列转换数据");
        for (int i = 0; i < colcomSize; i++) {
            DynamicObject colcombDynObj = colcombfieldDynCol.get(i);
            DynamicObjectCollection colCombMappings = colcombfieldDynCol.get(i).getDynamicObjectCollection("datacolcombmappings");
            long entryid = colcombDynObj.getLong("COMBINATIONID");
            // Finds the data entry whose dimid equals this combination's COMBINATIONID and
            // registers that entry's dimnumber as transformed from the mapping member numbers, in
            // mapping order. Only the first matching entry is used, and a combination with no
            // matching entry gets no transform mapping.
            for(DynamicObject dataEntryDyn : dataEntryDynCol){
                long srcComboFieldId = dataEntryDyn.getLong("dimid");
                if(srcComboFieldId == entryid){
                    List<String> srcFields = new LinkedList<>();
                    for(DynamicObject colCombMapping : colCombMappings){
                        srcFields.add(colCombMapping.getString("srcfieldmemnumber"));
                    }
                    taskBuilder.addTransformFieldMapping(dataEntryDyn.getString("dimnumber"), srcFields);
                    break;
                }
            }
            DynamicObjectCollection colComMapDynCol = colcombDynObj.getDynamicObjectCollection("datacolcombmappings");
            int comSize = colComMapDynCol.size();
            // Groups members by source field across all combinations, e.g. mappings (Account, A1),
            // (Account, A2), (Currency, CNY) give Account→{A1, A2} and Currency→{CNY}; duplicate
            // members collapse in the set.
            for (int j = 0; j < comSize; j++) {
                DynamicObject comDynObj = colComMapDynCol.get(j);
                String srcFieldNumber = comDynObj.getString("srcfieldnumber");
                Set<String> measureFieldsSet = measureMap.get(srcFieldNumber);
                if (measureFieldsSet == null) {
                    measureFieldsSet = new HashSet<>();
                }
                measureFieldsSet.add(comDynObj.getString("srcfieldmemnumber"));
                measureMap.put(srcFieldNumber, measureFieldsSet);
            }
        }
        //添加指标过滤条件
        for (Map.Entry<String, Set<String>> measureEntry : measureMap.entrySet()) {
            String measureDim = measureEntry.getKey();
            taskBuilder.addDimensionFilters(measureDim, measureEntry.getValue().toArray(new String[0]));
        }
        //列转行的固定维度—对应指标
        taskBuilder.addSelectDimensions(FSASelectTypeEnum.TRANS_TYPE.getIntCode(), Arrays.asList(measureMap.keySet().toArray(new String[0])));
        //初始化自定义字段默认值
        for (DynamicObject dataEntryDyn : dataEntryDynCol) {
            // Only custom-created fields get defaults, taken from a sub-entry whose paramNumber is
            // "DefaultValue"; if several sub-entries match, addManuallyAddFieldMap is called once
            // per match.
            if(FSAFieldTypeEnum.CUSTOM_FIELD.getCodeString().equals(dataEntryDyn.getString("fieldcreatetype"))){
                DynamicObjectCollection subEntryCol = dataEntryDyn.getDynamicObjectCollection("subentryentity");
                for(DynamicObject subEntry : subEntryCol){
                    if("DefaultValue".equals(subEntry.getString("paramNumber"))){
                        taskBuilder.addManuallyAddFieldMap(dataEntryDyn.getString("dimnumber"), subEntry.get("paramvalue"));
                    }
                }
            }
        }
        int dimEntrySize = dimentry.size();
        statusConsumer.updateCachedWorkTaskStatusEvent(taskId, "正在加载并验证预置维度过滤条件的有效性");
        // Collects dimensions that need splitting; the list is read later only when some PRESET
        // dimension had no filter.
        List<String> dimNumberList = new ArrayList<>(10);
        // The thread pool size is the threshold above which an Entity or Account filter is marked
        // for splitting.
        int maxThreadCnt = IDataWorkTaskManager.getInstance().getMaxThreadCnt();
        int iteratorCnt = 1;
        boolean ifHaveNoFilterDims = false;
        for (int i = 0; i < dimEntrySize; i++) {
            //构建任务参数
            DynamicObject dim = dimentry.get(i);
            //单选,多选等多项维度
            String filtermode = dim.getString("filtermode");
            //维度编码
            String dimNumber = dim.getString("dimnumber");
            //原始编码
            String oldDimNumber = dim.getString("olddimnumber");
            //维度名
            dim.getString("dimname");
            // PRESET and FIXED_CONDITION dimensions carry member filters, and only PRESET maps the
            // original dimension number to the configured one. Dimensions in any mode other than
            // these two and REQUIRED are ignored by this loop.
            if(filtermode.equals(FSAFilterModeEnum.PRESET.getCodeString()) || filtermode.equals(FSAFilterModeEnum.FIXED_CONDITION.getCodeString())){
                //单选映射原始编码
                if(filtermode.equals(FSAFilterModeEnum.PRESET.getCodeString())){
                    taskBuilder.addOriginalDimNumberMap(oldDimNumber, dimNumber);
                }
                DynamicObjectCollection dimfilterentry = dim.getDynamicObjectCollection("dimfilterentry");
                int filterSize = dimfilterentry.size();
                if (filterSize > 0) {
                    String[] memberValBuf = new String[filterSize];
                    for (int j = 0; j < filterSize; j++) {
                        memberValBuf[j] = (String) dimfilterentry.get(j).get("membernumber");
                    }
                    //添加维度过滤条件
                    taskBuilder.addDimensionFilters(oldDimNumber, memberValBuf);
                    // E.g. with a pool of 8 threads, an Entity filter of 10 members marks Entity
                    // for splitting; other dimensions are never added on filter size alone.
                    if (memberValBuf.length > maxThreadCnt) {
                        //成员数超过线程池大小的组织或科目维度加入拆分维度
                        if(oldDimNumber.equals("Entity") || oldDimNumber.equals("Account")){
                            dimNumberList.add(oldDimNumber);
                        }
                    }
                    // For PRESET, more than one member makes the dimension a row-key change
                    // dimension and multiplies iteratorCnt by the member count (filters of 2 and
                    // then 3 members give 6). Exactly one member makes it a fixed row key.
                    // FIXED_CONDITION dimensions only get the filter.
                    if(memberValBuf.length > 1 && FSAFilterModeEnum.PRESET.getCodeString().equals(filtermode)){
                        iteratorCnt *= filterSize;
                        //单选超过1个的添加至行转列
                        taskBuilder.addSelectDimensions(FSASelectTypeEnum.CHANGE_ROWKEY_TYPE.getIntCode(), oldDimNumber);
                    }else if(memberValBuf.length == 1 && FSAFilterModeEnum.PRESET.getCodeString().equals(filtermode)){
                        //单选为1的添加至固定行键
                        taskBuilder.addSelectDimensions(FSASelectTypeEnum.FIX_ROWKEY_TYPE.getIntCode(), oldDimNumber);
                    }
                } else {
                    //过滤条件为空时,单选维度按行转列处理
                    if(filtermode.equals(FSAFilterModeEnum.PRESET.getCodeString())){
                        //关闭自动补全
                        autoComplete = false;
                        // An unfiltered PRESET dimension forces the split step below and disables
                        // auto-complete for the whole task, whatever the autocomplete setting
                        // says.
                        ifHaveNoFilterDims = true;
                        //单选不限范围加入切分维度
                        taskBuilder.addSelectDimensions(FSASelectTypeEnum.CHANGE_ROWKEY_TYPE.getIntCode(), oldDimNumber);
                        dimNumberList.add(oldDimNumber);
                    }
                }
            } else if(filtermode.equals(FSAFilterModeEnum.REQUIRED.getCodeString())){
                // REQUIRED dimensions get the number mapping and the row-key change selection but
                // no filter.
                taskBuilder.addOriginalDimNumberMap(oldDimNumber, dimNumber);
                taskBuilder.addSelectDimensions(FSASelectTypeEnum.CHANGE_ROWKEY_TYPE.getIntCode(), oldDimNumber);
            }
        }
        statusConsumer.updateCachedWorkTaskStatusEvent(taskId, "正在对没添加过滤条件的维度进行有效性校验和查询分组");
        //存在未添加过滤条件的维度
        if (ifHaveNoFilterDims && !dimNumberList.isEmpty()) {
            LinkedList<String> splitDimNames = new LinkedList<>();
            Map<String, Set<String>> splitDimMemberMap = new HashMap<>();
            Map<String, Object> srcParam = FSADataCollectionHelper.getSrcParamFromCol(datacollectionDynObj);
            // With no source parameters, moduleId and orgView stay null and are still written into
            // param.
            Long moduleId = srcParam == null ? null : IDataValueUtil.getLong(srcParam.get("moduleId"));
            Long orgView = srcParam == null ? null : IDataValueUtil.getLong(srcParam.get("OrgView"));
            // param gains the organization view, the module and an empty member-id map before it
            // is passed as the lookup cache parameter.
            param.put("organizationViewId", orgView);
            param.put("moduleId", moduleId);
            param.put("dimNumberMapMemberIdMap", new HashMap<>(10));
            //无模板
            if (templateId == null) {
                //获取拆分维度成员
                OlapDimensionLookupMetaInfo olapDimensionLookupMetaInfo = FSADataCacheMgr.instance.getFSABcmDimensionLookupCacheService().reloadCache(param, dimNumberList.toArray());
                // A null lookup result leaves splitDimNames and splitDimMemberMap empty, and they
                // are still set on the builder.
                if (olapDimensionLookupMetaInfo != null) {
                    Map<String, OlapDimensionLookupMetaInfo.BaseDimMemLookupValueItem>[] dimMemberLookupMaps = olapDimensionLookupMetaInfo.getDimMemberLookupMaps();
                    Map<String, Integer> dimMemberCount = new HashMap<>(dimNumberList.size());
                    // Entity, then Account, lead the split order when present; the remaining
                    // dimensions follow by descending member count.
                    if (dimNumberList.contains("Entity")) {
                        splitDimNames.add("Entity");
                    }
                    if (dimNumberList.contains("Account")) {
                        splitDimNames.add("Account");
                    }
                    int size = dimNumberList.size();
                    for (int i = 0; i < size; i++) {
                        // Lookup maps are paired by position with dimNumberList, the order in
                        // which the dimension numbers were passed; each dimension's split members
                        // are the keys of its lookup map.
                        dimMemberCount.put(dimNumberList.get(i), dimMemberLookupMaps[i].size());
                        splitDimMemberMap.put(dimNumberList.get(i), dimMemberLookupMaps[i].keySet());
                    }
                    //默认从大到小排序进行拆分操作
                    List<Map.Entry<String, Integer>> sortBufList = new ArrayList(dimMemberCount.entrySet());
                    // Descending by member count, e.g. counts Period 12, Entity 5, Currency 3 sort
                    // as Period, Entity, Currency. Entity is skipped in the loop below because it
                    // was already added, so the split list becomes Entity, Period, Currency.
                    Collections.sort(sortBufList, (src, target) -> {
                        return target.getValue() - src.getValue();
                    });
                    for (Map.Entry<String, Integer> sortBuf : sortBufList) {
                        String dimNumber = sortBuf.getKey();
                        if(!"Entity".equals(dimNumber) && !"Account".equals(dimNumber)){
                            splitDimNames.add(dimNumber);
                        }
                    }
                }
            } else {
                //有模板
                Template template = FSABcmDataProvider.loadDimMemberFromTemplate(templateId);
                //已添加过滤条件的维度
                Set<String> existFilterDim = taskBuilder.getDimensionFilters().keySet();
                Map<String, List<Long>> pageDimMap = template.getPageDim();
                for (Map.Entry<String, List<Long>> pageDim : pageDimMap.entrySet()) {
                    String dimNumber = pageDim.getKey();
                    if (!existFilterDim.contains(dimNumber)) {
                        OlapServerDimemsionMetaInfo dimMeta = FSABcmDataProvider.loadModuleDimensionMeta(moduleId, dimNumber);
                        // An empty id list, or a single id of 0, is passed to loadDimensionMembers
                        // as null rather than as a list.
                        List<Long> memberIdList = pageDim.getValue().isEmpty() ? null : pageDim.getValue();
                        if(memberIdList != null && memberIdList.size() == 1){
                            Object memberId = memberIdList.get(0);
                            if(memberId instanceof Number && ((Number) memberId).longValue() == 0L){
                                memberIdList = null;
                            }
                        }
                        Map<String, OlapServerDimMemberMetaInfo> olapServerDimMemberMetaInfoMap = FSABcmDataProvider.loadDimensionMembers(
                                moduleId,
                                orgView,
                                dimMeta.getDimEntityName(),
                                dimMeta.getId(),
                                "id",
                                memberIdList,
                                true,
                                null);

                        // Split members are stored by member number, not by id.
                        splitDimNames.add(dimNumber);
                        Collection<OlapServerDimMemberMetaInfo> metaInfoCollection = olapServerDimMemberMetaInfoMap.values();
                        Set<String> splitDimMemberSet = new HashSet<>(metaInfoCollection.size());
                        for (OlapServerDimMemberMetaInfo metaInfo : metaInfoCollection) {
                            splitDimMemberSet.add(metaInfo.getNumber());
                        }
                        splitDimMemberMap.put(dimNumber, splitDimMemberSet);
                    }
                }
            }
            //设置拆分维度
            taskBuilder.setSplitDimNames(splitDimNames);
            taskBuilder.setSplitDimMemberMap(splitDimMemberMap);
        }
        //设置自动补全模式
        taskBuilder.setAutoComplete(autoComplete);
        return taskBuilder;
    }

    /**
     * Entries are kept in the shared FSA application cache region.
     */
    public String getCacheRegion() {
        return FSACommonConstant.FSA_APP_CACHE_KEY;
    }
}
