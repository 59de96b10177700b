/*
 * Copies rows from an OLAP query reader into a business entity in fixed-size batches.
 * initializeTaskJob must run first. It maps reader columns to output properties and assumes a
 * fixed column order: column 0 holds the measure value, then come the trans-type dimension
 * columns, then the fixed row-key columns, then the changing row-key columns.
 * processOlapQueryReader then turns each row into a DynamicObject stamped with the task version
 * and source type "0". It sets the measure and any manually added fields, saves through
 * BusinessDataWriter and updates the task statistics. A separate pair of methods can prebuild one
 * row per combination of filtered dimension values, keyed in the same "value|" format as
 * buildRowKey.
 */
package kd.data.fsa.engine.task;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.olap.dataSources.OlapDataReader;
import kd.bos.olap.dataSources.SelectCommandInfo;
import kd.bos.util.StringUtils;
import kd.data.disf.iterators.impl.IntArraySequenceIterator;
import kd.data.disf.iterators.impl.IntArraySequenceIteratorBuilder;
import kd.data.disf.model.impl.ThreeValueTuple;
import kd.data.disf.stream.pipe.AsyncStreamPipe;
import kd.data.disf.utils.IDataValueUtil;
import kd.data.fsa.common.constant.FSASystemParameters;
import kd.data.fsa.common.enums.FSASelectTypeEnum;
import kd.data.fsa.olap.OlapMultipleSQLBuilder;
import kd.data.fsa.olap.OlapSQLBuilder;

public class FSASimpleOlapDataSyncTask extends AbstractOlapDataQueryTask {

	private static final Log logger = LogFactory.getLog(FSASimpleOlapDataSyncTask.class);
	/**
	 * Reader column positions of the row-key dimensions, parallel to outputDimDynProps: the value
	 * read at dimReadIndex[i] is written through outputDimDynProps[i].
	 */
	protected int[] dimReadIndex;
	protected int dimRowKeyReadStartIndex;
	/**
	 * Reader column positions of the trans-type dimensions, assigned in initializeTaskJob.
	 */
	protected int[] measureTypeFieldReadIndex;
	protected IDataEntityProperty[] outputDimDynProps;
	protected IDataEntityProperty dataVersionProp;// 数据版本字段定义
	protected IDataEntityProperty dataSrcTypeProp;
	protected IDataEntityProperty measureValueProp;
	protected Boolean autoComplete;
	protected IDataEntityProperty[] needTransformFieldProp;
	protected boolean allowDimNull;
	protected boolean ignoreDimNull;
	protected String transformField;
	protected AsyncStreamPipe<ThreeValueTuple<Integer, Integer, Object[]>> outputTaskPipe;
	private boolean superLongData;
	/**
	 * Row-key dimension kinds in the order their columns follow the trans-type columns;
	 * initializeTaskJob numbers columns in exactly this order.
	 */
	static final int[] DimTypes = new int[] { FSASelectTypeEnum.FIX_ROWKEY_TYPE.getIntCode(),
			FSASelectTypeEnum.CHANGE_ROWKEY_TYPE.getIntCode() };

	public FSASimpleOlapDataSyncTask(long taskId, Long version, OlapSQLBuilder sqlBuilder,
			String outputTargetEntityName, Map<String, String> originalDimNumberMap, boolean allowDimNull,
			boolean ignoreDimNull, boolean autoComplete, String transformField, int totalStatisticsPoints,
			boolean superLongData, Map<String, Object> manuallyAddFieldMap) {
		super(taskId, version, sqlBuilder, originalDimNumberMap, manuallyAddFieldMap);
		this.autoComplete = autoComplete;
		this.allowDimNull = allowDimNull;
		this.ignoreDimNull = ignoreDimNull;
		this.version = version;
		this.transformField = transformField;
		this.superLongData = superLongData;
		taskResult = 0L;
		this.totalStatisticsPoints = totalStatisticsPoints;
		// Output entity metadata; initializeTaskJob resolves every output property from it.
		outputDynEntity = EntityMetadataCache.getDataEntityType(outputTargetEntityName);
	}

