/*
 * Base for models exchanged as a positional Object array, which may arrive wrapped in a JSON
 * object under the key "v". Subclasses report their slot count through getArraySize, write their
 * values in appendSerializedArray and read them back in updateValueArray; overrides call the
 * superclass version first and continue from super.getArraySize(). getV builds the array for
 * output, while setV, initFromJsonArray and initFromJsonString feed one back in. The static
 * converters turn loosely typed slot values into Long, Integer, Boolean or Date.
 */
package kd.data.fsa.olap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import kd.bos.dataentity.entity.ObjectConverter;
import kd.bos.exception.KDBizException;

public abstract class BaseMServiceJsonModel implements Serializable
{

    private static final long serialVersionUID = -8165314269932568534L;

    /**
     * Total slot count including all superclass slots; getV sizes its array by it and setV rejects
     * shorter input.
     */
    @JSONField(serialize = false)
    @JsonIgnore
    protected abstract int getArraySize();

    /**
     * Takes the "v" array of a string shaped like a JSON object; any other non-null string makes
     * toJSONArray throw KDBizException, and null leaves the model unchanged.
     */
    public void initFromJsonString(String jsonString)
    {
        initFromJsonArray(toJSONArray(jsonString));
    }

    /**
     * Unlike setV, this path does not compare the array length with getArraySize.
     */
    public void initFromJsonArray(JSONArray jsonArray)
    {
        if (jsonArray != null)
        {
            updateValueArray(jsonArray.toArray());
        }
    }

    protected Object[] appendSerializedArray(Object[] targetArray)
    {
        return targetArray;
    }

    protected void updateValueArray(Object[] v)
    {

    }

    public Object[] getV()
    {
        return appendSerializedArray(new Object[getArraySize()]);
    }

    /**
     * A null array is ignored and a longer array is accepted. Example: with size 4, a 3-slot array
     * throws IllegalArgumentException.
     */
    public void setV(Object[] v)
    {
        if (v == null)
        {
            return;
        }
        if (v.length < getArraySize())
        {
            throw new IllegalArgumentException(String.format("Expect %s Array Size:%s, but acutal size=%s", getClass().getName(), this.getArraySize(), v.length));
        }
        updateValueArray(v);
    }

    /**
     * Each key is parsed once and the parsed key is also handed to the value parser; if two raw
     * keys parse to the same key, the later one in iteration order overwrites the earlier.
     */
    protected <K, R> void parseMapValue(JSONObject jsonObject, Map<K, R> outputMap, Function<String, K> keyParseFun, BiFunction<K, Object, R> valueParseFun)
    {
        if (jsonObject == null || jsonObject.isEmpty())
        {
            return;
        }
        K keyValue;
        for (Map.Entry<String, Object> en : jsonObject.entrySet())
        {
            keyValue = keyParseFun.apply(en.getKey());
            outputMap.put(keyValue, valueParseFun.apply(keyValue, en.getValue()));
        }
    }

    protected String getString(Object[] v, int index)
    {
        return getString(v[index]);
    }

    protected Date getDate(Object[] v, int index)
    {
        return getDate(v[index]);
    }

    protected static Boolean getBoolean(Object[] v, int index)
    {
        return getBoolean(v[index]);
    }

    /**
     * Long and numeric String values are read as epoch milliseconds, so "1000" gives one second
     * after the epoch; a non-numeric String throws NumberFormatException and any other type, such
     * as Integer, gives null.
     */
    protected static Date getDate(Object value)
    {
        if (value == null)
        {
            return null;
        }
        if (value instanceof Long)
        {
            return new Date((Long) value);
        } else if (value instanceof Date)
        {
            return (Date) ObjectConverter.convert(value, Date.class, false);
        } else if (value instanceof String)
        {
            return new Date(Long.parseLong((String) value));
        }
        return null;
    }

    protected Integer getInteger(Object[] v, int index)
    {
        return getInteger(v[index]);
    }

    protected Long getLong(Object[] v, int index)
    {
        return getLong(v[index]);
    }

    protected String getString(Object value)
    {
        return value != null ? String.valueOf(value) : null;
    }

    /**
     * Anything other than Long goes through toString, so Integer 5 becomes 5L, while "1.5" or
     * "abc" throw NumberFormatException.
     */
    protected static Long getLong(Object value)
    {
        if (value == null)
        {
            return null;
        } else if (value instanceof Long)
        {
            return (Long) value;
        } else
        {
            return Long.valueOf(value.toString());
        }
    }

    /**
     * Case-insensitive match against a fixed set of true words, so "TRUE", "Yes" and "1" give
     * TRUE; null and every other value give FALSE, never null.
     */
    protected static Boolean getBoolean(Object value)
    {
        if (value != null)
        {
            switch (value.toString().toLowerCase(Locale.ENGLISH))
            {
                case "1":
                case "y":
                case "yes":
                case "t":
                case "true":
                case "ok":
                {
                    return Boolean.TRUE;
                }
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Unlike getLong, unparsable text yields null instead of throwing, so "12" gives 12 and "1.5"
     * gives null.
     */
    protected static Integer getInteger(Object value)
    {
        if (value == null)
        {
            return null;
        } else if (value instanceof Integer)
        {
            return (Integer) value;
        } else
        {
            try
            {
                return Integer.valueOf(value.toString());
            } catch (NumberFormatException e)
            {
                return null;
            }
        }
    }

    public static JSONObject toJSONObject(Object source)
    {
        if (source == null)
        {
            return null;
        } else if (source instanceof JSONObject)
        {
            return (JSONObject) source;
        }
        throw new KDBizException(String.format("Expect JSONObject, but accutal=%s", source.getClass().getName()));
    }

    /**
     * Checks only the trimmed outer braces and plain substring containment, not real JSON syntax,
     * and every extra string must occur; for example ' {"v":[]} ' passes with no extra strings.
     */
    protected static boolean isJSonFormat(String srcString, String... checkContainString)
    {
        if (srcString == null)
        {
            return false;
        }
        String strBuf = srcString.trim();
        if (strBuf.startsWith("{") && strBuf.endsWith("}"))
        {
            if (checkContainString != null && checkContainString.length > 0)
            {
                for (String s : checkContainString)
                {
                    if (!strBuf.contains(s))
                    {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * A JSON-object string is parsed and then handled by the JSONObject branch, which returns its
     * "v" array or null when that key is absent; a string not wrapped in braces and any other type
     * end at the KDBizException.
     */
    public static JSONArray toJSONArray(Object source)
    {
        if (source == null)
        {
            return null;
        } else if (source instanceof String)
        {
            String jsonStr = source.toString();
            if (isJSonFormat(jsonStr))
            {
                return toJSONArray(JSON.parseObject(jsonStr));
            }
        } else if (source instanceof JSONArray)
        {
            return (JSONArray) source;
        } else if (source instanceof JSONObject)
        {
            return ((JSONObject) source).getJSONArray("v");
        }
        throw new KDBizException(String.format("Expect JSONObject or JSONArray, but accutal[Class=%s]=%s", source.getClass().getName(), source));
    }

}
