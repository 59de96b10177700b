/*
 * Caches task control configuration records as FSAConfigModel objects in the FSA application cache
 * region. When an entry must be rebuilt, reloadFromResource takes the "number" value from the
 * parameter map, queries the task control config entity with an equality filter on that field, and
 * wraps the first row found. Models are stored as Base64 strings through serializeToString and
 * read back through deSerializeToModel, and validateDataModel accepts any non-null model.
 */
package kd.data.fsa.cacheservice;

import java.util.Map;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.data.disf.cache.IDataCacheEntry;
import kd.data.disf.cacheservice.AbstractDataCacheService;
import kd.data.disf.utils.IDataJsonUtil;
import kd.data.disf.utils.IDataValueUtil;
import kd.data.fsa.common.constant.FSACommonConstant;
import kd.data.fsa.common.constant.FSAEntityConstant;
import kd.data.fsa.model.FSAConfigModel;

public class FSATaskControlConfigCacheService extends AbstractDataCacheService<FSAConfigModel, Map<String, Object>>{


    public FSATaskControlConfigCacheService(IDataCacheEntry cacheEntry, int expiredTime) {
            super(cacheEntry, expiredTime);
        }

        public FSATaskControlConfigCacheService(IDataCacheEntry cacheEntry) {
            super(cacheEntry);
        }

        protected Class<FSAConfigModel> getSerializeClass() {
            return FSAConfigModel.class;
        }

        @Override
        protected boolean validateDataModel(FSAConfigModel dataModel) {
            return dataModel != null;
        }

        @Override
        public FSAConfigModel reloadFromResource(Map<String, Object> param, Object... keyParams) {

           String  configNumber = IDataValueUtil.getString(param.get(FSACommonConstant.KEY_NUMBER));
            QFilter qFilter = new QFilter(FSACommonConstant.KEY_NUMBER,QCP.equals,configNumber);
           // The filter field and the parameter key are both KEY_NUMBER, so the map passed in must
           // carry the configuration number under "number". If several rows share that number,
           // only the first one the map's iterator yields is used.
           Map<Object, DynamicObject> valueMap =  BusinessDataReader.loadFromCache(FSAEntityConstant.EN_FSA_TASK_CONTROL_CONFIG,new QFilter[]{qFilter});
            if(!valueMap.isEmpty()){
                DynamicObject next = valueMap.values().iterator().next();
                return new FSAConfigModel(next);
            }

            // No matching row gives null, which validateDataModel rejects as an invalid model.
            return null;
        }

    public String getCacheRegion() {
            return FSACommonConstant.FSA_APP_CACHE_KEY;
        }


        @Override
        protected FSAConfigModel deSerializeToModel(String jsonString) {
            // The cast holds only for strings produced by serializeToString from an
            // FSAConfigModel; any other payload fails here with a ClassCastException.
            return (FSAConfigModel) IDataJsonUtil.deSerializeFromBase64(jsonString);
        }

        protected String serializeToString(Object source) {
            return IDataJsonUtil.serializeToBase64(source);
        }
    }
