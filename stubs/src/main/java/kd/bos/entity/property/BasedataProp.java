package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.ORM;

/**
 * Stand-in for the host platform's basedata property: the column holds the referenced id, and the
 * value reads as the referenced object, loaded from the store on first read. The entity type also
 * has a property "&lt;name&gt;_id" over the same column, which reads and writes the id itself.
 */
public class BasedataProp implements IDataEntityProperty {

    private final String name;
    private final String alias;
    private final String baseEntityId;
    private final IdProp idProp;

    public BasedataProp(String name, String alias, String baseEntityId) {
        this.name = name;
        this.alias = alias;
        this.baseEntityId = baseEntityId;
        this.idProp = new IdProp();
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
        return DynamicObject.class;
    }

    /** The referenced entity. */
    public String getBaseEntityId() {
        return baseEntityId;
    }

    public IDataEntityProperty getRefIdProp() {
        return idProp;
    }

    @Override
    public Object getValueFast(Object dataEntity) {
        DynamicObject owner = (DynamicObject) dataEntity;
        Object value = owner.getDataStorage().get(this);
        if (value == null || value instanceof DynamicObject) {
            return value;
        }
        DynamicObject ref = ORM.loadReference(baseEntityId, value);
        if (ref != null) {
            owner.getDataStorage().put(this, ref);
        }
        return ref;
    }

    /** Takes the referenced object, or its id; an id of 0 or "" clears the reference. */
    @Override
    public void setValueFast(Object dataEntity, Object value) {
        if (value instanceof Number && ((Number) value).longValue() == 0L || "".equals(value)) {
            value = null;
        }
        ((DynamicObject) dataEntity).getDataStorage().put(this, value);
    }

    /** The referenced id, whether the reference is loaded or not. */
    public Object getRefId(DynamicObject owner) {
        Object value = owner.getDataStorage().get(this);
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    @Override
    public String toString() {
        return name;
    }

    /** The "&lt;name&gt;_id" property over the same column. */
    public class IdProp implements IDataEntityProperty {

        @Override
        public String getName() {
            return name + "_id";
        }

        @Override
        public String getAlias() {
            return alias;
        }

        @Override
        public Class<?> getPropertyType() {
            return Long.class;
        }

        public BasedataProp getBasedataProp() {
            return BasedataProp.this;
        }

        @Override
        public Object getValueFast(Object dataEntity) {
            Object id = getRefId((DynamicObject) dataEntity);
            return id == null ? 0L : id;
        }

        @Override
        public void setValueFast(Object dataEntity, Object value) {
            BasedataProp.this.setValueFast(dataEntity, value);
        }
    }
}
