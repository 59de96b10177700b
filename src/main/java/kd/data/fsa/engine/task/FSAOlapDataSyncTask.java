/*
 * Copies OLAP query rows into an output entity, merging rows that share the same dimension values
 * into one DynamicObject. Each row's measure goes into a field chosen by a lookup over the whole
 * row. initializeTaskJob builds that lookup from transformFieldIndexMap when none was supplied,
 * and with autoComplete it resolves the transform-field properties. processOlapQueryReader groups
 * rows by a key built from the dimension columns, writes each measure, reports progress per batch
 * and checks for cancellation. All buffered objects are saved once, at the end.
 */
package kd.data.fsa.engine.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.olap.dataSources.OlapDataReader;
import kd.bos.olap.dataSources.SelectCommandInfo;
import kd.data.disf.algo.IColumnValueConverter;
import kd.data.fsa.common.constant.FSASystemParameters;
import kd.data.fsa.engine.transformer.ColumnValueWritePosTransformer;
import kd.data.fsa.olap.OlapSQLBuilder;

public class FSAOlapDataSyncTask extends FSASimpleOlapDataSyncTask{

    private static final Log logger = LogFactory.getLog(FSAOlapDataSyncTask.class);

    /**
     * Maps a full source row to the output property that receives its measure; null means it is
     * built in initializeTaskJob.
     */
    private IColumnValueConverter<Object[], IDataEntityProperty> columnWritePosLookupService;

    /**
     * Keys are string lists and values are output field names; the map feeds the lookup, the
     * autoComplete properties and the batch size.
     */
    private Map<List<String>,String> transformFieldIndexMap;

    /**
     * 同步任务构造函数，指定原始同步表（Olap）以及目标实体
     *
     * @param taskId                 作为任务的key值
     * @param version
     * @param sqlBuilder
     * @param outputTargetEntityName
     */
    public FSAOlapDataSyncTask(long taskId, Long version, OlapSQLBuilder sqlBuilder, String outputTargetEntityName, IColumnValueConverter<Object[], IDataEntityProperty> columnWritePosLookupService, Map<String, String> originalDimNumberMap, boolean allowDimNull, boolean ignoreDimNull,boolean autoComplete, int totalStatisticsPoints, boolean superLongData, Map<String, Object> manuallyAddFieldMap) {
        super(taskId, version, sqlBuilder, outputTargetEntityName, originalDimNumberMap, allowDimNull, ignoreDimNull, autoComplete, null,totalStatisticsPoints,superLongData,manuallyAddFieldMap);
        this.columnWritePosLookupService = columnWritePosLookupService;
    }

    public FSAOlapDataSyncTask(long taskId, Long version, OlapSQLBuilder sqlBuilder, String outputTargetEntityName, Map<List<String>,String> transformFieldIndexMap, Map<String, String> originalDimNumberMap, boolean allowDimNull, boolean ignoreDimNull,boolean autoComplete, int totalStatisticsPoints, boolean superLongData, Map<String, Object> manuallyAddFieldMap) {
        super(taskId, version, sqlBuilder, outputTargetEntityName, originalDimNumberMap, allowDimNull, ignoreDimNull, autoComplete, null,totalStatisticsPoints,superLongData,manuallyAddFieldMap);
        this.transformFieldIndexMap = transformFieldIndexMap;
    }

    @Override
    protected void initializeTaskJob() {
        // Calls the parent first, because the steps below read inherited state such as
        // measureTypeFieldReadIndex and outputDynEntity.
        super.initializeTaskJob();
        if(columnWritePosLookupService == null){
            logger.info("columnWritePosLookupService is null, need to create: transformFieldIndexMap=" + this.transformFieldIndexMap);
            List<Integer> srcFieldValueReadIndexs;
            // No measure-type read indexes gives an empty list, so the lookup is built with no
            // source columns.
            if (this.measureTypeFieldReadIndex == null) {
                srcFieldValueReadIndexs = Collections.emptyList();
            } else {
                srcFieldValueReadIndexs = new ArrayList<Integer>(measureTypeFieldReadIndex.length);
                for (int idx : measureTypeFieldReadIndex) {
                    srcFieldValueReadIndexs.add(idx);
                }
            }
            columnWritePosLookupService = ColumnValueWritePosTransformer.buildMulToSingleFieldTransformer(getOutputTargetEntityName(), srcFieldValueReadIndexs, this.transformFieldIndexMap);
        }
        if(this.autoComplete){
            // One property per map value, ordered as the map iterates its values.
            this.needTransformFieldProp = new IDataEntityProperty[this.transformFieldIndexMap.size()];
            int i =0;
            for(String transformField:this.transformFieldIndexMap.values()){
                this.needTransformFieldProp[i++] = this.outputDynEntity.getProperty(transformField);
            }
        }
    }

