/*
 * Builds the Qing data provider cache parameter for a dynamic fact table. reloadFromResource reads
 * a data scheme and its data collection, then picks the scheme's data entry rows for the requested
 * sync parameter. From their output fields it works out the physical table, the column mapping,
 * the hierarchy dims, the hidden fields and the version filters. It then has the cache parameter
 * add fields from the table's entity type, gathers preset member-id filters per dimension, builds
 * the dimension group converter and finally calls an extension hook. The caller's param map is
 * both read for inputs and written with moduleId, organizationViewId, hierarchyDims and
 * dimNumberMapMemberIdMap, and that same map is later handed to FSADataCacheMgr.
 */
package kd.data.fsa.cacheservice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.qing.Field;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.data.disf.cache.IDataCacheEntry;
import kd.data.disf.qing.IDataQingDataProviderCacheParam;
import kd.data.disf.qing.IDataQingDataProviderCacheParam.FieldTypeEnum;
import kd.data.disf.utils.IDataValueUtil;
import kd.data.fsa.common.enums.FSADimensionTypeEnum;
import kd.data.fsa.common.enums.FSAFieldTypeEnum;
import kd.data.fsa.common.enums.FSAFilterModeEnum;
import kd.data.fsa.model.FSAConfigModel;
import kd.data.fsa.model.version.FSADataVersionQueryFilterModel;
import kd.data.fsa.olap.OlapDimensionLookupMetaInfo;
import kd.data.fsa.utils.FSADataCollectionHelper;
import kd.data.fsa.utils.FSADataversionUtils;
import kd.data.fsa.utils.FSAJSONUtils;

/**
 * Overrides the reload and converter steps of FSAQingDataProviderCacheParamCacheService; the
 * constructors only pass the cache entry and the optional expiry time to the parent.
 */
public class FSAQingDataProviderCacheParamCacheServiceDynamicEntity extends FSAQingDataProviderCacheParamCacheService {



    public FSAQingDataProviderCacheParamCacheServiceDynamicEntity(IDataCacheEntry cacheEntry, int expiredTime) {
        super(cacheEntry, expiredTime);
    }

    public FSAQingDataProviderCacheParamCacheServiceDynamicEntity(IDataCacheEntry cacheEntry) {
        super(cacheEntry);
    }

    /**
     * Collects the dimensions the converter must resolve. First comes the output column of each
     * RowKeyDim field, looked up in dimNumberOutputMap by field key, then every key of the
     * rigid-condition map. For example, a RowKeyDim field keyed "org" and mapped to "f_org", plus
     * a rigid condition on "currency", yields ["f_org", "currency"]. A field key missing from the
     * map adds a null entry.
     */
    @Override
    protected void setDimGroupConverter(IDataQingDataProviderCacheParam cacheParam,
                                          Map<String, Object> param, List<List<String>> dimMemberAdjustList,
                                          Map<String, String> dimNumberOutputMap) {
        //构造维度组转换器
        //1、数据维度中保留字段中所有维度
        //2、层级维度
        //3、刚性过滤条件中的固定维度。
        Map<String, Field> rowKeyDimMap = cacheParam.getUsedFileds().get(IDataQingDataProviderCacheParam.FieldTypeEnum.RowKeyDim.getCode());

        Map<String, String> rigidConditionDimMemMap = cacheParam.getRigidConditionDimMemMap();
        List<String> dimNumberList = new ArrayList<>(16);
        if (rowKeyDimMap!=null&&!rowKeyDimMap.isEmpty()) {
            Collection<Field> values = rowKeyDimMap.values();
            Iterator<Field> iterator = values.iterator();
            while (iterator.hasNext()) {
                Field next = iterator.next();
                dimNumberList.add(dimNumberOutputMap.get(next.getKey()));
            }
        }
        // Expects a non-null map; reloadFromResource sets one from the data collection before this
        // method is called.
        if (!rigidConditionDimMemMap.isEmpty()) {
            Iterator<String> iterator = rigidConditionDimMemMap.keySet().iterator();
            while (iterator.hasNext()) {
                dimNumberList.add(iterator.next());
            }
        }

        // The HierarchyType field map is cast to LinkedHashMap, so hierarchyDims keeps the map's
        // insertion order, with each key replaced by its physical column name.
        LinkedHashMap<String, Field> hierarchyFieldMap = (LinkedHashMap<String, Field>) cacheParam.getUsedFileds().get(FieldTypeEnum.HierarchyType.getCode());
        //需要带出的层级
        if (hierarchyFieldMap != null) {
            String[] hierarchyNumbers = new String[hierarchyFieldMap.size()];
            Iterator<String> hierarchyIterator = hierarchyFieldMap.keySet().iterator();
            int index = 0;
            while (hierarchyIterator.hasNext()) {
                hierarchyNumbers[index] = dimNumberOutputMap.get(hierarchyIterator.next());
                index++;
            }
            // hierarchyDims is only put when hierarchy fields exist, and it is placed in param
            // before the lookup below, which receives the same map.
            param.put("hierarchyDims", hierarchyNumbers);
        }

        // The converter metadata comes from the shared FSADataCacheMgr instance, built from param
        // and the collected dimension array, and is stored on cacheParam.
        OlapDimensionLookupMetaInfo olapDimensionLookupMetaInfo = FSADataCacheMgr.instance.getOlapDimensionLookupMetaInfo(param, dimNumberList.toArray(new String[0]));
        cacheParam.setDimGroupConverter(olapDimensionLookupMetaInfo);
    }


