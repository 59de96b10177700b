/*
 * Static fastjson helpers for serializing and parsing, plus one shared instance returned as the
 * IDataJsonUtil default.
 */
package kd.data.fsa.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.List;

import kd.data.disf.utils.IDataJsonUtil;

public class FSAJSONUtils extends IDataJsonUtil{
    public FSAJSONUtils() {
        super();
    }

    private final static FSAJSONUtils instance = new FSAJSONUtils();

    public static String toJsonString(Object data) {
        // Circular-reference detection is off, so an object reached twice is written out in full
        // each time instead of as a $ref.
        return JSON.toJSONString(data, SerializerFeature.DisableCircularReferenceDetect);
    }

    public static <T> List<T> jsonCastToList(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }

    public static <T> T cast(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    @Override
    public FSAJSONUtils getDefaultInstance() {
        return instance;
    }

    public static FSAJSONUtils instance() {
        return instance;
    }
}
