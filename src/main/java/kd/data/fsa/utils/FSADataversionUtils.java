/*
 * Manages rows of the fsa_dataversion entity, where each row links a version number to a sync
 * parameter (refparam), a target entity and a status. Version numbers come from getVersion,
 * normally the current epoch milliseconds, and can be turned into a yyyyMMddHHmmssSSS string or
 * parsed back. Rows are created by the insertDb overloads, which all end in one
 * SaveServiceHelper.save call. Existing rows are read, given a new status and modifytime,
 * tombstoned, or physically deleted, either by parameter id or by (refparam, version) pairs. The
 * pair-based operations share getRefParam to build their filter.
 */
package kd.data.fsa.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.data.disf.enums.FSAStatusEnum;
import kd.data.disf.utils.IDataDateUtil;
import kd.data.fsa.common.constant.FSACommonConstant;
import kd.data.fsa.common.enums.FSADvRefParamEnum;
import kd.data.fsa.model.gdt.FSADataVersionModel;
import kd.data.fsa.model.sync.FSADataSyncTaskDimFilterModel;

/**
 * @类名: FSADataversionUtils
 * @说明: 数据版本工具类
 */
public class FSADataversionUtils {
    /**
     * Formats the current millisecond time with a 17-digit date pattern, so the result is a
     * date-shaped digit string and not the raw millisecond count.
     */
    public static String getVersionToDateString() {
        Date date = new Date(getVersion(1));
        return IDataDateUtil.dateToString(date, "yyyyMMddHHmmssSSS");
    }

    /**
     * A 17-digit string stays below Long.MAX_VALUE (19 digits), so parsing cannot overflow. The
     * number is date-shaped, not epoch milliseconds, so it differs from what
     * getVersionFromDateString returns for the same moment.
     */
    public static Long getVersionToDateLong() {
        return Long.parseLong(getVersionToDateString());
    }

    /**
     * Reads only the targetentity column of the row that matches both the sync parameter and the
     * version.
     */
    public static String getEntity(Long paramId, Long version) {
        QFilter paramFilter = new QFilter("refparam", "=", paramId);
        QFilter versionFilter = new QFilter("version", "=", version);
        DynamicObject dynamicObject = QueryServiceHelper.queryOne("fsa_dataversion", "targetentity", new QFilter[]{paramFilter, versionFilter});
        return dynamicObject.getString("targetentity");
    }

    /**
     * 设置指定同步参数Id，指定版本号的数据状态
     *
     * @param paramId  同步参数Id
     * @param versions 版本号集合，若该集合为空，则直接根据同步参数Id，更新所有版本数据状态
     * @param status   FSAStatusEnum
     */
    public static void setStatus(Long paramId, List<Long> versions, FSAStatusEnum status) {
        // With no version list the filter is refparam alone, so every version under that parameter
        // is updated.
        List<QFilter> qFilters = new ArrayList<>(2);
        qFilters.add(new QFilter("refparam", "=", paramId));
        if (versions != null && !versions.isEmpty()) {
            qFilters.add(new QFilter("version", "in", versions));
        }
        // Only status and modifytime are loaded and written back; all rows get one timestamp,
        // taken once before the loop.
        DynamicObject[] load = BusinessDataServiceHelper.load("fsa_dataversion", "status,modifytime", qFilters.toArray(new QFilter[qFilters.size()]));
        Date date = new Date();
        for (int i = 0; i < load.length; i++) {
            DynamicObject dynamicObject = load[i];
            dynamicObject.set("status", status.getCodeString());
            dynamicObject.set("modifytime", date);
        }
        SaveServiceHelper.update(load);
    }

    /**
     * Inverse of the date-string form: parses the 17-digit pattern into epoch milliseconds and
     * throws KDBizException, naming the input, when parsing yields null.
     */
    public static long getVersionFromDateString(String versionString) {
        Date versionDate = IDataDateUtil.stringToDate(versionString, "yyyyMMddHHmmssSSS");
        if (versionDate == null) {
            String errMsg = String.format(ResManager.loadKDString(
                    "version值为：%s不能转换为yyyyMMddHHmmssSSS格式", "FSADataversionUtilsException_0",
                    "data-fsa-core", new Object[]{}), versionString);
            throw new KDBizException(errMsg);
        }
        return versionDate.getTime();
    }

    /**
     * Strategy 2 uses the platform's generated long id; 1 and every other value use
     * System.currentTimeMillis, so two calls within the same millisecond return the same version.
     */
    public static long getVersion(int strategy) {
        switch (strategy) {
            case 1:
                return System.currentTimeMillis();
            case 2:
                return ID.genLongId();
            default:
                return System.currentTimeMillis();
        }
    }

    public static FSADataVersionModel insertDb(long version, String entity, String srcType, long syncParamId, List<FSADataSyncTaskDimFilterModel> dimFilterModels) {
        FSADataVersionModel fsaDataVersionModel = new FSADataVersionModel(version, entity, FSADvRefParamEnum.getEnum(srcType), syncParamId, dimFilterModels);
        return insertDb(fsaDataVersionModel);
    }