    /**
     * Reads colToRow, measureTypeColName, schemeId, syncParamId and mergedate from param. Throws
     * KDBizException in three cases: no data entry row matches syncParamId; column-to-row is
     * requested without a measure type column; or hierarchy dims are used but the collection gives
     * no module id.
     */
    @Override
    public IDataQingDataProviderCacheParam reloadFromResource(Map<String, Object> param, Object... keyParams) {
        boolean needColumnToRowTransformation = IDataValueUtil.getBoolean(param.get("colToRow"));
        String measureTypeColumnName = IDataValueUtil.getString(param.get("measureTypeColName"));
        Long schemeId = IDataValueUtil.getLong(param.get("schemeId"));
        Long syncParamId = IDataValueUtil.getLong(param.get("syncParamId"));
        boolean mergedate = IDataValueUtil.getBoolean(param.get("mergedate"));

        String factEntityName = null;
        IDataQingDataProviderCacheParam cacheParam = new IDataQingDataProviderCacheParam();
        FSAConfigModel fsaConfigModel = FSADataCacheMgr.instance.getFSAConfigModel("qing_necessary_indispensable");
        // The config value goes through Boolean.parseBoolean, so only "true" in any letter case
        // turns the flag on; a missing config row gives false.
        cacheParam.setNecessaryIndispensable(fsaConfigModel == null ? false  : Boolean.parseBoolean(fsaConfigModel.getValue()));

        DynamicObject dataSchemeDyn = BusinessDataReader.loadSingle(schemeId, EntityMetadataCache.getDataEntityType("fsa_data_scheme"));
        Long dataCollectionPkId = dataSchemeDyn.getDynamicObject("data_collection").getLong("id");
        // The data collection is loaded in full from the id that the scheme references, because
        // its rigid conditions, source parameters and entries are all read below.
        DynamicObject datacollectionDynObj = BusinessDataReader.loadSingle(dataCollectionPkId,EntityMetadataCache.getDataEntityType("fsa_data_collection"));
        cacheParam.setRigidConditionDimMemMap(FSADataCollectionHelper.getRigidConditionDimMemMap(datacollectionDynObj));

        //获取模板id和组织体系id
        Map<String, Object> srcParam = FSADataCollectionHelper.getSrcParamFromCol(datacollectionDynObj);
        // moduleId and orgView stay null when the collection has no source parameters; a null
        // moduleId is only rejected later, if a hierarchy dimension is in use.
        Long moduleId = srcParam==null?null:IDataValueUtil.getLong(srcParam.get("moduleId"));
        Long orgView = srcParam==null?null:IDataValueUtil.getLong(srcParam.get("OrgView"));
        param.put("moduleId", moduleId);
        param.put("organizationViewId", orgView);

        DynamicObjectCollection entryCol = datacollectionDynObj.getDynamicObjectCollection("dataentryentity");
        List<String> measureColumnList = new LinkedList<>();
        //手工新增的字段,这些字段可能是数据维度，但是为了避免其被缩减为层级维度，所以单独拿出来对待。
        Set<String> manuallyAddDimSet = new HashSet<>(10);
        // Measure dims are stored in lower case, while custom-field dim numbers keep their
        // original case, because the checks against the output entries below compare them with the
        // raw dim_number.
        for (DynamicObject entry : entryCol) {
            if (FSADimensionTypeEnum.MEASURE_DIM.getCodeString().equals(entry.getString("dimtype"))) {
                measureColumnList.add(entry.getString("dimnumber").toLowerCase());
            } else if (FSAFieldTypeEnum.CUSTOM_FIELD.getCodeString().equals(entry.getString("fieldcreatetype"))) {
                manuallyAddDimSet.add(entry.getString("dimnumber"));
            }

        }
        //维度编码（小写）与物理表字段的映射
        Map<String, String> dimNumberOutputMap = new LinkedHashMap<>(10);
        //需要用到维度层级的维度
        LinkedHashSet<String> useHierarchyDims = new LinkedHashSet<>(10);

        List<Long> versionList = null;
        List<List<String>> dimMemberAdjustList = null;
        boolean exportAllData = false;
        Set<String> excludeFieldList = new HashSet<>();
        DynamicObjectCollection dataEntryDynCol = dataSchemeDyn.getDynamicObjectCollection("data_entry");
        for (DynamicObject data : dataEntryDynCol) {
            // Only rows for the requested sync parameter are used. If several match, the last one
            // decides the fact table, the export flag and the version list, while each one adds
            // its own field mappings and filters.
            if (data.getDynamicObject("data_sync_param").getLong("id") != syncParamId) {
                continue;
            }
            // The physical fact entity name is the sync parameter's table number prefixed with
            // "fsa_".
            factEntityName = "fsa_" + data.getDynamicObject("data_sync_param").getString("tablenumber");
            DynamicObjectCollection outputEntries = data.getDynamicObjectCollection("output_fields_entry");
            for (DynamicObject outputEntry : outputEntries) {
                //数据维度，在数据集成的时候可能也会加上去，为了避免被当做非数据维度，需要做下处理。
                if (manuallyAddDimSet.contains(outputEntry.getString("dim_number")) &&
                        FSADimensionTypeEnum.DATA_DIM.getCodeString().equals(outputEntry.getString("dim_type"))) {
                    continue;
                }
                // Fields with show_field "1" are output and may become hierarchy dims, fields with
                // "0" are excluded but still mapped, and any other value leaves the field out of
                // both.
                if ("1".equals(outputEntry.getString("show_field"))) {
                    dimNumberOutputMap.put(outputEntry.getString("dim_number").toLowerCase(), outputEntry.getString("src_number"));
                    //如果1.标记层级；2.非手动新增，则需要构造维度层级转换。
                    if ("1".equals(outputEntry.getString("if_hierarchy")) && !manuallyAddDimSet.contains(outputEntry.getString("dim_number"))) {
                        // Only non-manual fields flagged with if_hierarchy become hierarchy dims;
                        // the first one also creates dimMemberAdjustList, which otherwise stays
                        // null.
                        useHierarchyDims.add(outputEntry.getString("dim_number").toLowerCase());
                        if (dimMemberAdjustList == null) {
                            dimMemberAdjustList = new LinkedList<>();
                        }
                    }
                    // Maps the lower-cased source column back to the lower-cased dim number.
                    cacheParam.addOriginalDimNumberMap(outputEntry.getString("src_number").toLowerCase(), outputEntry.getString("dim_number").toLowerCase());
                } else if ("0".equals(outputEntry.getString("show_field"))) {
                    excludeFieldList.add(outputEntry.getString("dim_number").toLowerCase());
                    //仍然将不需要输出的字段放到 dimNumberOutputMap 里面,这样在层级维度与普通数据维度穿梭时候也会根据srcnumber获取源编码等。防止出现npe错误。
                    dimNumberOutputMap.put(outputEntry.getString("dim_number").toLowerCase(), outputEntry.getString("src_number"));
                }

                //在只有数据维度上打印编码。
                if (outputEntry.containsProperty("displaynumber")) {
                    // Read only when the output entry type has the displaynumber property, so
                    // entries without it never get a display-number flag.
                    if (outputEntry.getBoolean("displaynumber")) {
                        cacheParam.addDisplayNumberDimSet(outputEntry.getString("src_number").toLowerCase());
                    }
                }
            }
            String useLatest = data.getString("use_latest_version");
            exportAllData = data.getBoolean("export_alldata");
            //存在 datasourcetype 字段且不导出全部数据时，只取 datasourcetype 为 0 的数据
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(factEntityName);
            // The datasourcetype filter is added only when the fact entity has that property and
            // export_alldata is off.
            if (dataEntityType.getProperty("datasourcetype") != null && !exportAllData) {
                cacheParam.setQFilterBuilder(1, true, new QFilter("datasourcetype", "=", "0"));
            }
            //屏蔽部分版本的数据
            String disableVersions = (String) data.get("disable_versions_tag");
            Set<Long> disableVersionSet = null;
            FSADataVersionQueryFilterModel dataVersionSetModel = null;
            // The ban set stays null when disable_versions_tag is empty or does not cast to
            // FSADataVersionQueryFilterModel, and in that case null is passed to getEnableVersion.
            if (StringUtils.isNotEmpty(disableVersions) && (dataVersionSetModel = FSAJSONUtils.cast(disableVersions, FSADataVersionQueryFilterModel.class)) != null) {
                disableVersionSet = dataVersionSetModel.getBanVersionSet();
            }
            versionList = FSADataversionUtils.getEnableVersion(syncParamId, disableVersionSet, false);
            // With use_latest_version "1" or a single enabled version, the filter is an equality
            // on the first version; otherwise, or with no enabled version, it is an "in" over all
            // enabled versions.
            if (versionList.isEmpty() || versionList.size() != 1 && !"1".equals(useLatest)) {
                QFilter qFilterVersion = new QFilter("version", "in", versionList.toArray());
                cacheParam.setQFilterBuilder(1, true, qFilterVersion);
            } else {
                QFilter qFilterVersion = new QFilter("version", "=", versionList.get(0));
                cacheParam.setQFilterBuilder(1, true, qFilterVersion);
            }

        }
        // The checks below run only after the loop, so a syncParamId that matches no row surfaces
        // as the missing table name error.
        boolean useHierarchy = useHierarchyDims.size() > 0;
        if (StringUtils.isEmpty(factEntityName)) {
            throw new KDBizException("未指定数据表的名称");
        }
        if (needColumnToRowTransformation && StringUtils.isEmpty(measureTypeColumnName)) {
            throw new KDBizException("需要进行列转行，但未指定度量类列的名称");
        }
        if (useHierarchy && moduleId == null) {
            throw new KDBizException("需要使用维度层级，但未指定维度体系ID");
        }
        // Each hierarchy dim is typed HierarchyType, in the order it was found, for
        // addFieldsFromEntityType.
        Map<String, FieldTypeEnum> dimFieldTypeMap = new LinkedHashMap<>();
        if (useHierarchyDims != null) {
            Iterator<String> iterator = useHierarchyDims.iterator();
            while (iterator.hasNext()) {
                dimFieldTypeMap.put(iterator.next(), FieldTypeEnum.HierarchyType);
            }
        }
        //----- 参数
        cacheParam.setSchemeId(schemeId);
        cacheParam.setSyncParamId(syncParamId);
        cacheParam.setNeedColumnToRowTransformation(needColumnToRowTransformation);
        cacheParam.setNeedDimHierarchy(useHierarchy);
        cacheParam.setMergedate(mergedate);
        //----- 数据表
        cacheParam.setFactEntityName(factEntityName);
        // This entity type supplies both the display name and the fields added below.
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(factEntityName);
        cacheParam.setFactEntityDisplayName(entityType.getDisplayName().toString());
        //---- 字段
        //需要转行的时候度量列加入到字段列表
        cacheParam.addFieldsFromEntityType(needColumnToRowTransformation, entityType, excludeFieldList, Collections.singletonList(measureTypeColumnName), dimFieldTypeMap, dimNumberOutputMap,measureColumnList);
        //不导出全部数据时，收集各维度需要过滤的成员ID
        if (!exportAllData) {
            // versionList is non-null here, because the table name check above guarantees that a
            // matching row set it. The resulting map's keys can only be values of
            // dimNumberOutputMap, that is, source column names.
            param.put("dimNumberMapMemberIdMap", getDimNumberMapMemberIdSet(syncParamId, versionList, dimNumberOutputMap.values(),cacheParam));
        }
        // This step comes after the fields are added because it reads cacheParam's used-field
        // maps; the extension hook runs last, once cacheParam and param are complete.
        setDimGroupConverter(cacheParam, param, dimMemberAdjustList, dimNumberOutputMap);
        setCustomCacheParam(cacheParam,param);
        return cacheParam;
    }



