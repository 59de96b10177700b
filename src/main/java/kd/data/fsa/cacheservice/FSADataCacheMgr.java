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

/**
 * Holds the FSA cache services. Callers share the single instance and reach each service through
 * its typed getter.
 */
public class FSADataCacheMgr extends IDataAbstractCacheMgr {

    public final static FSADataCacheMgr instance = new FSADataCacheMgr();

    @Override
    protected IDataCacheModule getAppCacheRegionKey() {
        return IDataCacheModule.FSA;
    }

    @Override
    protected void initCacheMgr() {
        // The getters below fetch services by position, so this order is fixed: index 0 is the
        // standard report model service and index 10 the task control config service. Add new
        // services at the end. Inserting or reordering here makes the getters return the wrong
        // service.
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
        // The index must match this type's registration position in initCacheMgr.
        FSAStandardReportModelCacheService cacheService = getDataCacheServiceByIndex(0);
        return cacheService;
    }

    public FSAReportIndicatorCacheService getReportIndicatorCacheService() {
        FSAReportIndicatorCacheService cacheService = getDataCacheServiceByIndex(1);
        return cacheService;
    }

    public FSAStdRptAnalysisSchemeCacheService getStdRptAnalysisSchemeCacheService() {
        FSAStdRptAnalysisSchemeCacheService cacheService = getDataCacheServiceByIndex(2);
        return cacheService;
    }

    public FSARptDataMappingConfigModelCacheService getRptDataMappingConfigModelCacheService() {
        FSARptDataMappingConfigModelCacheService cacheService = getDataCacheServiceByIndex(3);
        return cacheService;
    }

    public FSAQingDataProviderCacheParamCacheService getFSAQingDataProviderCacheParamCacheService() {
        FSAQingDataProviderCacheParamCacheService cacheService = getDataCacheServiceByIndex(4);
        return cacheService;
    }

    public FSABcmDimensionLookupCacheService getFSABcmDimensionLookupCacheService() {
        FSABcmDimensionLookupCacheService cacheService = getDataCacheServiceByIndex(5);
        return cacheService;
    }

    public FSAOlapDataSyncTaskBuilderCacheService getFSAOlapDataSyncTaskBuilderCacheService() {
        FSAOlapDataSyncTaskBuilderCacheService cacheService = getDataCacheServiceByIndex(6);
        return cacheService;
    }

    public FSASyncParamCacheService getFSASyncParamCacheService() {
        FSASyncParamCacheService cacheService = getDataCacheServiceByIndex(7);
        return cacheService;
    }

    public FSAHistorySetCacheService getFSAHistorySetCacheService() {
        FSAHistorySetCacheService cacheService = getDataCacheServiceByIndex(8);
        return cacheService;
    }

    public FSADataVersionQueryFilterCacheService getFSADataVersionQueryFilterCacheService() {
        FSADataVersionQueryFilterCacheService cacheService = getDataCacheServiceByIndex(9);
        return cacheService;
    }

    public FSATaskControlConfigCacheService getFSATaskControlConfigCacheService() {
        FSATaskControlConfigCacheService cacheService = getDataCacheServiceByIndex(10);
        return cacheService;
    }

    /**
     * Returns the cached standard report model keyed by its report data model id.
     */
    public FSAStandardReportModel getBaseReportModel(Long rptDataModelId) {
        FSAStandardReportModel standardReportModel = this.getStandardReportModelCacheService().loadFromCache(rptDataModelId);
        return standardReportModel;
    }

    public FSASyncParamModel getFSASyncParamModel(Long id) {
        FSASyncParamModel standardReportModel = this.getFSASyncParamCacheService().loadFromCache(id);
        return standardReportModel;
    }

    public IDataQingDataProviderCacheParam getIDataQingDataProviderCacheParam(Map<String, Object> paramMap) {
        return this.getFSAQingDataProviderCacheParamCacheService().loadFromCache(paramMap);
    }

    public OlapDimensionLookupMetaInfo getOlapDimensionLookupMetaInfo(
            Map<String, Object> paramMap, String[] objects) {
        // The cast makes explicit that the array is passed as the varargs array itself. Each
        // element becomes one common dimension number, not the array as a single element.
        return this.getFSABcmDimensionLookupCacheService().loadFromCache(paramMap,(Object[]) objects);
    }

    public FSAOlapDataSyncTaskBuilder getFSAOlapDataSyncTaskBuilder(Long dataSyncParamId, String modelNumber, Long taskId, Long templateId) {
        Map<String, Object> paramMap = new HashMap<>();
        // These four entries form the task builder service's parameter map. Null ids are stored as
        // they are, since HashMap accepts null values.
        paramMap.put("syncParamPkId",dataSyncParamId);
        paramMap.put("modelNumber",modelNumber);
        paramMap.put("datasynctask",taskId);
        paramMap.put("templateid",templateId);
        FSAOlapDataSyncTaskBuilder olapDataSyncTaskBuilder = this.getFSAOlapDataSyncTaskBuilderCacheService()
                .loadFromCache(paramMap);
        return olapDataSyncTaskBuilder;
    }

    public FSADataVersionQueryFilterModel getFSADataVersionQueryFilterModel(Long schemaId, Long syncParamId) {
        Map<String, Long> paramMap = new HashMap<>();
        // These key names must match the ones read by
        // FSADataVersionQueryFilterCacheService.reloadFromResource and written by its update
        // method, or lookups miss.
        paramMap.put("schemaid",schemaId);
        paramMap.put("syncparam_id",syncParamId);
        FSADataVersionQueryFilterModel dataAnalysisStatusFilterModel = this.getFSADataVersionQueryFilterCacheService()
                .loadFromCache(paramMap);
        return dataAnalysisStatusFilterModel;
    }

    /**
     * 获取配置参数的缓存
     */
    public FSAConfigModel getFSAConfigModel(String code) {
        Map<String, Object> param = new HashMap<>();
        param.put("number", code);
        // Unlike the other getters, this goes through reloadCache instead of loadFromCache. The
        // code is passed under the key "number".
        return this.getFSATaskControlConfigCacheService().reloadCache(param);
    }

}
