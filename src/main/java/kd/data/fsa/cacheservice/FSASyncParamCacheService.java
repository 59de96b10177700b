/*
 * Caches sync parameter models by id in the shared FSA application cache region. On a miss,
 * reloadFromResource loads the fsa_syncparam record with BusinessDataServiceHelper and fills a new
 * FSASyncParamModel from it. A missing record yields null, which validateDataModel does not accept
 * as a model.
 */
package kd.data.fsa.cacheservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.data.disf.cache.IDataCacheEntry;
import kd.data.disf.cacheservice.AbstractDataCacheService;
import kd.data.fsa.common.constant.FSACommonConstant;
import kd.data.fsa.model.sync.FSASyncParamModel;

/**
 * 同步参数数据缓存服务
 */
public class FSASyncParamCacheService extends AbstractDataCacheService<FSASyncParamModel, Long> {


    public FSASyncParamCacheService(IDataCacheEntry cacheEntry, int expiredTime) {
        super(cacheEntry, expiredTime);
    }

    public FSASyncParamCacheService(IDataCacheEntry cacheEntry) {
        super(cacheEntry);
    }


    @Override
    public FSASyncParamModel reloadFromResource(Long param, Object... keyParams) {
        DynamicObject syncParamDyn = BusinessDataServiceHelper.loadSingle(param, "fsa_syncparam");
        if (syncParamDyn == null)
            return null;
        FSASyncParamModel syncParamModel = new FSASyncParamModel();
        syncParamModel.loadFromDynamicObject(syncParamDyn, true);
        return syncParamModel;
    }

    public String getCacheRegion() {
        return FSACommonConstant.FSA_APP_CACHE_KEY;
    }

    /**
     * Tells the base cache service which class to deserialize cached entries into.
     */
    protected Class<FSASyncParamModel> getSerializeClass() {
        return FSASyncParamModel.class;
    }

    @Override
    protected boolean validateDataModel(FSASyncParamModel dataModel) {
        return dataModel != null;
    }
}