    /**
     * 获取dimNumber与member_id集合的映射
     */
    private Map<String, Set<Long>> getDimNumberMapMemberIdSet(Long syncParamId, List<Long> versionList, Collection outputDimFields,IDataQingDataProviderCacheParam cacheParam) {
        // Merges two sources: sync param dim entries with filtermode "1", keyed by olddimnumber,
        // and enabled data versions with srctype "0", keyed by olddimnumber too. Only dims whose
        // olddimnumber is among the output source fields count. Also sets the superlongdata flag
        // on cacheParam.
        Map<String, Set<Long>> dimNumberMapMemberIdMap = new HashMap<>(10);
        //维度过滤配置
        DynamicObject syncParam = BusinessDataReader.loadSingle(syncParamId, EntityMetadataCache.getDataEntityType("fsa_syncparam"));
        boolean superLongData = syncParam.getDynamicObject("datacollection").getBoolean("superlongdata");
        cacheParam.setSuperLongData(superLongData);
        DynamicObjectCollection dimEntries = syncParam.getDynamicObjectCollection("dimentry");
        for (DynamicObject dimEntry : dimEntries) {
            String filterMode = dimEntry.getString("filtermode");
            String dimNumber = dimEntry.getString("olddimnumber");
            // Both checks must pass: the dim's old number must be one of the output source
            // columns, and its filter mode must equal the PRESET code.
            if (!outputDimFields.contains(dimNumber)) {
                continue;
            }
            if (!FSAFilterModeEnum.PRESET.getCodeString().equals(filterMode)) {
                continue;
            }
            DynamicObjectCollection dimFilterEntries = dimEntry.getDynamicObjectCollection("dimfilterentry");
            if (dimFilterEntries != null) {
                Set<Long> memberIdSet = new HashSet<>(dimFilterEntries.size());
                for (DynamicObject dimFilterEntry : dimFilterEntries) {
                    memberIdSet.add(dimFilterEntry.getLong("memberid"));
                }
                // A preset dim with no member rows is left out of the map rather than stored with
                // an empty set.
                if (memberIdSet.size() > 0) {
                    dimNumberMapMemberIdMap.put(dimNumber, memberIdSet);
                }
            }
        }
        // The version query covers the same enabled versions as the fact filter, limited to this
        // sync parameter and srctype "0".
        QFilter qFilter = new QFilter("version", "in", versionList);
        qFilter.and(new QFilter("refparam", "=", syncParamId));
        qFilter.and(new QFilter("srctype", "=", "0"));
        DynamicObjectCollection dataVersions = QueryServiceHelper.query("fsa_dataversion", "id, version, entryentity.dimnumber, entryentity.olddimnumber, entryentity.subentryentity.memberid", new QFilter[]{qFilter});
        if (!dataVersions.isEmpty()) {
            // Each returned row carries a single memberid value, so the loop adds one id per row.
            for (DynamicObject dataVersion : dataVersions) {
                String oldDimNumber = dataVersion.getString("entryentity.olddimnumber");

                if (!outputDimFields.contains(oldDimNumber)) {
                    continue;
                }
                // Reusing an existing set merges version members into that dim's preset members;
                // for example, preset {10, 11} plus a version row with 12 gives {10, 11, 12}.
                Set<Long> memberIdSet = dimNumberMapMemberIdMap.get(oldDimNumber);
                if (memberIdSet == null) {
                    memberIdSet = new HashSet<>(10);
                }
                memberIdSet.add(dataVersion.getLong("entryentity.subentryentity.memberid"));
                dimNumberMapMemberIdMap.put(oldDimNumber, memberIdSet);
            }
        }
        return dimNumberMapMemberIdMap;
    }



    /**
     * Queries factEntityName with an empty field list and no filters; being protected, it can be
     * overridden by subclasses.
     */
    protected DynamicObjectCollection queryEntitys(Long schemeId, String factEntityName) {
        return QueryServiceHelper.query(factEntityName, "", null);
    }
    /**
     * 用于子类扩展自定义的配置
     *
     * @param cacheParam
     * @param param
     */
    protected void setCustomCacheParam(IDataQingDataProviderCacheParam cacheParam, Map<String, Object> param) {
        // The default hook leaves cacheParam and param unchanged; reloadFromResource calls it as
        // its final step before returning.
        return;
    }
}
