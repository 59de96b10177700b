/*
 * Loads a module's dimension lookup metadata and caches it in the FSA cache region.
 * reloadFromResource unpacks the parameter map and the varargs dimension numbers, then passes them
 * to FSABcmDataProvider.loadModuleDimensionMetas. validateDataModel accepts only non-null results.
 */
package kd.data.fsa.cacheservice;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import kd.data.disf.cache.IDataCacheEntry;
import kd.data.disf.cacheservice.AbstractDataCacheService;
import kd.data.fsa.common.constant.FSACommonConstant;
import kd.data.fsa.olap.OlapDimensionLookupMetaInfo;
import kd.data.fsa.utils.FSABcmDataProvider;

/**
 * 加载维度元数据缓存
 */
public class FSABcmDimensionLookupCacheService extends AbstractDataCacheService<OlapDimensionLookupMetaInfo, Map<String, Object>> {

    public FSABcmDimensionLookupCacheService(IDataCacheEntry dataCacheEntry, int expiredTime) {
        super(dataCacheEntry, expiredTime);
    }

    public FSABcmDimensionLookupCacheService(IDataCacheEntry dataCacheEntry) {
        super(dataCacheEntry);
    }

    @Override
    public OlapDimensionLookupMetaInfo reloadFromResource(Map<String, Object> paramMap, Object... objects) {

        // Both stay null when their keys are absent, and null is passed on to the provider
        // unchanged.
        String[] hierarchyNumbers = null;
        Long organizationViewId = null;
        Object measureTypeColNameValue = paramMap.get("measureTypeColName");
        Object hierarchyDimsValue = paramMap.get("hierarchyDims");
        Object organizationViewIdValue = paramMap.get("organizationViewId");

        if(hierarchyDimsValue != null){
            // The stored value must be a String[]; any other type throws ClassCastException here.
            hierarchyNumbers = (String[])paramMap.get("hierarchyDims");
        }
        if (organizationViewIdValue != null){
            // Going through toString accepts either a Long or a numeric string, e.g. "1001"
            // becomes 1001L; non-numeric text throws NumberFormatException.
            organizationViewId =  Long.parseLong(organizationViewIdValue.toString());
        }
        final Map<String,Set<Long>> dimNumberMapMemberIdMap = (Map<String,Set<Long>>) paramMap.get("dimNumberMapMemberIdMap");

        String[] commonNumbers = null;
        if (measureTypeColNameValue != null){
            // Every vararg must be a String, otherwise toArray throws ArrayStoreException.
            String[] strings = Arrays.stream(objects).toArray(String[]::new);
            // Grows the array by one slot, e.g. {"A","B"} becomes {"A","B",null}, and the next
            // line fills that last slot with the measure type column name.
            commonNumbers = Arrays.copyOf(strings,objects.length+1);
            commonNumbers[commonNumbers.length-1] = measureTypeColNameValue.toString();
        }else {
            commonNumbers = Arrays.stream(objects).toArray(String[]::new);
        }

        // moduleId is cast directly, so it must be stored as a Long or be absent.
        return FSABcmDataProvider.loadModuleDimensionMetas((Long) paramMap.get("moduleId"), hierarchyNumbers,
                commonNumbers, organizationViewId, dimNumberMapMemberIdMap);
    }

    @Override
    public String getCacheRegion() {
        return FSACommonConstant.FSA_APP_CACHE_KEY;
    }

    @Override
    protected Class<OlapDimensionLookupMetaInfo> getSerializeClass() {
        return OlapDimensionLookupMetaInfo.class;
    }

    @Override
    protected boolean validateDataModel(OlapDimensionLookupMetaInfo dataModel) {
        return dataModel != null;
    }

}
