package kd.data.disf.cacheservice;

import java.util.ArrayList;
import java.util.List;

import kd.data.disf.cache.IDataCacheEntry;
import kd.data.disf.cache.IDataCacheModule;

/**
 * Replacement of the data framework's cache manager: an application registers its cache services
 * in initCacheMgr, which runs once before the first service is fetched, and fetches them by their
 * registration index. Every service is made through its (IDataCacheEntry) constructor with the
 * entry of the application's region.
 */
public abstract class IDataAbstractCacheMgr {

    private final List<Object> cacheServices = new ArrayList<>();
    private volatile boolean initialized;
    private IDataCacheEntry cacheEntry;

    protected abstract IDataCacheModule getAppCacheRegionKey();

    protected abstract void initCacheMgr();

    protected void registerCacheService(Class<? extends AbstractDataCacheService<?, ?>> serviceClass) {
        try {
            cacheServices.add(serviceClass.getConstructor(IDataCacheEntry.class).newInstance(cacheEntry));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create cache service " + serviceClass.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    protected <T> T getDataCacheServiceByIndex(int index) {
        if (!initialized) {
            synchronized (this) {
                if (!initialized) {
                    cacheEntry = new IDataCacheEntry(getAppCacheRegionKey());
                    initCacheMgr();
                    initialized = true;
                }
            }
        }
        return (T) cacheServices.get(index);
    }
}
