/*
 * Deprecated clean-up task that marks, restores or deletes rows of the synced target entity for
 * one work task, using the task's id in the del field. Its transaction log must be an
 * FSAWorkTaskMeta. The sync parameter named there supplies the target table, the dimension filter
 * entries and the data collection's mapping from old to new dimension numbers. Together with the
 * task's own parameter filters, these give one "in" filter per dimension. With markDelete,
 * matching rows get del set to the task id. In rollback mode, matching rows with del 0 are deleted
 * and rows tagged with the task id are set back to 0. With neither flag, rows tagged with the task
 * id are deleted. doBatchUpdate does the tagging page by page.
 */
package kd.data.fsa.engine.task;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.data.disf.model.impl.IDataMapEntry;
import kd.data.disf.task.IDataEntityCleanTask;
import kd.data.disf.task.IWorkTaskTransLog;
import kd.data.fsa.common.constant.FSACommonConstant;
import kd.data.fsa.common.enums.FSAFilterModeEnum;
import kd.data.fsa.model.sync.FSADataSyncTaskDimFilterModel;
import kd.data.fsa.model.sync.FSADataSyncTaskMemberModel;
import kd.data.fsa.model.sync.FSADataSyncTaskParamModel;

import org.apache.commons.lang3.StringUtils;

@Deprecated
public class FSADataEntityCleanTask extends IDataEntityCleanTask {

    /**
     * doTaskJob casts this to FSAWorkTaskMeta, so any other implementation fails there with a
     * ClassCastException.
     */
    IWorkTaskTransLog<Long> taskTransLog;

    /**
     * Checked before rollbackMode, so when both flags are set only the mark-delete branch runs.
     */
    boolean markDelete;

    public FSADataEntityCleanTask(IWorkTaskTransLog<Long> taskTransLog, boolean rollback, boolean markDelete) {
        super(FSADataEntityCleanTask.class.getSimpleName());
        this.taskTransLog = taskTransLog;
        this.rollbackMode = rollback;
        this.markDelete = markDelete;
    }

