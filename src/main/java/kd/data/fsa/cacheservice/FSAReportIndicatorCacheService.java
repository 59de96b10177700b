/*
 * Caches report indicator models by id in the shared FSA application cache region. On a miss,
 * reloadFromResource loads the fsa_rptindicators record through BusinessDataServiceHelper and
 * fills a new FSABaseCalcRptIndicator from it. A missing record gives null, which
 * validateDataModel does not accept as a valid cached model. getSerializeClass tells the base
 * cache service which type to deserialize entries into.
 */
package kd.data.fsa.cacheservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.data.disf.cache.IDataCacheEntry;
import kd.data.disf.cacheservice.AbstractDataCacheService;
import kd.data.fsa.common.constant.FSACommonConstant;
import kd.data.fsa.model.rpt.config.FSABaseCalcRptIndicator;

public class FSAReportIndicatorCacheService extends AbstractDataCacheService<FSABaseCalcRptIndicator, Long> {

    public FSAReportIndicatorCacheService(IDataCacheEntry cacheEntry, int expiredTime) {
        super(cacheEntry, expiredTime);
    }
    public FSAReportIndicatorCacheService(IDataCacheEntry cacheEntry) {
        super(cacheEntry);
    }
    @Override
    public FSABaseCalcRptIndicator reloadFromResource(Long param, Object... keyParams) {
        DynamicObject indicatorDyn = BusinessDataServiceHelper.loadSingle(param, "fsa_rptindicators");
        if (indicatorDyn == null)
            return null;
        FSABaseCalcRptIndicator indicator = new FSABaseCalcRptIndicator();
        // The indicator is built fresh each time and filled from the loaded record, with the true
        // flag passed through unchanged.
        indicator.loadFromDynamicObject(indicatorDyn, true);
        return indicator;
    }

    public String getCacheRegion() {
        return FSACommonConstant.FSA_APP_CACHE_KEY;
    }

    protected Class<FSABaseCalcRptIndicator> getSerializeClass() {
        return FSABaseCalcRptIndicator.class;
    }

    @Override
    protected boolean validateDataModel(FSABaseCalcRptIndicator dataModel) {
        return dataModel != null;
    }
}