	@Override
	public String toString() {
		return "FSASimpleOlapDataSyncTask [outputTargetEntityName=" + this.outputDynEntity.getName() + ", dimReadIndex="
				+ Arrays.toString(dimReadIndex) + ", measureTypeReadIndex="
				+ Arrays.toString(measureTypeFieldReadIndex) + ", outputDimDynProps="
				+ Arrays.toString(outputDimDynProps) + ", measureValueProp=" + measureValueProp + "]";
	}

	@Override
	protected void initializeTaskJob() {
		List<IDataEntityProperty> dimPropList = new LinkedList<>();
		List<Integer> dimReadIndexList = new LinkedList<>();
		List<Integer> measureTypeReadIndexList = new LinkedList<>();
		// Column 0 is the measure value, so dimension columns are numbered from 1, and i keeps
		// counting across all the loops below.
		int i = 1;
		// With an empty transform field, measureValueProp stays null and processMeasureValues
		// writes no measure.
		if (StringUtils.isNotEmpty(transformField)) {
			measureValueProp = outputDynEntity.getProperty(transformField);
		}

		// 找到measureTypeReadIndex
		List<String> transtypeDimFields = selectDimensionMap.get(FSASelectTypeEnum.TRANS_TYPE.getIntCode());
		// Example: with 2 trans-type fields, 3 fixed and 1 changing row-key field, the trans-type
		// indexes are [1,2] and dimReadIndex becomes [3,4,5,6].
		for (int j = 0; j < transtypeDimFields.size(); j++) {
			measureTypeReadIndexList.add(i++);
		}

		// 找到RowKeyTypeFieldReadIndex
		List<String> rowKeyTypeDimFields = null;
		for (int dimType : DimTypes) {
			rowKeyTypeDimFields = selectDimensionMap.get(dimType);
			for (String rowKeyTypeDimField : rowKeyTypeDimFields) {
				dimReadIndexList.add(i++);
				// The output property is found by mapping the selected field through
				// originalDimNumberMap, so the output names may differ from the OLAP dimension
				// names.
				dimPropList.add(outputDynEntity.getProperty(originalDimNumberMap.get(rowKeyTypeDimField)));
			}
		}
		this.dataVersionProp = outputDynEntity.getProperty("version");
		this.dataSrcTypeProp = outputDynEntity.getProperty("datasourcetype");
		this.outputDimDynProps = dimPropList.toArray(new IDataEntityProperty[0]);
		this.dimReadIndex = IDataValueUtil.convertIntListToArray(dimReadIndexList, -1);
		// Requires at least one row-key dimension; with none, dimReadIndex is empty and this index
		// is out of bounds.
		this.dimRowKeyReadStartIndex = dimReadIndex[0];
		this.measureTypeFieldReadIndex = IDataValueUtil.convertIntListToArray(measureTypeReadIndexList, -1);
		if (logger.isInfoEnabled()) {
			logger.info("initializeTaskJob: " + toString());
		}
	}

	/**
	 * Puts the measure at srcBuffer[fetchIndex] into output[0] and returns false only when the row
	 * must be skipped. A null or unparsable value is skipped if ignoreDimNull is set; otherwise it
	 * becomes null when allowDimNull is set, or 0L when it is not.
	 */
	protected boolean fetchMeasureValue(int fetchIndex, Object[] srcBuffer, Object[] output) {
		if ((output[0] = srcBuffer[fetchIndex]) == null) {// 为null,则处理是否忽略
			if (ignoreDimNull) {
				return false;
			} else {
				if (allowDimNull == false) {
					output[0] = 0L;
				}
			}
		} else if (!(output[0] instanceof Number)) {
			// Text such as "12.5" becomes BigDecimal 12.5; text that does not parse goes to the
			// same skip, null or zero choice as a null value.
			try {
				output[0] = new BigDecimal(output[0].toString());
			} catch (Exception ex) {
				if (ignoreDimNull) {
					return false;
				} else {
					output[0] = allowDimNull ? null : 0L;
				}
			}
		}
		return true;
	}

