/*
 * Caches standard report models by id in the shared FSA application cache region.
 * reloadFromResource returns null for a null or zero id without loading anything. Otherwise it
 * loads the fsa_stdrpts record and fills a new FSAStandardReportModel from it, and a missing
 * record also gives null.
 */
package kd.data.fsa.cacheservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.data.disf.cache.IDataCacheEntry;
import kd.data.disf.cacheservice.AbstractDataCacheService;
import kd.data.fsa.common.constant.FSACommonConstant;
import kd.data.fsa.model.rpt.config.FSAStandardReportModel;

public class FSAStandardReportModelCacheService extends AbstractDataCacheService<FSAStandardReportModel, Long> {
    public FSAStandardReportModelCacheService(IDataCacheEntry cacheEntry, int expiredTime) {
        super(cacheEntry, expiredTime);
    }

    public FSAStandardReportModelCacheService(IDataCacheEntry cacheEntry) {
        super(cacheEntry);
    }

    @Override
    public FSAStandardReportModel reloadFromResource(Long param, Object... keyParams) {

        // The null check must come first: comparing a null Long with 0 unboxes it and would throw
        // NullPointerException.
        if(param==null || param == 0)
            return null;
        DynamicObject stdRpt = BusinessDataServiceHelper.loadSingle(param, "fsa_stdrpts");
        if(stdRpt == null)
            return null;
        FSAStandardReportModel stdModel = new FSAStandardReportModel();
        stdModel.loadFromDynamicObject(stdRpt, true);
        return stdModel;
    }

    public String getCacheRegion() {
        return FSACommonConstant.FSA_APP_CACHE_KEY;
    }

    protected Class<FSAStandardReportModel> getSerializeClass() {
        return FSAStandardReportModel.class;
    }

    @Override
    protected boolean validateDataModel(FSAStandardReportModel dataModel) {
        // Any non-null model counts as valid, so a null result from the reload is never treated as
        // a cached model.
        return dataModel != null;
    }
}
