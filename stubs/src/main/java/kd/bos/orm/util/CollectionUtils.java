package kd.bos.orm.util;

import java.util.Collection;
import java.util.Map;

/**
 * Stand-in for the host platform's collection helper.
 */
public class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
