package kd.data.disf.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.data.disf.model.impl.BasePropModel;
import kd.data.disf.model.impl.IDataBaseModel;

/**
 * Replacement of the data framework's value helper.
 */
public class IDataValueUtil {

    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd", "yyyy/MM/dd",
        "yyyyMMdd", "yyyy-MM", "yyyy/MM", "yyyyMM", "M/d/yy"};

    private IDataValueUtil() {
    }

    public static Long getLong(Object value) {
        return value instanceof DynamicObject ? getLong(((DynamicObject) value).getPkValue()) : TypeUtils.castToLong(value);
    }

    public static String getString(Object value) {
        return value == null ? null : value.toString();
    }

    /** "1", "true" (any case) and true are true; anything else, null included, is false. */
    public static boolean getBoolean(Object value) {
        return value != null && ("1".equals(value.toString().trim()) || "true".equalsIgnoreCase(value.toString().trim()));
    }

    public static boolean isInRange(int value, int low, int high) {
        return value >= low && value <= high;
    }

    public static int[] convertIntListToArray(List<Integer> list, int nullValue) {
        int[] result = new int[list == null ? 0 : list.size()];
        for (int i = 0; i < result.length; i++) {
            Integer value = list.get(i);
            result[i] = value == null ? nullValue : value;
        }
        return result;
    }

    /**
     * Reads a date in one of the usual patterns (the whole text), Excel's short date (month/day/two-digit
     * year) among them, or epoch milliseconds; else null.
     */
    public static Date getDate(Object value) {
        if (value == null || value instanceof Date) {
            return (Date) value;
        } else if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String text = value.toString().trim();
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date date = format.parse(text, pos);
            if (date != null && pos.getIndex() == text.length()) {
                return date;
            }
        }
        return null;
    }

    /**
     * The type a text value reads as: Integer, Long, BigInteger for whole numbers by size, Double
     * for decimals that a double holds exactly in print, else BigDecimal; Date for a date; String
     * otherwise. Empty text gives null.
     */
    public static Class<?> parseObjectDataType(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String text = value.trim();
        if (text.matches("[-+]?\\d+")) {
            BigInteger number = new BigInteger(text);
            if (number.bitLength() < 32) {
                return Integer.class;
            }
            return number.bitLength() < 64 ? Long.class : BigInteger.class;
        }
        if (text.matches("[-+]?(\\d+\\.\\d*|\\.\\d+)([eE][-+]?\\d+)?")) {
            BigDecimal number = new BigDecimal(text);
            return new BigDecimal(Double.toString(number.doubleValue())).compareTo(number) == 0 ? Double.class : BigDecimal.class;
        }
        return getDate(text) != null ? Date.class : String.class;
    }

    public static JSONArray toJSONArray(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        Object parsed = JSON.parse(text);
        return parsed instanceof JSONArray ? (JSONArray) parsed : null;
    }

    /** The slot as a map: a map itself, or one read from JSON text. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> parseMap(Object[] v, int index) {
        Object value = v != null && index < v.length ? v[index] : null;
        if (value == null || value instanceof Map) {
            return (Map<String, Object>) value;
        }
        return JSONObject.parseObject(value.toString());
    }

    /** The basedata the property refers to, as a model; null when it is empty. */
    public static BasePropModel getBasePropModel(DynamicObject dyn, String propertyName) {
        DynamicObject ref = dyn == null ? null : dyn.getDynamicObject(propertyName);
        if (ref == null) {
            return null;
        }
        BasePropModel model = new BasePropModel();
        model.loadFromDynamicObject(ref, true);
        return model;
    }

    /** One model of the class for each row of the entry, each loaded from its row. */
    @SuppressWarnings("unchecked")
    public static <T> T[] getEntityObjectArray(DynamicObject dyn, String entryName, Class<T> cls) {
        DynamicObjectCollection rows = dyn.getDynamicObjectCollection(entryName);
        T[] result = (T[]) Array.newInstance(cls, rows == null ? 0 : rows.size());
        for (int i = 0; i < result.length; i++) {
            try {
                result[i] = cls.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + cls.getName(), e);
            }
            ((IDataBaseModel<?, ?, ?>) result[i]).loadFromDynamicObject(rows.get(i), true);
        }
        return result;
    }
}
