package kd.bos.data;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform's data reader over the stand-in store.
 */
public class BusinessDataReader {

    private BusinessDataReader() {
    }

    /** The object with this id, or null. */
    public static DynamicObject loadSingle(Object pk, DynamicObjectType type) {
        return ORM.loadReference(type.getName(), pk);
    }

    /** The objects the filters match, by id. */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject obj : ORM.load(EntityMetadataCache.getDataEntityType(entityName), filters, null, 0, -1)) {
            result.put(obj.getPkValue(), obj);
        }
        return result;
    }
}
