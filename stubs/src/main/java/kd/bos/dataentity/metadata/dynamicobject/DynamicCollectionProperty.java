package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * Stand-in for the host platform's entry property: a collection of child rows of the item type,
 * stored in the item type's own table.
 */
public class DynamicCollectionProperty implements IDataEntityProperty {

    private final String name;
    private final DynamicObjectType itemType;

    public DynamicCollectionProperty(String name, DynamicObjectType itemType) {
        this.name = name;
        this.itemType = itemType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return itemType.getAlias();
    }

    @Override
    public Class<?> getPropertyType() {
        return DynamicObjectCollection.class;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    @Override
    public Object getValueFast(Object dataEntity) {
        DynamicObject owner = (DynamicObject) dataEntity;
        Object rows = owner.getDataStorage().get(this);
        if (rows == null) {
            rows = new DynamicObjectCollection(itemType, owner);
            owner.getDataStorage().put(this, rows);
        }
        return rows;
    }

    @Override
    public void setValueFast(Object dataEntity, Object value) {
        DynamicObjectCollection rows = (DynamicObjectCollection) getValueFast(dataEntity);
        rows.clear();
        if (value != null) {
            rows.addAll((DynamicObjectCollection) value);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