    /**
     * Takes the version from the millisecond strategy, then delegates to the overload that builds
     * the model.
     */
    public static FSADataVersionModel insertDb(String entity, String srcType, long syncParamId, List<FSADataSyncTaskDimFilterModel> dimFilterModels) {
        long version = getVersion(1);
        return insertDb(version, entity, srcType, syncParamId, dimFilterModels);
    }

    /**
     * The model writes its fields into a fresh fsa_dataversion object. After the save, the
     * generated id is copied back, so the caller gets the same model instance, now carrying its
     * id.
     */
    public static FSADataVersionModel insertDb(FSADataVersionModel fsaDataVersionModel) {
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("fsa_dataversion");
        DynamicObject dynamicObject = new DynamicObject(dataEntityType);
        dynamicObject = fsaDataVersionModel.writeValueIntoDynamicObject(dynamicObject);
        DynamicObject save = (DynamicObject) SaveServiceHelper.save(new DynamicObject[]{dynamicObject})[0];
        fsaDataVersionModel.setId(save.getLong("id"));
        return fsaDataVersionModel;
    }

    /**
     * Saves a caller-built object unchanged and wraps the saved copy in a new model.
     */
    public static FSADataVersionModel insertDb(DynamicObject dynamicObject) {
        DynamicObject save = (DynamicObject) SaveServiceHelper.save(new DynamicObject[]{dynamicObject})[0];
        return new FSADataVersionModel(save);
    }

    public static List<FSADataVersionModel> load(Long[] ids) {
        DynamicObject[] load = BusinessDataServiceHelper.load(ids, EntityMetadataCache.getDataEntityType("fsa_dataversion"));
        List<FSADataVersionModel> list = new ArrayList<>(load.length);
        for (DynamicObject dynamicObject : load) {
            list.add(new FSADataVersionModel(dynamicObject));
        }
        return list;
    }

    /**
     * batchCount caps how many ids the query returns. The ids pass through a Set before the full
     * load, so the returned models do not keep the query's order.
     */
    public static List<FSADataVersionModel> load(FSAStatusEnum status, int batchCount) {
        QFilter qFilter = new QFilter("status", "=", status.getCodeString());
        DynamicObjectCollection load = QueryServiceHelper.query("fsa_dataversion", "id", new QFilter[]{qFilter}, null, batchCount);
        Set<Long> ids = load.stream().map(obj -> obj.getLong("id")).collect(Collectors.toSet());
        return load(ids.toArray(new Long[ids.size()]));
    }

    /**
     * 根据版本：逻辑删除版本
     *
     * @param fsaDataVersionModels 版本信息对象的集合
     */
    public static int tombstoneWithVersion(List<FSADataVersionModel> fsaDataVersionModels) {
        // Every row matched by the pair filter gets status "-1" and one shared modifytime; the
        // return value is the number of rows loaded and updated.
        QFilter qFilter = getRefParam(fsaDataVersionModels);
        DynamicObject[] load = BusinessDataServiceHelper.load("fsa_dataversion", "status,modifytime", new QFilter[]{qFilter});
        Date date = new Date();
        for (int i = 0; i < load.length; i++) {
            DynamicObject dynamicObject = load[i];
            dynamicObject.set("status", "-1");
            dynamicObject.set("modifytime", date);
        }
        SaveServiceHelper.update(load);
        return load.length;
    }

    /**
     * 根据版本号删除版本表实体
     */
    public static int deleteWithVersins(List<FSADataVersionModel> fsaDataVersionModels) {
        // Physically deletes the rows chosen by getRefParam and returns the count that
        // DeleteServiceHelper reports.
        QFilter qFilter = getRefParam(fsaDataVersionModels);
        return DeleteServiceHelper.delete("fsa_dataversion", new QFilter[]{qFilter});
    }

    /**
     * Groups the models by refParam and ORs one filter per group. Example: models (p1,v1),
     * (p1,v2), (p2,v3) give (refparam=p1 AND version in {v1,v2}) OR (refparam=p2 AND version in
     * {v3}). A null or empty list throws KDBizException.
     */
    private static QFilter getRefParam(List<FSADataVersionModel> fsaDataVersionModels) {
        if (fsaDataVersionModels != null && !fsaDataVersionModels.isEmpty()) {
            Map<Long, Set<Long>> collect = fsaDataVersionModels.stream().collect(
                    Collectors.groupingBy(FSADataVersionModel::getRefParam,
                            Collectors.mapping(FSADataVersionModel::getVersion, Collectors.toSet())));
            Iterator<Map.Entry<Long, Set<Long>>> iterator = collect.entrySet().iterator();
            List<QFilter> qFilters = new ArrayList<>(collect.size());
            while (iterator.hasNext()) {
                Map.Entry<Long, Set<Long>> next = iterator.next();
                Long refParam = next.getKey();
                Set<Long> versions = next.getValue();
                QFilter perFilter = new QFilter("refparam", "=", refParam).and(new QFilter("version", "in", versions));
                qFilters.add(perFilter);
            }
            // The list holds one filter per map entry, and the map is non-empty here, so reduce
            // always yields a value and get() cannot fail.
            return qFilters.stream().reduce((left, right) -> left.or(right)).get();
        } else {
            String errMsg = ResManager.loadKDString("过滤模型集合不能为空。",
                    "FSADataversionUtilsException_1", "data-fsa-core", new Object[]{});
            throw new KDBizException(errMsg);
        }
    }

