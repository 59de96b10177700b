/*
 * Caches the version query filter model stored on a data scheme's entry, one per scheme and sync
 * parameter pair. reloadFromResource loads the fsa_data_scheme record by id and finds the entry
 * whose sync parameter matches. It then Base64-decodes that entry's disable_versions_tag into the
 * model, and serializeToString and deSerializeToModel use the same Base64 form.
 * updataFSADataVersionQueryFilterCacheService writes a string straight into the cache entry, under
 * a key built from the same two ids.
 */
package kd.data.fsa.cacheservice;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.data.disf.cache.IDataCacheEntry;
import kd.data.disf.cacheservice.AbstractDataCacheService;
import kd.data.fsa.common.constant.FSACommonConstant;
import kd.data.fsa.model.version.FSADataVersionQueryFilterModel;

public class FSADataVersionQueryFilterCacheService extends AbstractDataCacheService<FSADataVersionQueryFilterModel, Map<String, Long>> {
    private static Log logger = LogFactory.getLog(FSADataVersionQueryFilterCacheService.class);

    public FSADataVersionQueryFilterCacheService(IDataCacheEntry dataCacheEntry, int expiredTime) {
        super(dataCacheEntry, expiredTime);
    }

    public FSADataVersionQueryFilterCacheService(IDataCacheEntry dataCacheEntry) {
        super(dataCacheEntry);
    }

    /**
     * schema id , sync param
     */
    @Override
    public FSADataVersionQueryFilterModel reloadFromResource(Map<String, Long> paramMap, Object... objects) {
        Long schemaId, syncParamId;
        // A null map, or a missing schemaid or syncparam_id key, yields null, which
        // validateDataModel rejects.
        if (paramMap == null) {
            return null;
        }

        if ((schemaId = paramMap.get("schemaid")) == null
                || (syncParamId = paramMap.get("syncparam_id")) == null) {
            return null;
        }

        QFilter qFilter = new QFilter("id", "=", schemaId);

        // Loads only the two data_entry fields that are read below.
        DynamicObject scheme = BusinessDataServiceHelper.loadSingle("fsa_data_scheme",
                "data_entry.data_sync_param, data_entry.disable_versions_tag",
                new QFilter[]{qFilter});

        if (scheme != null) {
            DynamicObjectCollection dataEntries = scheme.getDynamicObjectCollection("data_entry");
            for (DynamicObject dataEntry : dataEntries) {
                // syncParamId is unboxed, so the ids are compared by value; e.g. 2001L matches an
                // entry whose sync param id is 2001. The first matching entry decides the result.
                if (syncParamId == dataEntry.getDynamicObject("data_sync_param").getLong("id")) {
                    String disableVersionTag = dataEntry.getString("disable_versions_tag");
                    // An empty tag still produces a model, built with Boolean.TRUE and two nulls,
                    // rather than null.
                    if (StringUtils.isEmpty(disableVersionTag)) {
                        return new FSADataVersionQueryFilterModel(Boolean.TRUE, null, null);
                    }
                    return SerializationUtils.deSerializeFromBase64(disableVersionTag);
                }
            }

        }
        // Also reached when the scheme is null or no entry matches the sync parameter.
        return null;
    }

    protected FSADataVersionQueryFilterModel deSerializeToModel(String jsonString) {
        return SerializationUtils.deSerializeFromBase64(jsonString);
    }

    protected String serializeToString(Object object) {
        return SerializationUtils.serializeToBase64(object);
    }

    @Override
    public String getCacheRegion() {
        return FSACommonConstant.FSA_APP_CACHE_KEY;
    }

    @Override
    protected Class<FSADataVersionQueryFilterModel> getSerializeClass() {
        return FSADataVersionQueryFilterModel.class;
    }

    @Override
    protected boolean validateDataModel(FSADataVersionQueryFilterModel dataModel) {
        return dataModel != null;
    }

    /**
     * 更新FSADataVersionQueryFilterCacheService
     */
    public void updataFSADataVersionQueryFilterCacheService( Long schemaId,
                                                             Long syncParamId,
                                                             String analysisModel) {
        if (logger.isInfoEnabled()) {
            logger.info(String.format("updataFSADataVersionQueryFilterCacheService: schemeId=%s, syncParamId=%s , value = %s",
                    schemaId, syncParamId, analysisModel));
        }
        try {
            Map<String, Long> paramMap = new HashMap<>();
            paramMap.put("schemaid",schemaId);
            paramMap.put("syncparam_id",syncParamId);
            // The key map uses the same two keys that getFSADataVersionQueryFilterModel passes to
            // loadFromCache.
            String cacheTypeKey = buildCacheTypeKey(paramMap);
            // analysisModel is stored unchanged, so it needs to be in the Base64 form that
            // deSerializeToModel decodes.
            this.getCacheEntry().put(cacheTypeKey, analysisModel);
        }catch (Exception e){
            // Any failure while building the key or writing the value is rethrown as
            // KDBizException, carrying both ids, the value and the cause message.
            throw new KDBizException(e
                    , new ErrorCode("", String.format("缓存的FSADataVersionQueryFilter失败: schemeId=%s, syncParamId=%s , value = %s,  Error=%s",
                    schemaId, syncParamId, analysisModel,e.getMessage())));
        }
    }
}