    @Override
    protected long processOlapQueryReader(OlapSQLBuilder olapSQLBuilder, SelectCommandInfo selectCommandInfo, OlapDataReader dataReader) {
        Object[] measureValue = new Object[1];
        olapSQLBuilder.clean();
        selectCommandInfo.getDimensions().clear();
        selectCommandInfo.getFilter().clear();
        selectCommandInfo.getMeasures().clear();

        // The write batch size is scaled by the number of transform fields: a batch of 1000 with 3
        // fields reports progress every 3000 fetched rows.
        final int batchSize = FSASystemParameters.getTaskDBWriteBatchSize() * this.transformFieldIndexMap.size();
        // Both the index and the buffer are sized by getDimCombCnt; each distinct row key takes
        // one slot, so more distinct keys than that overflows the array.
        Map<String, Integer> writeDataIndex = new HashMap<String, Integer>(olapSQLBuilder.getDimCombCnt());
        DynamicObject[] writeDataBuffer = new DynamicObject[olapSQLBuilder.getDimCombCnt()];
        final Object[] rowBuffer = new Object[dataReader.getFieldCount()];

        // lastBufferWriteIndex starts at -1, so the first new key is placed in slot 0.
        int fetchCnt = 0, skipCnt = 0, lastBufferWriteIndex = -1;
        boolean active = true;
        long totalFetchCnt = 0;
        while (active && dataReader.next()) {
            dataReader.getValues(rowBuffer);
            fetchCnt++;
            // Rejected rows are counted as skipped and never create or touch an output object.
            if(!fetchMeasureValue(0, rowBuffer, measureValue)){
                skipCnt++;
                continue;
            }
            // The next free slot is offered, and a known key returns its old slot. Keys A, B, A
            // map to slots 0, 1, 0, leaving lastBufferWriteIndex at 1.
            int currentWriteIndex = processRowKeyValues(rowBuffer, writeDataIndex, writeDataBuffer, lastBufferWriteIndex + 1);
            if (currentWriteIndex > lastBufferWriteIndex) {
                lastBufferWriteIndex = currentWriteIndex;
            }
            // A null measure that was accepted still creates the row object, but writes no value
            // into it.
            if(measureValue[0] != null){
                processMeasureValues(measureValue[0], rowBuffer, writeDataBuffer[currentWriteIndex]);
            }
            // At each batch boundary, statistics are reported and the counters reset. Objects stay
            // buffered, and cancellation is checked only here, so up to a full batch can be read
            // after a cancel.
            if (fetchCnt >= batchSize) {
                updateTaskStatistics(fetchCnt, 0, skipCnt);
                totalFetchCnt += fetchCnt;
                fetchCnt = 0;
                skipCnt = 0;
                active = !this.isCancelled();
            }
        }
        writeDataIndex.clear();
        // Only the filled slots are saved, together with the counts of the last partial batch;
        // with no kept rows the array is empty.
        saveBufferRecords(fetchCnt, skipCnt, Arrays.copyOf(writeDataBuffer, lastBufferWriteIndex + 1));
        writeDataBuffer = null;
        totalFetchCnt += fetchCnt;
        // The total includes skipped rows, since fetchCnt counts every row read.
        return totalFetchCnt;
    }

    @Override
    protected void processMeasureValues(Object measureValue, Object[] srcRowBuffer, DynamicObject outputTarget) {
        // When the lookup finds no property, the measure is logged and dropped, but the row object
        // stays in the buffer.
        IDataEntityProperty valueProp = columnWritePosLookupService.defaultConvert(srcRowBuffer);
        if (valueProp != null) {
            valueProp.setValueFast(outputTarget, measureValue);
        }else{
            logger.error(String.format("没有找到对应的度量字段属性: measureValue=%s, srcRowBuffer=%s", measureValue, Arrays.deepToString(srcRowBuffer)));
        }
        // Manual fields are written on every measure write, with lowercased keys, so repeated rows
        // for one object set the same values again.
        if (this.manuallyAddFieldMap != null) {
            for (Map.Entry<String, Object> manuallyAddField: this.manuallyAddFieldMap.entrySet()) {
                outputTarget.set(manuallyAddField.getKey().toLowerCase(), manuallyAddField.getValue());
            }
        }
    }

    /**
     * Builds the row key from the dimReadIndex columns. A new key gets a fresh object stamped with
     * the version, data source type "0" and the dimension values, placed at the offered slot. A
     * known key reuses its recorded slot.
     */
    protected int processRowKeyValues(final Object[] rowBuffer, Map<String, Integer> writeDataIndex, DynamicObject[] writeDataBuffer, int lastBufferWriteIndex){
        String rowKey = buildRowKey(rowBuffer, this.dimReadIndex).toString();
        Integer dynIndex = null;
        DynamicObject dynRow = null;
        if ((dynIndex = writeDataIndex.get(rowKey)) == null) {
            dynRow = new DynamicObject(this.outputDynEntity);
            this.dataVersionProp.setValueFast(dynRow, this.version);
            this.dataSrcTypeProp.setValueFast(dynRow, "0");
            int i = 0;
            for (int dimIndex : this.dimReadIndex) {
                this.outputDimDynProps[i++].setValueFast(dynRow, rowBuffer[dimIndex]);
            }
            // Storing the slot in writeDataIndex makes later rows with the same key merge into
            // this object.
            writeDataBuffer[(dynIndex = lastBufferWriteIndex)] = dynRow;
            writeDataIndex.put(rowKey, dynIndex);
        }
        return dynIndex;
    }

    public IColumnValueConverter<Object[], IDataEntityProperty> getColumnWritePosLookupService() {
        return columnWritePosLookupService;
    }

    public void setColumnWritePosLookupService(IColumnValueConverter<Object[], IDataEntityProperty> columnWritePosLookupService) {
        this.columnWritePosLookupService = columnWritePosLookupService;
    }

    public Map<List<String>, String> getTransformFieldIndexMap() {
        return transformFieldIndexMap;
    }

    public void setTransformFieldIndexMap(Map<List<String>, String> transformFieldIndexMap) {
        this.transformFieldIndexMap = transformFieldIndexMap;
    }
}
