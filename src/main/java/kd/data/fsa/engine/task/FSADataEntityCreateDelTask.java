/*
 * Creates or drops the dynamic entity table behind one sync parameter, depending on the task type
 * in an FSAWorkTaskMeta transaction log. Creating loads the sync parameter and its data
 * collection, then adds the fixed del, version and datasourcetype fields. It then adds one field
 * per collection entry, typed by that entry's dimension type and data type, indexes the version
 * column, and saves the metadata together with the table. Dropping tombstones the parameter's data
 * versions, deletes the form, and then deletes those versions. Both return a status and message
 * pair; other task types and a missing log give null.
 */
package kd.data.fsa.engine.task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.data.disf.enums.FSADataTypeEnum;
import kd.data.disf.model.impl.IDataMapEntry;
import kd.data.disf.task.IDataAbstractWorkTask;
import kd.data.disf.task.IWorkTaskTransLog;
import kd.data.disf.utils.CustomizedDynamicFormBuilderUtil;
import kd.data.disf.utils.CustomizedFormBuilderInfo;
import kd.data.fsa.common.constant.FSACommonConstant;
import kd.data.fsa.common.constant.FSAUIConstants;
import kd.data.fsa.common.enums.FSADimensionTypeEnum;
import kd.data.fsa.common.enums.FSASyncLogStatusEnum;
import kd.data.fsa.common.enums.FSAWorkTaskTypeEnum;
import kd.data.fsa.utils.FSADataversionUtils;

public class FSADataEntityCreateDelTask extends IDataAbstractWorkTask<Object> {

    /**
     * When not null this must be an FSAWorkTaskMeta, because doTaskJob casts it.
     */
    private IWorkTaskTransLog transLog;

    public FSADataEntityCreateDelTask(IWorkTaskTransLog transLog) {
        super(FSADataEntityCreateDelTask.class.getSimpleName());
        this.transLog = transLog;
    }

    /**
     * Runs the job on the caller's thread and discards its result.
     */
    public void run() {
        doTaskJob();
    }

    @Override
    protected Object doTaskJob() {
        IDataMapEntry<FSASyncLogStatusEnum, String> result = null;
        if (transLog == null) {
            return null;
        }

        FSAWorkTaskMeta meta = (FSAWorkTaskMeta) transLog;
        Long syncParamId = meta.getSyncParamId();

        int taskType = meta.getTaskType().getValue();
        // Task types other than create and drop reach the default case and leave result null.
        switch (FSAWorkTaskTypeEnum.getEnum(taskType)) {
            case Create_Table_Task:
                result = createTable(syncParamId, meta.getTableNumber(), meta.getTableName());
                break;
            case Drop_Table_Task:
                result = dropTable(meta.getSyncParamId(), meta.getTableNumber());
                break;
            default:
                break;
        }
        return result;
    }

    // 根据同步参数删除表
    private IDataMapEntry<FSASyncLogStatusEnum, String> dropTable(Long syncParamId, String tableNumber) {
        // Versions are tombstoned before the form is deleted and removed only after it, all for
        // this one sync parameter.
        Set<Long> syncParams = Collections.singleton(syncParamId);
        // 对相关版本做墓碑标记
        FSADataversionUtils.tombstoneWithParamId(syncParams);
        // 删除表
        CustomizedDynamicFormBuilderUtil.deleteForm(FSACommonConstant.buildEntityName(tableNumber.toLowerCase()), false);
        // 删除版本
        FSADataversionUtils.deleteWithParamId(syncParams);
        // Success is reported whenever the three calls return without throwing.
        return new IDataMapEntry<FSASyncLogStatusEnum, String>(FSASyncLogStatusEnum.SUCCESS, "success");
    }

