package kd.bos.dataentity.metadata;

/**
 * Stand-in for the host platform's entity property: a named field of an entity type, stored in the
 * column named by its alias.
 */
public interface IDataEntityProperty {

    String getName();

    /** The database column that holds the value. */
    String getAlias();

    Class<?> getPropertyType();

    Object getValueFast(Object dataEntity);

    void setValueFast(Object dataEntity, Object value);
}
