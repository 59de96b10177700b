/*
 * Caches standard report analysis schemes by id in the shared FSA application cache region.
 * reloadFromResource loads the fsa_rptschema_config record and fills an FSAStdRptAnalysisScheme.
 * It then attaches the report model fetched through the standard report model cache service held
 * by FSADataCacheMgr, so reloading a scheme can also fill that second cache. Null or zero ids and
 * missing records give null.
 */
package kd.data.fsa.cacheservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.data.disf.cache.IDataCacheEntry;
import kd.data.disf.cacheservice.AbstractDataCacheService;
import kd.data.fsa.common.constant.FSACommonConstant;
import kd.data.fsa.model.rpt.config.FSAStdRptAnalysisScheme;

public class FSAStdRptAnalysisSchemeCacheService extends AbstractDataCacheService<FSAStdRptAnalysisScheme, Long> {
    public FSAStdRptAnalysisSchemeCacheService(IDataCacheEntry cacheEntry, int expiredTime) {
        super(cacheEntry, expiredTime);
    }

    public FSAStdRptAnalysisSchemeCacheService(IDataCacheEntry cacheEntry) {
        super(cacheEntry);
    }

    @Override
    public FSAStdRptAnalysisScheme reloadFromResource(Long param, Object... keyParams) {

        // As in the standard report service, the null test precedes the zero test so that unboxing
        // never sees null.
        if(param==null || param == 0)
            return null;
        DynamicObject schemeDyn = BusinessDataServiceHelper.loadSingle(param, "fsa_rptschema_config");
        if(schemeDyn == null)
            return null;
        FSAStdRptAnalysisScheme scheme = new FSAStdRptAnalysisScheme();
        scheme.loadFromDynamicObject(schemeDyn, true);
        // With no report model id, the scheme is returned without a model; otherwise the model
        // comes from the other cache service rather than from a direct load.
        if (scheme.getRptModelId() != null){
            scheme.setRptModel(FSADataCacheMgr.instance.getStandardReportModelCacheService().loadFromCache(scheme.getRptModelId()));
        }

        return scheme;
    }

    public String getCacheRegion() {
        return FSACommonConstant.FSA_APP_CACHE_KEY;
    }

    protected Class<FSAStdRptAnalysisScheme> getSerializeClass() {
        return FSAStdRptAnalysisScheme.class;
    }

    @Override
    protected boolean validateDataModel(FSAStdRptAnalysisScheme dataModel) {
        return dataModel != null;
    }
}