	protected int calcTaskTotalStatisticsPoints() {
		return totalStatisticsPoints;
	}

	// key为行维度值拼接，MAP长度为行维度的笛卡尔积
	protected Map<String, DynamicObject> createWriterBufferMap(OlapSQLBuilder olapSQLBuilder,
			SelectCommandInfo selectCommandInfo, boolean needAutoCompleted) {
		// With auto-completion, the map is pre-filled with one row per combination of filter
		// values. Example: dimension A filtered to {a1,a2} and B to {b1,b2,b3} gives 6 keys such
		// as "a1|b1|". Without it, the map starts empty, sized to the write batch size.
		Map<String, DynamicObject> writeBufferMap = null;
		if (needAutoCompleted) {
			IntArraySequenceIteratorBuilder arraySeqIterbuilder = new IntArraySequenceIteratorBuilder();
			Map<String, Set<String>> dimFilters = olapSQLBuilder.getDimFilters();
			Map<String, Set<String>> changeDimFilters = null;
			if (olapSQLBuilder instanceof OlapMultipleSQLBuilder) {
				changeDimFilters = ((OlapMultipleSQLBuilder) olapSQLBuilder).getChangedDimFilters();
			}
			List<String> transtypeDimFields = this.selectDimensionMap.get(FSASelectTypeEnum.TRANS_TYPE.getIntCode());
			// Trans-type dimensions and dimensions with no filter set in either map add no values,
			// so they do not widen the combinations.
			for (String dimension : selectCommandInfo.getDimensions()) {
				if (transtypeDimFields.contains(dimension))
					continue;
				if (dimFilters.get(dimension) != null) {
					arraySeqIterbuilder.addArrayValue(dimFilters.get(dimension).toArray(new String[] {}));
				} else if (changeDimFilters != null && changeDimFilters.get(dimension) != null) {
					arraySeqIterbuilder.addArrayValue(changeDimFilters.get(dimension).toArray(new String[] {}));
				}
			}
			IntArraySequenceIterator autoCompletedDimIter = arraySeqIterbuilder.build();
			// Presized to the number of combinations the iterator will produce.
			writeBufferMap = new HashMap<String, DynamicObject>((int) autoCompletedDimIter.getTotalStepCnt());
			// 填充数据
			fillAutoCompletedDataMap(autoCompletedDimIter, writeBufferMap, allowDimNull ? null : 0L);
		} else {
			writeBufferMap = new HashMap<>(FSASystemParameters.getTaskDBWriteBatchSize());
		}
		return writeBufferMap;
	}

	/**
	 * Each combination becomes a key of its values joined with a trailing '|' and a new row
	 * stamped with the version and source type "0". The values are written positionally, so each
	 * combination must list its values in the same order as outputDimDynProps.
	 */
	protected void fillAutoCompletedDataMap(IntArraySequenceIterator autoCompletedDimIter,
			Map<String, DynamicObject> writeBufferMap, Object defaultMeasureValue) {
		List<Object> rowKeyValueList = null;
		StringBuilder rowKeyStr = null;
		DynamicObject dynRowBuf = null;
		while (autoCompletedDimIter.hasNext()) {
			rowKeyValueList = autoCompletedDimIter.next();
			rowKeyStr = new StringBuilder(20 * rowKeyValueList.size());
			for (Object rowKey : rowKeyValueList) {
				rowKeyStr.append(rowKey).append('|');
			}
			writeBufferMap.put(rowKeyStr.toString(), dynRowBuf = new DynamicObject(this.outputDynEntity));
			dataVersionProp.setValueFast(dynRowBuf, this.version);
			dataSrcTypeProp.setValueFast(dynRowBuf, "0");
			for (int i = 0; i < dimReadIndex.length; i++) {
				this.outputDimDynProps[i].setValueFast(dynRowBuf, rowKeyValueList.get(i));
			}
			// When nulls are not allowed, every transform field starts at defaultMeasureValue (0L
			// from createWriterBufferMap) instead of being left unset.
			if (!allowDimNull) {
				for (IDataEntityProperty prop : this.needTransformFieldProp) {
					prop.setValueFast(dynRowBuf, defaultMeasureValue);
				}
			}
		}
	}

