package kd.bos.dataentity.metadata;

import java.io.Serializable;

/**
 * Stand-in for the host platform's entity property: a named field of an entity type, stored in the
 * column named by its alias. Serializable, as the objects that hold its values are.
 */
public interface IDataEntityProperty extends Serializable {

    String getName();

    /** The database column that holds the value. */
    String getAlias();

    Class<?> getPropertyType();

    Object getValueFast(Object dataEntity);

    void setValueFast(Object dataEntity, Object value);
}
