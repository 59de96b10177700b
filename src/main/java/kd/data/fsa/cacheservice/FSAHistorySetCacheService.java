/*
 * Cache service for FSAHistorySetListModel values keyed by a Long id. It stores them in the FSA
 * application cache region and names FSAHistorySetListModel as the serialization class.
 * validateDataModel accepts any non-null model.
 */
package kd.data.fsa.cacheservice;

import kd.data.disf.cache.IDataCacheEntry;
import kd.data.disf.cacheservice.AbstractDataCacheService;
import kd.data.fsa.common.constant.FSACommonConstant;
import kd.data.fsa.model.version.FSAHistorySetListModel;

/**
 * 数据分析体系下的历史集
 */
public class FSAHistorySetCacheService extends AbstractDataCacheService<FSAHistorySetListModel,Long> {
	
	public FSAHistorySetCacheService(IDataCacheEntry dataCacheEntry,int expiredTime) {
        super(dataCacheEntry,expiredTime);
    }

	public FSAHistorySetCacheService(IDataCacheEntry dataCacheEntry) {
        super(dataCacheEntry);
    }
	
	@Override
	public FSAHistorySetListModel reloadFromResource(Long param, Object... objects) {
		return null;
	}

	@Override
	public String getCacheRegion() {
		return FSACommonConstant.FSA_APP_CACHE_KEY;
	}

	@Override
	protected Class<FSAHistorySetListModel> getSerializeClass() {
		return FSAHistorySetListModel.class;
	}

	@Override
	protected boolean validateDataModel(FSAHistorySetListModel dataModel) {
		return dataModel != null;
	}

}
