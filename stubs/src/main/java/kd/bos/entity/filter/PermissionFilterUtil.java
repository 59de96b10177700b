package kd.bos.entity.filter;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Stand-in for the host platform's permission filter. The local user holds every permission, so
 * the main orgs are all the rows of the org entity the property refers to that the filter matches.
 */
public class PermissionFilterUtil {

    private PermissionFilterUtil() {
    }

    public static DynamicObjectCollection getMainOrgIds(BasedataProp prop, String entityName, String appId, QFilter filter,
            String selectFields, String orderBy, int top) {
        String fields = selectFields == null || selectFields.trim().isEmpty() ? "id" : "id," + selectFields;
        return QueryServiceHelper.query(prop.getBaseEntityId(), fields, filter == null ? null : filter.toArray(), orderBy, top);
    }
}
