/*
 * Holds the shared registry of FSA cache services under the FSA cache module. initCacheMgr
 * registers eleven service classes, and the typed getters fetch each service by its position. The
 * convenience methods build the key each service expects and return the cached model. Callers
 * reach it through the static instance.
 */
package kd.data.fsa.cacheservice;

import java.util.HashMap;
import java.util.Map;

import kd.data.disf.cache.IDataCacheModule;
import kd.data.disf.cacheservice.IDataAbstractCacheMgr;
import kd.data.disf.qing.IDataQingDataProviderCacheParam;
import kd.data.fsa.engine.task.FSAOlapDataSyncTaskBuilder;
import kd.data.fsa.model.FSAConfigModel;
import kd.data.fsa.model.rpt.config.FSAStandardReportModel;
import kd.data.fsa.model.sync.FSASyncParamModel;
import kd.data.fsa.model.version.FSADataVersionQueryFilterModel;
import kd.data.fsa.olap.OlapDimensionLookupMetaInfo;

public class FSADataCacheMgr extends IDataAbstractCacheMgr {

    /**
     * Created once when the class loads and shared by every caller.
     */
    public final static FSADataCacheMgr instance = new FSADataCacheMgr();

    @Override
    protected IDataCacheModule getAppCacheRegionKey() {
        return IDataCacheModule.FSA;
    }

    @Override
    protected void initCacheMgr() {
        registerCacheService(FSAStandardReportModelCacheService.class);
        registerCacheService(FSAReportIndicatorCacheService.class);
        registerCacheService(FSAStdRptAnalysisSchemeCacheService.class);
        registerCacheService(FSARptDataMappingConfigModelCacheService.class);
        registerCacheService(FSAQingDataProviderCacheParamCacheServiceDynamicEntity.class);
        registerCacheService(FSABcmDimensionLookupCacheService.class);
        registerCacheService(FSAOlapDataSyncTaskBuilderCacheService.class);
        registerCacheService(FSASyncParamCacheService.class);
        registerCacheService(FSAHistorySetCacheService.class);
        registerCacheService(FSADataVersionQueryFilterCacheService.class);
        registerCacheService(FSATaskControlConfigCacheService.class);
    }

    public FSAStandardReportModelCacheService getStandardReportModelCacheService() {
        return getDataCacheServiceByIndex(0);
    }

    public FSAReportIndicatorCacheService getReportIndicatorCacheService() {
        return getDataCacheServiceByIndex(1);
    }

    public FSAStdRptAnalysisSchemeCacheService getStdRptAnalysisSchemeCacheService() {
        return getDataCacheServiceByIndex(2);
    }

    public FSARptDataMappingConfigModelCacheService getRptDataMappingConfigModelCacheService() {
        return getDataCacheServiceByIndex(3);
    }

    public FSAQingDataProviderCacheParamCacheService getFSAQingDataProviderCacheParamCacheService() {
        return getDataCacheServiceByIndex(4);
    }

    public FSABcmDimensionLookupCacheService getFSABcmDimensionLookupCacheService() {
        return getDataCacheServiceByIndex(5);
    }

    public FSAOlapDataSyncTaskBuilderCacheService getFSAOlapDataSyncTaskBuilderCacheService() {
        return getDataCacheServiceByIndex(6);
    }

    public FSASyncParamCacheService getFSASyncParamCacheService() {
        return getDataCacheServiceByIndex(7);
    }

    public FSAHistorySetCacheService getFSAHistorySetCacheService() {
        return getDataCacheServiceByIndex(8);
    }

    public FSADataVersionQueryFilterCacheService getFSADataVersionQueryFilterCacheService() {
        return getDataCacheServiceByIndex(9);
    }

    public FSATaskControlConfigCacheService getFSATaskControlConfigCacheService() {
        return getDataCacheServiceByIndex(10);
    }

    /**
     * Looks up a standard report model, using the data model id as the key.
     */
    public FSAStandardReportModel getBaseReportModel(Long rptDataModelId) {
        return this.getStandardReportModelCacheService().loadFromCache(rptDataModelId);
    }

    public FSASyncParamModel getFSASyncParamModel(Long id) {
        return this.getFSASyncParamCacheService().loadFromCache(id);
    }

    public IDataQingDataProviderCacheParam getIDataQingDataProviderCacheParam(Map<String, Object> paramMap) {
        return this.getFSAQingDataProviderCacheParamCacheService().loadFromCache(paramMap);
    }

    /**
     * The cast hands the String[] over as the varargs array itself, so each string becomes one
     * element of objects in the dimension service.
     */
    public OlapDimensionLookupMetaInfo getOlapDimensionLookupMetaInfo(
            Map<String, Object> paramMap, String[] objects) {
        return this.getFSABcmDimensionLookupCacheService().loadFromCache(paramMap,(Object[]) objects);
    }

    public FSAOlapDataSyncTaskBuilder getFSAOlapDataSyncTaskBuilder(Long dataSyncParamId, String modelNumber, Long taskId, Long templateId) {
        // These four keys form the cache key map. A null argument is still stored under its key,
        // because HashMap accepts null values.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("syncParamPkId",dataSyncParamId);
        paramMap.put("modelNumber",modelNumber);
        paramMap.put("datasynctask",taskId);
        paramMap.put("templateid",templateId);
        return this.getFSAOlapDataSyncTaskBuilderCacheService()
                .loadFromCache(paramMap);
    }

    public FSADataVersionQueryFilterModel getFSADataVersionQueryFilterModel(Long schemaId, Long syncParamId) {
        // These key names must match the ones
        // FSADataVersionQueryFilterCacheService.reloadFromResource reads; a null id there makes it
        // return null.
        Map<String, Long> paramMap = new HashMap<>();
        paramMap.put("schemaid",schemaId);
        paramMap.put("syncparam_id",syncParamId);
        return this.getFSADataVersionQueryFilterCacheService()
                .loadFromCache(paramMap);
    }

    /**
     * 获取配置参数的缓存
     */
    public FSAConfigModel getFSAConfigModel(String code) {
        Map<String, Object> param = new HashMap<>();
        param.put("number", code);
        // Unlike the other lookups here, this goes through reloadCache rather than loadFromCache,
        // with the config code stored under the key number.
        return this.getFSATaskControlConfigCacheService().reloadCache(param);
    }

}
