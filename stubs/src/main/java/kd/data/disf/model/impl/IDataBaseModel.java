package kd.data.disf.model.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.util.TypeUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.data.disf.enums.IByteCodeEnum;

/**
 * Replacement of the data framework's positional-array model: three typed values v1, v2, v3, which
 * subclasses extend with further slots. Its JSON form is {"v":[...]}, written by getV() and read
 * by setV(); an enum with a byte code is written as its code, a nested model as its own form.
 */
public class IDataBaseModel<V1, V2, V3> implements Serializable {

    private static final long serialVersionUID = 1L;

    protected V1 v1;
    protected V2 v2;
    protected V3 v3;

    /** The entity of the object the model was last loaded from. */
    @JSONField(serialize = false)
    @JsonIgnore
    private String entityTypeName;

    public IDataBaseModel() {
    }

    public IDataBaseModel(Object[] values) {
        if (values != null) {
            updateValueArray(values);
        }
    }

    public IDataBaseModel(V1 v1, V2 v2, V3 v3) {
        this.v1 = v1;
        this.v2 = v2;
        this.v3 = v3;
    }

    public IDataBaseModel(JSONArray values) {
        if (values != null) {
            updateValueArray(values.toArray());
        }
    }

    @JSONField(serialize = false)
    @JsonIgnore
    protected int getArraySize() {
        return 3;
    }

    protected Object[] appendSerializedArray(Object[] targetArray) {
        targetArray[0] = v1;
        targetArray[1] = v2;
        targetArray[2] = v3;
        return targetArray;
    }

    @SuppressWarnings("unchecked")
    protected void updateValueArray(Object[] values) {
        v1 = (V1) values[0];
        v2 = (V2) values[1];
        v3 = (V3) values[2];
    }

