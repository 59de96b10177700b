package kd.data.disf.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replacement of the data framework's distributed cache: text values by key in memory, one cache
 * per module, each value kept until it expires (no expiry unless a time is given).
 */
public class DistributeCache {

    private static final Map<IDataCacheModule, DistributeCache> CACHES = new ConcurrentHashMap<>();

    private final Map<String, Object[]> values = new ConcurrentHashMap<>();

    public static DistributeCache getCache(IDataCacheModule module) {
        return CACHES.computeIfAbsent(module, m -> new DistributeCache());
    }

    /** The value, or null when it is absent or expired. */
    public String get(String key) {
        Object[] entry = values.get(key);
        if (entry == null) {
            return null;
        }
        if ((Long) entry[1] < System.currentTimeMillis()) {
            values.remove(key, entry);
            return null;
        }
        return (String) entry[0];
    }

    public void put(String key, String value) {
        values.put(key, new Object[] {value, Long.MAX_VALUE});
    }

    /** Keeps the value for the given number of seconds. */
    public void put(String key, String value, int timeoutSeconds) {
        values.put(key, new Object[] {value, System.currentTimeMillis() + timeoutSeconds * 1000L});
    }

    public void remove(String key) {
        values.remove(key);
    }
}
