package kd.data.disf.cache;

/**
 * Replacement of the data framework's cache entry: the text values of one application's region of
 * the distributed cache.
 */
public class IDataCacheEntry {

    private final DistributeCache cache;

    public IDataCacheEntry(IDataCacheModule module) {
        this.cache = IDataCacheHelper.getDistributeCache(module);
    }

    /** The value, or null when it is absent or expired. */
    public String get(String key) {
        return cache.get(key);
    }

    public void put(String key, String value) {
        cache.put(key, value);
    }

    /** Keeps the value for the given number of seconds; 0 or less keeps it until replaced. */
    public void put(String key, String value, int timeoutSeconds) {
        if (timeoutSeconds > 0) {
            cache.put(key, value, timeoutSeconds);
        } else {
            cache.put(key, value);
        }
    }
}
