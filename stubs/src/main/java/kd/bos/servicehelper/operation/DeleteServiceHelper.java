package kd.bos.servicehelper.operation;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform's delete service over the stand-in store.
 */
public class DeleteServiceHelper {

    private DeleteServiceHelper() {
    }

    /** Deletes the objects the filters match, with their entry rows; gives how many. */
    public static int delete(String entityName, QFilter[] filters) {
        return ORM.delete(EntityMetadataCache.getDataEntityType(entityName), filters);
    }
}