    // 根据数据采集 创建源数据表
    private IDataMapEntry<FSASyncLogStatusEnum, String> createTable(Long syncParamId, String inputTableNumber, String inputTableName) {
        DynamicObject syncParamDyn = getDataSyncParam(syncParamId);
        if (syncParamDyn == null) {
            // A sync parameter that cannot be loaded is reported as failure, and no table is
            // created.
            return new IDataMapEntry<FSASyncLogStatusEnum, String>(FSASyncLogStatusEnum.FAILURE, "failure");
        }
        String tableNumber = FSACommonConstant.buildEntityName(inputTableNumber.toLowerCase());
        CustomizedFormBuilderInfo builderInfo = CustomizedDynamicFormBuilderUtil.createCustomizedFormBuilderInfo(tableNumber, inputTableName, "1GYTR6VI+493", "BillFormModel");
        builderInfo.addBigIntField("del", "删除标记", null);
        builderInfo.addBigIntField("version", "版本", null);
        // The source-type column is one character long with default "0".
        builderInfo.addTextField("datasourcetype", "数据来源", 1, "0");

        long dataCollectionId = syncParamDyn.getDynamicObject("datacollection").getLong("id");
        DynamicObject dataCollectionDyn = BusinessDataServiceHelper.loadSingle(dataCollectionId, "fsa_data_collection", "id,number,name,superlongdata,dataentryentity,dataentryentity.dimtype,dataentryentity.dimnumber,dataentryentity.dimname,dataentryentity.fieldcreatetype,dataentryentity.dimdatatype,subentryentity,subentryentity.paramnumber,subentryentity.paramvalue");
        DynamicObjectCollection dataEntryCol = dataCollectionDyn.getDynamicObjectCollection("dataentryentity");
        boolean superLongData = dataCollectionDyn.getBoolean("superlongdata");
        for (DynamicObject dataEnt : dataEntryCol) {
            String fieldNumber = dataEnt.getString("dimnumber");
            // A collection entry named like one of the fixed columns ends the whole build with
            // failure before anything is saved. "Version" matches in any case, while "del" and
            // "datasourcetype" must match exactly.
            if ("version".equalsIgnoreCase(fieldNumber) || "del".equals(fieldNumber) || "datasourcetype".equals(fieldNumber)) {
                return new IDataMapEntry<FSASyncLogStatusEnum, String>(FSASyncLogStatusEnum.FAILURE, "failure");
            }
            FSADimensionTypeEnum dimType = FSADimensionTypeEnum.getEnum(dataEnt.getString("dimtype"));
            String fieldName = dataEnt.getString("dimname");
            DynamicObjectCollection subCol = dataEnt.getDynamicObjectCollection("subentryentity");
            int length = 0;
            String columnDefaultValue = null;
            // Sub-entries can set length, which is parsed as an int so a non-numeric value throws
            // NumberFormatException, and DefaultValue, which becomes the column default.
            if (subCol != null && !subCol.isEmpty()) {
                for (DynamicObject sub : subCol) {
                    String paramNumber = sub.getString("paramnumber");
                    if (paramNumber.equals("length")) {
                        length = Integer.parseInt(sub.getString("paramvalue"));
                    } else if (paramNumber.equals("DefaultValue")) {
                        columnDefaultValue = sub.getString("paramvalue");
                        continue;
                    }
                }
            }
            if (FSADimensionTypeEnum.MEASURE_DIM == dimType) {
                if (superLongData) {
                    // When no length was given it stays 0 and the measure default is used; for
                    // example, a length of "200" gives a text measure 200 long.
                    builderInfo.addTextField(fieldNumber, fieldName, length > 0 ? length : FSAUIConstants.DEFAULT_LENGTH_MEASURE, columnDefaultValue);
                    continue;
                }
                // Without superlongdata a measure becomes a decimal field, and any length is
                // ignored.
                builderInfo.addDecimalField(fieldNumber, fieldName, columnDefaultValue);
                continue;
            }
            String dimDataType = dataEnt.getString("dimdatatype");
            if (FSADataTypeEnum.STRING_TYPE.getCodeString().equals(dimDataType)) {
                // String dimensions use the given length, or FSAUIConstants.DEFAULT_LENGTH_DIM
                // when it is 0 or below.
                builderInfo.addTextField(fieldNumber, fieldName, length > 0 ? length : FSAUIConstants.DEFAULT_LENGTH_DIM, columnDefaultValue);
                continue;
            }
            // Any other data type is mapped through FSADataTypeEnum to a basic field that takes no
            // length.
            builderInfo.addBasicField(FSADataTypeEnum.getEnum(dimDataType), fieldNumber, fieldName, columnDefaultValue);
        }

        Map<String, String> tableIndexMap = new HashMap<>(1);
        // The only index covers fversion, and its name is the built entity name wrapped in "idx_"
        // and "_ver".
        tableIndexMap.put("idx_" + tableNumber + "_ver", "fversion");

        builderInfo.setTableIndexMap(tableIndexMap);
        builderInfo.setDeveloper(true);
        // One call saves the metadata and creates the table, and its result is then checked.
        CustomizedDynamicFormBuilderUtil.checkDesignerDataSaveResult(CustomizedDynamicFormBuilderUtil.saveEntityMetaDataAndCreateTable(builderInfo), true);
        return new IDataMapEntry<FSASyncLogStatusEnum, String>(FSASyncLogStatusEnum.SUCCESS, "success");
    }

    private DynamicObject getDataSyncParam(Long syncParamId) {
        // Loads only id, number, name and datacollection, and datacollection is the only one of
        // these that createTable reads.
        return BusinessDataServiceHelper.loadSingle(syncParamId, "fsa_syncparam", "id,number,name,datacollection");
    }
}