	/**
	 * The written count is the length of the array the writer returns. On an exception,
	 * onException handles it and the statistics for this batch are not updated.
	 */
	protected void saveBufferRecords(int fetchCnt, int skipCnt, Object[] srcDatas) {
		try {
			int writeCnt = BusinessDataWriter.save(this.outputDynEntity, srcDatas).length;
			updateTaskStatistics(fetchCnt, writeCnt, skipCnt);
		} catch (Exception e) {
			onException(e);
		}
	}

	@Override
	protected long processOlapQueryReader(OlapSQLBuilder olapSQLBuilder, SelectCommandInfo selectCommandInfo,
			OlapDataReader dataReader) {
		// One-slot array used as an out-parameter so fetchMeasureValue can return both a skip flag
		// and the converted value.
		Object[] measureValue = new Object[1];
		int batchSize = FSASystemParameters.getTaskDBWriteBatchSize();
		DynamicObject[] writeDataBuffer = new DynamicObject[batchSize];
		Object[] rowBuffer = new Object[dataReader.getFieldCount()];
		// Clears the builder and the command's collections before reading; nothing later in this
		// method reads them.
		cleanExtraCache(olapSQLBuilder, selectCommandInfo);
		int fetchCnt = 0;
		int skipCnt = 0;
		int bufferCnt = 0;
		long totalFetchCnt = 0;
		DynamicObject dynRow = null;
		// 每批写入后检查任务是否已取消
		boolean active = true;
		while (active && dataReader.next()) {
			dataReader.getValues(rowBuffer);
			fetchCnt++;
			// Skipped rows count as fetched but take no buffer slot.
			if (!fetchMeasureValue(0, rowBuffer, measureValue)) {// 维度存在为null且被忽略的情况
				skipCnt++;
				continue;
			}
			writeDataBuffer[bufferCnt++] = dynRow = createNewDynamicObject(rowBuffer);
			// 设置维度维度填充指标
			if (measureValue[0] != null) {
				// Rows whose measure stays null (allowed nulls) keep only their dimensions and
				// also receive no manually added fields.
				processMeasureValues(measureValue[0], rowBuffer, dynRow);
			}
			if (bufferCnt >= batchSize) {
				saveBufferRecords(fetchCnt, skipCnt, writeDataBuffer);
				totalFetchCnt += fetchCnt;
				// A new array is allocated so the array just passed to saveBufferRecords is not
				// overwritten by the next batch.
				writeDataBuffer = new DynamicObject[FSASystemParameters.getTaskDBWriteBatchSize()];
				fetchCnt = 0;
				skipCnt = 0;
				bufferCnt = 0;
				active = !isCancelled();
			}
		}
		if (bufferCnt > 0) {
			// The last partial batch is trimmed to bufferCnt so no empty slots reach the writer.
			saveBufferRecords(fetchCnt, skipCnt, Arrays.copyOf(writeDataBuffer, bufferCnt));
			totalFetchCnt += fetchCnt;
		} else {
			// No rows are left to save, so only the counters are reported and the returned total
			// is unchanged.
			updateTaskStatistics(fetchCnt, 0, skipCnt);
		}
		// The total includes skipped rows, but only those counted in a batch that was saved.
		return totalFetchCnt;
	}

