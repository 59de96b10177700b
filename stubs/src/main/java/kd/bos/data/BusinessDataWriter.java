package kd.bos.data;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.ORM;

/**
 * Stand-in for the host platform's data writer over the stand-in store.
 */
public class BusinessDataWriter {

    private BusinessDataWriter() {
    }

    /** Saves the objects (DynamicObjects of the type) and gives them back, ids assigned. */
    public static Object[] save(DynamicObjectType type, Object[] dataEntities) {
        return ORM.save(Arrays.copyOf(dataEntities, dataEntities.length, DynamicObject[].class));
    }
}
