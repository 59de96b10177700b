package kd.data.disf.utils;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * Replacement of the data framework's database helper.
 */
public class IDataDBUtil {

    private IDataDBUtil() {
    }

    /** Deletes the rows of the entity the filters match (every row for null); gives how many. */
    public static int deleteFromEntity(String entityName, QFilter[] filters) {
        return ORM.delete(EntityMetadataCache.getDataEntityType(entityName), filters);
    }
}
