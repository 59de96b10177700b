package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;

/**
 * Stand-in for the host platform's dynamic data object: the values of one row of an entity type,
 * with its entry rows. Property names match without regard to case; "a.b" reads b of the object
 * that basedata a refers to.
 */
public class DynamicObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DynamicObjectType dynamicObjectType;
    private final DynamicObject parent;
    private final Map<IDataEntityProperty, Object> dataStorage = new HashMap<>();

    public DynamicObject(DynamicObjectType dynamicObjectType) {
        this(dynamicObjectType, null);
    }

    public DynamicObject(DynamicObjectType dynamicObjectType, DynamicObject parent) {
        this.dynamicObjectType = dynamicObjectType;
        this.parent = parent;
        for (IDataEntityProperty prop : dynamicObjectType.getProperties()) {
            if (prop instanceof DynamicProperty) {
                dataStorage.put(prop, ((DynamicProperty) prop).getDefaultValue());
            }
        }
    }

    public DynamicObjectType getDynamicObjectType() {
        return dynamicObjectType;
    }

    /** The owner of an entry row; null for a main object. */
    public DynamicObject getParent() {
        return parent;
    }

    /** The raw values by property, for the properties of this package. */
    public Map<IDataEntityProperty, Object> getDataStorage() {
        return dataStorage;
    }

    public boolean containsProperty(String name) {
        return dynamicObjectType.getProperty(name) != null;
    }

    public Object get(String name) {
        IDataEntityProperty prop = dynamicObjectType.getProperty(name);
        if (prop != null) {
            return prop.getValueFast(this);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            IDataEntityProperty head = dynamicObjectType.getProperty(name.substring(0, dot));
            if (head instanceof BasedataProp) {
                DynamicObject ref = (DynamicObject) head.getValueFast(this);
                return ref == null ? null : ref.get(name.substring(dot + 1));
            }
        }
        throw new IllegalArgumentException("Entity " + dynamicObjectType.getName() + " has no property " + name);
    }

    public void set(String name, Object value) {
        IDataEntityProperty prop = dynamicObjectType.getProperty(name);
        if (prop == null) {
            throw new IllegalArgumentException("Entity " + dynamicObjectType.getName() + " has no property " + name);
        }
        prop.setValueFast(this, value);
    }

    public Object getPkValue() {
        IDataEntityProperty pk = dynamicObjectType.getPrimaryKey();
        return pk == null ? null : pk.getValueFast(this);
    }

    public String getString(String name) {
        Object value = get(name);
        if (value == null) {
            return null;
        } else if (value instanceof LocaleString) {
            return ((LocaleString) value).getLocaleValue();
        } else if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        return value.toString();
    }

    public long getLong(String name) {
        Number value = toNumber(get(name));
        return value == null ? 0L : value.longValue();
    }

    public int getInt(String name) {
        Number value = toNumber(get(name));
        return value == null ? 0 : value.intValue();
    }

    public BigDecimal getBigDecimal(String name) {
        Number value = toNumber(get(name));
        return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("1".equals(value.toString().trim()) || "true".equalsIgnoreCase(value.toString().trim()));
    }

    public Date getDate(String name) {
        Object value = get(name);
        return value instanceof Number ? new Date(((Number) value).longValue()) : (Date) value;
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    private static Number toNumber(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null || value instanceof Number) {
            return (Number) value;
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : new BigDecimal(text);
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder(dynamicObjectType.getName()).append('{');
        for (IDataEntityProperty prop : dynamicObjectType.getProperties()) {
            if (prop instanceof DynamicProperty) {
                buf.append(prop.getName()).append('=').append(dataStorage.get(prop)).append(", ");
            } else if (prop instanceof BasedataProp) {
                buf.append(prop.getName()).append("_id=").append(((BasedataProp) prop).getRefId(this)).append(", ");
            }
        }
        return buf.append('}').toString();
    }
}
