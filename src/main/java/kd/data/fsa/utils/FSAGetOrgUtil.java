/*
 * Returns ids of the organizations the user has permission for under the given entity and app,
 * limited to organizations with status C whose fisaccounting and isbizorg flags are both true.
 * PermissionFilterUtil applies the permission check and the orderBy and top limits.
 */
package kd.data.fsa.utils;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;

public class FSAGetOrgUtil {

    /**
     * 依照用户权限查询其拥有权限组织
     * @param entityName 实体编码
     * @param selectFields 查询字段 org.name
     * @param orderBy 排序字段
     * @param top 最大限制
     */
    public static Set<Long> getOrgIdsByPermission(BasedataProp prop, String entityName,
            String appId, String selectFields, String orderBy, int top) {
        QFilter filter = new QFilter("status", "=", "C")
                .and("fisaccounting", "=", Boolean.TRUE)
                .and("isbizorg", "=", Boolean.TRUE);
        DynamicObjectCollection objCol = PermissionFilterUtil.getMainOrgIds(prop, entityName, appId,
                filter, selectFields, orderBy, top);
        if (objCol != null && !objCol.isEmpty()) {
            Set<Long> qualifiedOrgIdSet = new HashSet<>(objCol.size());
            for (DynamicObject dyc : objCol) {
                qualifiedOrgIdSet.add(dyc.getLong("id"));
            }
            return qualifiedOrgIdSet;
        }
        // When no organization qualifies the method returns null, not an empty set, so callers
        // must check for null.
        return null;
    }
}
