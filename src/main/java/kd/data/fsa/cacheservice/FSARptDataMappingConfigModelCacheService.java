/*
 * Declares the cache service for report data mapping configuration models, keyed by Long id and
 * stored in the shared FSA application cache region. The base AbstractDataCacheService receives
 * FSARptDataMappingConfigModel as the type to deserialize, and validateDataModel treats any
 * non-null model as valid.
 */
package kd.data.fsa.cacheservice;

import kd.data.disf.cache.IDataCacheEntry;
import kd.data.disf.cacheservice.AbstractDataCacheService;
import kd.data.fsa.common.constant.FSACommonConstant;
import kd.data.fsa.model.rpt.config.FSARptDataMappingConfigModel;

public class FSARptDataMappingConfigModelCacheService extends AbstractDataCacheService<FSARptDataMappingConfigModel, Long> {
    public FSARptDataMappingConfigModelCacheService(IDataCacheEntry cacheEntry, int expiredTime) {
        super(cacheEntry, expiredTime);
    }

    public FSARptDataMappingConfigModelCacheService(IDataCacheEntry cacheEntry) {
        super(cacheEntry);
    }

    protected Class<FSARptDataMappingConfigModel> getSerializeClass() {
        return FSARptDataMappingConfigModel.class;
    }

    @Override
    protected boolean validateDataModel(FSARptDataMappingConfigModel dataModel) {
        return dataModel != null;
    }
    @Override
    public FSARptDataMappingConfigModel reloadFromResource(Long param, Object... keyParams) {


        return null;
    }

    /**
     * Uses the same region constant as the other FSA cache services in this package, so their
     * entries share one region.
     */
    public String getCacheRegion() {
        return FSACommonConstant.FSA_APP_CACHE_KEY;
    }
}
