package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * Stand-in for the host platform's simple property (text, long, int, decimal, date, boolean):
 * values are converted to the property type when set.
 */
public class DynamicProperty implements IDataEntityProperty {

    private final String name;
    private final String alias;
    private final Class<?> propertyType;

    public DynamicProperty(String name, String alias, Class<?> propertyType) {
        this.name = name;
        this.alias = alias;
        this.propertyType = propertyType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public Class<?> getPropertyType() {
        return propertyType;
    }

    /** The value a new object holds: 0 for whole numbers, false for flags, else null. */
    public Object getDefaultValue() {
        if (propertyType == Long.class) {
            return 0L;
        } else if (propertyType == Integer.class) {
            return 0;
        } else if (propertyType == Boolean.class) {
            return Boolean.FALSE;
        }
        return null;
    }

    @Override
    public Object getValueFast(Object dataEntity) {
        return ((DynamicObject) dataEntity).getDataStorage().get(this);
    }

    @Override
    public void setValueFast(Object dataEntity, Object value) {
        ((DynamicObject) dataEntity).getDataStorage().put(this, convert(value));
    }

    /** Converts a value to the property type; text that is not a number raises an error. */
    public Object convert(Object value) {
        if (value == null || propertyType.isInstance(value)) {
            return value instanceof Timestamp ? new Date(((Timestamp) value).getTime()) : value;
        }
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (propertyType == String.class) {
            return value instanceof LocaleString ? ((LocaleString) value).getLocaleValue() : value.toString();
        }
        String text = value.toString().trim();
        if (propertyType == Boolean.class) {
            return "1".equals(text) || "true".equalsIgnoreCase(text);
        } else if (propertyType == Date.class) {
            return value instanceof Number ? new Date(((Number) value).longValue()) : null;
        } else if (text.isEmpty()) {
            return null;
        } else if (propertyType == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : new BigDecimal(text).longValueExact();
        } else if (propertyType == Integer.class) {
            return value instanceof Number ? ((Number) value).intValue() : new BigDecimal(text).intValueExact();
        } else if (propertyType == BigDecimal.class) {
            return new BigDecimal(text);
        }
        return value;
    }

    @Override
    public String toString() {
        return name;
    }
}