    /**
     * Physically deletes every version row under the given parameters.
     */
    public static int deleteWithParamId(Set<Long> refparams) {
        QFilter qFilter = new QFilter("refparam", "in", refparams);
        return DeleteServiceHelper.delete("fsa_dataversion", new QFilter[]{qFilter});
    }

    public static int tombstoneWithParamId(Set<Long> refparams) {
        List<QFilter> qFilters = new ArrayList<>(2);
        qFilters.add(new QFilter("refparam", "in", refparams));
        DynamicObject[] load = BusinessDataServiceHelper.load("fsa_dataversion", "status,modifytime", qFilters.toArray(new QFilter[qFilters.size()]));
        Date date = new Date();
        for (int i = 0; i < load.length; i++) {
            DynamicObject dynamicObject = load[i];
            // This writes FSAStatusEnum.DELETED's code, while tombstoneWithVersion writes the
            // literal "-1".
            dynamicObject.set("status", FSAStatusEnum.DELETED.getCodeString());
            dynamicObject.set("modifytime", date);
        }
        SaveServiceHelper.update(load);
        return load.length;
    }

    /**
     * 根据数据源查询版本表中的可用版本
     *
     * @param refparam       同步参数id
     * @param excludeVersion 需要排除的版本号
     * @param newestVersion  需要查询的版本（创建时间最新），true为最新，false为查询当前同步参数下可用状态的同步成功版本。
     * @return List<Long>
     */
    public static List<Long> getEnableVersion(long refparam, Set<Long> excludeVersion, boolean newestVersion) {
        List<Long> returnList = new LinkedList<>();
        // Only versions of this parameter whose status is ENABLE are candidates.
        QFilter qFilters = new QFilter("refparam", "=", refparam).and("status", "=", FSAStatusEnum.ENABLE.getCodeString());
        if (excludeVersion != null && !excludeVersion.isEmpty()) {
            qFilters.and("version", "not in", excludeVersion);
        }
        // Ordering by createtime descending puts the newest row first, and the newestVersion
        // branch takes that first row.
        String orderBys = "createtime desc";
        DynamicObjectCollection versions = QueryServiceHelper.query("fsa_dataversion", "version", qFilters.toArray(), orderBys);
        if (versions == null || versions.isEmpty()) {
            return returnList;
        } else {
            // When newestVersion is true the list has at most one element; when false it holds
            // every matching version, newest first. A null or empty query result gives an empty
            // list, never null.
            if (newestVersion) {
                Optional<DynamicObject> firstOp = versions.stream().findFirst();
                if (firstOp.isPresent()) {
                    DynamicObject first = firstOp.get();
                    returnList.add(first.getLong("version"));
                }
            } else {
                versions.forEach(obj -> returnList.add(obj.getLong("version")));
            }
            return returnList;
        }
    }

    /**
     * Rows come newest first, and rows with the same createtime are ordered by status descending.
     */
    public static DynamicObjectCollection getInfoBySyncParamId(Long syncParamId) {
        QFilter qFilter = new QFilter("refparam", "=", syncParamId);
        return QueryServiceHelper.query("fsa_dataversion",
                "version,createtime,status",
                qFilter.toArray()
                , "createtime desc,status desc");
    }

    /**
     * Loads one fsa_dataversion row by version alone, with only the entry's dimname and the
     * sub-entry's membername.
     */
    public static DynamicObject getVersionEntryInfo(Long version) {
        QFilter qFilter = new QFilter("version", "=", version);
        return BusinessDataServiceHelper.loadSingle(
                "fsa_dataversion", "entryentity.dimname, subentryentity.membername", qFilter.toArray()
        );
    }

    /**
     * Deletes the data rows first, in the entity built from tableNumber and matched on version
     * only. Then it deletes the version rows matched on both syncParamId and version.
     */
    public static void deleteVersionAndData(String tableNumber, Long syncParamId, Set<Long> versionSet) {
        QFilter versionFilter = new QFilter("version", "in", versionSet);
        DeleteServiceHelper.delete(FSACommonConstant.buildEntityName(tableNumber),versionFilter.toArray());
        QFilter filter = new QFilter("refparam","=",syncParamId).and(versionFilter);
        DeleteServiceHelper.delete("fsa_dataversion",filter.toArray());
    }
}
