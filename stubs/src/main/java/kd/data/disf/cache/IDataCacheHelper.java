package kd.data.disf.cache;

/**
 * Replacement of the data framework's cache helper.
 */
public class IDataCacheHelper {

    private IDataCacheHelper() {
    }

    public static DistributeCache getDistributeCache(IDataCacheModule module) {
        return DistributeCache.getCache(module);
    }
}