	/**
	 * Joins the chosen columns with a trailing '|', for example values 2023 and "A" give
	 * "2023|A|". A null value appends "null".
	 */
	protected StringBuilder buildRowKey(Object[] rowBuffer, int[] dimReadIndexs) {
		StringBuilder rowKeyStr = new StringBuilder(20 * rowBuffer.length);
		for (int dimIndex : dimReadIndexs) {
			rowKeyStr.append(rowBuffer[dimIndex]).append('|');
		}
		return rowKeyStr;
	}

	/**
	 * Builds an output row with the task version, source type "0" and each row-key dimension
	 * copied positionally from its reader column.
	 */
	protected DynamicObject createNewDynamicObject(Object[] rowBuffer) {
		DynamicObject dynRow = new DynamicObject(outputDynEntity);
		dataVersionProp.setValueFast(dynRow, this.version);
		dataSrcTypeProp.setValueFast(dynRow, "0");
		int i = 0;
		for (int dimIndex : dimReadIndex) {
			outputDimDynProps[i++].setValueFast(dynRow, rowBuffer[dimIndex]);
		}
		return dynRow;
	}

	/**
	 * Empties the builder and the select command's dimensions, filters and measures in place, so
	 * they are empty afterwards for every caller.
	 */
	public void cleanExtraCache(OlapSQLBuilder olapSQLBuilder, SelectCommandInfo selectCommandInfo) {
		olapSQLBuilder.clean();
		selectCommandInfo.getDimensions().clear();
		selectCommandInfo.getFilter().clear();
		selectCommandInfo.getMeasures().clear();
	}

	protected void processMeasureValues(Object measureValue, Object[] srcRowBuffer, DynamicObject outputTarget) {
		// Without a measure field (empty transform field) the row keeps its dimensions only.
		if (measureValueProp != null) {
			measureValueProp.setValueFast(outputTarget, measureValue);
		}
		if (this.manuallyAddFieldMap != null) {
			String lowerCaseKey;
			// Each manual field is set on every row that reaches this method, with the same value
			// for all rows.
			for (Map.Entry<String, Object> manuallyAddField : manuallyAddFieldMap.entrySet()) {
				// 标准写入必须通过小写字段名称
				lowerCaseKey = manuallyAddField.getKey().toLowerCase();
				outputTarget.set(lowerCaseKey, manuallyAddField.getValue());
			}
		}
	}

	public String getOutputTargetEntityName() {
		// Returns null when no entity metadata has been resolved.
		return this.outputDynEntity != null ? this.outputDynEntity.getName() : null;
	}

	public void setOutputTargetEntityName(String outputTargetEntityName) {
		// Only replaces the entity. The properties resolved in initializeTaskJob still come from
		// the previous entity until it runs again.
		this.outputDynEntity = EntityMetadataCache.getDataEntityType(outputTargetEntityName);
	}

	public IDataEntityProperty[] getOutputDimDynProps() {
		return outputDimDynProps;
	}

	public void setOutputDimDynProps(IDataEntityProperty[] outputDimDynProps) {
		this.outputDimDynProps = outputDimDynProps;
	}

	public int[] getDimReadIndex() {
		return dimReadIndex;
	}

	public void setDimReadIndex(int[] dimReadIndex) {
		this.dimReadIndex = dimReadIndex;
	}

	public MainEntityType getOutputDynEntity() {
		return outputDynEntity;
	}

	public boolean isAllowDimNull() {
		return allowDimNull;
	}

	public void setAllowDimNull(boolean allowDimNull) {
		this.allowDimNull = allowDimNull;
	}

	public boolean isIgnoreDimNull() {
		return ignoreDimNull;
	}

	public void setIgnoreDimNull(boolean ignoreDimNull) {
		this.ignoreDimNull = ignoreDimNull;
	}

	public boolean isSuperLongData() {
		return superLongData;
	}

	public void setSuperLongData(boolean superLongData) {
		this.superLongData = superLongData;
	}

}
