package kd.bos.dataentity.utils;

/**
 * Stand-in for the host platform's data entity string helper: the same helpers as
 * kd.bos.util.StringUtils.
 */
public class StringUtils extends kd.bos.util.StringUtils {

    private StringUtils() {
    }
}
