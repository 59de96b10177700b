/*
 * Builds and runs SQL statements that mark, unmark and delete rows of a report fact table
 * described by a MainEntityType. The scoped operations all go through
 * buildRptFactTableFilterCondition. It maps the property names org_id, period_id and, optionally,
 * srcitem_id and acctbooktype_id to database columns via getEntityPropFieldNames, then turns the
 * parameter's ids into in-conditions. The fdel column carries a numeric delete token:
 * markDeleteReportFacts stamps unmarked rows in scope with it, markDeleteRollbackReportFacts
 * resets those rows to 0, and deleteReportFacts removes every row carrying the token regardless of
 * scope. Each operation returns -1 instead of a row count when it runs no statement.
 */
package kd.data.fsa.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.data.fsa.model.rpt.operation.FSARptFactOperationParam;

/**
 * @Description service辅助类
 */
public class FSABusinessServiceHelper {

    /**
     * 获取实体属性对应的数据库字段名
     *
     * @param entityType 实体类型
     * @param propNames  实体属性名
     * @return 属性名与数据库字段名Map，未找到属性，该属性将不包含
     */
    public static Map<String, String> getEntityPropFieldNames(MainEntityType entityType, String... propNames) {
        // Properties absent from the entity are skipped rather than mapped to null, so callers
        // detect a missing property by comparing sizes; a null type or an empty name list yields
        // an empty map.
        Map<String, String> resultMap = new HashMap<>();
        if (entityType != null && propNames != null && propNames.length > 0) {
            DataEntityPropertyCollection props = entityType.getProperties();
            for (String name : propNames) {
                IDataEntityProperty propType;
                if ((propType = props.get(name)) != null) {
                    resultMap.put(name, propType.getAlias());
                }
            }
        }
        return resultMap;
    }

    /**
     * Returns null when the parameter or its entity type is null or when the entity lacks a
     * required property; every caller treats null as nothing to run and returns -1.
     */
    protected QFilter buildRptFactTableFilterCondition(FSARptFactOperationParam param) {
        if (param == null ||  param.getEntityType() == null) {
            return null;
        }
        List<String> fieldNames = new ArrayList<>(2);
        fieldNames.add("org_id");
        fieldNames.add("period_id");
        // Optional dimensions join the filter only when the parameter supplies their ids, and the
        // same checks are repeated below when the conditions are added.
        if (param.getSrcItemId() != null) {
            fieldNames.add("srcitem_id");
        }
        if (param.getAcctBookTypeIds() != null) {
            fieldNames.add("acctbooktype_id");
        }

        Map<String, String> fieldName = getEntityPropFieldNames(param.getEntityType(), fieldNames.toArray(new String[fieldNames.size()]));
        // Example: with a source item set, four names are requested; if the entity has no
        // srcitem_id property the map holds three entries, 3 < 4, and the method returns null
        // instead of building a condition on a null column.
        if (fieldName.size() < fieldNames.size()) {
            return null;
        }

        // Every condition uses in, so the id getters supply sets of values that are matched
        // against the mapped column names.
        QFilter filter =
                new QFilter(fieldName.get("org_id"), "in", param.getOrgId())
                        .and(fieldName.get("period_id"), "in", param.getPeriodId());
        if (param.getSrcItemId() != null) {
            filter.and(fieldName.get("srcitem_id"), "in", param.getSrcItemId());
        }
        if (param.getAcctBookTypeIds() != null) {
            filter.and(fieldName.get("acctbooktype_id"), "in", param.getAcctBookTypeIds());
        }
        return filter;
    }

    /**
     * 设置报表事实表标记删除编码
     *
     * @param param       参数
     * @param deleteToken 删除标记
     * @return 更新记录数
     */
    public int markDeleteReportFacts(FSARptFactOperationParam param, long deleteToken) {

        QFilter filter = buildRptFactTableFilterCondition(param);
        if (filter != null) {
            MainEntityType entityType = param.getEntityType();
            // Only rows with fdel null or 0 are stamped, so rows already carrying another token
            // keep it, and the returned count excludes them.
            String sql = String.format("UPDATE %s SET fdel = " + deleteToken + " where (fdel is null or fdel = 0) and %s",
                    entityType.getAlias(), filter.toString());
            return DB.update(new DBRoute(entityType.getDBRouteKey()), sql);
        }
        return -1;
    }

    /**
     * 回滚报表事实表标记删除编码
     *
     * @param param       参数
     * @param deleteToken 删除标记
     * @return int 更新记录数
     */
    public int markDeleteRollbackReportFacts(FSARptFactOperationParam param, long deleteToken) {

        QFilter filter = buildRptFactTableFilterCondition(param);
        if (filter != null) {
            MainEntityType entityType = param.getEntityType();
            // Only rows holding exactly this token are reset to 0, which undoes
            // markDeleteReportFacts for the same scope without touching rows marked by other
            // tokens.
            String sql = String.format("UPDATE %s SET fdel = 0 where (fdel =" + deleteToken + ") and %s",
                    entityType.getAlias(), filter.toString());
            return DB.update(new DBRoute(entityType.getDBRouteKey()), sql);
        }
        return -1;
    }

    /**
     * 删除标记为0的事实表
     *
     * @param param 参数
     * @return 删除记录数
     */
    public int saveRollBackReportFacts(FSARptFactOperationParam param) {

        QFilter filter = buildRptFactTableFilterCondition(param);

        if (filter != null) {
            MainEntityType entityType = param.getEntityType();
            // Removes rows in scope whose marker is null or 0, meaning rows never marked or rolled
            // back.
            String sql = String.format("Delete From %s Where (fdel is null or fdel = ?) and %s", entityType.getAlias(),
                    filter.toString());
            // The marker value 0 is bound as a statement parameter, while the scope filter is
            // embedded as text.
            return DB.update(new DBRoute(entityType.getDBRouteKey()), sql, new Object[] {0L});
        }
        return -1;
    }

    /**
     * 删除标记为指定数值的事实表
     *
     * @param entityType  实体类型
     * @param deleteToken 删除标记
     * @return 删除记录数
     */
    public int deleteReportFacts(MainEntityType entityType, long deleteToken) {
        if (entityType != null) {
            // No scope filter applies here: every row in the table carrying this token is deleted,
            // across all organizations and periods.
            return DB.update(new DBRoute(entityType.getDBRouteKey())
                    , String.format("delete From %s Where fdel = %s", entityType.getAlias(), deleteToken));
        }
        return -1;
    }


    public int updateRptIndicators(FSARptFactOperationParam param) {
        // Always returns -1, the same value the other operations use when no statement runs.
        return -1;
    }

}
