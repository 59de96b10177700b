/*
 * Caches Qing data provider parameters in the FSA cache region, stored as Base64 strings that
 * IDataJsonUtil writes and reads. reloadFromResource returns null, so this service supplies no
 * value of its own for a missing key. A cached value is accepted when its own validateCacheParam
 * check passes.
 */
package kd.data.fsa.cacheservice;

import java.util.List;
import java.util.Map;

import kd.data.disf.cache.IDataCacheEntry;
import kd.data.disf.cacheservice.AbstractDataCacheService;
import kd.data.disf.qing.IDataQingDataProviderCacheParam;
import kd.data.disf.utils.IDataJsonUtil;
import kd.data.fsa.common.constant.FSACommonConstant;

public class FSAQingDataProviderCacheParamCacheService extends AbstractDataCacheService<IDataQingDataProviderCacheParam, Map<String, Object>> {

    protected static final String[] excludeField=new String[]{"id", "module", "version", "del", "mappingsrctype"};

    public FSAQingDataProviderCacheParamCacheService(IDataCacheEntry cacheEntry, int expiredTime) {
        super(cacheEntry, expiredTime);
    }
    public FSAQingDataProviderCacheParamCacheService(IDataCacheEntry cacheEntry) {
        super(cacheEntry);
    }

    @Override
    public IDataQingDataProviderCacheParam reloadFromResource(Map<String, Object> param, Object... keyParams) {
        return null;
    }

    protected void setDimGroupConverter(IDataQingDataProviderCacheParam cacheParam, Map<String, Object> param) {
    }

    protected void setDimGroupConverter(IDataQingDataProviderCacheParam cacheParam, Map<String, Object> param, List<List<String>> dimMemberAdjustList, Map<String, String> dimNumberOutputMap) {

    }

    @Override
    protected IDataQingDataProviderCacheParam deSerializeToModel(String jsonString) {
        // Must mirror serializeToString: the string is decoded from Base64 and cast to the cached
        // parameter type.
        return (IDataQingDataProviderCacheParam) IDataJsonUtil.deSerializeFromBase64(jsonString);
    }

    protected String serializeToString(Object source) {
        return IDataJsonUtil.serializeToBase64(source);
    }

    public String getCacheRegion() {
        return FSACommonConstant.FSA_APP_CACHE_KEY;
    }

    protected Class<IDataQingDataProviderCacheParam> getSerializeClass() {
        return IDataQingDataProviderCacheParam.class;
    }

    @Override
    protected boolean validateDataModel(IDataQingDataProviderCacheParam dataModel) {
        return dataModel.validateCacheParam();
    }
}