    @Override
    protected IDataMapEntry<Long, String> doTaskJob() {

        FSAWorkTaskMeta meta = (FSAWorkTaskMeta) taskTransLog;

        // The task's stored parameter JSON supplies the member lists per dimension that replace
        // the preset filters below.
        FSADataSyncTaskParamModel taskParamModel = JSON.parseObject(meta.getParamDetail(), FSADataSyncTaskParamModel.class);
        Long syncParamPkId = meta.getSyncParamId();

        // 查询数据同步参数模型
        DynamicObject syncParamDynObj = BusinessDataReader.loadSingle(syncParamPkId, EntityMetadataCache.getDataEntityType("fsa_syncparam"));

        // 查询目标表实体
        targetEntityName = FSACommonConstant.buildEntityName(syncParamDynObj.getString("tablenumber"));

        if (markDelete || rollbackMode) {

            // 按各维度的成员集合构建过滤条件
            List<FSADataSyncTaskDimFilterModel> dimFilterList = taskParamModel.getDimFilter();

            Long dataCollectionPkId = syncParamDynObj.getLong("datacollection.id");
            DynamicObjectCollection dimentry = syncParamDynObj.getDynamicObjectCollection("dimentry");

            // 批量查询数据采集所对应的collection => [oldNumber : number]
            DynamicObject datacollectionDynObj = BusinessDataReader.loadSingle(dataCollectionPkId, EntityMetadataCache.getDataEntityType("fsa_data_collection"));
            DynamicObjectCollection dataEntryDynCol = datacollectionDynObj.getDynamicObjectCollection("dataentryentity");
            // 所持有的维度列表的老值与新值的映射 [oldNumber : dimNumber]
            Map<String, String> dimOldNewMap = new HashMap<>(dataEntryDynCol.size());
            for (int i = 0; i < dataEntryDynCol.size(); i++) {
                DynamicObject dynamicObject = dataEntryDynCol.get(i);
                String dimNumber = dynamicObject.getString("dimnumber");
                String oldDimNumber = dynamicObject.getString("srcnumber");
                // Entries missing either number are left out of the map, so their dimensions keep
                // their own number below.
                if (StringUtils.isNotEmpty(dimNumber) && StringUtils.isNotEmpty(oldDimNumber)) {
                    dimOldNewMap.put(oldDimNumber, dimNumber);
                }
            }

            // 查询出所有维度的成员过滤 [ oldDimNumber : memberNumbers ]
            int dimEntrySize = dimentry.size();
            // Keys are old dimension numbers, so a later put for the same key replaces the earlier
            // member list.
            Map<String, String[]> dimMemberfilterMap = new HashMap<>(16);
            for (int i = 0; i < dimEntrySize; i++) {
                DynamicObject dim = dimentry.get(i);
                String filtermode = dim.getString("filtermode");
                String oldDimNumber = dim.getString("olddimnumber");
                // Only dimensions in preset filter mode that list at least one member add a filter
                // here; all other dimensions add none.
                if (filtermode.equals(FSAFilterModeEnum.PRESET.getCodeString())) {
                    DynamicObjectCollection dimfilterentry = dim.getDynamicObjectCollection("dimfilterentry");
                    int filterSize = dimfilterentry.size();
                    if (filterSize > 0) {
                        String[] memberValBuf = new String[filterSize];
                        for (int j = 0; j < filterSize; j++) {
                            memberValBuf[j] = (String) (dimfilterentry.get(j)).get("membernumber");
                        }
                        dimMemberfilterMap.put(oldDimNumber, memberValBuf);
                    }
                }
            }

            // 查询取数参数中的维度的过滤
            for (FSADataSyncTaskDimFilterModel dimFilterModel : dimFilterList) {
                List<FSADataSyncTaskMemberModel> taskMemberModels = dimFilterModel.getMembers();
                String[] memberValBuf = new String[taskMemberModels.size()];
                int i = 0;
                for (FSADataSyncTaskMemberModel memberModel : taskMemberModels) {
                    memberValBuf[i++] = memberModel.getNumber();
                }
                // This loop runs after the preset loop, so a dimension named in both keeps the
                // task's members. Example: preset members ["A","B"] and task members ["C"] for one
                // dimension leave ["C"].
                dimMemberfilterMap.put(dimFilterModel.getNumber(), memberValBuf);
            }
            // One filter per distinct dimension key; if no dimension has members the array is
            // empty and the rows are not limited by any dimension.
            QFilter[] qFilters = new QFilter[dimMemberfilterMap.size()];

            Iterator<Map.Entry<String, String[]>> dimensionFilterIterator = dimMemberfilterMap.entrySet().iterator();

            int index = 0;
            while (dimensionFilterIterator.hasNext()) {
                Map.Entry<String, String[]> next = dimensionFilterIterator.next();
                // 映射为新老对接转换的维度
                String oldDimNumber = next.getKey();
                // Keys are old dimension numbers. The filter is built on the lowercased new
                // number, or on the key itself when it has none.
                String dimNumber = dimOldNewMap.getOrDefault(oldDimNumber, oldDimNumber).toLowerCase();
                // Example: a key "ACCT" mapped to "Account" gives a filter on "account", and an
                // unmapped key "Period" gives a filter on "period".
                qFilters[index++] = new QFilter(dimNumber, "in", next.getValue());
            }
            // 标记删除
            if (markDelete) {
                // The task id is written into del, which tags every matching row as removed by
                // this task.
                doBatchUpdate(targetEntityName, qFilters, meta.getTaskId());
            } else if (rollbackMode) {
                // 回滚时首先删除新插入的数据 => 结束后再将老的恢复
                // 基于原来的filter 添加del增加相关作为标识
                QFilter[] rollBackFilters = new QFilter[qFilters.length + 1];
                System.arraycopy(qFilters, 0, rollBackFilters, 0, qFilters.length);
                // Rows in the filtered range with del 0 are deleted before the tagged rows are
                // restored; in the other order the restored rows would match and be deleted too.
                rollBackFilters[rollBackFilters.length - 1] = new QFilter("del", "=", 0L);
                DeleteServiceHelper.delete(targetEntityName, rollBackFilters);
                QFilter[] rollBackOrDeleteFilter = {new QFilter("del", "in", meta.getTaskId())};
                // Every row tagged with this task id gets del reset to 0, whatever its dimension
                // values.
                doBatchUpdate(targetEntityName, rollBackOrDeleteFilter, 0L);
            }
        } else {
            // With neither flag set, rows tagged by an earlier mark-delete of this task are
            // deleted.
            QFilter[] rollBackOrDeleteFilter = {new QFilter("del", "in", meta.getTaskId())};
            DeleteServiceHelper.delete(targetEntityName, rollBackOrDeleteFilter);
        }
        return null;
    }

    // 分页批量更新符合过滤条件的数据的del标记
    protected void doBatchUpdate(String targetEntityName, QFilter[] qFilters, Long token) {
        // Rows are read in pages of 1000, ordered by id, each page after the last id of the one
        // before, so rows that the update takes out of the filter shift no page. The loop stops
        // when a page comes back empty or null.
        int pageSize = 1000;
        QFilter[] pageFilters = Arrays.copyOf(qFilters, qFilters.length + 1);
        // The extra last slot holds the id cursor; it starts at id > 0 and is replaced as each
        // page is read.
        pageFilters[qFilters.length] = new QFilter("id", ">", 0L);
        DynamicObject[] dynamicObjects;
        do {
            dynamicObjects = BusinessDataServiceHelper.load(targetEntityName, "del", pageFilters, "id", 0, pageSize);
            if (dynamicObjects == null) {
                return;
            }
            for (int i = 0; i < dynamicObjects.length; i++) {
                DynamicObject dynamicObject = dynamicObjects[i];
                // Each row gets the token, and the cursor moves to that row's primary key, so
                // after the loop it holds the last id of the page.
                dynamicObject.set("del", token);
                pageFilters[qFilters.length] = new QFilter("id", ">", dynamicObject.getPkValue());
            }
            // The whole page is saved in one call before the next page is read from the moved
            // cursor.
            SaveServiceHelper.update(dynamicObjects);
        } while (dynamicObjects.length > 0);
    }

    /**
     * Switches between the rollback and plain-delete branches after construction; it only has an
     * effect before doTaskJob runs, and markDelete still takes precedence.
     */
    public void setRollBack(boolean rollBack) {
        this.rollbackMode = rollBack;
    }
}