    public Object[] getV() {
        Object[] values = appendSerializedArray(new Object[getArraySize()]);
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof IByteCodeEnum) {
                values[i] = ((IByteCodeEnum<?>) values[i]).getCode();
            }
        }
        return values;
    }

    public void setV(Object[] values) {
        if (values != null) {
            updateValueArray(values);
        }
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public V1 getV1() {
        return v1;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public V2 getV2() {
        return v2;
    }

    @JSONField(serialize = false)
    @JsonIgnore
    public V3 getV3() {
        return v3;
    }

    // ------------------------------------------------------------------ dynamic objects

    @JSONField(serialize = false)
    @JsonIgnore
    public String getEntityTypeName() {
        return entityTypeName;
    }

    public void loadFromDynamicObject(DynamicObject sourceDynamicObject) {
        loadFromDynamicObject(sourceDynamicObject, true);
    }

    /** Reads the base values (when asked) and then the rest; a null object reads nothing. */
    public void loadFromDynamicObject(DynamicObject sourceDynamicObject, boolean fetchBaseValue) {
        if (sourceDynamicObject == null) {
            return;
        }
        entityTypeName = sourceDynamicObject.getDynamicObjectType().getName();
        if (fetchBaseValue) {
            fetchBaseValueFromDynamicObject(sourceDynamicObject);
        }
        fetchValueFromDynamicObject(sourceDynamicObject);
    }

    /** Reads v1, v2 and v3 from "id", "number" and "name". */
    @SuppressWarnings("unchecked")
    protected void fetchBaseValueFromDynamicObject(DynamicObject sourceDynamicObject) {
        v1 = (V1) getObject(sourceDynamicObject, "id");
        v2 = (V2) getObject(sourceDynamicObject, "number");
        v3 = (V3) getObject(sourceDynamicObject, "name");
    }

    /** Reads the values beyond the base ones; the base model has none. */
    protected void fetchValueFromDynamicObject(DynamicObject sourceDynamicObject) {
        // Subclasses with further values read them here.
    }

    /** Writes the model's values into the object and gives it back; the base model writes none. */
    public DynamicObject writeValueIntoDynamicObject(DynamicObject sourceDynamicObject) {
        return sourceDynamicObject;
    }

    /** A property's value, or null when the object's type lacks the property. */
    protected Object getObject(DynamicObject dyn, String key) {
        try {
            return dyn.get(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    protected String getString(DynamicObject dyn, String key) {
        Object value = getObject(dyn, key);
        return value == null ? null : (value instanceof DynamicObject ? String.valueOf(((DynamicObject) value).getPkValue()) : dyn.getString(key));
    }

    protected Long getLong(DynamicObject dyn, String key) {
        return getObject(dyn, key) == null ? null : dyn.getLong(key);
    }

    protected Integer getInteger(DynamicObject dyn, String key) {
        return getObject(dyn, key) == null ? null : dyn.getInt(key);
    }

    protected Boolean getBoolean(DynamicObject dyn, String key) {
        return getObject(dyn, key) == null ? null : dyn.getBoolean(key);
    }

    protected Date getDate(DynamicObject dyn, String key) {
        return getObject(dyn, key) == null ? null : dyn.getDate(key);
    }

    protected DynamicObject getDynamicObject(DynamicObject dyn, String key) {
        Object value = getObject(dyn, key);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    protected DynamicObjectCollection getDynamicObjectCollection(DynamicObject dyn, String key) {
        Object value = getObject(dyn, key);
        return value instanceof DynamicObjectCollection ? (DynamicObjectCollection) value : null;
    }

    /** A new, empty instance of a basedata model class. */
    protected <T> T getBasePropObject(Class<T> cls) {
        try {
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + cls.getName(), e);
        }
    }

    // ------------------------------------------------------------------ value array slots

    private static Object slot(Object[] v, int index) {
        return v != null && index < v.length ? v[index] : null;
    }

    protected String getString(Object[] v, int index) {
        Object value = slot(v, index);
        return value == null ? null : value.toString();
    }

    protected Integer getInteger(Object[] v, int index) {
        return TypeUtils.castToInt(slot(v, index));
    }

    protected Long getLong(Object[] v, int index) {
        return TypeUtils.castToLong(slot(v, index));
    }

    protected Byte getByte(Object[] v, int index) {
        Object value = slot(v, index);
        return value instanceof IByteCodeEnum ? (Byte) ((IByteCodeEnum<?>) value).getCode() : TypeUtils.castToByte(value);
    }

    /** "1", "true", "y", "yes" (any case) and true read as true; null reads as null. */
    protected Boolean getBoolean(Object[] v, int index) {
        Object value = slot(v, index);
        if (value == null || value instanceof Boolean) {
            return (Boolean) value;
        }
        String text = value.toString().trim().toLowerCase(Locale.ENGLISH);
        return "1".equals(text) || "true".equals(text) || "y".equals(text) || "yes".equals(text);
    }

    protected Date getDate(Object[] v, int index) {
        return TypeUtils.castToDate(slot(v, index));
    }

    protected JSONArray getJSONArray(Object[] v, int index) {
        Object value = slot(v, index);
        if (value == null || value instanceof JSONArray) {
            return (JSONArray) value;
        } else if (value instanceof String) {
            return JSON.parseArray((String) value);
        }
        return (JSONArray) JSON.toJSON(value instanceof IDataBaseMutableArrayMap ? ((IDataBaseMutableArrayMap<?, ?>) value).values() : value);
    }

    protected BasePropModel getBasePropModel(Object[] v, int index) {
        return getBasePropObject(v, index, BasePropModel.class);
    }

    /** The slot as a model of the class: the model itself, or one read from its JSON form. */
    @SuppressWarnings("unchecked")
    protected <T> T getBasePropObject(Object[] v, int index, Class<T> cls) {
        Object value = slot(v, index);
        if (value == null || cls.isInstance(value)) {
            return (T) value;
        }
        T model = getBasePropObject(cls);
        ((IDataBaseModel<?, ?, ?>) model).setV(toValueArray(value));
        return model;
    }

    /** The slot as an array of the class, its elements converted. */
    @SuppressWarnings("unchecked")
    protected <T> T[] getArrayObject(Object[] v, int index, Class<T> cls) {
        Object value = slot(v, index);
        if (value == null || cls.isInstance(value) && value.getClass().isArray()) {
            return (T[]) value;
        }
        Object[] items = value instanceof Collection ? ((Collection<?>) value).toArray()
                : value.getClass().isArray() ? toObjectArray(value) : new Object[] {value};
        T[] result = (T[]) Array.newInstance(cls, items.length);
        for (int i = 0; i < items.length; i++) {
            result[i] = TypeUtils.castToJavaBean(items[i], cls);
        }
        return result;
    }

    private static Object[] toObjectArray(Object array) {
        Object[] items = new Object[Array.getLength(array)];
        for (int i = 0; i < items.length; i++) {
            items[i] = Array.get(array, i);
        }
        return items;
    }

    /** The value array of a model in JSON form: {"v":[...]} or the bare array. */
    static Object[] toValueArray(Object value) {
        if (value instanceof IDataBaseModel) {
            return ((IDataBaseModel<?, ?, ?>) value).getV();
        } else if (value instanceof JSONObject) {
            JSONArray array = ((JSONObject) value).getJSONArray("v");
            return array == null ? null : array.toArray();
        } else if (value instanceof Collection) {
            return ((Collection<?>) value).toArray();
        } else if (value instanceof String) {
            return toValueArray(JSON.parse((String) value));
        }
        return (Object[]) value;
    }

    /** Adds to the map one element of its class for each element of the array. */
    protected <K, E> void parseFromJSONArray(JSONArray array, IDataBaseMutableArrayMap<K, E> map) {
        if (array == null) {
            return;
        }
        for (Object item : array) {
            E element = getBasePropObject(map.getElementClass());
            ((IDataBaseModel<?, ?, ?>) element).setV(toValueArray(item));
            map.add(element);
        }
    }
}
