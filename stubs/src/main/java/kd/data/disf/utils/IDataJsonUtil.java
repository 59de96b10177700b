package kd.data.disf.utils;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.serialization.SerializationUtils;

/**
 * Replacement of the data framework's JSON helper, which applications extend with their own
 * default instance.
 */
public class IDataJsonUtil {

    private static final IDataJsonUtil instance = new IDataJsonUtil();

    public IDataJsonUtil() {
    }

    public IDataJsonUtil getDefaultInstance() {
        return instance;
    }

    public static String toJSONString(Object value) {
        return JSON.toJSONString(value);
    }

    public static String serializeToBase64(Object value) {
        return SerializationUtils.serializeToBase64(value);
    }

    public static Object deSerializeFromBase64(String text) {
        return SerializationUtils.deSerializeFromBase64(text);
    }
}
