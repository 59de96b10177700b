package kd.bos.util;

import com.alibaba.fastjson.JSON;

import java.io.IOException;

/**
 * Stand-in for the host platform's JSON helper.
 */
public class JSONUtils {

    private JSONUtils() {
    }

    /**
     * Reads the text as the given type; properties the type lacks are skipped.
     */
    public static <T> T cast(String json, Class<T> cls, boolean ignoreUnknown) throws IOException {
        try {
            return JSON.parseObject(json, cls);
        } catch (RuntimeException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public static String toString(Object value) {
        return JSON.toJSONString(value);
    }
}
