package kd.data.disf.cacheservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.data.disf.cache.IDataCacheEntry;

/**
 * Replacement of the data framework's cache service: a model M per parameter P, kept in the
 * distributed cache in its string form (JSON by default; services may choose another form). A
 * cached model is served while it is valid; otherwise it is reloaded from its resource and stored.
 */
public abstract class AbstractDataCacheService<M, P> {

    private final IDataCacheEntry cacheEntry;
    /** Seconds a stored model is kept; 0 keeps it until replaced. */
    private final int expiredTime;

    public AbstractDataCacheService(IDataCacheEntry cacheEntry) {
        this(cacheEntry, 0);
    }

    public AbstractDataCacheService(IDataCacheEntry cacheEntry, int expiredTime) {
        this.cacheEntry = cacheEntry;
        this.expiredTime = expiredTime;
    }

    /** Builds the model from its source, or null when there is none. */
    public abstract M reloadFromResource(P param, Object... keyParams);

    public abstract String getCacheRegion();

    protected abstract Class<M> getSerializeClass();

    protected abstract boolean validateDataModel(M dataModel);

    protected M deSerializeToModel(String text) {
        return JSON.parseObject(text, getSerializeClass());
    }

    protected String serializeToString(Object source) {
        return JSON.toJSONString(source);
    }

    /** The cached model when present and valid; else the model reloaded, stored when not null. */
    public M loadFromCache(P param, Object... keyParams) {
        String cacheKey = buildCacheTypeKey(param, keyParams);
        String text = cacheEntry.get(cacheKey);
        if (text != null) {
            M model = deSerializeToModel(text);
            if (model != null && validateDataModel(model)) {
                return model;
            }
        }
        return reload(cacheKey, param, keyParams);
    }

    /** Reloads the model from its source and stores it when not null. */
    public M reloadCache(P param, Object... keyParams) {
        return reload(buildCacheTypeKey(param, keyParams), param, keyParams);
    }

    private M reload(String cacheKey, P param, Object... keyParams) {
        M model = reloadFromResource(param, keyParams);
        if (model != null) {
            cacheEntry.put(cacheKey, serializeToString(model), expiredTime);
        }
        return model;
    }

    /** The key of a parameter: the region, the service and the parameters (maps by sorted key). */
    protected String buildCacheTypeKey(P param, Object... keyParams) {
        return getCacheRegion() + '.' + getClass().getSimpleName() + '.'
                + JSON.toJSONString(new Object[] {param, keyParams}, SerializerFeature.MapSortField);
    }

    public IDataCacheEntry getCacheEntry() {
        return cacheEntry;
    }
}
