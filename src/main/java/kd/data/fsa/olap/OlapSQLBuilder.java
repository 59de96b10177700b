package kd.data.fsa.olap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.olap.dataSources.DistinctSelectCommandInfo;
import kd.bos.olap.dataSources.SelectCommandInfo;
import kd.data.disf.task.TaskGroupCondition;
import kd.data.fsa.common.enums.FSASelectTypeEnum;

/**
 * Builds one OLAP SELECT command of a cube catalog.
 * 1. The selected dimensions are kept by select type (TRANS_TYPE, FIX_ROWKEY_TYPE, CHANGE_ROWKEY_TYPE) and are read in that order after the measure column.
 * 2. Each dimension filter keeps the members of one dimension; an empty member set adds no filter.
 * 3. dimCombCnt is the number of records the command is expected to return.
 */
public class OlapSQLBuilder implements Serializable {

	private static final long serialVersionUID = 5246718911064617383L;

	/** 查询的度量 */
	protected static final String MEASURE_NAME = "FMONEY";

	/** 读取顺序的维度类型 */
	private static final int[] SELECT_DIM_TYPES = new int[] { FSASelectTypeEnum.TRANS_TYPE.getIntCode(),
			FSASelectTypeEnum.FIX_ROWKEY_TYPE.getIntCode(), FSASelectTypeEnum.CHANGE_ROWKEY_TYPE.getIntCode() };

	/** 方案编码 */
	protected String cubeCatalog;

	/** 维度过滤条件 */
	protected Map<String, Set<String>> dimFilters;

	/** 是否忽略度量值为空的记录 */
	protected boolean ignoreMeasureNull;

	/** 按类型存放的查询维度 */
	protected Map<Integer, List<String>> selectDimensionMap;

	/** 预计的记录数 */
	protected int dimCombCnt;

	/** 所属任务组的状态 */
	protected TaskGroupCondition parentTaskGroupCondition;

	public OlapSQLBuilder(String _cubeCatalog) {
		this.cubeCatalog = _cubeCatalog;
		this.dimFilters = new HashMap<>(16);
		this.selectDimensionMap = new HashMap<>(4);
		for (int dimType : SELECT_DIM_TYPES) {
			this.selectDimensionMap.put(dimType, new ArrayList<>(4));
		}
	}

	/**
	 * A sub statement sharing the selected dimensions of its parent builder.
	 */
	public OlapSQLBuilder(String _cubeCatalog, Map<String, Set<String>> _dimFilters, boolean _ignoreMeasureNull,
			Map<Integer, List<String>> _selectDimensionMap, int _dimCombCnt) {
		this.cubeCatalog = _cubeCatalog;
		this.dimFilters = _dimFilters;
		this.ignoreMeasureNull = _ignoreMeasureNull;
		this.selectDimensionMap = _selectDimensionMap;
		this.dimCombCnt = _dimCombCnt;
	}

	/**
	 * A new command on each call: the selected dimensions in type order, the measure, and one
	 * filter per dimension with members.
	 */
	public SelectCommandInfo buildSelectCommandInfo() {
		SelectCommandInfo queryInfo = new SelectCommandInfo();
		for (int dimType : SELECT_DIM_TYPES) {
			List<String> dims = this.selectDimensionMap.get(dimType);
			if (dims != null && !dims.isEmpty()) {
				queryInfo.addDims(dims.toArray(new String[0]));
			}
		}
		queryInfo.addMeasures(new String[] { MEASURE_NAME });
		addFilters(queryInfo, this.dimFilters);
		return queryInfo;
	}

	/**
	 * A distinct query of the given dimensions, under the builder's filters overlaid by _extraDimFilters.
	 */
	public SelectCommandInfo buildDitinctSelectCommandInfo(List<String> _dimList, Map<String, Set<String>> _extraDimFilters) {
		DistinctSelectCommandInfo queryInfo = new DistinctSelectCommandInfo();
		queryInfo.addDims(_dimList.toArray(new String[0]));
		Map<String, Set<String>> filters = new HashMap<>(this.dimFilters);
		if (_extraDimFilters != null) {
			filters.putAll(_extraDimFilters);
		}
		addFilters(queryInfo, filters);
		return queryInfo;
	}

	private static void addFilters(SelectCommandInfo _queryInfo, Map<String, Set<String>> _filters) {
		for (Map.Entry<String, Set<String>> en : _filters.entrySet()) {
			if (en.getValue() != null && !en.getValue().isEmpty()) {
				_queryInfo.addFilter(en.getKey(), en.getValue().toArray(new String[0]));
			}
		}
	}

	/**
	 * True when a cube catalog is named and at least one dimension is selected.
	 */
	public boolean validate() {
		if (this.cubeCatalog == null || this.cubeCatalog.isEmpty() || this.selectDimensionMap == null) {
			return false;
		}
		for (List<String> dims : this.selectDimensionMap.values()) {
			if (dims != null && !dims.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds copies of the given dimension lists, so that the source map is never changed.
	 */
	public void batchAddSelectDimensions(Map<Integer, List<String>> _selectDimensionMap) {
		for (Map.Entry<Integer, List<String>> en : _selectDimensionMap.entrySet()) {
			this.selectDimensionMap.computeIfAbsent(en.getKey(), k -> new ArrayList<>(4)).addAll(en.getValue());
		}
	}

	public OlapSQLBuilder addDimFilter(String _dimKey, String... _dimMembers) {
		return addDimFilterEx(this.dimFilters, _dimKey, _dimMembers);
	}

	protected OlapSQLBuilder addDimFilterEx(Map<String, Set<String>> _targetFilters, String _dimKey, String... _dimMembers) {
		_targetFilters.computeIfAbsent(_dimKey, k -> new HashSet<>()).addAll(Arrays.asList(_dimMembers));
		return this;
	}

	/**
	 * Drops the references to the filters and selected dimensions once the command has run; they
	 * may be shared with other builders, so they are not cleared in place. dimCombCnt is kept.
	 */
	public void clean() {
		this.dimFilters = null;
		this.selectDimensionMap = null;
	}

	public void close() {
		clean();
	}

	public String getCubeCatalog() {
		return cubeCatalog;
	}

	public Map<String, Set<String>> getDimFilters() {
		return dimFilters;
	}

	public Map<Integer, List<String>> getSelectDimensionMap() {
		return selectDimensionMap;
	}

	public int getDimCombCnt() {
		return dimCombCnt;
	}

	/** A single statement is one batch. */
	public int getBatchSize() {
		return 1;
	}

	/** A single statement is one sub task. */
	public int getTotalSubTaskCnt() {
		return 1;
	}

	public void setParentTaskGroupCondition(TaskGroupCondition _parentTaskGroupCondition) {
		this.parentTaskGroupCondition = _parentTaskGroupCondition;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [cubeCatalog=" + cubeCatalog + ", selectDimensionMap=" + selectDimensionMap
				+ ", dimFilters=" + dimFilters + ", ignoreMeasureNull=" + ignoreMeasureNull + ", dimCombCnt=" + dimCombCnt + "]";
	}
}
